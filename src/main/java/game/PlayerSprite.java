/*
 * Runs one enemy fighter per game tick. update() drives a numbered state machine: idle, patrol,
 * melee attack, hurt, knockback, lying down, dead, blessing pause, retreat, removal with reward,
 * and ranged fire. It reads the hero's position and nearby tiles through the shared
 * SudokuApp.instance.progress and gameScreen objects. paint() draws the body, health bar, speech
 * bubble, dust, projectiles and hit icon, and it also advances the timers for those and applies
 * projectile hits, so both methods must run each frame for the fighter to behave fully. takeDamage
 * lowers hp from outside, and update() turns hp at or below 0 into the death states on its next
 * call.
 */
package game;

import app.game.Metrics;
import app.game.Level;
import app.game.SudokuApp;

import anim.Animation;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Sprite;

/**
 * Enemy fighter driven by a combat state machine in update() and drawn in paint(). Here hp
 * holds the current hit points and maxHp the maximum (900), and facing is 2 when it
 * walks toward smaller x, 3 toward larger x.
 */
public final class PlayerSprite extends Sprite {


    /**
     * Damage handed to hero.hurt on every hit. It starts at 58 and update() lowers it once
     * health is low.
     */
    private int hitDamage = 58;
    /**
     * Finished attacks still to make at 10% health or less before the fighter retreats. It goes
     * back to 3 when that retreat starts.
     */
    private int attacksLeft = 3;
    /**
     * Ticks left of the 40-damage phase once hp is below 30% of maxHp. Each low-health update()
     * uses one, and a hit in state 3 refills it to 400.
     */
    private int rageTicks = 400;
    /**
     * Patrol budget in pixels. Each 4px patrol step subtracts 4, each retreat step adds 4, and a
     * turn resets it to 200. The fighter keeps walking while distance + reach stays positive.
     */
    private int distance = 200;
    /**
     * Extra patrol allowance of 80, set while the hero is in front within 120px and cleared to 0
     * on a turn. With distance 0 and reach 80 the fighter still walks 20 more 4px steps.
     */
    private int reach = 0;
    /**
     * Pixels left to cover in the state 8 retreat at 4 per tick, so 80 gives at most 20 ticks of
     * movement.
     */
    private int retreatDistance = 80;

    public int upgradeFrame;
    public int bodyBoxHalfW;
    public int bodyBoxHalfH;
    public int collideWall;
    /**
     * Icon index drawn over the blessing bubble in state 7. State 5 picks it with random(3), and
     * -1 means no icon.
     */
    public int blessingIndex = -1;

    /**
     * Set when the fighter is hit in state 3 or 4. paint() draws the hit icon while it is true and
     * clears it once progress.hitEffectShown is false.
     */
    private boolean showHitEffect;
    /**
     * Set during state 5 recovery when hp is below 30% of maxHp. While it is true, paint() draws
     * the aura over the head; nothing in this class clears it.
     */
    private boolean lowHealth;
    /**
     * Delay counter for state 9: the first tick increments it, and the next tick removes the
     * fighter and applies the drop.
     */
    private int removeTicks;
    /**
     * Which hurt action state 3 plays (5 or 6 after adding 5). -1 means none has been chosen yet
     * for the current hit.
     */
    private int hurtVariant = -1;

    /**
     * Two dust effects placed 30px behind and 30px ahead of the body when it lands on its back.
     * flipFacing gives each one the opposite transform of the other.
     */
    public Animation backDust;
    public Animation frontDust;

    /**
     * True from the moment the body switches to action 9 while lying down, until the back dust
     * reaches its last frame in paint().
     */
    private boolean dustPlaying;
    /**
     * 0 means no hop. Values 1 to 4 each pick one diagonal, moving 2px on both axes per tick.
     */
    private int hopDirection;
    /**
     * 0 until the first retreat tick turns the fighter around. Reset to 0 when the retreat ends,
     * so the next retreat turns again.
     */
    private int retreatStarted;
    /**
     * 0 plays action 2 and 1 plays action 4. Variant 1 also puts the hero into state 14 when the
     * blow lands.
     */
    private int attackVariant;

    /**
     * When false, update() returns at once. paint() does not read this flag.
     */
    public boolean active = true;

    /**
     * Hero sprite position, cached by the states that read it. paint() also uses these cached
     * values for projectile hits, so they can lag behind the hero.
     */
    private int heroX;
    private int heroY;
    /**
     * Pixels of hop still to travel on each axis. The value 64 gives 32 ticks of 2px steps.
     */
    private int hopSteps;
    /**
     * Pixels already walked right over a 7 or 8 tile before the down-right hop. The hop starts
     * once this reaches 20, after ten 2px steps.
     */
    private int climbStep;

    /**
     * Tile values filled in by sampleTerrain. The walking checks treat a positive lower tile as
     * floor and an upper tile of 0 or less as free head room.
     */
    private byte leftTile;
    private byte rightTile;
    private byte upperLeftTile;
    private byte upperRightTile;
    /**
     * Both are read from the tile at the feet. The left-facing code tests this one for 4, 5, 6 and
     * 8, and the right-facing code tests the next one for 3, 5, 7 and 8.
     */
    private byte centerTileLeft;
    private byte centerTileRight;

