/*
 * Runs one enemy actor as a per-tick state machine and draws it with its health bar, effects and
 * an arcing projectile. update advances the sprite frames and, unless a diagonal hop is in
 * progress, dispatches on state: idle watches the player's row, walking patrols or chases,
 * attacking hurts the player on a set frame, and the hurt, knockback, recovery, rest, blessing,
 * death and fly-attack states hand control to one another by assigning state. Both methods read
 * and write shared game state through SudokuApp.instance.progress and gameScreen, including the player,
 * dialog flags, the story step and tile lookup. paint must run every frame too, because it moves
 * the projectile, applies its splash damage, runs the energy effect and shrinks the trailing
 * health bar. facing holds the direction, which turnAround toggles between 2 and 3.
 */
package game;

import J2ME.Sprite;
import app.game.GameScreen;
import app.game.Level;
import app.game.SudokuApp;
import anim.Animation;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Trap extends Sprite {

    // ===== Animation sequence indices =====
    private static final int ANIM_IDLE = 0;
    /**
     * Animation indices passed to setAnim; ANIM_FALL and ANIM_DOWN map to animations 6 and 7,
     * which case 5 steps through in order.
     */
    private static final int ANIM_WALK = 1;
    private static final int ANIM_ATTACK = 2;

    private static final int ANIM_KNOCKBACK = 5;
    private static final int ANIM_FALL = 6;
    private static final int ANIM_DOWN = 7;
    private static final int ANIM_FLY_ATTACK = 10;

    /**
     * Damage of a melee hit at frame 3 of the attack; update lowers it to 40 and then 20 once
     * hp falls under 30% of maxHp, so 61 applies only above that.
     */
    private int hitDamage = 61;
    /**
     * Melee swings left before a forced rest; it is only consumed when hp is at or below a
     * tenth of maxHp, and it is reset to 3 when it runs out.
     */
    private int attacksLeft = 3;
    /**
     * Ticks of the 40-damage phase below 30% health; it counts down each tick there and is
     * refilled to 400 whenever the hurt state runs.
     */
    private int rageTicks = 400;
    /**
     * Patrol budget in walking: each 2 px step costs 2, so a full 150 allows 75 steps (150 px)
     * before turning; resting adds 2 per step back.
     */
    public int stamina = 150;
    /**
     * Pixels still to back away in the rest state, 2 per tick, so a full 30 takes 15 ticks unless
     * a wall or a gap ends it early.
     */
    private int restDistance = 30;
    /**
     * Knockback budget for state 4: knockSpeed is subtracted from it each tick and the actor moves
     * knockSpeed px, so knockback 24 with knockSpeed 8 gives three 8 px pushes.
     */
    public int velocityY;
    public int velocityYStep;
    public int impulseX;
    public int impulseY;
    /**
     * Which blessing paint draws in state 7; -1 means none, and states 4 and 7 clear it on exit.
     */
    public int blessingIndex = -1;
    public Animation projSprite;
    public Animation hitSprite;
    /**
     * projFlying covers the arc and the landed pause; projHit covers the splash animation that
     * follows; paint moves the projectile from one to the other.
     */
    public boolean projFlying;
    public boolean projHit;
    /**
     * Set when the fly attack ends while stageCode is 11; the idle state then only holds the idle
     * animation and never walks or attacks again.
     */
    public boolean passive;
    /**
     * Starts the one-shot energy animation in paint, which clears it and may advance stageCode
     * when the table runs out.
     */
    public boolean showEnergy;
    public Animation sparkFront;
    public Animation sparkBack;
    /**
     * When false, update does nothing at all, but paint still draws.
     */
    public boolean active = true;

    /**
     * Sets the 64-pixel hop length, the projectile's per-frame vertical step table, the 18-entry
     * energy frame table and a full health of 600.
     */
    public Trap() {
        new Random();
        hopSteps = 64;
        arcSteps = new int[]{-8, -5, -3, 0, 0, 0, 0, 0, 3, 5, 8};
        energyFrames = new int[]{
                0,
                0,
                1,
                1,
                2,
                2,
                3,
                3,
                3,
                3,
                3,
                3,
                2,
                2,
                1,
                1,
                0,
                0,
        };
        hp = 600;
        maxHp = 600;
        idleTicks = 0;
    }

    /**
     * Called once per tick; cameraX is compared against the map edges in the knockback state. Most
     * branches return right after assigning a new state, so the new state first runs on the next
     * tick.
     */
    public void update(int cameraX) {
        if (!active) return;

        if (hp <= 0 && state != 3 && state != 4 && state != 5 && state != 6 && state != 9) {
            state = 6;
            mode = 1;
        }
        // With maxHp 600 the threshold is 600 / 10 * 3 = 180; integer division happens first,
        // so hp 179 qualifies and 180 does not.
        if ((hp < maxHp / 10 * 3)) {
            if (rageTicks > 0) {
                rageTicks--;
                hitDamage = 40;
            } else {
                hitDamage = 20;
            }
        }

        // States 6 and 9 draw the dropped item instead of the body, so the body frame is frozen
        // there.
        if (state != 6 && state != 9) {
            body.nextFrame();
        }

        // The face icon and the projectile and splash sprites are advanced here, but paint decides
        // when they are drawn.
        aura.nextFrame();
        if (projFlying) {
            projSprite.nextFrame();
        }
        if (projHit) {
            hitSprite.nextFrame();
        }
        // diagonal hop, hopSteps pixels on each axis
        if (hopDirection > 0) {
            if (hopDirection == 1) {
                posX += 2;
                posY -= 2;
                hopSteps -= 2;
            } else if (hopDirection == 2) {
                posX += 2;
                posY += 2;
                hopSteps -= 2;
            } else if (hopDirection == 3) {
                posX -= 2;
                posY += 2;
                hopSteps -= 2;
            } else if (hopDirection == 4) {
                posX -= 2;
                posY -= 2;
                hopSteps -= 2;
            }
            // With hopSteps starting at 64 and dropping by 2, a hop lasts 32 ticks; the reset
            // restores the length for the next hop and clears climbOffset, and the return skips
            // the state switch for this tick.
            if (hopSteps == 0) {
                hopDirection = 0;
                hopSteps = 64;
                climbOffset = 0;
                return;
            }
        } else
            switch (state) {
                // Idle state: for the first 30 ticks it may fire a projectile at a player on the
                // same row within 80 px, and after that it picks an attack or a walk using a 40 px
                // range.
                case 0: {//站着不动
                    playerX = SudokuApp.instance.progress.hero.sprite.getX();
                    playerY = SudokuApp.instance.progress.hero.sprite.getY();
                    setAnim(ANIM_IDLE);

                    if (!passive) {
                        // Shooting is only possible while projFired is false; the splash animation
                        // in paint clears it, so one projectile is in the air at a time.
                        if (idleTicks < 30) {
                            idleTicks++;
                            if (!projFired) {

                                // The two turn checks run before the firing check in the same
                                // tick, so a trap facing away turns and fires at once: body x 100,
                                // player x 150, facing 2 passes the first test, turnAround sets
                                // facing 3, and the third test then sends it to state 10.
                                if (SudokuApp.instance.progress.hero.state != 13) {
                                    if ((body.getY() == playerY) && ((body.getX() > playerX - 80) && (body.getX() < playerX)) && (facing == 2)) {
                                        turnAround();
                                    }
                                }
                                if (SudokuApp.instance.progress.hero.state != 13) {
                                    if ((body.getY() == playerY) && ((body.getX() < playerX + 80) && (body.getX() > playerX)) && (facing == 3)) {
                                        turnAround();
                                    }
                                }
                                if (SudokuApp.instance.progress.hero.state != 13) {
                                    if ((body.getY() == playerY) && (((body.getX() > playerX - 80) && (body.getX() < playerX)) && (facing == 3) || ((body.getX() < playerX + 80) && (body.getX() > playerX)) && (facing == 2)))
                                    {
                                        state = 10;
                                        projFired = true;
                                        return;
                                    }
                                }
                            }
                            // Breaking here keeps the trap idle until idleTicks reaches 30; the
                            // decision below then runs once and resets idleTicks.
                            break;
                        }

                        if (SudokuApp.instance.progress.hero.state != 13) {
                            if ((body.getY() == playerY) && ((body.getX() > playerX - 40) && (body.getX() < playerX)) && (facing == 2)) {
                                turnAround();
                            }
                        }
                        if (SudokuApp.instance.progress.hero.state != 13) {
                            if ((body.getY() == playerY) && ((body.getX() < playerX + 40) && (body.getX() > playerX)) && (facing == 3)) {
                                turnAround();
                            }
                        }
                        // Same row, within 40 px and facing the player leads to the melee state;
                        // anything else starts the walk.
                        if ((SudokuApp.instance.progress.hero.state != 13) && (body.getY() == playerY) && (((body.getX() > playerX - 40) && (body.getX() < playerX)) && (facing == 3) || ((body.getX() < playerX + 40) && (body.getX() > playerX)) && (facing == 2)))
                            state = 2;
                        else {
                            state = 1;
                            setAnim(ANIM_WALK);
                        }
                        idleTicks = 0;
                        return;
                    }
                }

                break;
                // Walking state: it attacks when close and facing, turns toward a player behind it
                // within 120 px, chases a player ahead within 120 px, and otherwise patrols until
                // stamina, a wall or a gap makes it turn.
                case 1: {//走路
                    // Refreshes the ground and wall samples used by the movement tests below from
                    // the current position.
                    sampleTerrain();

                    setAnim(ANIM_WALK);
                    playerX = SudokuApp.instance.progress.hero.sprite.getX();
                    playerY = SudokuApp.instance.progress.hero.sprite.getY();
                    if (SudokuApp.instance.progress.hero.state != 13) {
                        if ((body.getY() == playerY) && (((body.getX() > playerX - 40) && (body.getX() < playerX)) && (facing == 3) || ((body.getX() < playerX + 40) && (body.getX() > playerX)) && (facing == 2))) {
                            state = 2;
                            return;
                        }
                    }
                    // A player behind the trap within 120 px makes it turn and refill stamina; the
                    // chase starts on a later tick.
                    if (SudokuApp.instance.progress.hero.state != 13) {
                        if ((body.getY() == playerY) && ((body.getX() > playerX - 120) && (body.getX() < playerX)) && (facing == 2)) {
                            turnAround();

                            setAnim(ANIM_WALK);
                            stamina = 150;
                            return;
                        }
                    }
                    if (SudokuApp.instance.progress.hero.state != 13) {
                        if ((body.getY() == playerY) && ((body.getX() < playerX + 120) && (body.getX() > playerX)) && (facing == 3)) {
                            turnAround();
                            setAnim(ANIM_WALK);
                            stamina = 150;
                            return;
                        }
                    }

                    // Chasing adds an 80 stamina bonus, so with a full 150 it keeps moving while
                    // stamina + 80 > 0, that is 115 steps or 230 px, against 75 steps when
                    // patrolling.
                    if (SudokuApp.instance.progress.hero.state != 13) {
                        if ((body.getY() == playerY) && (((body.getX() > playerX - 120) && (body.getX() < playerX)) && (facing == 3) || ((body.getX() < playerX + 120) && (body.getX() > playerX)) && (facing == 2))) {
                            staminaBonus = 80;
                            if (facing == 3) {
                                if ((floorTileRight != 3) && (floorTileRight != 5)) {
                                    // On floor tile 7 or 8 it first advances 2 px per tick until
                                    // climbOffset reaches 20 (10 ticks) and then starts hop 2;
                                    // tile 3 or 5 starts hop 1 immediately.
                                    if ((floorTileRight == 7 || floorTileRight == 8) && (climbOffset == 20)) {
                                        hopDirection = 2;
                                    } else if ((floorTileRight == 7 || floorTileRight == 8) && (climbOffset < 20)) {
                                        climbOffset += 2;
                                        posX += 2;
                                    } else if ((stamina + staminaBonus) > 0 && (wallRight <= 0) && (groundRight > 0)) {
                                        posX += 2;
                                        stamina -= 2;
                                    } else {
                                        turnAround();
                                        stamina = 150;
                                        staminaBonus = 0;
                                        setAnim(ANIM_WALK);
                                    }
                                } else
                                    hopDirection = 1;
                            }
                            // With facing 2 it moves in negative x, checks floorTileLeft for tiles
                            // 4/5 (hop 3) or 6/8 (hop 4), and needs no wall and solid ground on
                            // the left to step.
                            if (facing == 2) {
                                if ((floorTileLeft == 4) || (floorTileLeft == 5)) {
                                    hopDirection = 3;
                                    return;
                                }
                                if ((floorTileLeft == 6) || (floorTileLeft == 8)) {
                                    hopDirection = 4;
                                    return;
                                }
                                if (((stamina + staminaBonus) > 0) && (wallLeft <= 0) && (groundLeft > 0)) {
                                    posX -= 2;
                                    stamina -= 2;
                                    return;
                                } else {
                                    turnAround();
                                    stamina = 150;
                                    staminaBonus = 0;
                                    setAnim(ANIM_WALK);
                                    return;
                                }
                            }
                            // Ends the chase tick for facing 3, so the patrol code below only runs
                            // when no chase target is in range.
                            break;
                        }
                    }

                    // Patrol: same tile and hop rules as the chase, but the stamina test omits the
                    // bonus, so it turns after 150 px of walking.
                    if (facing == 3) {
                        if ((floorTileRight != 3) && (floorTileRight != 5)) {
                            if ((floorTileRight == 7 || floorTileRight == 8) && (climbOffset == 20)) {
                                hopDirection = 2;
                            } else if ((floorTileRight == 7 || floorTileRight == 8) && (climbOffset < 20)) {
                                climbOffset += 2;
                                posX += 2;
                            } else if ((stamina > 0 && (wallRight <= 0) && (groundRight > 0))) {
                                posX += 2;
                                stamina -= 2;
                            } else {
                                turnAround();
                                stamina = 150;
                                staminaBonus = 0;
                                setAnim(ANIM_WALK);
                            }
                        } else
                            hopDirection = 1;
                    }
                    if (facing == 2) {
                        if ((floorTileLeft == 4) || (floorTileLeft == 5)) {
                            hopDirection = 3;
                            return;
                        }
                        if ((floorTileLeft == 6) || (floorTileLeft == 8)) {
                            hopDirection = 4;
                            return;
                        }
                        if (((stamina) > 0) && (wallLeft <= 0) && (groundLeft > 0)) {
                            posX -= 2;
                            stamina -= 2;
                            return;
                        } else {
                            turnAround();
                            stamina = 150;
                            staminaBonus = 0;
                            setAnim(ANIM_WALK);
                            return;
                        }
                    }

                }

                break;
                // Melee state: the hit lands only on frame 3 and only if the player is still on
                // the same row within 40 px in front.
                case 2: {//攻击
                    setAnim(ANIM_ATTACK);
                    playerX = SudokuApp.instance.progress.hero.sprite.getX();
                    playerY = SudokuApp.instance.progress.hero.sprite.getY();

                    if ((body.getY() == playerY) && (((body.getX() > playerX - 40) && (body.getX() < playerX)) && (facing == 3) || ((body.getX() < playerX + 40) && (body.getX() > playerX)) && (facing == 2))) {
                        if (body.getFrame() == 3) {
                            // When the player's facing value equals the trap's facing, the player
                            // is turned first, before the damage is applied.
                            if ((facing == 3 && SudokuApp.instance.progress.hero.facing == 3) || (facing == 2 && SudokuApp.instance.progress.hero.facing == 2)) {
                                SudokuApp.instance.progress.hero.turnAround();
                            }
                            SudokuApp.instance.progress.hero.hurt(hitDamage);
                        }
                    }
                    // At the last frame, a trap above 10% health (60 of 600) always goes to rest;
                    // at or below that it stays in this state for another swing and only rests
                    // after attacksLeft runs out.
                    if (body.getFrame() >= body.getFrameCount() - 1) {
                        if (hp > maxHp / 10) {
                            state = 8;
                            setAnim(ANIM_WALK);
                            return;
                        }
                        attacksLeft--;
                        if (attacksLeft <= 0) {
                            state = 8;
                            setAnim(ANIM_WALK);
                            attacksLeft = 3;
                            return;
                        }
                    }
                }

                break;
                // Hurt state: it plays one of two hurt animations, raises the hit effect and then
                // returns to idle or moves to state 5 if health is gone.
                case 3: {//受伤
                    // hurtAnim stays fixed for the whole hurt animation and is reset to -1 at its
                    // end, so each new hit rolls it again.
                    if (hurtAnim == -1) {
                        hurtAnim = SudokuApp.instance.progress.random(2);
                    }

                    SudokuApp.instance.progress.hitEffectShown = true;

                    // showHitEffect makes paint draw the hit effect until the world's
                    // hitEffectShown goes false.
                    showHitEffect = true;
                    rageTicks = 400;
                    idleTicks = 0;
                    setAnim(hurtAnim + 3);
                    if (body.getFrame() >= body.getFrameCount() - 1) {
                        if (hp > 0) {
                            state = 0;
                        } else {
                            state = 5;
                        }
                        hurtAnim = -1;
                        return;
                    }
                }
                break;
                // Knockback state: it spends knockback in knockSpeed steps and then, if there is no
                // ground behind, drops 8 px diagonally per tick, before ending in state 5.
                case 4: {//x轴 飞行
                    sampleTerrain();
                    // Animation 5 is only set below, so the hit effect starts on the first
                    // knockback tick only.
                    if (body.getAnimation() != ANIM_KNOCKBACK) {
                        SudokuApp.instance.progress.hitEffectShown = true;

                        showHitEffect = true;
                    }
                    idleTicks = 0;

                    setAnim(ANIM_KNOCKBACK);
                    if (knockback > 0) {
                        knockback -= knockSpeed;

                        if (wallLeft <= 0 && wallRight <= 0) {
                            if (facing == 2) {
                                // Movement is clamped near the map sides: with facing 2 it moves
                                // only while body x < 208 or cameraX is below Level.mapWidth - 272,
                                // and with facing 3 only while body x > 32 or cameraX > 32.
                                if (body.getX() < 208 || cameraX < Level.mapWidth - 240 - 32)
                                    posX += knockSpeed;
                            } else if (facing == 3 && (body.getX() > 32 || cameraX > 32)) {
                                posX -= knockSpeed;
                            }
                        }

                    } else if (facing == 3 && (groundLeft == 0) && (cameraX > 32)) {
                        posX -= 8;
                        posY += 8;
                        if (groundLeft > 0) {
                            state = 5;
                        }
                    } else if (facing == 2 && (groundRight == 0) && (cameraX < Level.mapWidth - 240 - 32)) {
                        posX += 8;
                        posY += 8;
                        if (groundRight > 0) {
                            state = 5;
                        }
                    } else {
                        // When neither a push nor a drop applies, the knockback ends here.
                        knockback = 0;
                        knockSpeed = 0;
                        state = 5;
                    }
                    blessingIndex = -1;
                    return;
                }
                // Recovery state, playing animations 5, 6 and 7 in turn: each of the first two
                // lasts until recoveryTicks reaches 2, sparks start with 7, and after 30 more ticks
                // the trap decides what to do next.
                case 5: {
                    sampleTerrain();
                    // Before animation 7 it slides 3 px per tick in the facing 2 or facing 3
                    // direction, but only with ground and no wall on both sides.
                    if ((body.getAnimation() != ANIM_DOWN) && (groundLeft > 0) && (groundRight > 0) && (wallLeft <= 0) && (wallRight <= 0)) {
                        if (facing == 2)
                            posX += 3;
                        else
                            posX -= 3;
                    }
                    if ((body.getAnimation() != ANIM_KNOCKBACK) && (body.getAnimation() != ANIM_FALL) && (body.getAnimation() != ANIM_DOWN)) {
                        setAnim(ANIM_KNOCKBACK);
                        return;
                    }

                    // Trace from recoveryTicks 0 on animation 5: two ticks raise it to 2, the third
                    // switches to 6 and resets it, three ticks later 7 begins, and 30 counting
                    // ticks after that the decision runs.
                    if (body.getAnimation() == ANIM_KNOCKBACK && recoveryTicks == 2) {
                        setAnim(ANIM_FALL);
                        recoveryTicks = 0;
                        return;
                    } else if (body.getAnimation() == ANIM_FALL && recoveryTicks == 2) {
                        setAnim(ANIM_DOWN);
                        showSparks = true;
                        recoveryTicks = 0;
                        return;
                    } else if (recoveryTicks < 30) {
                        recoveryTicks++;
                        return;
                    } else {
                        // Alive, it has an even chance of giving a blessing (state 7 with index
                        // from random(3)) or going idle; dead, it moves to the death state and the
                        // player's kill count goes up once.
                        recoveryTicks = 0;

                        if (hp > 0) {
                            if (SudokuApp.instance.progress.random(100) < 50) {
                                state = 7;
                                blessingIndex = SudokuApp.instance.progress.random(3);
                            } else {
                                state = 0;
                            }

                            // lowHealth turns on the face icon in paint and is never cleared in
                            // this class.
                            if (hp < maxHp / 10 * 3) {
                                lowHealth = true;
                                return;

                            }
                        } else {
                            state = 6;
                            SudokuApp.instance.progress.hero.killCount++;
                            return;
                        }
                    }
                    break;
                }
                // Death state: on its first tick it spawns an effect, flags the kill and rolls a
                // drop, then counts deathTicks to 250 before hiding the actor with mode 1.
                case 6: {//死亡
                    setAnim(ANIM_DOWN);

                    if (deathTicks == 0) {
                        SudokuApp.instance.progress.spawnEffect(1, posX, posY, 23);
                        SudokuApp.instance.progress.enemyKilled = true;
                        deathTicks = 1;
                        // A roll under 15 or from 35 to 59 drops item 7, 15 to 34 drops item 1,
                        // and 60 or more hides the actor at once with no drop; the roll only
                        // happens when no drop is set yet and mode is 0.
                        if (dropId == -1 && mode == 0) {

                            int prop = SudokuApp.instance.progress.random(100);
                            if (prop < 15) {
                                dropId = 7;
                            } else if (prop < 35) {
                                dropId = 1;
                            } else if (prop < 60) {
                                dropId = 7;
                            } else {
                                mode = 1;
                            }

                        }
                    }
                    // deathTicks only counts while no dialog is open and stageCode is past 10;
                    // otherwise the state just waits.
                    if (deathTicks < 250) {
                        if (!SudokuApp.instance.progress.dialogOpen && SudokuApp.instance.progress.stageCode > 10) {
                            deathTicks++;
                            return;
                        }
                        break;
                    }
                    mode = 1;
                    return;
                }
                // Blessing state: the first blessing in the world opens dialog 7 and sets the
                // screen state to 2, then the trap holds animation 9 for 140 ticks before choosing
                // an attack or a walk as the idle state does.
                case 7: {//给祝福
                    // finished is a world flag, so only the first blessing from any actor
                    // opens the dialog.
                    if (!SudokuApp.instance.progress.finished) {
                        SudokuApp.instance.progress.finished = true;
                        SudokuApp.instance.progress.dialogOpen = true;
                        SudokuApp.instance.progress.dialogKey = 7;
                        SudokuApp.instance.gameScreen.state = 2;
                    }
                    if (idleTicks < 140) {
                        idleTicks++;
                        setAnim(9);
                        return;
                    }

                    playerX = SudokuApp.instance.progress.hero.sprite.getX();
                    playerY = SudokuApp.instance.progress.hero.sprite.getY();

                    if ((SudokuApp.instance.progress.hero.state != 13) && (body.getY() == playerY) && (((body.getX() > playerX - 40) && (body.getX() < playerX)) && (facing == 3) || ((body.getX() < playerX + 40) && (body.getX() > playerX)) && (facing == 2)))
                        state = 2;
                    else {
                        state = 1;
                        setAnim(ANIM_WALK);
                    }
                    idleTicks = 0;
                    blessingIndex = -1;
                    return;
                }
                // Rest state: it moves 2 px per tick in the direction opposite to its walk (facing
                // 2 goes +x here), gaining 2 stamina per step, until 30 px are covered or a wall
                // or gap stops it.
                case 8: {//息一会儿
                    sampleTerrain();


                    playerX = SudokuApp.instance.progress.hero.sprite.getX();
                    playerY = SudokuApp.instance.progress.hero.sprite.getY();

                    if ((restDistance > 0) && (wallLeft <= 0) && (wallRight <= 0) && (groundLeft > 0) && (groundRight > 0)) {
                        if (facing == 2) {
                            posX += 2;
                        } else if (facing == 3) {
                            posX -= 2;
                        }

                        stamina += 2;

                        restDistance -= 2;
                        return;
                    }
                    // Resets the retreat distance so the next rest again allows the full 30 px.
                    state = 0;
                    restDistance = 30;
                    setAnim(ANIM_IDLE);

                }

                break;
                // Collection state: the first tick only raises deathDelay, and the next tick hides
                // the actor, clears the board selection, sets hero state 5, marks a reward
                // pending and applies the drop.
                case 9: {//死亡
                    {
                        if (deathDelay > 0) {
                            state = 6;
                            mode = 1;
                            SudokuApp.instance.progress.selectedRow = -1;
                            SudokuApp.instance.progress.selectedCol = -1;

                            SudokuApp.instance.progress.hero.state = 5;
                            SudokuApp.instance.progress.clearSelection();
                            SudokuApp.instance.progress.rewardPending = true;
                            // Drop 1 grants the fire buff for 100 and turns the other buffs off,
                            // drop 3 does the same for the gold buff at level 7, and drop 7 sets
                            // the reward text and heals 600.
                            if (dropId == 1) {

                                SudokuApp.instance.progress.hero.invincible = true;
                                SudokuApp.instance.progress.hero.blinking = false;
                                SudokuApp.instance.progress.hero.frozen = false;
                                SudokuApp.instance.progress.hero.wobble = false;
                                SudokuApp.instance.progress.hero.shaking = false;
                                SudokuApp.instance.progress.hero.countdown = 100;
                            } else if (dropId == 3) {
                                SudokuApp.instance.progress.hero.shaking = true;
                                SudokuApp.instance.progress.hero.blinking = false;
                                SudokuApp.instance.progress.hero.invincible = false;
                                SudokuApp.instance.progress.hero.frozen = false;
                                SudokuApp.instance.progress.hero.wobble = false;
                                SudokuApp.instance.progress.hero.mode = 7;
                            } else if (dropId == 7) {
                                SudokuApp.instance.progress.rewardText = "增加生命值";
                                SudokuApp.instance.progress.hero.heal(600);
                            }
                            return;
                        }
                        // Reached only while deathDelay is 0 or below; the return keeps control
                        // from reaching the fly-attack case.
                        deathDelay++;
                        return;
                    }
                }

                // Fly-attack state: once the body is on frame 6 or later it launches the
                // projectile 50 px above its feet, in its facing direction, and at the last frame
                // it returns to idle.
                case 10: {//飞行 - 攻击
                    setAnim(ANIM_FLY_ATTACK);
                    // The projFlying guard makes the launch happen once per attack even though the
                    // body stays on frame 6 or later for several ticks.
                    if ((!projFlying) && (body.getFrame() >= 6)) {
                        projHit = false;
                        projFlying = true;
                        projPhase = 0;
                        arcStep = arcSteps[0];
                        projX = posX;
                        projY = posY - 50;
                        projDirection = facing;
                    }
                    if (body.getFrame() == body.getFrameCount() - 1) {
                        // A fly attack that ends at stageCode 11 marks the trap passive, which
                        // freezes the idle state.
                        if (SudokuApp.instance.progress.stageCode == 11) {
                            passive = true;
                        }
                        state = 0;
                        setAnim(ANIM_IDLE);
                        return;
                    }
                }

                break;
                default:
                    break;
            }
    }


    // 精灵 被攻击
    public void takeDamage(int amount) {
        // Only lowers health, with no floor at zero and no state change here.
        hp -= amount;
    }

    public void turnAround() {
        if (facing == 2) {
            facing = 3;
            // Each animation has its own transform, so every one is set in turn; this leaves the
            // body on the last animation index until the next setAnim call picks the right one.
            for (int i = 0; i < body.getAnimationCount(); i++) {
                body.setAnimation(i);
                body.setTransform(0);
            }
            // The two spark sprites always get opposite transforms, matching paint, which places
            // them 30 px to either side of the body.
            sparkFront.setTransform(0);
            sparkBack.setTransform(2);
        } else {
            facing = 2;
            for (int i = 0; i < body.getAnimationCount(); i++) {
                body.setAnimation(i);
                body.setTransform(2);
            }
            sparkFront.setTransform(2);
            sparkBack.setTransform(0);
        }
    }

    public void paint(Graphics g, int offsetX, int offsetY) {

        // mode 1 hides the actor, its bar and its effects, but the projectile and splash below are
        // still drawn and still hit.
        if (mode == 0) {
            // The face icon needs lowHealth and is hidden in the knockback, recovery and death
            // states.
            if (lowHealth && state != 5 && state != 4 && state != 6 && state != 9) {
                aura.setX(body.getX());
                aura.setY(body.getY() - 35);
                aura.paint(g);
            }
            if (state != 6 && state != 9) {
                body.paint(g);

            } else {
                // In states 6 and 9 the body is replaced by the dropped item; when no item is set
                // (index -1) nothing is drawn.
                if (dropId >= 0) {
                    dropIcon.setAnimation(dropId);

                    dropIcon.paint(g);
                    dropIcon.nextFrame();
                }

            }

            if (hp > 0) {
                // The bar frame's top-left corner sits 28 px left of and 71 px above the body
                // position.
                g.drawImage(SudokuApp.instance.progress.hpBarFrame, body.getX() - 24 - 4, body.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);

                // trailing bar shows the previous health for a short while
                if (shownHp != hp) {
                    g.setColor(248, 17, 76);
                    // shownHp holds the health shown earlier and hpBarTicks counts frames, so the red
                    // bar shrinks by one health point per frame: shownHp 600 and hpBarTicks 15 give
                    // (600 - 15) * 40 / 600 = 39 px. After 30 frames it snaps to the current
                    // health.
                    g.fillRect(body.getX() - 25, body.getY() - 60 - 8, (shownHp - hpBarTicks) * 40 / maxHp, 3);

                    hpBarTicks++;
                    if (hpBarTicks > 30) {
                        shownHp = hp;
                        hpBarTicks = 0;

                    }
                }
                g.setColor(156, 255, 0);
                // The green bar is 40 px at full health, so 300 of 600 draws 20 px on top of the
                // red one.
                g.fillRect(body.getX() - 25, body.getY() - 60 - 8, hp * 40 / maxHp, 3);
                // Maximum health is drawn to the right and current health to the left of the
                // separator digit image at index 10.
                SudokuApp.instance.progress.drawDigits(g, body.getX() + 1, body.getY() - 60 - 19, maxHp);
                SudokuApp.instance.progress.drawNumber(g, body.getX() - 8, body.getY() - 60 - 19, hp);
                g.drawImage(SudokuApp.instance.progress.digitImages[10], body.getX() - 7, body.getY() - 60 - 19, Graphics.TOP | Graphics.LEFT);
                if (state == 7) {
                    SudokuApp.instance.progress.drawBubble(g, body.getX(), body.getY() - 70);
                    SudokuApp.instance.progress.drawIcon(g, body.getX(), body.getY() - 90, blessingIndex);
                }
            }
            // Sparks appear at ±30 px on opposite sides, mirrored by facing, and stop once the
            // front spark reaches its last frame.
            if (showSparks) {
                if (facing == 3) {
                    sparkFront.setX(body.getX() - 30);
                    sparkBack.setX(body.getX() + 30);

                } else {
                    sparkFront.setX(body.getX() + 30);
                    sparkBack.setX(body.getX() - 30);
                }
                sparkFront.setY(body.getY());
                sparkFront.paint(g);
                sparkFront.nextFrame();
                sparkBack.setY(body.getY());
                sparkBack.paint(g);
                sparkBack.nextFrame();

                if (sparkFront.getFrame() == sparkFront.getFrameCount() - 1) {
                    showSparks = false;
                }
            }
            if (showEnergy) {
                // energyFrames holds image indices, and each image stands centred 60 px above the
                // body.
                g.drawImage(SudokuApp.instance.progress.sparkFrames[energyFrames[energyFrame]], body.getX(), body.getY() - 60, Graphics.BOTTOM | Graphics.HCENTER);

                if (energyFrame < energyFrames.length - 1)
                    energyFrame++;
                // The table runs once per showEnergy: when the index reaches the last slot the
                // effect is switched off and reset, and stageCode 27 or 201 moves on by one.
                if (energyFrame == energyFrames.length - 1) {
                    showEnergy = false;
                    energyFrame = 0;
                    if (SudokuApp.instance.progress.stageCode == 27) {
                        SudokuApp.instance.progress.stageCode = 28;
                    } else if (SudokuApp.instance.progress.stageCode == 201) {
                        SudokuApp.instance.progress.stageCode = 202;
                    }
                }
            }
            if (showHitEffect) {
                if (facing == 2)
                    SudokuApp.instance.progress.drawHitEffect(g, body.getX(), body.getY() - 33, facing, 0);
                else if (facing == 3) {
                    SudokuApp.instance.progress.drawHitEffect(g, body.getX(), body.getY() - 33, facing, 0);

                }
                // The effect is redrawn each frame and stops once the world clears hitEffectShown;
                // showHitEffect stays set until then.
                if (!SudokuApp.instance.progress.hitEffectShown)
                    showHitEffect = false;
            }
        }

        // Projectile coordinates are in world space and the offsets convert them to screen space
        // when drawing.
        if (projFlying) {
            if (projPhase == 0)
                projSprite.setAnimation(0);
            else if (projPhase == 1) {
                projSprite.setAnimation(1);
                // After landing the projectile holds animation 1 for 20 paints, then the splash
                // takes over.
                if (projLandTicks < 20) {
                    projLandTicks++;
                } else {
                    projFlying = false;
                    projHit = true;
                    projLandTicks = 0;
                }
            }

            projSprite.setX(projX - offsetX);
            projSprite.setY(projY - offsetY);
            projSprite.paint(g);

            // The splash frame stays at 0 while the projectile flies, so the splash always starts
            // from its first frame.
            hitSprite.setFrame(0);
            if (projPhase == 0) {
                // The pixel count comes from the current arcStep but the direction from the next
                // entry, since arcIndex is advanced first. From posY - 50 it rises 8 and then 5 px,
                // stays level while the 3 and the zeros pass, falls 3, 5 and then 8 px per frame,
                // and lands once projY reaches the trap's posY.
                int steps = Math.abs(arcStep);
                // arcIndex stops at the last entry, so the fall continues at 8 px per frame until
                // it lands.
                if (arcIndex < arcSteps.length - 1) {
                    arcIndex++;
                    arcStep = arcSteps[arcIndex];
                }
                while (steps > 0) //直到落地
                {
                    if (arcStep < 0) {
                        projY--;
                    } else if (arcStep > 0) {
                        projY++;
                        // Landing is tested after every single pixel, so the projectile stops
                        // exactly at the trap's foot level.
                        if (projY >= posY) {
                            projPhase = 1;
                            arcStep = 0;
                            offsetY = 0;
                            arcIndex = 0;
                            break;
                        }
                    }
                    steps--;
                }
                // It also moves 4 px per frame in x: positive with direction 3 and negative with
                // direction 2.
                if (projDirection == 3) {
                    projX += 4;
                } else if (projDirection == 2) {
                    projX -= 4;
                }
            }

        }

        if (projHit) {
            hitSprite.setX(projX - offsetX);
            hitSprite.setY(projY - offsetY);
            // Frame 3 of the splash deals 256 damage to the player if the player is within 40 px
            // in x, with no row check; the hit reaction only applies when the player is not
            // invincible, and the screen shake happens either way.
            if (hitSprite.getFrame() == 3) {
                playerX = SudokuApp.instance.progress.hero.sprite.getX();
                playerY = SudokuApp.instance.progress.hero.sprite.getY();

                if (((hitSprite.getX() > playerX - 40) && (hitSprite.getX() < playerX + 40))) {
                    SudokuApp.instance.progress.hero.hurt(256);
                    if (!SudokuApp.instance.progress.hero.locked) {
                        SudokuApp.instance.progress.hero.state = 14;
                        SudokuApp.instance.progress.hero.animFrame = 0;
                        SudokuApp.instance.progress.hero.animTicks = 0;
                    }
                }
                GameScreen.shakeAmount = 6;
                SudokuApp.instance.gameScreen.effectTimer = 2;
                SudokuApp.instance.progress.screenShake = true;
            }
            // Clearing projFired here is what lets the idle state fire again.
            if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1) {
                projHit = false;
                projFlying = false;
                projFired = false;
                projPhase = 0;
            }
            hitSprite.paint(g);
        }
    }


    // =====================================================================
    // helpers
    // =====================================================================
    public void setAnim(int animIndex) {
        // Only switches when the index differs, so calling it every tick does not call
        // setAnimation again on the running animation.
        if (animIndex != body.getAnimation()) {
            body.setAnimation(animIndex);
        }
    }

    // samples the tiles around the feet and at head height on both sides
    private void sampleTerrain() {
        // Without a screen the samples keep their previous values.
        if (SudokuApp.instance.gameScreen != null) {
            // Ground is sampled 32 px to each side at foot level; the movement code treats a value
            // above 0 as ground.
            groundLeft = SudokuApp.instance.gameScreen.getTopTile(posX - 32, posY);
            groundRight = SudokuApp.instance.gameScreen.getTopTile(posX + 32, posY);
            floorTileLeft = SudokuApp.instance.gameScreen.getTopTile(posX, posY);
            floorTileRight = SudokuApp.instance.gameScreen.getTopTile(posX, posY);


            // Walls are sampled 32 px to each side and 24 px above the feet; a value of 0 or below
            // counts as open.
            wallLeft = SudokuApp.instance.gameScreen.getTopTile(posX - 32, posY - 24);
            wallRight = SudokuApp.instance.gameScreen.getTopTile(posX + 32, posY - 24);
        }
    }

    /**
     * Set when a projectile is launched from idle and cleared when its splash ends, so idle fires
     * at most one at a time.
     */
    private boolean projFired;
    /**
     * 0 while the projectile arcs, 1 once it has landed.
     */
    private int projPhase;
    /**
     * arcIndex points into arcSteps and arcStep holds the entry for the next paint.
     */
    private int arcIndex;
    private int arcStep;
    private int projX;
    private int projY;
    /**
     * Copied from facing at launch, so turning later does not change the projectile's direction.
     */
    private int projDirection;
    private int projLandTicks;

    /**
     * Offset added to 3 to pick the hurt animation; -1 means not yet chosen for the current hit.
     */
    private int hurtAnim = -1;

    private int[] arcSteps;
    /**
     * Tile values filled by sampleTerrain and read by the walk, knockback, recovery and rest
     * states.
     */
    private byte groundLeft;
    private byte groundRight;
    private byte floorTileLeft;
    private byte floorTileRight;

    private byte wallLeft;
    private byte wallRight;
    private int playerY;
    /**
     * Pixels advanced on floor tile 7 or 8 before hop 2 begins; hops reset it.
     */
    private int climbOffset;
    /**
     * 0 means no hop; 1 to 4 select the diagonal direction for the hop in update.
     */
    private int hopDirection;
    private int playerX;
    private int hopSteps;
    /**
     * Extra stamina allowed while chasing the player; it is reset when the walk turns around.
     */
    private int staminaBonus = 0;
    /**
     * Lets the collection state wait one tick before it applies the drop.
     */
    private int deathDelay;

    /**
     * showSparks is set by the recovery state and cleared by paint; showHitEffect is set by the
     * hurt and knockback states and cleared by paint once hitEffectShown goes false.
     */
    private boolean lowHealth;
    private boolean showSparks;
    private boolean showHitEffect;

    private int[] energyFrames;
    /**
     * Index into energyFrames; paint advances it and resets it to 0 when the effect ends.
     */
    private int energyFrame;
}
