/*
 * An enemy sprite whose update() runs a per-tick state machine and whose paint() draws it with its
 * overlays. update() reads the hero through the shared SudokuApp.instance.progress object, reads
 * nearby map tiles through sampleTerrain, and moves posX/posY. paint() draws the body, a health
 * bar, a speech bubble and the effect, weapon and trail animations. The two methods share fields:
 * update sets state, finishing, effectX and effectActive, and paint reads, advances and clears
 * them. The state codes handled are 0 idle, 1 walk, 2 attack, 3 hit, 4 knockback, 5 fall and
 * recover, 6 dead, 8 slide and 11 charge, plus state 10, which only paint handles.
 */
package game;

import anim.Animation;
import app.game.SudokuApp;
import app.game.Metrics;
import app.game.Level;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Bandit
        extends J2ME.Sprite {
    /**
     * Passed to hero.hurt on each attack frame that lands, so one attack deals 244 or 488
     * depending on which animation plays.
     */
    private int hitDamage = 122;
    /**
     * Counts down by one per update while health is under 30% and rage is above zero; state 3
     * resets it to 400.
     */
    private int rage = 400;
    /**
     * Pixels left to walk before turning in state 1; each 3 px step subtracts 3, so 201 allows 67
     * steps. Every turn resets it to 201, and the slide in state 8 adds 3 per moving tick.
     */
    private int walkBudget = 201;
    /**
     * Slide budget for state 8, reduced by 3 per moving tick, so 30 gives 10 ticks of 4 px, or 40
     * px; it is reset to 30 when the slide animation ends.
     */
    private int dashTimer = 30;
    public int animFrame;
    public int animDelay;
    public int hitCount;
    public int kills;
    /**
     * Cleared to -1 on every knockback tick.
     */
    public int pendingAction = -1;
    /**
     * Turned on together with the shared hitEffectShown flag, and turned off by paint once that
     * shared flag has been cleared.
     */
    private boolean hitEffectVisible;
    /**
     * paint resets this to zero unless it returns early in state 9.
     */
    private int drawCount;
    /**
     * The overlay, weapon and trail animations are not created by the constructor, and update,
     * turnAround and paint use them without null checks, so they must be assigned before any of
     * those run.
     */
    public Animation effectSprite;
    public Animation weaponSprite;
    public Animation[] trailSprites;
    /**
     * Each index pairs with trailSprites[i], and paint indexes these two-element arrays by
     * trailSprites.length, so that array may hold at most two sprites. effectX[0] == 0 marks that
     * no trail is playing, which lets the next charge seed a new one.
     */
    private int[] effectX = new int[2];
    private int[] effectActive = new int[2];
    /**
     * The result of random(3) at the moment an attack is chosen; the value 1 selects attack
     * animation 3 with four hit frames, and any other value selects animation 2 with two.
     */
    private int nextAction;
    private int slideKind;
    /**
     * Passed to drawHitEffect: 0 after a hit in state 3, 1 during the charge in state 11.
     */
    private int attackMode;
    /**
     * Set when fall animation 11 ends; paint then draws the effect and weapon overlays until the
     * effect reaches its last frame, and clears the flag there.
     */
    private boolean finishing;
    /**
     * While false, update returns at once and the sprite stands still.
     */
    private boolean active = true;
    /**
     * The hero sprite's position, refreshed in states 0, 1, 2 and 8 before any range test.
     */
    private int targetX;
    private int targetY;
    // diagonal slide direction: 1 up-right, 2 down-right, 3 down-left, 4 up-left
    private int dashDir;
    /**
     * Pixels left in a diagonal slide, taken 2 per tick, so 64 gives 32 ticks. The end test is
     * dashLeft == 0, so this start value must stay even.
     */
    private int dashLeft = 64;
    /**
     * Tile codes filled in by sampleTerrain: the floor and wall values at 32 px to the left and
     * right, and two readings at the sprite's own position. The walking code treats a value above
     * 0 as a tile being there.
     */
    private byte leftFloor;
    private byte rightFloor;
    private byte leftWall;
    private byte rightWall;
    private byte tileBelow;
    private byte tileHere;
    /**
     * The bubble texts; speechIndex picks one, and -1 means no bubble is showing.
     */
    private String[] speeches;
    private int speechIndex = -1;
    /**
     * Half the bubble's drawn width. It grows and shrinks by 4 px per paint call.
     */
    private int bubbleWidth;
    /**
     * 0 while the bubble grows, then counts 1 to 100 while it is held open, then stays at 100
     * while the bubble shrinks.
     */
    private int bubbleHold;
    private int[] frameCycle;

    /**
     * Starts at full health of 1200, idle, with no speech and a fresh 64 px slide budget.
     */
    public Bandit() {
        new Random();
        this.dashLeft = 64;
        this.speeches = new String[]{"\u4E0D\u8981\u6765\u60F9\u6211\uFF01", "\u767D\u5929\u4E0D\u77E5\u591C\u7684\u9ED1\uFF01"};
        this.speechIndex = -1;
        this.frameCycle = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0};
        this.hp = 1200;
        this.maxHp = 1200;
        this.idleTicks = 0;
    }

    /**
     * Advances one game tick. A diagonal slide in progress overrides the state switch, so no state
     * logic runs on a tick that moves the sprite diagonally.
     */
    public final void update() {
        if (!this.active) {
            return;
        }
        // Rage only drains while current health (hp) is below 30% of max (maxHp); 1200 max
        // gives a threshold of 1200/10*3 = 360.
        if (this.hp < this.maxHp / 10 * 3 && this.rage > 0) {
            --this.rage;
        }
        // The body animation advances before the state logic, so the frame tests below check the
        // frame that paint will draw next.
        body.nextFrame();
        // Matches paint's condition for drawing this overlay, so the overlay only animates while
        // it is visible.
        if (body.getAnimation() == 6 || body.getAnimation() == 7) {
            this.effectSprite.nextFrame();
        }
        // Each slide tick moves 2 px on both axes, so a full slide of 64 covers 64 px across and
        // 64 px up or down over 32 ticks.
        if (this.dashDir > 0 && this.hp > 0) {
            if (this.dashDir == 1) {
                this.posX += 2;
                this.posY -= 2;
                this.dashLeft -= 2;
            } else if (this.dashDir == 2) {
                this.posX += 2;
                this.posY += 2;
                this.dashLeft -= 2;
            } else if (this.dashDir == 3) {
                this.posX -= 2;
                this.posY += 2;
                this.dashLeft -= 2;
            } else if (this.dashDir == 4) {
                this.posX -= 2;
                this.posY -= 2;
                this.dashLeft -= 2;
            }
            if (this.dashLeft == 0) {
                this.dashDir = 0;
                this.dashLeft = 64;
                return;
            }
        } else {
            // A slide that is still pending once health is gone is dropped without any movement.
            if (this.dashDir > 0 && this.hp <= 0) {
                this.dashDir = 0;
                this.dashLeft = 64;
                return;
            }
            switch (this.state) {
                case 0: {
                    // State 0 idles for 5 ticks (idleTicks counts 0..5) before choosing what to do
                    // next.
                    if (this.idleTicks < 5) {
                        ++this.idleTicks;
                        this.setAnim(0);
                        return;
                    }
                    this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                    // Turn to face the opponent when it stands on the same row within 80 px behind
                    // this sprite; facing 2 and 3 act as the two facing directions, and an opponent
                    // state of 13 suppresses all reactions.
                    if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == this.targetY && body.getX() > this.targetX - 80 && body.getX() < this.targetX && this.facing == 2) {
                        this.turnAround();
                        this.setAnim(0);
                    }
                    if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == this.targetY && body.getX() < this.targetX + 80 && body.getX() > this.targetX && this.facing == 3) {
                        this.turnAround();
                        this.setAnim(0);
                    }
                    // Close range is under 40 px on the same row in the direction faced; for
                    // example, at x 100 facing 3 with the hero at x 130, 100 > 90 and 100 < 130
                    // hold, so an attack starts.
                    if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == this.targetY && (body.getX() > this.targetX - 40 && body.getX() < this.targetX && this.facing == 3 || body.getX() < this.targetX + 40 && body.getX() > this.targetX && this.facing == 2)) {
                        this.state = 2;
                        this.nextAction = SudokuApp.instance.progress.random(3);
                    } else {
                        // Otherwise the sprite starts walking with animation 1, even right after
                        // one of the turns above.
                        this.state = 1;
                        this.setAnim(1);
                    }
                    this.idleTicks = 0;
                    return;
                }
                case 1: {
                    // Tiles are read first so the wall, floor and slide tests below use the
                    // current position.
                    this.sampleTerrain();
                    this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                    if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == this.targetY && (body.getX() > this.targetX - 40 && body.getX() < this.targetX && this.facing == 3 || body.getX() < this.targetX + 40 && body.getX() > this.targetX && this.facing == 2)) {
                        this.state = 2;
                        this.nextAction = SudokuApp.instance.progress.random(3);
                        return;
                    }
                    // A hero up to 120 px behind on the same row makes the walker turn, with a
                    // fresh walk budget, so it heads toward the hero.
                    if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == this.targetY && body.getX() > this.targetX - 120 && body.getX() < this.targetX && this.facing == 2) {
                        this.turnAround();
                        this.setAnim(1);
                        this.walkBudget = 201;
                        return;
                    }
                    if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == this.targetY && body.getX() < this.targetX + 120 && body.getX() > this.targetX && this.facing == 3) {
                        this.turnAround();
                        this.setAnim(1);
                        this.walkBudget = 201;
                        return;
                    }
                    // Facing 3 walks right 3 px per tick while the budget lasts, no wall
                    // ahead and floor exists; certain tile codes under the sprite start a diagonal
                    // slide instead.
                    if (this.facing == 3) {
                        if (this.tileHere == 3 || this.tileHere == 5) {
                            this.dashDir = 1;
                        } else if (this.tileHere == 7 || this.tileHere == 8) {
                            this.dashDir = 2;
                        } else if (this.walkBudget > 0 && this.rightWall <= 0 && this.rightFloor > 0) {
                            this.posX += 3;
                            this.walkBudget -= 3;
                        } else {
                            this.turnAround();
                            this.walkBudget = 201;
                            this.setAnim(1);
                        }
                    }
                    // Facing 2 mirrors the facing 3 case, walking left and using a different
                    // pair of tile codes for each slide direction.
                    if (this.facing == 2) {
                        if (this.tileBelow == 4 || this.tileBelow == 5) {
                            this.dashDir = 3;
                            return;
                        }
                        if (this.tileBelow == 6 || this.tileBelow == 8) {
                            this.dashDir = 4;
                            return;
                        }
                        if (this.walkBudget > 0 && this.leftWall <= 0 && this.leftFloor > 0) {
                            this.posX -= 3;
                            this.walkBudget -= 3;
                            return;
                        }
                        this.turnAround();
                        this.walkBudget = 201;
                        this.setAnim(1);
                        return;
                    }
                    break;
                }
                case 2: {
                    // The attack animation is picked once per attack; while it is 2 or 3 it is
                    // kept until it ends.
                    if (body.getAnimation() != 2 && body.getAnimation() != 3) {
                        if (this.nextAction == 1) {
                            this.setAnim(3);
                        } else {
                            this.setAnim(2);
                        }
                    }
                    this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                    // Damage lands only on set frames: frames 8 and 24 of animation 2, or frames
                    // 8, 24, 40 and 56 of animation 3, and only while the hero is still within 40
                    // px in front.
                    if (body.getY() == this.targetY && (body.getX() > this.targetX - 40 && body.getX() < this.targetX && this.facing == 3 || body.getX() < this.targetX + 40 && body.getX() > this.targetX && this.facing == 2) && (body.getAnimation() == 2 && (body.getFrame() == 8 || body.getFrame() == 24) || body.getAnimation() == 3 && (body.getFrame() == 8 || body.getFrame() == 24 || body.getFrame() == 40 || body.getFrame() == 56))) {
                        // The opponent is turned to face this sprite before being hurt when its
                        // facing matches this sprite's.
                        if (this.facing == 3 && SudokuApp.instance.progress.hero.facing == 3 || this.facing == 2 && SudokuApp.instance.progress.hero.facing == 2) {
                            SudokuApp.instance.progress.hero.turnAround();
                        }
                        SudokuApp.instance.progress.hero.hurt(this.hitDamage);
                    }
                    // The attack ends on the last frame of its animation and goes back to idle,
                    // whether or not it hit.
                    if (body.getFrame() == body.getFrameCount() - 1) {
                        this.state = 0;
                        this.setAnim(0);
                        return;
                    }
                    break;
                }
                case 3: {
                    // The hit reaction resets rage and the idle count, shows the hit effect and
                    // plays animation 9; when that ends, remaining health decides between idling
                    // and knockback.
                    this.attackMode = 0;
                    SudokuApp.instance.progress.hitEffectShown = true;
                    this.hitEffectVisible = true;
                    this.rage = 400;
                    this.idleTicks = 0;
                    this.setAnim(9);
                    if (body.getFrame() >= body.getFrameCount() - 1) {
                        if (this.hp > 0) {
                            this.state = 0;
                            return;
                        }
                        this.state = 4;
                        // Knockback lasts while knockback counts down by knockSpeed: 50 / 5
                        // gives 10 ticks of 5 px push.
                        this.knockback = 50;
                        this.knockSpeed = 5;
                        return;
                    }
                    break;
                }
                case 4: {
                    this.sampleTerrain();
                    if (body.getAnimation() != 10) {
                        SudokuApp.instance.progress.hitEffectShown = true;
                        this.hitEffectVisible = true;
                    }
                    this.idleTicks = 0;
                    this.setAnim(10);
                    if (this.knockback > 0) {
                        this.knockback -= this.knockSpeed;
                        // The push happens only with no wall on either side. Facing 2 is pushed
                        // toward larger x and facing 3 toward smaller x, and each is kept clear of
                        // the map edges by the 32 px and 208 limits.
                        if (this.leftWall <= 0 && this.rightWall <= 0) {
                            if (this.facing == 2 && this.rightFloor == 1) {
                                if (body.getX() < 208 || this.posX < Level.mapWidth - 32) {
                                    this.posX += this.knockSpeed;
                                }
                            } else if (this.facing == 3 && this.leftFloor == 1 && (body.getX() > 32 || this.posX > 32)) {
                                this.posX -= this.knockSpeed;
                            }
                        }
                    } else if (this.facing == 3 && this.leftFloor == 0 && this.posX > 32) {
                        this.posX -= 8;
                        this.posY += 8;
                        if (this.leftFloor > 0) {
                            this.state = 5;
                        }
                    } else if (this.facing == 2 && this.rightFloor == 0 && this.posX < Level.mapWidth - 32) {
                        this.posX += 8;
                        this.posY += 8;
                        if (this.rightFloor > 0) {
                            this.state = 5;
                        }
                    } else {
                        this.knockback = 0;
                        this.knockSpeed = 0;
                        this.state = 5;
                    }
                    this.pendingAction = -1;
                    return;
                }
                case 5: {
                    this.sampleTerrain();
                    // The first tick in state 5 only starts animation 11; the ticks after it run
                    // animation 11 and then 12.
                    if (body.getAnimation() != 11 && body.getAnimation() != 12) {
                        this.setAnim(11);
                        return;
                    }
                    if (body.getAnimation() == 11) {
                        if (body.getFrame() == body.getFrameCount() - 1) {
                            this.setAnim(12);
                            this.finishing = true;
                            // tickMillis is set once, on the frame animation 11 ends, only when
                            // health is gone.
                            if (this.hp <= 0) {
                                Metrics.tickMillis = 40;
                                return;
                            }
                        }
                        break;
                    }
                    // Animation 12 is held while recoveryTicks counts from 0 to 15, which takes 15
                    // waiting ticks plus the tick that decides.
                    if (body.getAnimation() == 12) {
                        if (this.recoveryTicks < 15) {
                            ++this.recoveryTicks;
                            return;
                        }
                        this.recoveryTicks = 0;
                        if (this.hp > 0) {
                            this.state = 0;
                            return;
                        }
                        this.state = 6;
                        // The kill count rises once, because the state leaves 5 on the same tick.
                        SudokuApp.instance.progress.hero.killCount++;
                        return;
                    }
                    break;
                }
                case 6: {
                    this.setAnim(12);
                    // The item drop happens once: deathTicks 0 spawns it and becomes 1; afterwards
                    // deathTicks only counts up to 250 while dialogOpen is not set and
                    // gameScreen.state is not 6.
                    if (this.deathTicks == 0) {
                        SudokuApp.instance.progress.spawnEffect(1, this.posX, this.posY, 150);
                        SudokuApp.instance.progress.enemyKilled = true;
                        this.deathTicks = 1;
                    }
                    // The counter stops at 250 and pauses while a dialog is open or
                    // gameScreen.state is 6.
                    if (this.deathTicks >= 250 || SudokuApp.instance.progress.dialogOpen || SudokuApp.instance.gameScreen.state == 6) break;
                    ++this.deathTicks;
                    break;
                }
                case 8: {
                    // slideKind is chosen once per entry as 1 or 2 and picks both the animation (8
                    // or 7) and which way the sprite slides; it is cleared on exit so the next
                    // entry chooses again.
                    if (this.slideKind == 0) {
                        this.slideKind = SudokuApp.instance.progress.random(2) + 1;
                    }
                    this.sampleTerrain();
                    if (this.slideKind == 1) {
                        this.setAnim(8);
                    } else {
                        this.setAnim(7);
                    }
                    this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                    if (this.dashTimer > 0 && this.leftWall <= 0 && this.rightWall <= 0 && this.leftFloor > 0 && this.rightFloor > 0) {
                        // slideKind 1 moves against the facing's walking direction and slideKind 2
                        // moves with it, each at 4 px per tick; walls or a missing floor on either
                        // side stop the movement but not the animation.
                        if (this.slideKind == 1) {
                            if (this.facing == 2) {
                                this.posX += 4;
                            } else if (this.facing == 3) {
                                this.posX -= 4;
                            }
                        } else if (this.facing == 2) {
                            this.posX -= 4;
                        } else if (this.facing == 3) {
                            this.posX += 4;
                        }
                        this.walkBudget += 3;
                        this.dashTimer -= 3;
                    }
                    // The slide lasts until its animation ends, even after the budget runs out,
                    // and then all slide fields are reset.
                    if (body.getFrame() == body.getFrameCount() - 1) {
                        this.state = 0;
                        this.dashTimer = 30;
                        this.setAnim(0);
                        this.slideKind = 0;
                        return;
                    }
                    break;
                }
                case 11: {
                    this.sampleTerrain();
                    // The charge keeps the hit effect shown, in mode 1, for as long as it runs.
                    this.attackMode = 1;
                    if (body.getAnimation() != 5 && body.getAnimation() != 6) {
                        this.setAnim(5);
                    }
                    SudokuApp.instance.progress.hitEffectShown = true;
                    this.hitEffectVisible = true;
                    // A trail is seeded once per charge: effectX[0] at the start position and
                    // effectX[1] 12 px further in the charge direction. Facing 2 charges toward
                    // larger x at 4 px per tick, and facing 3 toward smaller x.
                    if (this.facing == 2 && this.rightWall <= 0 && this.rightFloor > 0) {
                        if (body.getX() < 208 || this.posX < Level.mapWidth - 32) {
                            if (this.effectX[0] == 0) {
                                this.effectActive[0] = 1;
                                this.effectX[0] = this.posX;
                                this.effectX[1] = this.posX + 12;
                            }
                            this.posX += 4;
                        }
                    } else if (this.facing == 3 && this.leftWall <= 0 && this.leftFloor > 0 && (body.getX() > 32 || this.posX > 32)) {
                        if (this.effectX[0] == 0) {
                            this.effectActive[0] = 1;
                            this.effectX[0] = this.posX;
                            this.effectX[1] = this.posX - 12;
                        }
                        this.posX -= 4;
                    }
                    // When animation 5 ends it hands over to 6; when 6 ends, a random(3) result
                    // below 2 returns to idle, and any other result starts a close attack.
                    if (body.getFrame() >= body.getFrameCount() - 1) {
                        if (body.getAnimation() == 5) {
                            this.setAnim(6);
                            return;
                        }
                        if (SudokuApp.instance.progress.random(3) < 2) {
                            this.state = 0;
                            return;
                        }
                        this.state = 2;
                        this.nextAction = SudokuApp.instance.progress.random(3);
                        return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Health is kept in hp and may go negative; callers compare it with 0, never with an exact
     * value.
     */
    public final void takeDamage(int amount) {
        this.hp -= amount;
    }

    /**
     * The facing field holds 2 or 3, and every animation is flipped together; body and weapon
     * overlays use opposite transforms, so they stay mirrored relative to each other.
     */
    public final void turnAround() {
        if (this.facing == 2) {
            this.facing = 3;
            // The transform is set per animation, so the loop selects each one in turn and leaves
            // body on the last index; this is why every caller in update follows with setAnim.
            for (int i = 0; i < body.getAnimationCount(); ++i) {
                body.setAnimation(i);
                body.setTransform(0);
            }
            this.effectSprite.setTransform(0);
            this.weaponSprite.setTransform(2);
        } else {
            this.facing = 2;
            for (int j = 0; j < body.getAnimationCount(); ++j) {
                body.setAnimation(j);
                body.setTransform(2);
            }
            this.effectSprite.setTransform(2);
            this.weaponSprite.setTransform(0);
        }
    }

    /**
     * Draws only when mode is 0, and places everything relative to body's drawn position.
     */
    public final void paint(Graphics graphics) {
        if (this.mode == 0) {
            body.paint(graphics);
            if (this.hp > 0) {
                // The bar frame sits 28 px left of the body and 91 px above it, framing the 40 px
                // bars drawn at 25 px left and 88 px up.
                graphics.drawImage(SudokuApp.instance.progress.hpBarFrame, body.getX() - 24 - 4, body.getY() - 80 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                // shownHp trails the displayed health: when it differs, a red band shrinking by 1
                // px-equivalent per frame is drawn under the green bar, and after 30 frames shownHp
                // catches up to hp.
                if (this.shownHp != this.hp) {
                    graphics.setColor(248, 17, 76);
                    graphics.fillRect(body.getX() - 25, body.getY() - 80 - 8, (this.shownHp - this.hpBarTicks) * 40 / this.maxHp, 3);
                    ++this.hpBarTicks;
                    if (this.hpBarTicks > 30) {
                        this.shownHp = this.hp;
                        this.hpBarTicks = 0;
                    }
                }
                graphics.setColor(156, 255, 0);
                // The green width scales health to 40 px; for example, 600 of 1200 gives 600 * 40
                // / 1200 = 20 px.
                graphics.fillRect(body.getX() - 25, body.getY() - 80 - 8, this.hp * 40 / this.maxHp, 3);
                // Health and maximum are drawn as two numbers around digitImages[10], with maxHp
                // starting at 1 px right of the body and hp at 8 px left.
                SudokuApp.instance.progress.drawDigits(graphics, body.getX() + 1, body.getY() - 80 - 19, this.maxHp);
                SudokuApp.instance.progress.drawNumber(graphics, body.getX() - 8, body.getY() - 80 - 19, this.hp);
                graphics.drawImage(SudokuApp.instance.progress.digitImages[10], body.getX() - 7, body.getY() - 80 - 19, Graphics.TOP | Graphics.LEFT);
            }
            final int bubbleX = body.getX();
            final int bubbleY = body.getY() - 100;
            // speech bubble: grows open, holds, then shrinks closed
            if (this.state == 10 && this.speechIndex >= 0) {
                graphics.setColor(16777215);
                // A white box 2 px outside a black box 1 px outside the text area, both spanning
                // twice bubbleWidth.
                graphics.fillRect(bubbleX - this.bubbleWidth - 2, bubbleY - 2, (this.bubbleWidth << 1) + 4, Metrics.fontHeight + 4);
                graphics.setColor(0);
                graphics.fillRect(bubbleX - this.bubbleWidth - 1, bubbleY - 1, (this.bubbleWidth << 1) + 2, Metrics.fontHeight + 2);
                graphics.setColor(16777215);
                // The text is drawn only once the bubble is open to at least half the text width,
                // so it never overflows a growing bubble.
                if (this.bubbleWidth >= Metrics.font.stringWidth(this.speeches[this.speechIndex]) / 2) {
                    graphics.drawString(this.speeches[this.speechIndex], bubbleX, bubbleY, Graphics.TOP | Graphics.HCENTER);
                }
                // The bubble grows 4 px of half-width per paint call until it reaches half the
                // text width, stays open while bubbleHold climbs from 1 to 100, then shrinks by 4
                // px. At zero it clears every bubble field.
                if (this.bubbleHold == 0) {
                    if (this.bubbleWidth < Metrics.font.stringWidth(this.speeches[this.speechIndex]) / 2) {
                        this.bubbleWidth += 4;
                    } else {
                        this.bubbleHold = 1;
                    }
                } else if (this.bubbleHold < 100) {
                    ++this.bubbleHold;
                } else if (this.bubbleWidth > 0) {
                    this.bubbleWidth -= 4;
                    if (this.bubbleWidth <= 0) {
                        this.speechIndex = -1;
                        this.bubbleWidth = 0;
                        this.bubbleHold = 0;
                        this.state = 0;
                    }
                }
            }
            // The effect is placed 20 px to the side on the side given by the facing.
            if (body.getAnimation() == 6 || body.getAnimation() == 7) {
                if (this.facing == 3) {
                    this.effectSprite.setX(body.getX() - 20);
                } else if (this.facing == 2) {
                    this.effectSprite.setX(body.getX() + 20);
                }
                this.effectSprite.setY(body.getY());
                this.effectSprite.paint(graphics);
            }
            // Trail sprite 0 plays first, and once it reaches frame 4, sprite 1 joins. Positions
            // are stored in map coordinates and converted to screen coordinates by subtracting
            // hero.viewX.
            if (this.effectActive[0] > 0) {
                for (int i = 0; i < this.trailSprites.length; ++i) {
                    if (i == 0 && this.effectActive[0] == 1) {
                        this.trailSprites[0].setX(this.effectX[0] - SudokuApp.instance.progress.hero.viewX);
                        this.trailSprites[0].setY(body.getY());
                        this.trailSprites[0].paint(graphics);
                        this.trailSprites[0].nextFrame();
                        if (this.trailSprites[0].getFrame() == 4) {
                            this.effectActive[1] = 1;
                        }
                    } else {
                        if (this.effectActive[i] != 1) continue;
                        this.trailSprites[i].setX(this.effectX[i] - SudokuApp.instance.progress.hero.viewX);
                        this.trailSprites[i].setY(body.getY());
                        this.trailSprites[i].paint(graphics);
                        this.trailSprites[i].nextFrame();
                    }
                }
                // When the last trail sprite shows its last frame, both slots are cleared, which
                // lets the next charge seed a new trail.
                if (this.trailSprites[this.trailSprites.length - 1].getFrame() == this.trailSprites[this.trailSprites.length - 1].getFrameCount() - 1) {
                    for (int j = 0; j < this.trailSprites.length; ++j) {
                        this.effectActive[j] = 0;
                        this.effectX[j] = 0;
                    }
                }
            }
            // The effect is drawn 25 px to one side and the weapon 55 px to the other, both
            // advancing one frame per paint call.
            if (this.finishing) {
                if (this.facing == 3) {
                    this.effectSprite.setX(body.getX() - 25);
                    this.weaponSprite.setX(body.getX() + 55);
                } else {
                    this.effectSprite.setX(body.getX() + 25);
                    this.weaponSprite.setX(body.getX() - 55);
                }
                this.effectSprite.setY(body.getY());
                this.effectSprite.paint(graphics);
                this.effectSprite.nextFrame();
                this.weaponSprite.setY(body.getY());
                this.weaponSprite.paint(graphics);
                this.weaponSprite.nextFrame();
                if (this.effectSprite.getFrame() == this.effectSprite.getFrameCount() - 1) {
                    this.finishing = false;
                }
            }
            if (this.hitEffectVisible) {
                if (this.facing == 2) {
                    SudokuApp.instance.progress.drawHitEffect(graphics, body.getX(), body.getY() - 45, this.facing, this.attackMode);
                } else if (this.facing == 3) {
                    SudokuApp.instance.progress.drawHitEffect(graphics, body.getX(), body.getY() - 45, this.facing, this.attackMode);
                }
                // The hit effect stays visible until the shared hitEffectShown flag is cleared.
                if (!SudokuApp.instance.progress.hitEffectShown) {
                    this.hitEffectVisible = false;
                }
            }
            // In state 9 a second bar frame is drawn 20 px lower than the health bar, and paint
            // returns before resetting drawCount.
            if (this.state == 9) {
                graphics.drawImage(SudokuApp.instance.progress.hpBarFrame, body.getX() - 24 - 4, body.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(16777215);
                graphics.fillRect(body.getX() - 25, body.getY() - 60 - 8, 0, 3);
                return;
            }
            this.drawCount = 0;
        }
    }

    /**
     * Calling this every tick with the same value leaves body untouched, so its frame keeps
     * advancing and the frame-based tests in update can fire.
     */
    public final void setAnim(int animation) {
        if (animation != body.getAnimation()) {
            body.setAnimation(animation);
        }
    }

    // reads the map tiles around the current position
    private void sampleTerrain() {
        if (SudokuApp.instance.gameScreen != null) {
            // Floors are read 32 px to each side at the sprite's level and walls 32 px to each
            // side and 24 px up. With no gameScreen, every tile field keeps its previous value.
            this.leftFloor = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY);
            this.rightFloor = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY);
            this.tileBelow = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
            this.tileHere = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
            this.leftWall = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY - 24);
            this.rightWall = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY - 24);
        }
    }
}