    /**
     * Lines for the speech bubble, chosen by speechIndex. An index of -1 means no line is showing.
     */
    private String[] speeches;
    private int speechIndex;
    /**
     * Half width of the bubble box in pixels. paint() grows and shrinks it by 4 each frame.
     */
    private int bubbleHalfWidth;
    /**
     * 0 while the bubble grows. Then it counts up to 100 while the bubble holds, after which the
     * bubble shrinks.
     */
    private int bubbleTicks;

    private int[] bobOffsets;

    /**
     * Loaded on the first frame that has live projectiles, then reused.
     */
    private Image projectileImage;

    /**
     * 0 moves the shots toward smaller x, and 1 toward larger x.
     */
    private int projectileDir;

    /**
     * World x of each of the three shots. projectileY holds the matching y values.
     */
    private int[] projectileX;

    private int[] projectileY;

    /**
     * True while a volley is in flight. paint() moves and draws the shots only while this is set.
     */
    private boolean projectilesActive;

    /**
     * Starts at full health of 900 with the timers at rest. update() and paint() use body, aura,
     * backDust, frontDust and dropIcon, so these must be assigned before either method runs.
     */
    public PlayerSprite() {
        new Random();

        this.hopSteps = 64;

        this.speeches = new String[] { "不要来惹我！", "白天不知夜的黑！" };

        this.speechIndex = -1;

        this.bobOffsets = new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0 };

        // Three shots per volley, spaced 10px apart by launchProjectiles.
        this.projectileX = new int[3];
        this.projectileY = new int[3];

