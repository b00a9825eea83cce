/*
 * An enemy fighter's per-tick behaviour and drawing. update is called once per tick with the
 * view's scroll offset. It first applies health rules and animation steps, then either continues a
 * diagonal slope step or runs one branch of a switch on state: idle, patrol and chase, attack,
 * hit, knockback, stand-up recovery, death, buff, retreat or reward. paint draws the body or drop
 * icon, health bar, speech bubble, arm attack, spark sequence and hit effect, and it also advances
 * the timers those use, so they only finish while paint keeps being called. Both methods share
 * facing (3 walks right, 2 walks left), the terrain bytes filled by sampleTerrain, and the global
 * game progress reached through SudokuApp.instance.
 */
package game;

import app.game.Metrics;
import app.game.Level;
import app.game.SudokuApp;
import anim.Animation;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * hp, maxHp, state, mode, facing, posX, posY, body, aura, knockback, knockSpeed, recoveryTicks,
 * deathTicks, dropId, dropIcon, shownHp, hpBarTicks and idleTicks are not declared here; this
 * class only reads and sets them.
 */
public final class Fighter2 extends J2ME.Sprite {
    /**
     * Damage passed to the enemy's hurt on a landing swing. It starts at 58 and is lowered to 40
     * and then 20 below 30% health; nothing here raises it again.
     */
    private int attackPower;
    /**
     * Consecutive swings allowed at or below 10% health before a forced retreat; above that health
     * it is never counted down.
     */
    private int swingsLeft;
    /**
     * Ticks left of the milder 40-power phase at low health; each hit refills it to 400.
     */
    private int lowHealthTimer;
    /**
     * Patrol distance budget in pixels: each 2 px walking step subtracts 2, each retreat step adds
     * 2, and every turn during patrol resets it to 150.
     */
    public int range;
    /**
     * Extra budget added to range while chasing. It is set to 80 once the enemy is in the chase
     * window and cleared to 0 on a patrol turn.
     */
    private int chaseRange;
    /**
     * Retreat budget in pixels, spent 2 per tick, so a full retreat is 15 ticks before it is
     * restored to 30.
     */
    private int stamina;


    public int timer3;
    public int counter;
    public int hitCount;
    public int deathCount;
    /**
     * -1 means no buff icon; recovery into the buff state picks a new value from
     * progress.random(3), and knockback and the end of the buff clear it.
     */
    public int effectType;

    /**
     * Local copy of the global hitEffectShown flag; paint keeps drawing the hit effect until the
     * global flag is cleared.
     */
    private boolean showHitEffect;
    /**
     * When set, paint plays frameSequence over sparkFrames once and then clears it.
     */
    public boolean flashing;
    /**
     * Once set, paint draws the aura above the body in every state except 4, 5, 6 and 9.
     */
    private boolean showAura;
    /**
     * Counts ticks spent in state 9; the reward is applied only once it is positive.
     */
    private int spawnDelay;
    /**
     * -1 between hits; otherwise the rolled reaction, offset by 3 to get the body animation index.
     */
    private int hitReaction;

    /**
     * Arm animations drawn 30 px to either side of the body while attackActive is set; switchSide
     * gives them opposite transforms.
     */
    public Animation leftArm;
    public Animation rightArm;

    /**
     * Set when recovery switches to animation 7, and cleared by paint when the left arm reaches
     * its last frame.
     */
    private boolean attackActive;
    /**
     * 0 means no slope step; 1 up-right, 2 down-right, 3 down-left and 4 up-left, each moving 2 px
     * on both axes per tick.
     */
    private int moveDirection;
    public boolean active;

    /**
     * Enemy sprite position, re-read at the start of each decision that needs it.
     */
    private int targetX;
    private int targetY;
    /**
     * Pixels left of the current slope step. Starting at 64 and dropping by 2, it reaches exactly
     * 0 after 32 ticks, which the equality check relies on.
     */
    private int moveTimer;
    /**
     * Pixels walked over a tile 7 or 8 while facing right; the down-right slope step starts only
     * when it reaches exactly 20.
     */
    private int dashCount;
    /**
     * Terrain samples from sampleTerrain. The movement code treats a positive ground value as
     * floor present and a positive blocked value as a wall, and compares the tile values against
     * slope codes 3 to 8.
     */
    private byte groundLeft;
    private byte groundRight;
    private byte blockedLeft;
    private byte blockedRight;
    private byte tileLeft;
    private byte tileRight;

    /**
     * Two fixed lines for the speech bubble; messageIndex -1 means none is shown, and paint
     * ignores state 10 without a valid index.
     */
    private String[] messages;
    private int messageIndex;
    /**
     * Half the bubble width in pixels, grown and shrunk by 4 per painted frame; bubbleTimer counts
     * the hold time between.
     */
    private int bubbleWidth;
    private int bubbleTimer;
    private int frameIndex;
    /**
     * Indexes into progress.sparkFrames, with each spark frame held for two paints and frame 3
     * held for six.
     */
    private int[] frameSequence;

