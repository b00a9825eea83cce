/*
 * Runs the second boss as a state machine. update advances one state each tick: idle, charge,
 * summon, hit, knockback, recovery, death and walk-off. paint draws the boss, its aura, health
 * bar, speech bubble and hit effect. paint also moves the summoned minions and resolves their
 * attacks frame by frame. Summoning shares the minion arrays between the two methods: update fills
 * them in state 2 and sets spawnedMinions, and paint drops, fires and finally clears them. While
 * spawnedMinions is true, idle makes no new choice. bodySprite and headSprite must be set before
 * flipFacing is called, and minionSprites and minionAttackSprites must hold an entry for each
 * minion spawned.
 */
package game;

import app.game.GameScreen;
import app.game.Metrics;
import app.game.Level;
import app.game.SudokuApp;
import anim.Animation;
import J2ME.Sprite;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Second boss sprite, driven one state per tick by the value in state. The inherited hp field
 * holds current health and maxHp holds maximum health.
 */
public final class Boss2 extends Sprite {
    private int rageTimer;
    /**
     * Distance budget for one charge. It starts at 150 and drops by 4 per step, so a charge lasts
     * 38 steps (150 down to 2 still moves, then -2 stops), or 152 pixels.
     */
    private int attackCharge;
    private int chargeCount;
    public int bonusTimer;
    public int spawnCount;
    public int idleCounter;
    public int animFrame;
    public int blessingIndex;
    /**
     * Set in states 3 and 4. paint clears it once the shared hitEffectShown flag has been cleared.
     */
    private boolean showHitEffect;
    /**
     * Set on recovery when health is between 15 and 30 percent. While true, paint draws the aura
     * in most states.
     */
    private boolean enraged;
    private int wallBounces;
    public Animation bodySprite;
    public Animation headSprite;
    /**
     * True from a summon in state 2 until paint finishes the last minion's attack. Meanwhile idle
     * only holds pose 2.
     */
    private boolean spawnedMinions;
    public Animation[] minionSprites;
    public Animation[] minionAttackSprites;
    /**
     * Used by states 1 and 11. Phases 0 and 1 are a walk-off that re-enters at y 64. Phases 3 and
     * 4 are the retreat walk-off that re-enters at y 256. Phases 1 and 4 also mean walking back in
     * from the right edge.
     */
    private int phase;
    /**
     * Set when recovery leaves health at or below 15 percent. Idle then counts retreatTicks to 400
     * before starting the phase 3 walk-off, and re-entry in phase 4 clears both.
     */
    private boolean retreating;
    private int retreatTicks;
    private boolean alive;
    /**
     * Cached hero sprite position, refreshed right before each use.
     */
    private int playerX;
    private int playerY;
    private int gravity;
    /**
     * Tile samples from sampleGround. A positive value is treated as solid.
     */
    private byte groundLeftSolid;
    private byte groundRightSolid;
    private byte ceilingLeftSolid;
    private byte ceilingRightSolid;
    private String[] speechLines;
    /**
     * -1 means no bubble. speechWidth is the bubble's half-width and speechHold counts the frames
     * it is held.
     */
    private int speechIndex;
    private int speechWidth;
    private int speechHold;
    private int[] sineOffsets;
    private int[] minionDone;
    /**
     * Minion positions are in world coordinates. Subtracting the hero's view offset gives screen
     * positions.
     */
    private int[] minionX;
    private int[] minionY;
    /**
     * The hero's world y at spawn time. Minions fall until they reach it.
     */
    private int minionFloorY;
    private int minionCount;