        this.hp = 900;
        this.maxHp = 900;
        this.idleTicks = 0;

    }

    /**
     * Advances the fighter by one tick. cameraX is used only in the knockback state, where it is
     * compared with 32 and with Level.mapWidth - 272 to limit the slide and the fall.
     */
    public final void update(int cameraX) {

        if(!this.active){
            return;
        }

        // Catches death from any source. Unless the fighter is already hurt, knocked back, down,
        // dead or being removed, it goes straight to dead with mode 1. Mode 1 skips the drop roll
        // and stops paint() from drawing it. This path does not increment the hero's killCount.
        if(this.hp <= 0 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 6 && this.state != 9) {
            this.state = 6;
            this.mode = 1;
        }

        // Below 30% of maximum health (270 of 900), hits deal 40 while rageTicks last, then drop to
        // 20 once it runs out.
        if(this.hp < this.maxHp / 10 * 3) {
            if(this.rageTicks > 0) {
                --this.rageTicks;
                this.hitDamage = 40;
            } else {
                this.hitDamage = 20;
            }
        }

        // Dead and removed fighters stay frozen on their current frame.
        if(this.state != 6 && this.state != 9) {
            this.body.nextFrame();
        }


        // The aura animates every tick, even while paint() is not showing it.
        this.aura.nextFrame();

        // A hop in progress takes priority over the state machine, so no state logic runs until
        // hopSteps reaches 0.
        if(this.hopDirection > 0) {
            // diagonal hop over a terrain step, one direction per hopDirection value
            if(this.hopDirection == 1) {
                this.posX += 2;
                this.posY -= 2;
                this.hopSteps -= 2;
            } else if(this.hopDirection == 2) {
                this.posX += 2;
                this.posY += 2;
                this.hopSteps -= 2;
            } else if(this.hopDirection == 3) {
                this.posX -= 2;
                this.posY += 2;
                this.hopSteps -= 2;
            } else if(this.hopDirection == 4) {
                this.posX -= 2;
                this.posY -= 2;
                this.hopSteps -= 2;
            }

            // After 32 ticks the hop has covered 64px on each axis. Resetting climbStep lets the
            // next 7 or 8 tile start its 20px walk-in again.
            if(this.hopSteps == 0) {
                this.hopDirection = 0;
                this.hopSteps = 64;
                this.climbStep = 0;
            }

        } else {



                // Exactly one state runs each tick. The states call setAnim every tick, and
                // setAnim changes the action only when it differs from the current one.
                switch(this.state) {
                case 0:
                    // Stands for 30 ticks, then decides once and resets idleTicks to 0.
                    if(this.idleTicks < 30) {
                        ++this.idleTicks;
                        this.setAnim(0);
                    } else {
                        this.heroX = SudokuApp.instance.progress.hero.sprite.getX();
                        this.heroY = SudokuApp.instance.progress.hero.sprite.getY();
                        // Hero up to 80px behind while facing left: turn around. The next check
                        // reads the new facing, so a turn and an attack can happen in the same
                        // tick.
                        if(SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && this.body.getX() > this.heroX - 80 && this.body.getX() < this.heroX && this.facing == 2) {
                            this.flipFacing();
                            this.setAnim(0);
                        }

                        // Mirror case: facing toward larger x with the hero up to 80px behind at
                        // smaller x, so it turns around.
                        if(SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && this.body.getX() < this.heroX + 80 && this.body.getX() > this.heroX && this.facing == 3) {
                            this.flipFacing();
                            this.setAnim(0);
                        }

                        // The hero is in front within 40px on exactly the same y and not in state
                        // 13, so a melee attack starts with a random variant. Otherwise the
                        // fighter starts patrolling.
                        if(SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && (this.body.getX() > this.heroX - 40 && this.body.getX() < this.heroX && this.facing == 3 || this.body.getX() < this.heroX + 40 && this.body.getX() > this.heroX && this.facing == 2)) {
                            this.attackVariant = SudokuApp.instance.progress.random(2);
                            this.state = 2;
                        } else {
                            this.state = 1;
                            this.setAnim(1);
                        }

                        this.idleTicks = 0;
                    }
                    break;
                case 1:
                    // Tiles are refreshed first because every branch below reads them.
                    this.sampleTerrain();
                    this.heroX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.heroY = SudokuApp.instance.progress.hero.sprite.getY();
                    // Checks run in this order: hero in front within 40px attacks; hero behind
                    // within 120px turns the fighter and resets distance; hero in front within
                    // 120px chases with extra reach; anything else is a plain patrol.
                    if(SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && (this.body.getX() > this.heroX - 40 && this.body.getX() < this.heroX && this.facing == 3 || this.body.getX() < this.heroX + 40 && this.body.getX() > this.heroX && this.facing == 2)) {
                        this.attackVariant = SudokuApp.instance.progress.random(2);
                        this.state = 2;
                    } else if(SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && this.body.getX() > this.heroX - 120 && this.body.getX() < this.heroX && this.facing == 2) {
                        this.flipFacing();
                        this.setAnim(1);
                        this.distance = 200;
                    } else if(SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && this.body.getX() < this.heroX + 120 && this.body.getX() > this.heroX && this.facing == 3) {
                        this.flipFacing();
                        this.setAnim(1);
                        this.distance = 200;
                    } else if(SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && (this.body.getX() > this.heroX - 120 && this.body.getX() < this.heroX && this.facing == 3 || this.body.getX() < this.heroX + 120 && this.body.getX() > this.heroX && this.facing == 2)) {
                        this.reach = 80;
                        if(this.facing == 3) {
                            // Tile 3 or 5 at the feet starts an up-right hop. Tile 7 or 8 is
                            // walked 2px at a time until climbStep reaches 20, then a down-right
                            // hop follows.
                            if(this.centerTileRight == 3 || this.centerTileRight == 5) {
                                this.hopDirection = 1;
                            } else if((this.centerTileRight == 7 || this.centerTileRight == 8) && this.climbStep == 20) {
                                this.hopDirection = 2;
                            } else if((this.centerTileRight == 7 || this.centerTileRight == 8) && this.climbStep < 20) {
                                this.climbStep += 2;
                                this.posX += 2;
                            } else if(this.distance + this.reach > 0 && this.upperRightTile <= 0 && this.rightTile > 0) {
                                this.posX += 4;
                                this.distance -= 4;
                            } else {
                                this.flipFacing();
                                this.distance = 200;
                                this.reach = 0;
                                this.setAnim(1);
                            }
                        }

                        // This is not an else: a turn above sets facing to 2, so this block can
                        // run in the same tick and move left at once.
                        if(this.facing == 2) {
                            // Tile 4 or 5 starts an up-left hop, and tile 6 or 8 a down-left hop
                            // with no walk-in. Any other tile leads to a normal 4px step under the
                            // same budget and tile checks.
                            if(this.centerTileLeft == 4 || this.centerTileLeft == 5) {
                                this.hopDirection = 3;
                            } else if(this.centerTileLeft != 6 && this.centerTileLeft != 8) {
                                if(this.distance + this.reach > 0 && this.upperLeftTile <= 0 && this.leftTile > 0) {
                                    this.posX -= 4;
                                    this.distance -= 4;
                                } else {
                                    this.flipFacing();
                                    this.distance = 200;
                                    this.reach = 0;
                                    this.setAnim(1);
                                }
                            } else {
                                this.hopDirection = 4;
                            }
                        }
                    } else {

                        // The hero is not near, so the same walking rules apply, using whatever
                        // reach is left from an earlier chase.
                        if(this.facing == 3) {
                            if(this.centerTileRight == 3 || this.centerTileRight == 5) {
                                this.hopDirection = 1;
                            } else if((this.centerTileRight == 7 || this.centerTileRight == 8) && this.climbStep == 20) {
                                this.hopDirection = 2;
                            } else if((this.centerTileRight == 7 || this.centerTileRight == 8) && this.climbStep < 20) {
                                this.climbStep += 2;
                                this.posX += 2;
                            } else if(this.distance + this.reach > 0 && this.upperRightTile <= 0 && this.rightTile > 0) {
                                this.posX += 4;
                                this.distance -= 4;
                            } else {
                                this.flipFacing();
                                this.distance = 200;
                                this.reach = 0;
                                this.setAnim(1);
                            }
                        }

                        if(this.facing == 2) {
                            if(this.centerTileLeft == 4 || this.centerTileLeft == 5) {
                                this.hopDirection = 3;
                            } else if(this.centerTileLeft != 6 && this.centerTileLeft != 8) {
                                if(this.distance + this.reach > 0 && this.upperLeftTile <= 0 && this.leftTile > 0) {
                                    this.posX -= 4;
                                    this.distance -= 4;
                                } else {
                                    this.flipFacing();
                                    this.distance = 200;
                                    this.reach = 0;
                                    this.setAnim(1);
                                }
                            } else {
                                this.hopDirection = 4;
                            }
                        }
                    }
                    break;
                case 2:
                    if(this.attackVariant == 0) {
                        this.setAnim(2);
                    } else {
                        this.setAnim(4);
                    }

                    this.heroX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.heroY = SudokuApp.instance.progress.hero.sprite.getY();
                    // Damage lands only when the body is on frame 3 and the hero is still in front
                    // within 40px on the same y.
                    if(this.body.getY() == this.heroY && (this.body.getX() > this.heroX - 40 && this.body.getX() < this.heroX && this.facing == 3 || this.body.getX() < this.heroX + 40 && this.body.getX() > this.heroX && this.facing == 2) && this.body.getFrame() == 3) {
                        // A hero facing the same way as the fighter has its back to it, so the
                        // hero is turned to face the blow before it is hurt.
                        if(this.facing == 3 && SudokuApp.instance.progress.hero.facing == 3 || this.facing == 2 && SudokuApp.instance.progress.hero.facing == 2) {
                            SudokuApp.instance.progress.hero.turnAround();
                        }

                        SudokuApp.instance.progress.hero.hurt(this.hitDamage);
                        // Variant 1 also knocks the hero into state 14 from its first frame and
                        // tick, unless hero.locked is set.
                        if(this.attackVariant == 1 && !SudokuApp.instance.progress.hero.locked) {
                            SudokuApp.instance.progress.hero.state = 14;
                            SudokuApp.instance.progress.hero.animFrame = 0;
                            SudokuApp.instance.progress.hero.animTicks = 0;
                        }
                    }

                    // The attack animation has finished. Above 10% health the fighter either goes
                    // back to idle (when stageCode is 124) or retreats.
                    if(this.body.getFrame() >= this.body.getFrameCount() - 1) {
                        if(this.hp > this.maxHp / 10) {
                            // With more than 90 of 900 hp, stage 124 sends the fighter back to
                            // idle after an attack, and any other stage sends it into the state 8
                            // retreat.
                            if(SudokuApp.instance.progress.stageCode == 124) {

                                this.state = 0;
                                this.setAnim(0);

                            } else {
                                this.state = 8;
                                this.setAnim(1);

                            }
                        } else {
                            // At 10% health or less the fighter keeps attacking, and only retreats
                            // after attacksLeft attacks.
                            --this.attacksLeft;
                            // With attacksLeft at 3, the third finished attack triggers the
                            // retreat and restores the count.
                            if(this.attacksLeft <= 0) {
                                this.state = 8;
                                this.setAnim(1);
                                this.attacksLeft = 3;
                            }
                        }

                        this.attackVariant = 0;
                    }
                    break;

                case 3:
                    // Chosen once per hit so the same action plays until it finishes.
                    if(this.hurtVariant == -1) {
                        this.hurtVariant = SudokuApp.instance.progress.random(2);
                    }

                    SudokuApp.instance.progress.hitEffectShown = true;
                    this.showHitEffect = true;
                    // A hit refills rageTicks to 400, which extends the stronger low-health damage.
                    this.rageTicks = 400;
                    this.idleTicks = 0;
                    this.setAnim(this.hurtVariant + 5);
                    // When the hurt action ends, a living fighter returns to idle. A dead one goes
                    // to state 5, which leads on to death.
                    if(this.body.getFrame() >= this.body.getFrameCount() - 1) {
                        if(this.hp > 0) {
                            this.state = 0;
                        } else {
                            this.state = 5;
                        }

                        // Cleared so the next hit rolls its action again.
                        this.hurtVariant = -1;
                    }
                    break;

                // Knocked back: slide by knockSpeed until knockback is used up, but only while
                // both tiles above are empty.
                case 4:
                    this.sampleTerrain();
                    if(this.body.getAnimation() != 5) {
                        SudokuApp.instance.progress.hitEffectShown = true;
                        this.showHitEffect = true;
                    }

                    this.idleTicks = 0;
                    this.setAnim(7);
                    // knockback is a remaining distance reduced by knockSpeed each tick. For
                    // example, knockback 24 with knockSpeed 8 slides for three ticks, moving only
                    // while both head tiles are free.
                    if(this.knockback > 0) {
                        this.knockback -= this.knockSpeed;
                        if(this.upperLeftTile <= 0 && this.upperRightTile <= 0) {
                            // Facing 2 slides toward larger x and facing 3 toward smaller x. The
                            // slide stops only when both the body x and cameraX are past their
                            // limits.
                            if(this.facing == 2) {
                                if(this.body.getX() < 208 || cameraX < Level.mapWidth - 240 - 32) {
                                    this.posX += this.knockSpeed;
                                }
                            } else if(this.facing == 3 && (this.body.getX() > 32 || cameraX > 32)) {
                                this.posX -= this.knockSpeed;
                            }
                        }
                    } else if(this.facing == 3 && this.leftTile == 0 && cameraX > 32) {
                        this.posX -= 8;
                        this.posY += 8;
                        if(this.leftTile > 0) {
                            this.state = 5;
                        }
                    } else if(this.facing == 2 && this.rightTile == 0 && cameraX < Level.mapWidth - 240 - 32) {
                        this.posX += 8;
                        this.posY += 8;
                        if(this.rightTile > 0) {
                            this.state = 5;
                        }
                    } else {
                        this.knockback = 0;
                        this.knockSpeed = 0;
                        this.state = 5;
                    }

                    // Clear blessingIndex while knocked back.
                    this.blessingIndex = -1;
                    break;
                case 5:
                    this.sampleTerrain();
                    // Lying down: the animation steps 7 -> 8 -> 9, moving on whenever recoveryTicks
                    // reaches 2. The dust effect starts with action 9.
                    if(this.body.getAnimation() == 7 || this.body.getAnimation() == 8 || this.body.getAnimation() == 9) {
                        if(this.body.getAnimation() == 7 && this.recoveryTicks == 2) {
                            this.setAnim(8);
                            this.recoveryTicks = 0;
                        } else if(this.body.getAnimation() == 8 && this.recoveryTicks == 2) {
                            this.setAnim(9);
                            this.dustPlaying = true;
                            this.recoveryTicks = 0;
                        } else if(this.recoveryTicks < 30) {
                            ++this.recoveryTicks;
                        } else {
                            this.recoveryTicks = 0;
                            if(this.hp > 0) {
                                // Even odds of a blessing pause in state 7 with one of three
                                // icons, or a return straight to idle.
                                if(SudokuApp.instance.progress.random(100) < 50) {
                                    this.state = 7;
                                    this.blessingIndex = SudokuApp.instance.progress.random(3);
                                } else {
                                    this.state = 0;
                                }

                                if(this.hp < this.maxHp / 10 * 3) {
                                    this.lowHealth = true;
                                }
                            } else {
                                // A fighter with no hp left goes to the dead state here, and the
                                // hero's killCount rises once.
                                this.state = 6;
                                SudokuApp.instance.progress.hero.killCount++;
                            }
                        }
                    } else {
                        this.setAnim(7);
                    }
                    break;
                case 6:
                    this.setAnim(9);
                    // deathTicks 0 marks the first dead tick. The effect spawns and the drop is
                    // rolled, then deathTicks becomes 1 so this block does not run again.
                    if(this.deathTicks == 0) {
                        SudokuApp.instance.progress.spawnEffect(1, this.posX, this.posY, 45);
                        SudokuApp.instance.progress.enemyKilled = true;
                        this.deathTicks = 1;
                        // Rolled only if no drop is set and the fighter is still shown. A roll
                        // under 15 gives drop 6, 15 to 34 gives drop 2, 35 to 59 gives drop 7, and
                        // 60 or more hides the fighter with no drop; for example, a roll of 40
                        // gives drop 7.
                        if(this.dropId == -1 && this.mode == 0) {
                            // roll which item drops, if any
                            int roll;
                            if((roll = SudokuApp.instance.progress.random(100)) < 15) {
                                this.dropId = 6;
                            } else if(roll < 35) {
                                this.dropId = 2;
                            } else if(roll < 60) {
                                this.dropId = 7;
                            } else {
                                this.mode = 1;
                            }
                        }
                    }

                    // The dead fighter stays up to 250 ticks, counting only while the screen is
                    // unpaused and stageCode is above 10. After that mode 1 hides it.
                    if(this.deathTicks < 250) {
                        if(!SudokuApp.instance.progress.dialogOpen && SudokuApp.instance.progress.stageCode > 10) {
                            ++this.deathTicks;
                        }
                    } else {
                        this.mode = 1;
                    }
                    break;
                case 7:
                    // The first fighter to reach this state opens dialog 7 and sets gameScreen to
                    // state 2. progress.finished stops this from happening again.
                    if(!SudokuApp.instance.progress.finished) {
                        SudokuApp.instance.progress.finished = true;
                        SudokuApp.instance.progress.dialogOpen = true;
                        SudokuApp.instance.progress.dialogKey = 7;
                        SudokuApp.instance.gameScreen.state = 2;
                    }

                    // Shows action 11 for 140 ticks, then makes the same attack-or-patrol choice
                    // as idle and clears the blessing icon.
                    if(this.idleTicks < 140) {
                        ++this.idleTicks;
                        this.setAnim(11);
                    } else {
                        this.heroX = SudokuApp.instance.progress.hero.sprite.getX();
                        this.heroY = SudokuApp.instance.progress.hero.sprite.getY();
                        if(SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && (this.body.getX() > this.heroX - 40 && this.body.getX() < this.heroX && this.facing == 3 || this.body.getX() < this.heroX + 40 && this.body.getX() > this.heroX && this.facing == 2)) {
                            this.attackVariant = SudokuApp.instance.progress.random(2);
                            this.state = 2;
                        } else {
                            this.state = 1;
                            this.setAnim(1);
                        }

                        this.idleTicks = 0;
                        this.blessingIndex = -1;
                    }
                    break;

                case 8:
                    this.sampleTerrain();
                    this.heroX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.heroY = SudokuApp.instance.progress.hero.sprite.getY();
                    // Moves only while budget remains, both head tiles are free and both floor
                    // tiles are solid.
                    if(this.retreatDistance > 0 && this.upperLeftTile <= 0 && this.upperRightTile <= 0 && this.leftTile > 0 && this.rightTile > 0) {
                        // On the first tick it turns its back to the hero. body.setAnimation is
                        // called directly because flipFacing leaves the body on its last action.
                        if(this.retreatStarted == 0) {
                            this.flipFacing();
                            this.body.setAnimation(1);
                            this.retreatStarted = 1;
                        }

                        if(this.facing == 2) {
                            this.posX -= 4;
                        } else if(this.facing == 3) {
                            this.posX += 4;
                        }

                        this.distance += 4;
                        this.retreatDistance -= 4;
                    } else {
                        // When the retreat ends or is blocked, the fighter turns back, restores
                        // the 80px budget and goes to state 11 to fire.
                        this.flipFacing();
                        this.retreatStarted = 0;
                        this.state = 11;
                        this.retreatDistance = 80;
                        this.setAnim(0);
                    }
                    break;
                case 9:
                    // Waits one tick, then removes the fighter and applies its drop. It clears the
                    // board selection, puts the hero in state 5 and flags a pending reward.
                    if(this.removeTicks > 0) {
                        this.state = 6;
                        this.mode = 1;
                        SudokuApp.instance.progress.selectedRow = -1;
                        SudokuApp.instance.progress.selectedCol = -1;
                        SudokuApp.instance.progress.hero.state = 5;
                        SudokuApp.instance.progress.clearSelection();
                        SudokuApp.instance.progress.rewardPending = true;
                        // Drop 2 makes the hero invincible with countdown 100 and clears its other
                        // status flags. Drops 6 and 7 heal 1200 and 600 and set the same reward
                        // text.
                        if(this.dropId == 2) {
                            SudokuApp.instance.progress.hero.invincible = true;
                            SudokuApp.instance.progress.hero.blinking = false;
                            SudokuApp.instance.progress.hero.frozen = false;
                            SudokuApp.instance.progress.hero.wobble = false;
                            SudokuApp.instance.progress.hero.shaking = false;
                            SudokuApp.instance.progress.hero.countdown = 100;
                        } else if(this.dropId == 6) {
                            SudokuApp.instance.progress.rewardText = "增加生命值";
                            SudokuApp.instance.progress.hero.heal(1200);
                        } else if(this.dropId == 7) {
                            SudokuApp.instance.progress.rewardText = "增加生命值";
                            SudokuApp.instance.progress.hero.heal(600);
                        }
                    } else {
                        ++this.removeTicks;
                    }
                    break;

                case 11:
                    // Fire once the animation reaches frame 4. Facing 2 fires toward smaller x (dir
                    // 0), and any other facing toward larger x.
                    this.setAnim(3);
                    // Facing 2 fires toward smaller x and any other facing toward larger x, as in
                    // the comment above. The volley launches from the fighter's own position.
                    if(this.body.getFrame() == 4) {
                        if(this.facing == 2) {
                            this.launchProjectiles(0, this.posX, this.posY);
                        } else {
                            this.launchProjectiles(1, this.posX, this.posY);
                        }
                    }

                    // After the firing action ends, the fighter returns to idle.
                    if(this.body.getFrame() >= this.body.getFrameCount() - 1) {
                        this.state = 0;
                        this.setAnim(0);
                    }
            }

        }
    }

    /**
     * Lowers hp with no lower limit, so hp can go negative. update() reacts to hp at or below 0 on
     * its next call.
     */
    public final void takeDamage(int amount) {
        this.hp -= amount;
    }

    /**
     * Toggles facing and sets the matching direction on every action and on both dust effects. The
     * loop leaves the body on its last action, so callers set the wanted animation afterwards.
     */
    public final void flipFacing() {
        int i;
        if(this.facing == 2) {
            this.facing = 3;

            // Every action gets the transform because setAnim can switch to any of them later.
            for(i = 0; i < this.body.getAnimationCount(); ++i) {
                this.body.setAnimation(i);
                this.body.setTransform(0);
            }

            this.backDust.setTransform(0);
            this.frontDust.setTransform(2);
            return;
        }

        this.facing = 2;

        for(i = 0; i < this.body.getAnimationCount(); ++i) {
            this.body.setAnimation(i);
            this.body.setTransform(2);
        }

        this.backDust.setTransform(2);
        this.frontDust.setTransform(0);
    }

    /**
     * Draws nothing unless mode is 0. Besides drawing, it advances the health-bar lag, the bubble,
     * the dust and the projectiles, and projectile hits hurt the hero here rather than in
     * update().
     */
    public final void paint(Graphics g) {
        if(this.mode == 0) {
            // The aura floats 35px above the feet while lowHealth is set and the fighter is not
            // down, dead or being removed.
            if(this.lowHealth && this.state != 5 && this.state != 4 && this.state != 6 && this.state != 9) {
                this.aura.setX(this.body.getX());
                this.aura.setY(this.body.getY() - 35);
                this.aura.paint(g);

            }

            // Dead or removed fighters show the drop icon in place of the body, but only if a drop
            // was rolled.
            if(this.state != 6 && this.state != 9) {
                this.body.paint(g);
            } else if(this.dropId >= 0) {
                this.dropIcon.setAnimation(this.dropId);
                this.dropIcon.paint(g);
                this.dropIcon.nextFrame();
            }

            if(this.hp > 0) {
                // The frame image sits at x-28, y-71. Both bars start at x-25, y-68 and are 40px
                // wide at full health.
                g.drawImage(SudokuApp.instance.progress.hpBarFrame, this.body.getX() - 24 - 4, this.body.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                // The red bar keeps showing the old hp under the green bar for 30 frames, then
                // catches up. hpBarTicks lowers it by only 1 hp per frame, so 900 gives 40px and
                // 870 gives 38px.
                if(this.shownHp != this.hp) {
                    g.setColor(248, 17, 76);
                    g.fillRect(this.body.getX() - 25, this.body.getY() - 60 - 8, (this.shownHp - this.hpBarTicks) * 40 / this.maxHp, 3);

                    ++this.hpBarTicks;
                    if(this.hpBarTicks > 30) {
                        this.shownHp = this.hp;
                        this.hpBarTicks = 0;
                    }
                }

                g.setColor(156, 255, 0);
                // Green bar width is hp * 40 / maxHp; for example, 450 of 900 gives 20px.
                g.fillRect(this.body.getX() - 25, this.body.getY() - 60 - 8, this.hp * 40 / this.maxHp, 3);
                // Draws hp to the left of the body x, maxHp to its right, and digitImages[10]
                // between them.
                SudokuApp.instance.progress.drawDigits(g, this.body.getX() + 1, this.body.getY() - 60 - 19, this.maxHp);
                SudokuApp.instance.progress.drawNumber(g, this.body.getX() - 8, this.body.getY() - 60 - 19, this.hp);
                g.drawImage(SudokuApp.instance.progress.digitImages[10], this.body.getX() - 7, this.body.getY() - 60 - 19, Graphics.TOP | Graphics.LEFT);
                if(this.state == 7) {

                    SudokuApp.instance.progress.drawBubble(g, this.body.getX() ,this.body.getY() - 70);
                    SudokuApp.instance.progress.drawIcon(g, this.body.getX() , this.body.getY() - 90, this.blessingIndex);

                }
            }

            // The speech bubble is centred 100px above the feet. It is drawn only in state 10
            // while a line is chosen.
            int bubbleX = this.body.getX()  ;
            int bubbleY = this.body.getY() - 100;
            if(this.state == 10 && this.speechIndex >= 0) {
                g.setColor(16777215);
                // A white box with a black box 1px inside it leaves a 1px white border around
                // white text.
                g.fillRect(bubbleX - this.bubbleHalfWidth - 2, bubbleY - 2, (this.bubbleHalfWidth << 1) + 4, Metrics.fontHeight + 4);
                g.setColor(0);
                g.fillRect(bubbleX - this.bubbleHalfWidth - 1, bubbleY - 1, (this.bubbleHalfWidth << 1) + 2, Metrics.fontHeight + 2);
                g.setColor(16777215);
                // The text appears only once the box is wide enough to hold it.
                if(this.bubbleHalfWidth >= Metrics.font.stringWidth(this.speeches[this.speechIndex]) / 2) {
                    g.drawString(this.speeches[this.speechIndex], bubbleX, bubbleY, Graphics.TOP | Graphics.HCENTER);
                }

                // bubble grows, stays for a while, then shrinks away
                if(this.bubbleTicks == 0) {
                    // Grows 4px per frame until it reaches half the text width. For 60px of text,
                    // half width 30 is reached on the 8th frame, at 32.
                    if(this.bubbleHalfWidth < Metrics.font.stringWidth(this.speeches[this.speechIndex]) / 2) {
                        this.bubbleHalfWidth += 4;
                    } else this.bubbleTicks = 1;
                } else if(this.bubbleTicks < 100) {
                    ++this.bubbleTicks;
                } else if(this.bubbleHalfWidth > 0) {
                    this.bubbleHalfWidth -= 4;
                    // Once the bubble has shrunk away, it resets and returns the fighter to idle.
                    if(this.bubbleHalfWidth <= 0) {
                        this.speechIndex = -1;
                        this.bubbleHalfWidth = 0;
                        this.bubbleTicks = 0;
                        this.state = 0;
                    }
                }



            }

            // Both dust effects follow the body while they play. Playing stops when the back
            // effect reaches its last frame.
            if(this.dustPlaying) {
                if(this.facing == 3) {
                    this.backDust.setX(this.body.getX() - 30);
                    this.frontDust.setX(this.body.getX() + 30);
                } else {
                    this.backDust.setX(this.body.getX() + 30);
                    this.frontDust.setX(this.body.getX() - 30);
                }

                this.backDust.setY(this.body.getY());
                this.backDust.paint(g);
                this.backDust.nextFrame();
                this.frontDust.setY(this.body.getY());
                this.frontDust.paint(g);
                this.frontDust.nextFrame();
                if(this.backDust.getFrame() == this.backDust.getFrameCount() - 1) {
                    this.dustPlaying = false;
                }
            }



            if(this.projectilesActive) {
                // A failed load leaves projectileImage null, so loading is tried again on the next
                // frame.
                if(this.projectileImage == null) {
                    try {
                        this.projectileImage = Image.createImage("/app/jiqiangzidan.png");
                    } catch (Exception e) {
                    }
                }

                int i;
                // Leftward shots move 10px per frame until their screen x is -10 or less, which
                // ends the volley.
                if(this.projectileDir == 0) {
                    for(i = 0; i < this.projectileX.length; ++i) {
                        // Projectile positions are in world coordinates. The hero's viewX and
                        // viewY offsets turn them into screen positions.
                        g.drawImage(this.projectileImage, this.projectileX[i] - SudokuApp.instance.progress.hero.viewX, this.projectileY[i] - SudokuApp.instance.progress.hero.viewY, Graphics.TOP | Graphics.LEFT);
                        if(this.projectileX[i] - SudokuApp.instance.progress.hero.viewX > -10) {
                            this.projectileX[i] -= 10;
                            // A hit needs the fighter's y within 10 of the cached heroY and the
                            // shot's screen x within 10 of the cached heroX. A hit hurts the hero
                            // with hitDamage and clears projectilesActive, which stops the shots
                            // from the next frame on.
                            if(this.body.getY() >= this.heroY - 10 && this.body.getY() <= this.heroY + 10 && this.projectileX[i] - SudokuApp.instance.progress.hero.viewX < this.heroX + 10 && this.projectileX[i] - SudokuApp.instance.progress.hero.viewX > this.heroX - 10) {
                                if(this.facing == 3 && SudokuApp.instance.progress.hero.facing == 3 || this.facing == 2 && SudokuApp.instance.progress.hero.facing == 2) {
                                    SudokuApp.instance.progress.hero.turnAround();
                                }

                                SudokuApp.instance.progress.hero.hurt(this.hitDamage);
                                this.projectilesActive = false;
                            }
                        } else {
                            this.projectilesActive = false;
                        }
                    }
                } else if(this.projectileDir == 1) {
                    for(i = 0; i < this.projectileX.length; ++i) {
                        g.drawImage(this.projectileImage, this.projectileX[i] - SudokuApp.instance.progress.hero.viewX, this.projectileY[i] - SudokuApp.instance.progress.hero.viewY, Graphics.TOP | Graphics.LEFT);
                        // Rightward shots move 10px per frame until their screen x reaches 250,
                        // which ends the volley.
                        if(this.projectileX[i] - SudokuApp.instance.progress.hero.viewX < 250) {
                            this.projectileX[i] += 10;
                            if(this.body.getY() >= this.heroY - 10 && this.body.getY() <= this.heroY + 10 && this.projectileX[i] - SudokuApp.instance.progress.hero.viewX > this.heroX - 10 && this.projectileX[i] - SudokuApp.instance.progress.hero.viewX < this.heroX + 10) {
                                if(this.facing == 3 && SudokuApp.instance.progress.hero.facing == 3 || this.facing == 2 && SudokuApp.instance.progress.hero.facing == 2) {
                                    SudokuApp.instance.progress.hero.turnAround();
                                }

                                SudokuApp.instance.progress.hero.hurt(this.hitDamage);
                                this.projectilesActive = false;
                            }
                        } else {
                            this.projectilesActive = false;
                        }
                    }
                }
            }

            if(this.showHitEffect) {
                // Shows the hit icon above the fighter until the screen clears hitEffectShown.
                if(this.facing == 2) SudokuApp.instance.progress.drawHitEffect(g, this.body.getX(), this.body.getY() - 33, this.facing, 0);
                else if(this.facing == 3) SudokuApp.instance.progress.drawHitEffect(g, this.body.getX() , this.body.getY() - 33, this.facing, 0);

                if(!SudokuApp.instance.progress.hitEffectShown) {
                    this.showHitEffect = false;
                }
            }

        }
    }

    /**
     * States call this every tick, so the check leaves the running action alone instead of setting
     * it again.
     */
    public final void setAnim(int action) {
        if(action != this.body.getAnimation()) this.body.setAnimation(action);

    }

    /**
     * Reads the tiles 32px to each side of the feet and 24px higher. Leaves the old values in
     * place while gameScreen is null.
     */
    private void sampleTerrain() {
        if(SudokuApp.instance.gameScreen != null) {
            // Tiles 32px to the left and right of the feet act as floor checks. The two upper
            // reads 24px higher act as head-room checks.
            this.leftTile = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY);
            this.rightTile = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY);
            this.centerTileLeft = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
            this.centerTileRight = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
            this.upperLeftTile = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY - 24);
            this.upperRightTile = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY - 24);
        }

    }

    /**
     * Lines up three shots 15px above the origin, starting 50px out and stepping 10px back toward
     * the fighter. For example, dir 0 at x 100 gives x 50, 60 and 70. Calling it again while shots
     * are in flight restarts them from these positions.
     */
    private void launchProjectiles(int dir, int originX, int originY) {
        this.projectileDir = dir;
        int i;
        if(dir == 0) {
            for(i = 0; i < this.projectileX.length; ++i) {
                this.projectileX[i] = originX - 50 + i * 10;
                this.projectileY[i] = originY - 15;
            }
        } else if(dir == 1) {
            for(i = 0; i < this.projectileX.length; ++i) {
                this.projectileX[i] = originX + 50 - i * 10;
                this.projectileY[i] = originY - 15;
            }
        }

        this.projectilesActive = true;
    }
}