    /**
     * Starts with 900 of 900 health, the full 150 px patrol budget, a 64 px slope step ready, and
     * no hit reaction, buff icon or message pending.
     */
    public Fighter2() {
        this.attackPower = 58;
        this.swingsLeft = 3;
        this.lowHealthTimer = 400;
        this.effectType = -1;
        this.active = true;
        this.range = 150;
        this.chaseRange = 0;
        this.stamina = 30;
        this.moveTimer = 64;
        this.hitReaction = -1;
        this.messages = new String[] { "不要来惹我！", "白天不知夜的黑！" };
        this.messageIndex = -1;
        this.frameSequence = new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0 };
        new Random();
        this.hp = 900;
        this.maxHp = 900;
        this.idleTicks = 0;
    }

    /**
     * The death check and the weakening of attackPower run before the slope step, so they still
     * apply while a slope step is under way.
     */
    public final void update(int scrollX) {
        if (!this.active) {
            return;
        }
        // Out of HP outside the hurt states (3-5) and not yet dead (6, 9): dies at once.
        if (this.hp <= 0 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 6 && this.state != 9) {
            this.state = 6;
            this.mode = 1;
        }
        // Below 30% of max health (hp against maxHp, e.g. 270 of 900) the attack weakens: 40
        // while lowHealthTimer ticks remain, 20 once its 400 ticks have run out.
        if (this.hp < this.maxHp / 10 * 3) {
            if (this.lowHealthTimer > 0) {
                --this.lowHealthTimer;
                this.attackPower = 40;
            } else {
                this.attackPower = 20;
            }
        }
        // In states 6 and 9 the main body animation is frozen; the aura still advances every
        // tick.
        if (this.state != 6 && this.state != 9) {
            this.body.nextFrame();
        }
        this.aura.nextFrame();
        // While a slope step is pending, the whole state switch is skipped, so for 32 ticks the
        // fighter neither patrols nor reacts to its state; at the end dashCount is reset for the
        // next tile 7 or 8.
        if (this.moveDirection > 0) {
            // Diagonal step over a slope tile
            if (this.moveDirection == 1) {
                this.posX += 2;
                this.posY -= 2;
                this.moveTimer -= 2;
            } else if (this.moveDirection == 2) {
                this.posX += 2;
                this.posY += 2;
                this.moveTimer -= 2;
            } else if (this.moveDirection == 3) {
                this.posX -= 2;
                this.posY += 2;
                this.moveTimer -= 2;
            } else if (this.moveDirection == 4) {
                this.posX -= 2;
                this.posY -= 2;
                this.moveTimer -= 2;
            }
            if (this.moveTimer == 0) {
                this.moveDirection = 0;
                this.moveTimer = 64;
                this.dashCount = 0;
            }
        } else {
            // state holds the behaviour: 0 idle, 1 patrol, 2 attack, 3 hit reaction, 4
            // knockback, 5 recover, 6 dead, 7 buff, 8 retreat, 9 reward, 10 speech bubble.
            switch (this.state) {
                default: {
                    break;
                }
                case 0: {
                    // Idles for 30 ticks before looking for the enemy; idleTicks is reset to 0 when
                    // the state is left.
                    if (this.idleTicks < 30) {
                        ++this.idleTicks;
                        this.setAnimation(0);
                        return;
                    }
                    // Reads the enemy's sprite position before the facing checks, which compare
                    // the body against it on the same row only.
                    this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                    // Facing left (2) with the enemy up to 80 px to its right means the enemy is
                    // behind, so the fighter turns; the attack check below then sees the new
                    // facing in the same tick.
                    if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && this.body.getX() > this.targetX - 80 && this.body.getX() < this.targetX && this.facing == 2) {
                        this.switchSide();
                        this.setAnimation(0);
                    }
                    // Mirror case: facing right (3) with the enemy up to 80 px to its left.
                    if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && this.body.getX() < this.targetX + 80 && this.body.getX() > this.targetX && this.facing == 3) {
                        this.switchSide();
                        this.setAnimation(0);
                    }
                    // Enemy state 13 stops any reaction to it; attack starts only with the enemy
                    // within 40 px in front on the same row.
                    if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && (this.body.getX() > this.targetX - 40 && this.body.getX() < this.targetX && this.facing == 3 || this.body.getX() < this.targetX + 40 && this.body.getX() > this.targetX && this.facing == 2)) {
                        this.state = 2;
                    } else {
                        this.state = 1;
                        this.setAnimation(1);
                    }
                    // Resets the idle count so the next return to state 0 waits the full 30 ticks
                    // again.
                    this.idleTicks = 0;
                    break;
                }
                case 1: {
                    // Terrain must be sampled before the tile, wall and ground checks below,
                    // because those use only the stored bytes.
                    this.sampleTerrain();
                    this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                    // Reach is checked first so the fighter stops walking and swings as soon as
                    // the enemy is within 40 px in front.
                    if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && (this.body.getX() > this.targetX - 40 && this.body.getX() < this.targetX && this.facing == 3 || this.body.getX() < this.targetX + 40 && this.body.getX() > this.targetX && this.facing == 2)) {
                        this.state = 2;
                        return;
                    }
                    // An enemy behind within 120 px makes the fighter turn and restores a full 150
                    // px budget before walking toward it.
                    if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && this.body.getX() > this.targetX - 120 && this.body.getX() < this.targetX && this.facing == 2) {
                        this.switchSide();
                        this.setAnimation(1);
                        this.range = 150;
                        return;
                    }
                    if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && this.body.getX() < this.targetX + 120 && this.body.getX() > this.targetX && this.facing == 3) {
                        this.switchSide();
                        this.setAnimation(1);
                        this.range = 150;
                        return;
                    }
                    // With the enemy 41 to 119 px in front, chaseRange adds 80 px of budget so the
                    // chase can go past a normal patrol leg.
                    if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && (this.body.getX() > this.targetX - 120 && this.body.getX() < this.targetX && this.facing == 3 || this.body.getX() < this.targetX + 120 && this.body.getX() > this.targetX && this.facing == 2)) {
                        this.chaseRange = 80;
                        // Facing right: tile 3 or 5 starts an up-right step. On tile 7 or 8 it
                        // first walks 2 px per tick without spending range until dashCount hits 20
                        // (10 ticks), then starts a down-right step. Otherwise it walks while
                        // range + chaseRange is positive (150 + 80 = 230 px, or 115 steps) with
                        // floor ahead and no wall, and turns when any of these fails.
                        if (this.facing == 3) {
                            if (this.tileRight != 3 && this.tileRight != 5) {
                                if (this.tileRight != 7 && this.tileRight != 8 || this.dashCount != 20) {
                                    if (this.tileRight != 7 && this.tileRight != 8 || this.dashCount >= 20) {
                                        if (this.range + this.chaseRange > 0 && this.blockedRight <= 0 && this.groundRight > 0) {
                                            this.posX += 2;
                                            this.range -= 2;
                                        } else {
                                            this.switchSide();
                                            this.range = 150;
                                            this.chaseRange = 0;
                                            this.setAnimation(1);
                                        }
                                    } else {
                                        this.dashCount += 2;
                                        this.posX += 2;
                                    }
                                } else {
                                    this.moveDirection = 2;
                                }
                            } else {
                                this.moveDirection = 1;
                            }
                        }
                        // When the right-facing block just turned, facing is now 2, so this
                        // left-facing block also runs in the same tick and may step or start a
                        // slope at once.
                        if (this.facing == 2) {
                            // Facing left: tile 4 or 5 starts a down-left step and tile 6 or 8 an
                            // up-left step right away, with no dashCount delay.
                            if (this.tileLeft != 4 && this.tileLeft != 5) {
                                if (this.tileLeft != 6 && this.tileLeft != 8) {
                                    if (this.range + this.chaseRange > 0 && this.blockedLeft <= 0 && this.groundLeft > 0) {
                                        this.posX -= 2;
                                        this.range -= 2;
                                        return;
                                    }
                                    this.switchSide();
                                    this.range = 150;
                                    this.chaseRange = 0;
                                    this.setAnimation(1);
                                    return;
                                }
                                this.moveDirection = 4;
                                return;
                            }
                            this.moveDirection = 3;
                            return;
                        }
                        break;
                    }
                    // Without the enemy in the chase window the same walking rules apply;
                    // chaseRange keeps whatever value it last had until the next turn.
                    if (this.facing == 3) {
                        if (this.tileRight != 3 && this.tileRight != 5) {
                            if (this.tileRight != 7 && this.tileRight != 8 || this.dashCount != 20) {
                                if (this.tileRight != 7 && this.tileRight != 8 || this.dashCount >= 20) {
                                    if (this.range + this.chaseRange > 0 && this.blockedRight <= 0 && this.groundRight > 0) {
                                        this.posX += 2;
                                        this.range -= 2;
                                    } else {
                                        this.switchSide();
                                        this.range = 150;
                                        this.chaseRange = 0;
                                        this.setAnimation(1);
                                    }
                                } else {
                                    this.dashCount += 2;
                                    this.posX += 2;
                                }
                            } else {
                                this.moveDirection = 2;
                            }
                        } else {
                            this.moveDirection = 1;
                        }
                    }
                    if (this.facing == 2) {
                        if (this.tileLeft != 4 && this.tileLeft != 5) {
                            if (this.tileLeft != 6 && this.tileLeft != 8) {
                                if (this.range + this.chaseRange > 0 && this.blockedLeft <= 0 && this.groundLeft > 0) {
                                    this.posX -= 2;
                                    this.range -= 2;
                                    return;
                                }
                                this.switchSide();
                                this.range = 150;
                                this.chaseRange = 0;
                                this.setAnimation(1);
                                return;
                            }
                            this.moveDirection = 4;
                            return;
                        }
                        this.moveDirection = 3;
                        return;
                    }
                    break;
                }
                case 2: {
                    // The attack plays animation 2; the hit and the end of the swing are both
                    // judged from its frame index.
                    this.setAnimation(2);
                    this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                    // Damage is applied only on ticks where the body shows frame 3 and the enemy
                    // is still within 40 px in front on the same row.
                    if (this.body.getY() == this.targetY && (this.body.getX() > this.targetX - 40 && this.body.getX() < this.targetX && this.facing == 3 || this.body.getX() < this.targetX + 40 && this.body.getX() > this.targetX && this.facing == 2) && this.body.getFrame() == 3) {
                        // An enemy facing the same way as the fighter has its back to it, so it is
                        // turned to face the blow before hurt is applied.
                        if (this.facing == 3 && SudokuApp.instance.progress.hero.facing == 3 || this.facing == 2 && SudokuApp.instance.progress.hero.facing == 2) {
                            SudokuApp.instance.progress.hero.turnAround();
                        }
                        SudokuApp.instance.progress.hero.hurt(this.attackPower);
                    }
                    // Stays in the attack state until the last frame of the swing, so each
                    // decision below is made once per swing.
                    if (this.body.getFrame() < this.body.getFrameCount() - 1) {
                        break;
                    }
                    // Above 10% health the fighter retreats after each swing; at or below it, it
                    // keeps attacking until swingsLeft runs out, then retreats with swingsLeft reset to 3.
                    if (this.hp > this.maxHp / 10) {
                        this.state = 8;
                        this.setAnimation(1);
                        return;
                    }
                    --this.swingsLeft;
                    if (this.swingsLeft <= 0) {
                        this.state = 8;
                        this.setAnimation(1);
                        this.swingsLeft = 3;
                        return;
                    }
                    break;
                }
                case 3: {
                    // One hit reaction (animation 3 or 4) is rolled per hit and kept in
                    // hitReaction until the animation ends, so it is not re-rolled every tick.
                    if (this.hitReaction == -1) {
                        this.hitReaction = SudokuApp.instance.progress.random(2);
                    }
                    // Sets both the global and the local hit flags; paint then draws the effect
                    // until the global flag is cleared.
                    SudokuApp.instance.progress.hitEffectShown = true;
                    this.showHitEffect = true;
                    // Each hit refills lowHealthTimer to 400 ticks, which keeps the 40 attack power
                    // going at low health.
                    this.lowHealthTimer = 400;
                    this.idleTicks = 0;
                    this.setAnimation(this.hitReaction + 3);
                    if (this.body.getFrame() < this.body.getFrameCount() - 1) {
                        break;
                    }
                    // A fighter at zero or less health goes to recovery (state 5), which then
                    // moves it to death.
                    if (this.hp > 0) {
                        this.state = 0;
                    } else {
                        this.state = 5;
                    }
                    this.hitReaction = -1;
                    break;
                }
                case 4: {
                    // Terrain is needed for the wall checks during the push and for the ground
                    // checks once the push is spent.
                    this.sampleTerrain();
                    // The hit effect is triggered only on the first knockback tick, while the body
                    // is not yet on animation 5.
                    if (this.body.getAnimation() != 5) {
                        SudokuApp.instance.progress.hitEffectShown = true;
                        this.showHitEffect = true;
                    }
                    this.idleTicks = 0;
                    this.setAnimation(5);
                    // Knockback shrinks by knockSpeed each tick; the fighter is pushed away from its
                    // facing while neither side is walled. scrollX is the view's scroll offset in
                    // these screen edge checks.
                    if (this.knockback > 0) {
                        this.knockback -= this.knockSpeed;
                        if (this.blockedLeft <= 0 && this.blockedRight <= 0) {
                            if (this.facing == 2) {
                                // Pushed right only while the body is left of x 208 (240 - 32) or
                                // the view can still scroll. For example, with mapWidth 480 the
                                // scroll offset must be below 208.
                                if (this.body.getX() < 208 || scrollX < Level.mapWidth - 240 - 32) {
                                    this.posX += this.knockSpeed;
                                }
                            } else if (this.facing == 3 && (this.body.getX() > 32 || scrollX > 32)) {
                                this.posX -= this.knockSpeed;
                            }
                        }
                    } else if (this.facing == 3 && this.groundLeft == 0 && scrollX > 32) {
                        this.posX -= 8;
                        this.posY += 8;
                        if (this.groundLeft > 0) {
                            this.state = 5;
                        }
                    } else if (this.facing == 2 && this.groundRight == 0 && scrollX < Level.mapWidth - 240 - 32) {
                        this.posX += 8;
                        this.posY += 8;
                        if (this.groundRight > 0) {
                            this.state = 5;
                        }
                    } else {
                        // Clearing knockSpeed and knockback here makes sure the next hit starts from
                        // rest.
                        this.knockback = 0;
                        this.knockSpeed = 0;
                        this.state = 5;
                    }
                    // Any buff icon is dropped on every knockback tick, so a hit cancels the buff
                    // display.
                    this.effectType = -1;
                    return;
                }
                case 5: {
                    this.sampleTerrain();
                    // During the stand-up, the fighter slides back 3 px per tick while floor is
                    // present on both sides and neither side is walled, until animation 7 starts.
                    if (this.body.getAnimation() != 7 && this.groundLeft > 0 && this.groundRight > 0 && this.blockedLeft <= 0 && this.blockedRight <= 0) {
                        if (this.facing == 2) {
                            this.posX += 3;
                        } else {
                            this.posX -= 3;
                        }
                    }
                    // The first recovery tick forces animation 5, so the phase counting below
                    // always starts from the fallen pose.
                    if (this.body.getAnimation() != 5 && this.body.getAnimation() != 6 && this.body.getAnimation() != 7) {
                        this.setAnimation(5);
                        return;
                    }
                    // recoveryTicks counts ticks inside each stand-up phase: 2 ticks in state 5, 2 in
                    // state 6, then the arm attack starts and 30 more ticks pass.
                    if (this.body.getAnimation() == 5 && this.recoveryTicks == 2) {
                        this.setAnimation(6);
                        this.recoveryTicks = 0;
                        return;
                    }
                    if (this.body.getAnimation() == 6 && this.recoveryTicks == 2) {
                        this.setAnimation(7);
                        this.attackActive = true;
                        this.recoveryTicks = 0;
                        return;
                    }
                    // The 2-tick phases also advance here, because recoveryTicks only grows in
                    // this branch.
                    if (this.recoveryTicks < 30) {
                        ++this.recoveryTicks;
                        return;
                    }
                    // Cleared before deciding, so the next recovery starts its phases from zero.
                    this.recoveryTicks = 0;
                    // Death is only decided after the whole stand-up sequence, and the enemy's
                    // kill count rises once because state 6 is never left from here.
                    if (this.hp <= 0) {
                        this.state = 6;
                        SudokuApp.instance.progress.hero.killCount++;
                        return;
                    }
                    // Half the time the fighter recovers into a buff (state 7) with one of 3
                    // effect icons.
                    if (SudokuApp.instance.progress.random(100) < 50) {
                        this.state = 7;
                        this.effectType = SudokuApp.instance.progress.random(3);
                    } else {
                        this.state = 0;
                    }
                    // The aura stays shown from the first recovery at under 30% health
                    // onward; showAura is never cleared.
                    if (this.hp >= this.maxHp / 10 * 3) {
                        break;
                    }
                    this.showAura = true;
                    break;
                }
                case 6: {
                    this.setAnimation(7);
                    // deathTicks 0 marks the first death tick: the effect spawns once and the drop is
                    // rolled: 15% dropId 4, 20% dropId 0, 25% dropId 7, and 40% no drop, with mode
                    // set to 1.
                    if (this.deathTicks == 0) {
                        // The death effect is placed at posX and posY with parameters 1 and 10,
                        // and enemyKilled tells the rest of the game that this kill happened.
                        SudokuApp.instance.progress.spawnEffect(1, this.posX, this.posY, 10);
                        SudokuApp.instance.progress.enemyKilled = true;
                        this.deathTicks = 1;
                        // The drop is rolled only when none is set and mode is still 0. The
                        // immediate death at the top of update sets mode 1, so that path never
                        // rolls a drop.
                        if (this.dropId == -1 && this.mode == 0) {
                            int roll = SudokuApp.instance.progress.random(100);
                            if (roll < 15) {
                                this.dropId = 4;
                            } else if (roll < 35) {
                                this.dropId = 0;
                            } else if (roll < 60) {
                                this.dropId = 7;
                            } else {
                                this.mode = 1;
                            }
                        }
                    }
                    // deathTicks advances toward 250 only while no dialog is open and stageCode is
                    // above 10; otherwise the dead body or drop stays as it is. At 250, mode 1
                    // stops paint from drawing it.
                    if (this.deathTicks < 250) {
                        if (!SudokuApp.instance.progress.dialogOpen && SudokuApp.instance.progress.stageCode > 10) {
                            ++this.deathTicks;
                            return;
                        }
                        break;
                    }
                    this.mode = 1;
                    return;
                }
                case 7: {
                    // The finished flag makes the dialog with key 7 open only the first time any
                    // buff is reached; it also puts the game screen into state 2.
                    if (!SudokuApp.instance.progress.finished) {
                        SudokuApp.instance.progress.finished = true;
                        SudokuApp.instance.progress.dialogOpen = true;
                        SudokuApp.instance.progress.dialogKey = 7;
                        SudokuApp.instance.gameScreen.state = 2;
                    }
                    // Holds animation 9 for 140 ticks while paint shows the bubble and the buff
                    // icon, then decides between attack and patrol as the idle state does.
                    if (this.idleTicks < 140) {
                        ++this.idleTicks;
                        this.setAnimation(9);
                        return;
                    }
                    this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                    if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && (this.body.getX() > this.targetX - 40 && this.body.getX() < this.targetX && this.facing == 3 || this.body.getX() < this.targetX + 40 && this.body.getX() > this.targetX && this.facing == 2)) {
                        this.state = 2;
                    } else {
                        this.state = 1;
                        this.setAnimation(1);
                    }
                    this.idleTicks = 0;
                    // The buff icon is cleared when the buff ends, so paint's state 7 icon does
                    // not reappear with a stale effect.
                    this.effectType = -1;
                    break;
                }
                case 8: {
                    this.sampleTerrain();
                    this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                    // The retreat ends when stamina is spent or when either side shows a wall or
                    // missing floor; stamina is restored so the next retreat again lasts 15 ticks.
                    if (this.stamina <= 0 || this.blockedLeft > 0 || this.blockedRight > 0 || this.groundLeft <= 0 || this.groundRight <= 0) {
                        this.state = 0;
                        this.stamina = 30;
                        this.setAnimation(0);
                        return;
                    }
                    // Moves against its facing (facing 2 moves right) and refunds the same 2 px to
                    // range, so retreating restores patrol budget.
                    if (this.facing == 2) {
                        this.posX += 2;
                    } else if (this.facing == 3) {
                        this.posX -= 2;
                    }
                    this.range += 2;
                    this.stamina -= 2;
                    return;
                }
                case 9: {
                    // The reward is handled one tick after the first entry to state 9; dropId picks
                    // it: 0 shields the enemy, 4 makes it fly, 7 heals 600.
                    if (this.spawnDelay > 0) {
                        this.state = 6;
                        this.mode = 1;
                        // Applying a reward clears the board selection, puts the enemy into state
                        // 5 and sets rewardPending, whichever drop is held.
                        SudokuApp.instance.progress.selectedRow = -1;
                        SudokuApp.instance.progress.selectedCol = -1;
                        SudokuApp.instance.progress.hero.state = 5;
                        SudokuApp.instance.progress.clearSelection();
                        SudokuApp.instance.progress.rewardPending = true;
                        if (this.dropId == 0) {
                            SudokuApp.instance.progress.hero.invincible = true;
                            SudokuApp.instance.progress.hero.blinking = false;
                            SudokuApp.instance.progress.hero.frozen = false;
                            SudokuApp.instance.progress.hero.shaking = false;
                            SudokuApp.instance.progress.hero.wobble = false;
                            // Shield: only invincible is left set, with a countdown of 100.
                            SudokuApp.instance.progress.hero.countdown = 100;
                            return;
                        }
                        if (this.dropId == 4) {
                            SudokuApp.instance.progress.hero.shaking = true;
                            SudokuApp.instance.progress.hero.invincible = false;
                            SudokuApp.instance.progress.hero.blinking = false;
                            SudokuApp.instance.progress.hero.frozen = false;
                            SudokuApp.instance.progress.hero.wobble = false;
                            // Flight: shaking is set, the other flags are cleared and the enemy's
                            // mode becomes 7.
                            SudokuApp.instance.progress.hero.mode = 7;
                            return;
                        }
                        if (this.dropId == 7) {
                            SudokuApp.instance.progress.rewardText = "增加生命值";
                            SudokuApp.instance.progress.hero.heal(600);
                        }
                        break;
                    } else {
                        ++this.spawnDelay;
                    }
                    break;
                }
            }
        }
    }

    /**
     * hp holds the current health and maxHp the maximum, 900 from the constructor; no clamping
     * is done, so health can go negative.
     */
    public final void takeDamage(int amount) {
        this.hp -= amount;
    }

    /**
     * Facing 2 and 3 map to transforms 2 and 0; the arms take opposite transforms so they mirror the
     * body.
     */
    public final void switchSide() {
        if (this.facing == 2) {
            this.facing = 3;
            // The loop leaves the body on the last animation index, so each turn in update is
            // followed by a setAnimation call that restores the intended one.
            for(int i = 0; i < this.body.getAnimationCount(); ++i) {
                this.body.setAnimation(i);
                this.body.setTransform(0);
            }
            this.leftArm.setTransform(0);
            this.rightArm.setTransform(2);
        } else {
            this.facing = 2;
            for(int i = 0; i < this.body.getAnimationCount(); ++i) {
                this.body.setAnimation(i);
                this.body.setTransform(2);
            }
            this.leftArm.setTransform(2);
            this.rightArm.setTransform(0);
        }
    }

    /**
     * Nothing is drawn unless mode is 0, so the mode 1 set on death or at the end of the death
     * timer hides the fighter entirely.
     */
    public final void paint(Graphics g) {
        if(this.mode == 0) {
            // The aura is drawn 35 px above the body's reference point and only outside the hurt,
            // dead and reward states.
            if(this.showAura && this.state != 5 && this.state != 4 && this.state != 6 && this.state != 9) {
                this.aura.setX(this.body.getX());
                this.aura.setY(this.body.getY() - 35);
                this.aura.paint(g);
            }

            // In the dead and reward states, the drop icon replaces the body, and only when a drop
            // was rolled (dropId 0 or more).
            if(this.state != 6 && this.state != 9) {
                this.body.paint(g);
            } else if(this.dropId >= 0) {
                this.dropIcon.setAnimation(this.dropId);
                this.dropIcon.paint(g);
                this.dropIcon.nextFrame();
            }

            // The health bar and numbers appear only while hp is positive.
            if(this.hp > 0) {
                g.drawImage(SudokuApp.instance.progress.hpBarFrame, this.body.getX() - 24 - 4, this.body.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                // shownHp holds the health shown before the last hit; the red part shrinks over
                // about 30 frames down to the current health.
                if(this.shownHp != this.hp) {
                    g.setColor(0xF8, 0x11, 0x4C);
                    // The red width uses shownHp minus the frames elapsed, scaled to 40 px. For
                    // example, shownHp 900 with maxHp 900 gives 40 px at the first frame and 870 *
                    // 40 / 900 = 38 px at frame 30, after which shownHp snaps to hp.
                    g.fillRect(this.body.getX() - 25, this.body.getY() - 60 - 8, (this.shownHp - this.hpBarTicks) * 40 / this.maxHp, 3);
                    ++this.hpBarTicks;
                    if(this.hpBarTicks > 30) {
                        this.shownHp = this.hp;
                        this.hpBarTicks = 0;
                    }
                }

                g.setColor(0x9C, 0xFF, 0);
                // Green width is hp scaled to the 40 px bar, drawn over the red, so 450 of 900
                // fills 20 px.
                g.fillRect(this.body.getX() - 25, this.body.getY() - 60 - 8, this.hp * 40 / this.maxHp, 3);
                // maxHp is drawn to the right of the body's x, the current hp to the left, and
                // digit image 10 between them.
                SudokuApp.instance.progress.drawDigits(g, this.body.getX() + 1, this.body.getY() - 60 - 19, this.maxHp);
                SudokuApp.instance.progress.drawNumber(g, this.body.getX() - 8, this.body.getY() - 60 - 19, this.hp);
                g.drawImage(SudokuApp.instance.progress.digitImages[10], this.body.getX() - 7, this.body.getY() - 60 - 19, Graphics.TOP | Graphics.LEFT);
                // While buffed, a bubble and the icon for effectType are drawn above the health
                // bar.
                if(this.state == 7) {
                    SudokuApp.instance.progress.drawBubble(g, this.body.getX(), this.body.getY() - 70);
                    SudokuApp.instance.progress.drawIcon(g, this.body.getX(), this.body.getY() - 90, this.effectType);
                }
            }

            // Speech bubble that grows, stays for a while, then shrinks away
            if(this.state == 10 && this.messageIndex >= 0) {
                g.setColor(0xFFFFFF);
                // A white box with a black box 1 px inside it; bubbleWidth is half the inner
                // width, so the outer width is 2 * bubbleWidth + 4.
                g.fillRect(this.body.getX() - this.bubbleWidth - 2, this.body.getY() - 100 - 2, (this.bubbleWidth << 1) + 4, Metrics.fontHeight + 4);
                g.setColor(0);
                g.fillRect(this.body.getX() - this.bubbleWidth - 1, this.body.getY() - 100 - 1, (this.bubbleWidth << 1) + 2, Metrics.fontHeight + 2);
                g.setColor(0xFFFFFF);
                // The text appears only once the box has grown to half the text width.
                if(this.bubbleWidth >= Metrics.font.stringWidth(this.messages[this.messageIndex]) / 2) {
                    g.drawString(this.messages[this.messageIndex], this.body.getX(), this.body.getY() - 100, Graphics.TOP | Graphics.HCENTER);
                }

                // Grow by 4 px per frame, hold 99 frames, then shrink by 4 px per frame. For
                // example, with text 60 px wide the box grows in 8 steps to 32, and shrinking 32
                // back to 0 takes 8 frames, after which the fighter returns to state 0.
                if(this.bubbleTimer == 0) {
                    if(this.bubbleWidth < Metrics.font.stringWidth(this.messages[this.messageIndex]) / 2) {
                        this.bubbleWidth += 4;
                    } else {
                        this.bubbleTimer = 1;
                    }
                } else if(this.bubbleTimer < 100) {
                    ++this.bubbleTimer;
                } else if(this.bubbleWidth > 0) {
                    this.bubbleWidth -= 4;
                    if(this.bubbleWidth <= 0) {
                        this.messageIndex = -1;
                        this.bubbleWidth = 0;
                        this.bubbleTimer = 0;
                        this.state = 0;
                    }
                }
            }

            if(this.attackActive) {
                // Facing right puts the left arm on the left side; facing left swaps the sides so
                // the arms stay mirrored with the body.
                if(this.facing == 3) {
                    this.leftArm.setX(this.body.getX() - 30);
                    this.rightArm.setX(this.body.getX() + 30);
                } else {
                    this.leftArm.setX(this.body.getX() + 30);
                    this.rightArm.setX(this.body.getX() - 30);
                }

                this.leftArm.setY(this.body.getY());
                this.leftArm.paint(g);
                this.leftArm.nextFrame();
                this.rightArm.setY(this.body.getY());
                this.rightArm.paint(g);
                this.rightArm.nextFrame();
                // The arm attack ends on the left arm's last frame; the right arm is assumed to
                // run in step with it.
                if(this.leftArm.getFrame() == this.leftArm.getFrameCount() - 1) {
                    this.attackActive = false;
                }
            }

            if(this.flashing) {
                g.drawImage(SudokuApp.instance.progress.sparkFrames[this.frameSequence[this.frameIndex]], this.body.getX(), this.body.getY() - 60, Graphics.BOTTOM | Graphics.HCENTER);
                // frameIndex stops at 17 and is reset in the same paint, so entries 0 to 16 are
                // shown (17 paints) and the last entry is never drawn.
                if(this.frameIndex < this.frameSequence.length - 1) {
                    ++this.frameIndex;
                }

                if(this.frameIndex == this.frameSequence.length - 1) {
                    this.flashing = false;
                    this.frameIndex = 0;
                    // Finishing the spark advances stageCode only from 13, 26 or 50; any other
                    // code is left unchanged.
                    if(SudokuApp.instance.progress.stageCode == 13) {
                        SudokuApp.instance.progress.stageCode = 14;
                    } else if(SudokuApp.instance.progress.stageCode == 26) {
                        SudokuApp.instance.progress.stageCode = 27;
                    } else if(SudokuApp.instance.progress.stageCode == 50) {
                        SudokuApp.instance.progress.stageCode = 51;
                    }
                }
            }

            if(this.showHitEffect) {
                if(this.facing == 2) {
                    SudokuApp.instance.progress.drawHitEffect(g, this.body.getX(), this.body.getY() - 33, this.facing, 0);
                } else if(this.facing == 3) {
                    SudokuApp.instance.progress.drawHitEffect(g, this.body.getX(), this.body.getY() - 33, this.facing, 0);
                }

                // Status stays drawn while the world keeps hitEffectShown set.
                if(!SudokuApp.instance.progress.hitEffectShown) {
                    this.showHitEffect = false;
                }
            }
        }
    }

    /**
     * Calls through only when the animation changes, so the state code can call this every tick
     * without resetting the body to the same animation.
     */
    public final void setAnimation(int animation) {
        if(animation != this.body.getAnimation()) {
            this.body.setAnimation(animation);
        }
    }

    // Reads the tiles around the fighter's current position.
    private void sampleTerrain() {
        // Floor is sampled 32 px to each side at foot level, walls 32 px to each side and 24 px
        // up, and both slope bytes at the exact position. With no game screen, the previous
        // samples are kept.
        if(SudokuApp.instance.gameScreen != null) {
            this.groundLeft = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY);
            this.groundRight = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY);
            this.tileLeft = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
            this.tileRight = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
            this.blockedLeft = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY - 24);
            this.blockedRight = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY - 24);
        }
    }
}