    public Boss2() {
        alive = true;
        blessingIndex = -1;
        attackCharge = 150;
        chargeCount = 0;
        rageTimer = 400;
        new Random();
        gravity = 64;
        speechLines = new String[]{"不要来惹我！", "白天不知夜的黑！"};
        speechIndex = -1;
        sineOffsets = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0};
        hp = 900;
        maxHp = 900;
        idleTicks = 0;
    }

    /**
     * scrollX is read only by the knockback clamp in state 4.
     */
    public final void update(int scrollX) {
        if (!alive) {
            return;
        }
        // Counts down only while health is below thirty percent of the maximum. Example: maxHp
        // 900 gives a threshold of 270, so the timer runs once hp falls to 269.
        if (hp < maxHp / 10 * 3 && rageTimer > 0) {
            rageTimer--;
        }
        // Both animations advance every tick, even in states where the aura is not drawn.
        body.nextFrame();
        aura.nextFrame();
        switch (state) {
            case 0:
                if (idleTicks < 10) {
                    idleTicks++;
                    setPose(0);
                } else if (!spawnedMinions) {
                    playerX = SudokuApp.instance.progress.hero.sprite.getX();
                    playerY = SudokuApp.instance.progress.hero.sprite.getY();

                    // A charge needs an exact y match and an x within 50 pixels either side. For
                    // example, a hero at x 100 allows body x from 51 to 149.
                    if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == playerY &&
                            body.getX() > playerX - 50 && body.getX() < playerX + 50) {
                        state = 1;
                        setPose(1);
                    } else if (SudokuApp.instance.progress.hero.state != 14 && SudokuApp.instance.progress.hero.state != 13) {
                        state = 2;
                    }
                    // Resetting here means another 10 idle ticks pass before the next choice, even
                    // when neither branch picked a state.
                    idleTicks = 0;
                } else {
                    setPose(2);
                }

                // This runs after the choice above. Once 400 ticks are reached, it replaces any
                // state just chosen with the retreat walk-off.
                if (retreating) {
                    if (retreatTicks < 400) {
                        retreatTicks++;
                        break;
                    } else {
                        state = 11;
                        phase = 3;
                        break;
                    }
                }
                break;
            case 1:
                // Sampled first so the tile checks below use the current position.
                sampleGround();
                playerX = SudokuApp.instance.progress.hero.sprite.getX();
                playerY = SudokuApp.instance.progress.hero.sprite.getY();
                if (SudokuApp.instance.progress.hero.state != 13) {
                    // Re-entry from the right edge: walk left 4 pixels per tick until x is at most
                    // mapWidth-40, which takes about 18 ticks from mapWidth+30. Then summon.
                    if (phase == 1 || phase == 4) {
                        if (posX > Level.mapWidth - 40) {
                            posX -= 4;
                            break;
                        } else {
                            state = 2;
                            // Finishing the phase 4 re-entry ends the retreat, so idle stops
                            // counting toward another one.
                            if (phase == 4) {
                                retreating = false;
                                retreatTicks = 0;
                            }
                            phase = 0;
                            break;
                        }
                    } else {
                        if (facing == 3) {
                            // A rightward step needs budget left, a solid tile ahead at foot
                            // height and no solid tile ahead at head height. In stage 153 all
                            // three checks are skipped.
                            if ((attackCharge > 0 && ceilingRightSolid <= 0 && groundRightSolid > 0) ||
                                    SudokuApp.instance.progress.stageCode == 153) {
                                posX += 4;
                                attackCharge -= 4;
                            } else {
                                // A blocked or spent charge turns the boss around, refills the
                                // budget and goes to summon.
                                flipFacing();
                                attackCharge = 150;
                                chargeCount = 0;
                                state = 2;
                                break;
                            }
                        }

                        // After a rightward step facing is still 3, so this block only runs for a
                        // left-facing charge.
                        if (facing == 2) {
                            if (attackCharge > 0 && ceilingLeftSolid <= 0 && groundLeftSolid > 0) {
                                posX -= 4;
                                attackCharge -= 4;
                            } else {
                                flipFacing();
                                attackCharge = 150;
                                chargeCount = 0;
                                state = 2;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            case 2:
                playerX = SudokuApp.instance.progress.hero.sprite.getX();
                playerY = SudokuApp.instance.progress.hero.sprite.getY();
                setPose(3);

                // setPose leaves the running animation alone, so this waits for the summon
                // animation to reach its last frame.
                if (body.getFrame() >= body.getFrameCount() - 1) {
                    state = 0;
                    setPose(1);
                    int camX = SudokuApp.instance.progress.hero.viewX;
                    int camY = SudokuApp.instance.progress.hero.viewY;
                    // The hero's screen x plus the view offset gives world x. centerY is 50 pixels
                    // above the top of the view, and the first minion starts another 60 above.
                    // With viewY 0 it starts at y -110.
                    int centerX = playerX + camX;
                    int centerY = camY - 50;
                    // one or two minions drop from above the hero
                    minionCount = SudokuApp.instance.progress.random(2) + 1;
                    minionDone = new int[minionCount];
                    minionX = new int[minionCount];
                    minionY = new int[minionCount];
                    minionX[0] = centerX;
                    minionY[0] = centerY - 60;

                    if (minionCount > 1) {
                        // The second minion is placed left of the first when there is room past x
                        // 120, otherwise to the right. Either way it starts higher than the first.
                        if (centerX > 120) {
                            minionX[1] = centerX - 60 - SudokuApp.instance.progress.random(40);
                            minionY[1] = centerY - 60 - SudokuApp.instance.progress.random(40);
                        } else {
                            minionX[1] = centerX + 60 + SudokuApp.instance.progress.random(40);
                            minionY[1] = centerY - 60 - SudokuApp.instance.progress.random(40);
                        }
                    }

                    spawnedMinions = true;
                    minionFloorY = playerY + SudokuApp.instance.progress.hero.viewY;
                    break;
                }
                break;
            case 3:

                // Raises both the shared flag and the boss's own flag. paint drops its own flag
                // once the shared one clears.
                SudokuApp.instance.progress.hitEffectShown = true;
                showHitEffect = true;
                idleTicks = 0;
                setPose(4);

                if (body.getFrame() >= body.getFrameCount() - 1) {
                    if (hp > 0) {
                        state = 0;
                        break;
                    } else {
                        // A dead boss is knocked back 100 pixels at 5 per tick, which is 20 ticks,
                        // then moves on to recovery and death.
                        state = 4;
                        knockback = 100;
                        knockSpeed = 5;
                        break;
                    }
                }
                break;
            case 4:
                sampleGround();
                // Pose 5 is set just below, so this only fires on the first knockback tick.
                if (body.getAnimation() != 5) {
                    SudokuApp.instance.progress.hitEffectShown = true;
                    showHitEffect = true;
                }
                idleTicks = 0;
                setPose(5);

                if (knockback > 0) {
                    // The knockback distance each tick equals knockSpeed, and the budget is spent
                    // by the same amount.
                    knockback -= knockSpeed;
                    // knockback slide, only while nothing blocks overhead and still on screen
                    if (ceilingLeftSolid <= 0 && ceilingRightSolid <= 0 && body.getX() > 0 &&
                            body.getX() < 240) {
                        // Facing left slides right, and facing right slides left. A right slide
                        // stops near the screen's right edge (body x 208 or more) once scrollX is
                        // within 272 pixels of the map end. A left slide stops at body x 32 or
                        // less once scrollX is 32 or less.
                        if (facing == 2) {
                            if (body.getX() < 208 || scrollX < Level.mapWidth - 240 - 32) {
                                posX += knockSpeed;
                            }
                        } else if (facing == 3 && (body.getX() > 32 || scrollX > 32)) {
                            posX -= knockSpeed;
                        }
                    }
                } else {
                    knockback = 0;
                    knockSpeed = 0;
                    state = 5;
                }
                // Clears the index of the icon drawn in state 7.
                blessingIndex = -1;
                break;
            case 5:
                sampleGround();
                // The first recovery tick only switches from pose 5 to pose 6.
                if (body.getAnimation() != 6 && body.getAnimation() != 7) {
                    setPose(6);
                    break;
                } else {
                    // Pose 7 follows only after recoveryTicks reaches 2 in pose 6. After that, ten
                    // more ticks pass before the outcome is decided.
                    if (body.getAnimation() == 6 && recoveryTicks == 2) {
                        setPose(7);
                        recoveryTicks = 0;
                        break;
                    }

                    if (recoveryTicks < 10) {
                        recoveryTicks++;
                        break;
                    }

                    // maxHp/100 is integer division; 900 gives exactly 9 per percent.
                    recoveryTicks = 0;
                    if (hp > 0) {
                        // With positive hp, the chain of checks comes down to the last one,
                        // health above fifteen percent. Above that the boss goes back to idle. At
                        // or below it, but still alive, the boss retreats off screen.
                        if (hp > maxHp / 100 * 90 && hp > maxHp / 100 * 75 && hp > maxHp / 100 * 60 &&
                                hp > maxHp / 100 * 40 && hp > maxHp / 100 * 30 && hp > maxHp / 100 * 15) {
                            state = 0;
                            // This branch already needs health above 15 percent, so with maxHp 900
                            // enrage is set for hp 136 through 269.
                            if (hp < maxHp / 10 * 3) {
                                enraged = true;
                                break;
                            }
                            break;
                        }
                        // Example: hp 100 is at most 135, so the boss leaves. phase is left
                        // unchanged here, so from phase 0 this takes the walk-off that returns at
                        // y 64.
                        state = 11;
                        retreating = true;
                        break;
                    }

                    // Health at zero or below starts the death state. The kill is counted only
                    // once here, because state moves to 6.
                    state = 6;
                    Metrics.tickMillis = 40;
                    SudokuApp.instance.progress.hero.killCount++;
                    break;
                }
            case 6:
                setPose(7);
                // deathTicks 0 marks the first death tick, so the effect and the killed flag
                // happen only once.
                if (deathTicks == 0) {
                    SudokuApp.instance.progress.spawnEffect(1, posX, posY, 100);
                    SudokuApp.instance.progress.enemyKilled = true;
                    deathTicks = 1;
                }
                // The death counter stops at 250 and pauses while a dialog is open. It only runs
                // when stageCode is above 10.
                if (deathTicks < 250 && !SudokuApp.instance.progress.dialogOpen && SudokuApp.instance.progress.stageCode > 10) {
                    deathTicks++;
                }
                break;
            case 11:
                // walk off the right edge, then come back at another height
                setPose(1);
                if (phase == 0 || phase == 1) {
                    // Walk right 4 pixels per tick until posX reaches mapWidth+30. Step sizes of 4
                    // can overshoot by up to 3.
                    if (facing == 3) {
                        if (phase == 0 && posX < Level.mapWidth + 30) {
                            posX += 4;
                            if (posX >= Level.mapWidth + 30) {
                                phase = 1;
                                break;
                            } else break;
                        }
                        if (phase == 1) {
                            posY = 64;
                            flipFacing();
                            attackCharge = 150;
                            chargeCount = 0;
                            state = 1;
                            setPose(1);
                            break;
                        }
                        break;
                    }
                    // A left-facing boss spends this tick only turning right. Walking starts on
                    // the next tick.
                    if (facing != 2) break;
                    flipFacing();
                    break;
                }
                // Phase 2 has no walk-off path, so the boss waits in place.
                if (phase != 3 && phase != 4) break;
                if (facing == 3) {
                    if (phase == 3 && posX < Level.mapWidth + 30) {
                        posX += 4;
                        if (posX >= Level.mapWidth + 30) {
                            phase = 4;
                            break;
                        } else break;
                    }
                    if (phase != 4) break;
                    posY = 256;
                    flipFacing();
                    attackCharge = 150;
                    chargeCount = 0;
                    state = 1;
                    setPose(1);
                    break;
                }
                if (facing != 2) break;
                flipFacing();
                break;
            // States 7, 9 and 10 have no tick logic. paint alone reads them.
            case 7:
            default:
        }

    }

    /**
     * Health is not clamped and can go below zero. update reacts to it only through its hp checks
     * in states 3 and 5.
     */
    public final void takeDamage(int amount) {
        hp -= amount;
    }

    /**
     * facing holds the direction here: 2 faces left and 3 faces right. Every part of the main
     * animation is turned, and the body and head sprites are set to opposite directions.
     */
    public final void flipFacing() {
        if (facing == 2) {
            facing = 3;

            for (int part = 0; part < body.getAnimationCount(); part++) {
                body.setAnimation(part);
                body.setTransform(0);
            }

            bodySprite.setTransform(0);
            headSprite.setTransform(2);
        } else {
            facing = 2;

            for (int part = 0; part < body.getAnimationCount(); part++) {
                body.setAnimation(part);
                body.setTransform(2);
            }

            bodySprite.setTransform(2);
            headSprite.setTransform(0);
        }

    }

    public final void paint(Graphics graphics) {
        // A nonzero mode skips all drawing. Minion falls and attacks happen only in this method,
        // so they also pause.
        if (mode != 0) {
            return;
        }
        // The aura is hidden during knockback, recovery, death and state 9.
        if (enraged && state != 5 && state != 4 && state != 6 && state != 9) {
            aura.setX(body.getX());
            aura.setY(body.getY() - 35);
            aura.paint(graphics);
        }

        body.paint(graphics);
        if (hp > 0) {

            graphics.drawImage(SudokuApp.instance.progress.hpBarFrame, body.getX() - 24 - 4, body.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
            // shownHp lags behind health to draw a trailing red loss bar. After 30 frames it
            // catches up to the current health.
            if (shownHp != hp) {
                graphics.setColor(248, 17, 76);
                // Example: shownHp 900 and hp 800 give a red width of 39 against a green width of
                // 35 at first. The green bar drawn next covers the rest, leaving only the loss
                // visible.
                graphics.fillRect(body.getX() - 25, body.getY() - 60 - 8, (shownHp - hpBarTicks) * 40 / maxHp, 3);
                ++hpBarTicks;

                if (hpBarTicks > 30) {
                    shownHp = hp;
                    hpBarTicks = 0;
                }
            }

            graphics.setColor(156, 255, 0);
            // The bar is 40 pixels at full health. For example, hp 450 of 900 gives 20 pixels.
            graphics.fillRect(body.getX() - 25, body.getY() - 60 - 8, hp * 40 / maxHp, 3);
            // The maximum is drawn right of the center and the current value left of it, with
            // digit image 10 between them.
            SudokuApp.instance.progress.drawDigits(graphics, body.getX() + 1, body.getY() - 60 - 19, maxHp);
            SudokuApp.instance.progress.drawNumber(graphics, body.getX() - 8, body.getY() - 60 - 19, hp);
            graphics.drawImage(SudokuApp.instance.progress.digitImages[10], body.getX() - 7, body.getY() - 60 - 19, Graphics.TOP | Graphics.LEFT);
            if (state == 7) {
                SudokuApp.instance.progress.drawBubble(graphics, body.getX(), body.getY() - 70);
                SudokuApp.instance.progress.drawIcon(graphics, body.getX(), body.getY() - 90, blessingIndex);
            }
        }

        int bubbleX = body.getX();
        int bubbleTop = body.getY() - 100;
        // The speech bubble only shows in state 10, and only when a line has been chosen.
        if (state == 10 && speechIndex >= 0) {
            graphics.setColor(16777215);
            graphics.fillRect(bubbleX - speechWidth - 2, bubbleTop - 2, (speechWidth << 1) + 4, Metrics.fontHeight + 4);
            graphics.setColor(0);
            graphics.fillRect(bubbleX - speechWidth - 1, bubbleTop - 1, (speechWidth << 1) + 2, Metrics.fontHeight + 2);
            graphics.setColor(16777215);

            // Text appears only once the bubble has grown to half the text width. It is hidden
            // again from the first shrinking frame.
            if (speechWidth >= Metrics.font.stringWidth(speechLines[speechIndex]) / 2) {
                graphics.drawString(speechLines[speechIndex], bubbleX, bubbleTop, Graphics.TOP | Graphics.HCENTER);
            }

            // bubble grows, holds, then shrinks away
            if (speechHold == 0) {
                if (speechWidth < Metrics.font.stringWidth(speechLines[speechIndex]) / 2) {
                    speechWidth += 4;
                } else {
                    speechHold = 1;
                }
            } else if (speechHold < 100) {
                ++speechHold;
            } else if (speechWidth > 0) {
                speechWidth -= 4;
                if (speechWidth <= 0) {
                    speechIndex = -1;
                    speechWidth = 0;
                    speechHold = 0;
                    state = 0;

                }
            }
        }

        if (spawnedMinions) {
            for (int i = 0; i < minionCount; ++i) {
                // minionDone per minion: 0 is falling, 1 is attacking and 2 is finished.
                if (minionDone[i] == 0) {
                    minionSprites[i].setAnimation(1);
                    minionSprites[i].setX(minionX[i] - SudokuApp.instance.progress.hero.viewX);
                    minionSprites[i].setY(minionY[i] - SudokuApp.instance.progress.hero.viewY);
                    minionSprites[i].paint(graphics);
                    minionSprites[i].nextFrame();

                    if (minionY[i] < minionFloorY) {
                        // A minion falls 16 pixels per frame and may overshoot the floor. For
                        // example, from -110 to a floor at 150 it takes 17 frames and ends at 162.
                        minionY[i] += 16;
                        if (minionY[i] >= minionFloorY) {
                            minionDone[i] = 1;
                            SudokuApp.instance.progress.screenShake = true;
                        }
                    }

                    // While the minion is still near or above the top of the screen, a landing
                    // marker is drawn at its x on fixed screen row 70.
                    if (minionY[i] - SudokuApp.instance.progress.hero.viewY < 10) {
                        SudokuApp.instance.progress.landingMarker.setAnimation(7);
                        SudokuApp.instance.progress.landingMarker.setX(minionX[i] - SudokuApp.instance.progress.hero.viewX);
                        SudokuApp.instance.progress.landingMarker.setY(70);
                        SudokuApp.instance.progress.landingMarker.paint(graphics);
                        SudokuApp.instance.progress.landingMarker.nextFrame();
                    }
                } else if (minionDone[i] == 1) {
                    minionAttackSprites[i].setAnimation(0);
                    minionAttackSprites[i].setX(minionX[i] - SudokuApp.instance.progress.hero.viewX);
                    minionAttackSprites[i].setY(minionY[i] - SudokuApp.instance.progress.hero.viewY);
                    minionAttackSprites[i].paint(graphics);
                    minionAttackSprites[i].nextFrame();

                    // Frame 3 is the strike. Screen x is compared with the hero sprite's x, so a
                    // hit needs less than 40 pixels either way.
                    if (minionAttackSprites[i].getFrame() == 3) {
                        playerX = SudokuApp.instance.progress.hero.sprite.getX();
                        playerY = SudokuApp.instance.progress.hero.sprite.getY();
                        if (minionAttackSprites[i].getX() > playerX - 40 &&
                                minionAttackSprites[i].getX() < playerX + 40) {
                            SudokuApp.instance.progress.hero.hurt(256);
                            // A locked hero takes the damage but keeps its current state.
                            if (!SudokuApp.instance.progress.hero.locked) {
                                SudokuApp.instance.progress.hero.state = 14;
                                SudokuApp.instance.progress.hero.animFrame = 0;
                                SudokuApp.instance.progress.hero.animTicks = 0;
                            }
                        }
                        GameScreen.shakeAmount = 6;
                        SudokuApp.instance.gameScreen.effectTimer = 2;
                    }

                    // Resetting the attack frame lets the sprite start fresh in the next batch.
                    // With one minion the batch ends here. With two, the batch ends when index 1
                    // finishes, which clears spawnedMinions so idle can choose again.
                    if (minionAttackSprites[i].getFrame() >= minionAttackSprites[i].getFrameCount() - 1) {
                        if (minionCount == 1) {
                            minionAttackSprites[i].setFrame(0);
                            spawnedMinions = false;
                            minionDone[i] = 2;
                            minionY[i] = 0;
                            minionFloorY = 0;
                            minionCount = 0;
                        } else {
                            minionAttackSprites[i].setFrame(0);
                            minionDone[i] = 2;
                            minionY[i] = 0;
                            if (i == 1) {
                                spawnedMinions = false;
                                minionFloorY = 0;
                                minionCount = 0;
                            }
                        }
                    }
                }
            }
        }


        if (showHitEffect) {
            // Both facings draw the same effect. Any other facing value draws nothing.
            if (facing == 2) {
                SudokuApp.instance.progress.drawHitEffect(graphics, body.getX(), body.getY() - 33, facing, 0);
            } else if (facing == 3) {
                SudokuApp.instance.progress.drawHitEffect(graphics, body.getX(), body.getY() - 33, facing, 0);
            }
            // The hit effect stays up until something else clears hitEffectShown.
            if (!SudokuApp.instance.progress.hitEffectShown) {
                showHitEffect = false;
            }
        }


        // Outside state 9 the wall bounce count is reset on every painted frame.
        if (state == 9) {

            graphics.drawImage(SudokuApp.instance.progress.hpBarFrame, body.getX() - 24 - 4, body.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(16777215);
            graphics.fillRect(body.getX() - 25, body.getY() - 60 - 8, 0, 3);

        } else {
            wallBounces = 0;
        }
    }

    public final void setPose(int pose) {
        // The animation is switched only when the pose changes. States 2 and 3 call this every
        // tick while waiting for their last frame.
        if (pose != body.getAnimation()) {
            body.setAnimation(pose);
        }
    }

    /**
     * Reads the tiles 32 pixels to each side at foot height and at 24 pixels above. If there is no
     * game screen, the previous values are kept.
     */
    private void sampleGround() {
        // Only states 1, 4 and 5 call this, so in other states the samples keep their last values.
        if (SudokuApp.instance.gameScreen != null) {
            groundLeftSolid = SudokuApp.instance.gameScreen.getTopTile(posX - 32, posY);
            groundRightSolid = SudokuApp.instance.gameScreen.getTopTile(posX + 32, posY);
            ceilingLeftSolid = SudokuApp.instance.gameScreen.getTopTile(posX - 32, posY - 24);
            ceilingRightSolid = SudokuApp.instance.gameScreen.getTopTile(posX + 32, posY - 24);
        }
    }
}
