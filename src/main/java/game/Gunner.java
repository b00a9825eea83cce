/*
 * Runs one enemy through a numbered state machine, one `update` call per tick, and draws it with
 * its health bar, bullets, speech bubble and effect sprites in `paint`. `update` reads the
 * player's position from the shared progress object and uses it to choose between idling,
 * patrolling with slope dashes, melee combos and a three-shot volley, and to step through being
 * hit, knocked back, falling and dying. `paint` does more than draw: it also moves the bullets and
 * tests them for hits, runs the trail and effect animations and times the bubble, so those advance
 * once per paint, not once per tick. `spawnShot` hands bullets from state 12 to `paint` through
 * the shot arrays and `flyingShot`, and `paint` tests hits against the `targetX`/`targetY`
 * snapshot that `update` last took. The constructor does not create `effectSprite`, `dustSprite`
 * or `trailSprites`, so they must be assigned before `update` or `paint` runs.
 */
package game;

import app.game.Metrics;
import app.game.Level;
import app.game.SudokuApp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy that patrols the map, attacks the player at close or long range and falls when its hit
 * points run out. The state machine runs on `state`. `hp` holds current hit points and `maxHp`
 * holds the maximum. `facing` is the direction: 3 walks toward +x and 2 walks toward -x.
 */
public final class Gunner extends J2ME.Sprite
{

    /**
     * The idle state sets this after its one roll for a volley per visit. It is cleared when
     * entering melee from idle, on a stagger, and when shot slot 2 hits or leaves the screen.
     */
    private boolean volleyTried;
    private int paintCount;
    /**
     * Pixels left to walk before turning; each walk step costs 3. From 201 or from the reset value
     * 200 this allows 67 steps before the budget reaches zero or below.
     */
    public int walkBudget;
    /**
     * Diagonal distance left in a slope dash. At 2 per tick, a dash from 64 lasts 32 ticks and
     * moves 64 px on each axis.
     */
    private int dashTicks;
    /**
     * Sampled at the same point as `centerTileA`; this copy is read only while facing 3.
     */
    private byte centerTileB;
    /**
     * Tile 32 px to the right at foot level; a value above 0 counts as ground to step onto.
     */
    private byte rightGround;
    /**
     * Counts down by one per tick only while hp is below 30% of maxHp, and is put back to 400 on
     * every stagger tick.
     */
    private int cooldown;
    /**
     * Zero means a volley may be fired from patrol. A volley from patrol sets it to 1; later
     * patrol ticks raise it until it passes 100 and drops back to 0, about 100 ticks.
     */
    private int cooldownCounter;
    /**
     * Once set, the hit effect is drawn each paint until the shared `hitEffectShown` flag is found
     * false.
     */
    private boolean showHitEffect;
    public int extraCounter;
    public int extraFlag;
    public int extraLevel;
    public int delayTicks;
    /**
     * Values 0 to 3 pick a single strike, actions 3 to 6. A value of 4 chains 3, 4, 5 and 6. The
     * long-range path into melee does not reroll it, so it keeps its previous value.
     */
    private int attackChoice;
    private boolean running;
    /**
     * Stays null if loading fails, because the exception is caught silently.
     */
    private Image bulletImage;
    private byte leftGround;
    private byte leftHeadBlock;
    private byte rightHeadBlock;
    /**
     * True while `paint` still has a volley's bullets to move.
     */
    private boolean flyingShot;
    public int blessingIndex;
    /**
     * World x where each trail sprite starts. Slot 0 holding 0 means no trail is recorded, so a
     * charge records new points.
     */
    private int[] trailStartX;
    /**
     * 1 while the matching trail sprite plays. `paint` indexes this by `trailSprites` positions,
     * so `trailSprites` must hold no more than two entries.
     */
    private int[] trailActive;
    private int[] shotX;
    private int[] shotY;
    /**
     * 0 is free, 1 flies toward -x and 2 flies toward +x; the same index addresses `shotX` and
     * `shotY`.
     */
    private int[] shotState;
    /**
     * 0 means no dash. 1 moves (+x, -y), 2 moves (+x, +y), 3 moves (-x, +y) and 4 moves (-x, -y),
     * each 2 px per tick.
     */
    private int dashDirection;
    private int[] bounceOffsets;
    /**
     * Snapshot of the player position taken in `update`; `paint` also uses it for bullet hit
     * tests.
     */
    private int targetX;
    private byte centerTileA;
    private String[] messages;
    /**
     * -1 means no bubble is shown; the bubble only draws in state 10 with an index of 0 or more.
     */
    private int messageIndex;
    /**
     * Half the bubble's width, grown and shrunk 4 px per paint.
     */
    private int bubbleWidth;
    /**
     * 0 while the bubble opens, 1 to 99 while it holds, and 100 once it starts closing.
     */
    private int bubblePhase;
    public anim.Animation[] trailSprites;
    public anim.Animation effectSprite;
    public anim.Animation dustSprite;
    /**
     * Passed to `drawHitEffect`: 0 from the stagger state, 1 from the charge state.
     */
    private int animPhase;
    /**
     * Set when the fall animation ends; `paint` then plays `effectSprite` and `dustSprite` once
     * beside the body.
     */
    private boolean bodyActive;
    private int targetY;

    public Gunner()
    {
        running = true;
        trailStartX = new int[2];
        trailActive = new int[2];
        new Random();
        // The low-health countdown starts full.
        cooldown = 400;
        walkBudget = 201;
        dashTicks = 64;
        blessingIndex = -1;
        messages = (new String[] {
            "\u4E0D\u8981\u6765\u60F9\u6211\uFF01", "\u767D\u5929\u4E0D\u77E5\u591C\u7684\u9ED1\uFF01"
        });
        // Start with no bubble showing.
        messageIndex = -1;
        shotX = new int[3];
        shotY = new int[3];
        shotState = new int[3];
        bounceOffsets = (new int[] {
            0, 0, 1, 1, 2, 2, 3, 3, 3, 3,
            3, 3, 2, 2, 1, 1, 0, 0
        });
        // Hit points start full: current (hp) equals maximum (maxHp).
        hp = 1200;
        maxHp = 1200;
        idleTicks = 0;
        // An image load failure is swallowed here and leaves `bulletImage` null.
        try
        {
            bulletImage = Image.createImage("/app/jiqiangzidan.png");
        }
        catch(Exception exception) { }
    }

    public final void update()
    {
        // A false flag makes each tick a no-op. The constructor sets it true.
        if(!running)
        {
            return;
        }
        // Integer math: 1200 / 10 * 3 = 360, so the countdown runs only below 360 hp.
        if(hp < maxHp / 10 * 3)
        {
            if(cooldown > 0)
            {
                cooldown--;
            }
        }
        // Advancing the body before the state logic means every frame check below sees this tick's
        // frame.
        body.nextFrame();
        if(body.getAnimation() == 6 || body.getAnimation() == 7)
        {
            effectSprite.nextFrame();
        }
        // diagonal movement along slope tiles
        if(dashDirection > 0 && hp > 0)
        {
            if(dashDirection == 1)
            {
                posX += 2;
                posY -= 2;
                dashTicks -= 2;
            } else
            if(dashDirection == 2)
            {
                posX += 2;
                posY += 2;
                dashTicks -= 2;
            } else
            if(dashDirection == 3)
            {
                posX -= 2;
                posY += 2;
                dashTicks -= 2;
            } else
            if(dashDirection == 4)
            {
                posX -= 2;
                posY -= 2;
                dashTicks -= 2;
            }
            // Reset so the next dash again covers the full 64.
            if(dashTicks == 0)
            {
                dashDirection = 0;
                dashTicks = 64;
            }
            return;
        }
        // A death during a dash cancels it and costs this one tick of state logic; the next tick
        // enters the switch.
        if(dashDirection > 0 && hp <= 0)
        {
            dashDirection = 0;
            dashTicks = 64;
            return;
        }
        switch(state)
        {
        case 0:
            // Idle holds action 0 for 10 ticks before deciding anything.
            if(idleTicks < 10)
            {
                idleTicks++;
                setAction(0);
                break;
            }
            targetX = SudokuApp.instance.progress.hero.sprite.getX();
            targetY = SudokuApp.instance.progress.hero.sprite.getY();
            // Melee needs the same exact y, the player not in state 13, and the player within 40
            // px ahead. Example: body x 100, player x 130, facing 3 gives 100 > 90 and 100 < 130,
            // so it strikes.
            if(SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY)
            {
                if((body.getX() > targetX - 40 && body.getX() < targetX && facing == 3) || (body.getX() < targetX + 40 && body.getX() > targetX && facing == 2))
                {
                    state = 2;
                    attackChoice = SudokuApp.instance.progress.random(5);
                    volleyTried = false;
                    idleTicks = 0;
                    break;
                }
            }
            if(!volleyTried)
            {
                // Half the time, and only with x strictly between 15 and 225, it switches to the
                // volley. `idleTicks` is left at 10, so the return from the volley skips the wait
                // and, with `volleyTried` set, goes straight to patrol.
                if(SudokuApp.instance.progress.random(100) < 50 && body.getX() > 15 && body.getX() < 225)
                {
                    state = 12;
                }
                volleyTried = true;
                break;
            }
            // A second idle decision with the roll already used falls through to patrol.
            state = 1;
            idleTicks = 0;
            setAction(1);
            break;

        case 1:
            // Tiles and player position are resampled every patrol tick before the checks below
            // use them.
            updateTiles();
            targetX = SudokuApp.instance.progress.hero.sprite.getX();
            targetY = SudokuApp.instance.progress.hero.sprite.getY();
            // The 160 px window contains the 40 px one. While the volley is ready this branch
            // wins, so the close check below only acts while `cooldownCounter` is running.
            if(cooldownCounter == 0 && SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY)
            {
                if((body.getX() > targetX - 160 && body.getX() < targetX && facing == 3) || (body.getX() < targetX + 160 && body.getX() > targetX && facing == 2))
                {
                    state = 2;
                    // When `random(3)` is below 2 it fires a volley and starts the counter.
                    // Otherwise it charges into melee with the old `attackChoice`.
                    if(SudokuApp.instance.progress.random(3) < 2)
                    {
                        state = 12;
                        volleyTried = true;
                        cooldownCounter = 1;
                        break;
                    }
                    break;
                }
            }
            if(SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY)
            {
                if((body.getX() > targetX - 40 && body.getX() < targetX && facing == 3) || (body.getX() < targetX + 40 && body.getX() > targetX && facing == 2))
                {
                    state = 2;
                    attackChoice = SudokuApp.instance.progress.random(5);
                    break;
                }
            }
            // The counter only advances on patrol ticks that reach this point: from 1 it passes
            // 100 after 100 such ticks.
            if(cooldownCounter > 0)
            {
                cooldownCounter++;
                if(cooldownCounter > 100)
                {
                    cooldownCounter = 0;
                }
            }
            if(facing == 3)
            {
                // Slope tiles start a dash instead of a step: 3 or 5 climbs toward +x, and 7 or 8
                // descends toward +x.
                if(centerTileB == 3 || centerTileB == 5)
                {
                    dashDirection = 1;
                } else
                if(centerTileB == 7 || centerTileB == 8)
                {
                    dashDirection = 2;
                } else
                if(walkBudget > 0 && rightHeadBlock <= 0 && rightGround > 0)
                {
                    posX += 3;
                    walkBudget -= 3;
                } else
                {
                    // This branch has no break, so after turning to facing 2 the facing-2 block
                    // below runs in the same tick and may step or turn again.
                    switchSide();
                    walkBudget = 200;
                    setAction(1);
                }
            }
            if(facing == 2)
            {
                // Facing 2 reads the other copy of the centre tile: 4 or 5 descends toward -x, and
                // 6 or 8 climbs toward -x.
                if(centerTileA == 4 || centerTileA == 5)
                {
                    dashDirection = 3;
                    break;
                }
                if(centerTileA == 6 || centerTileA == 8)
                {
                    dashDirection = 4;
                    break;
                }
                if(walkBudget > 0 && leftHeadBlock <= 0 && leftGround > 0)
                {
                    posX -= 3;
                    walkBudget -= 3;
                } else
                {
                    switchSide();
                    walkBudget = 200;
                    setAction(1);
                }
            }
            break;

        case 2:
            // Choices 0 to 3 play one action. Any other value starts at action 3 unless a combo
            // action is already playing, so setting action 3 here cannot restart a chain midway.
            if(attackChoice == 0)
            {
                setAction(3);
            } else
            if(attackChoice == 1)
            {
                setAction(4);
            } else
            if(attackChoice == 2)
            {
                setAction(5);
            } else
            if(attackChoice == 3)
            {
                setAction(6);
            } else
            if(body.getAnimation() != 3 && body.getAnimation() != 4 && body.getAnimation() != 5 && body.getAnimation() != 6)
            {
                setAction(3);
            }
            targetX = SudokuApp.instance.progress.hero.sprite.getX();
            targetY = SudokuApp.instance.progress.hero.sprite.getY();
            if(body.getY() == targetY)
            {
                // Damage lands only while the body sits on each action's strike frame: frame 2 of
                // actions 3 and 6, frame 4 of actions 4 and 5. It also needs the same 40 px window
                // and the same y.
                if(((body.getX() > targetX - 40 && body.getX() < targetX && facing == 3) || (body.getX() < targetX + 40 && body.getX() > targetX && facing == 2)) && ((body.getAnimation() == 3 && body.getFrame() == 2) || (body.getAnimation() == 4 && body.getFrame() == 4) || (body.getAnimation() == 5 && body.getFrame() == 4) || (body.getAnimation() == 6 && body.getFrame() == 2)))
                {
                    // A player facing the same way as the enemy, turned away, is spun round to
                    // face it first.
                    if((facing == 3 && SudokuApp.instance.progress.hero.facing == 3) || (facing == 2 && SudokuApp.instance.progress.hero.facing == 2))
                    {
                        SudokuApp.instance.progress.hero.turnAround();
                    }
                    if(body.getAnimation() == 6)
                    {
                        // Action 6 deals the most, 258, and also forces an unlocked player into
                        // state 14 with its animation counters zeroed.
                        SudokuApp.instance.progress.hero.hurt(258);
                        if(!SudokuApp.instance.progress.hero.locked)
                        {
                            SudokuApp.instance.progress.hero.state = 14;
                            SudokuApp.instance.progress.hero.animFrame = 0;
                            SudokuApp.instance.progress.hero.animTicks = 0;
                        }
                    }
                    if(body.getAnimation() == 3)
                    {
                        SudokuApp.instance.progress.hero.hurt(130);
                    }
                    if(body.getAnimation() == 4)
                    {
                        SudokuApp.instance.progress.hero.hurt(149);
                    }
                    if(body.getAnimation() == 5)
                    {
                        SudokuApp.instance.progress.hero.hurt(99);
                    }
                }
            }
            // On the last frame, choice 4 chains 3 to 4 to 5 to 6 and then idles. If every strike
            // lands, that is 130 + 149 + 99 + 258 = 636 damage. Every other choice idles after one
            // action.
            if(body.getFrame() == body.getFrameCount() - 1)
            {
                if(attackChoice == 4)
                {
                    if(body.getAnimation() == 3)
                    {
                        setAction(4);
                    } else
                    if(body.getAnimation() == 4)
                    {
                        setAction(5);
                    } else
                    if(body.getAnimation() == 5)
                    {
                        setAction(6);
                    } else
                    {
                        state = 0;
                        setAction(0);
                    }
                } else
                {
                    state = 0;
                    setAction(0);
                }
            }
            break;

        // idleTicks and cooldown are reset every tick while in this state. The state only leaves once
        // action 2 reaches its last frame: back to idle if alive, or to state 4 with a 10-tick
        // knockback (50 px at 5 per tick) if not.
        case 3:
            animPhase = 0;
            // Raising the shared flag together with `showHitEffect` makes `paint` draw the hit
            // effect until the flag is cleared.
            SudokuApp.instance.progress.hitEffectShown = true;
            showHitEffect = true;
            volleyTried = false;
            cooldown = 400;
            idleTicks = 0;
            setAction(2);
            if(body.getFrame() >= body.getFrameCount() - 1)
            {
                if(hp > 0)
                {
                    state = 0;
                } else
                {
                    state = 4;
                    knockback = 50;
                    knockSpeed = 5;
                }
            }
            break;

        case 4:
            // Knockback reads freshly sampled tiles each tick, since both the push and the fall
            // depend on the ground beside it.
            updateTiles();
            if(body.getAnimation() != 8)
            {
                SudokuApp.instance.progress.hitEffectShown = true;
                showHitEffect = true;
            }
            idleTicks = 0;
            setAction(8);
            // The push runs against the facing: facing 2 is pushed toward +x and facing 3 toward
            // -x. It takes 50 / 5 = 10 ticks, only with no head block on either side and ground
            // behind. The x limits stop it at the map edges.
            if(knockback > 0)
            {
                knockback -= knockSpeed;
                if(leftHeadBlock <= 0 && rightHeadBlock <= 0)
                {
                    if(facing == 2 && rightGround == 1)
                    {
                        if(body.getX() < 208 || posX < Level.mapWidth - 32)
                        {
                            posX += knockSpeed;
                        }
                    } else
                    if(facing == 3 && leftGround == 1)
                    {
                        if(body.getX() > 32 || posX > 32)
                        {
                            posX -= knockSpeed;
                        }
                    }
                }
            } else
            if(facing == 3 && leftGround == 0 && posX > 32)
            {
                posX -= 8;
                posY += 8;
                if(leftGround > 0)
                {
                    state = 5;
                }
            } else
            if(facing == 2 && rightGround == 0 && posX < Level.mapWidth - 32)
            {
                posX += 8;
                posY += 8;
                if(rightGround > 0)
                {
                    state = 5;
                }
            } else
            {
                knockback = 0;
                knockSpeed = 0;
                state = 5;
            }
            // Cleared on every knockback tick.
            blessingIndex = -1;
            break;

        case 5:
            updateTiles();
            // Plays action 9 once, then holds on action 10.
            if(body.getAnimation() != 9 && body.getAnimation() != 10)
            {
                setAction(9);
                break;
            }
            if(body.getAnimation() == 9)
            {
                if(body.getFrame() == body.getFrameCount() - 1)
                {
                    // The end of action 9 starts the one-shot effect and dust in `paint`. A dead
                    // enemy also sets the shared `Metrics.tickMillis` to 40 here.
                    setAction(10);
                    bodyActive = true;
                    if(hp <= 0)
                    {
                        Metrics.tickMillis = 40;
                    }
                }
                break;
            }
            if(body.getAnimation() == 10)
            {
                // Action 10 is held for 15 counted ticks. The 16th tick resets the count and
                // either idles or, when dead, enters state 6 and adds one to the player's kill
                // count exactly once.
                if(recoveryTicks < 15)
                {
                    recoveryTicks++;
                    break;
                }
                recoveryTicks = 0;
                if(hp > 0)
                {
                    state = 0;
                } else
                {
                    state = 6;
                    SudokuApp.instance.progress.hero.killCount++;
                }
            }
            break;

        case 6:
            setAction(10);
            // The first death tick spawns effect 1 at the body position with 200 and raises
            // `enemyKilled`. Setting `deathTicks` to 1 keeps this from repeating.
            if(deathTicks == 0)
            {
                SudokuApp.instance.progress.spawnEffect(1, posX, posY, 200);
                SudokuApp.instance.progress.enemyKilled = true;
                deathTicks = 1;
            }
            // The death counter only advances to 250 while no dialog is open and the game screen
            // is not in its state 6, so those pauses freeze it.
            if(deathTicks < 250 && !SudokuApp.instance.progress.dialogOpen && SudokuApp.instance.gameScreen.state != 6)
            {
                deathTicks++;
            }
            break;

        case 7:
            break;

        case 8:
            updateTiles();
            animPhase = 1;
            setAction(2);
            SudokuApp.instance.progress.hitEffectShown = true;
            showHitEffect = true;
            // The charge moves 4 px per tick, toward +x when facing 2 and toward -x when facing 3.
            // It has the same edge limits as knockback and needs no head block and ground ahead.
            if(facing == 2 && rightHeadBlock <= 0 && rightGround > 0)
            {
                if(body.getX() < 208 || posX < Level.mapWidth - 32)
                {
                    // Trail start points are recorded once per charge: slot 0 at the current x,
                    // slot 1 12 px further along the charge.
                    if(trailStartX[0] == 0)
                    {
                        trailActive[0] = 1;
                        trailStartX[0] = posX;
                        trailStartX[1] = posX + 12;
                    }
                    posX += 4;
                }
            } else
            if(facing == 3 && leftHeadBlock <= 0 && leftGround > 0)
            {
                if(body.getX() > 32 || posX > 32)
                {
                    if(trailStartX[0] == 0)
                    {
                        trailActive[0] = 1;
                        trailStartX[0] = posX;
                        trailStartX[1] = posX - 12;
                    }
                    posX -= 4;
                }
            }
            if(body.getFrame() >= body.getFrameCount() - 1)
            {
                // After action 2 ends, when `random(3)` is below 2 it idles; otherwise it goes
                // into melee with the current `attackChoice`.
                if(SudokuApp.instance.progress.random(3) < 2)
                {
                    state = 0;
                } else
                {
                    state = 2;
                }
            }
            break;

        case 12:
            updateTiles();
            if(body.getAnimation() != 7)
            {
                setAction(7);
            }
            targetX = SudokuApp.instance.progress.hero.sprite.getX();
            targetY = SudokuApp.instance.progress.hero.sprite.getY();
            // Frames 4, 8 and 12 of action 7 fill shot slots 0, 1 and 2, all from the body
            // position at that moment.
            if(body.getFrame() == 4)
            {
                spawnShot(facing, body.getX(), body.getY(), 0);
            }
            if(body.getFrame() == 8)
            {
                spawnShot(facing, body.getX(), body.getY(), 1);
            }
            if(body.getFrame() == 12)
            {
                spawnShot(facing, body.getX(), body.getY(), 2);
            }
            if(body.getFrame() == body.getFrameCount() - 1)
            {
                state = 0;
                setAction(0);
            }
            break;
        }
    }

    /**
     * Can drive hit points to zero or below. The states treat hp <= 0 as dead.
     */
    public final void takeDamage(int amount)
    {
        hp -= amount;
    }

    /**
     * Flips `facing` and sets every body animation's transform: 0 for facing 3, 2 for facing 2.
     * The dust sprite always gets the opposite value. The loop leaves the body on its last
     * animation, so callers set the wanted action afterwards, as the patrol turns do.
     */
    public final void switchSide()
    {
        if(facing == 2)
        {
            facing = 3;
            for(int i = 0; i < body.getAnimationCount(); i++)
            {
                body.setAnimation(i);
                body.setTransform(0);
            }

            effectSprite.setTransform(0);
            dustSprite.setTransform(2);
        } else
        {
            facing = 2;
            for(int j = 0; j < body.getAnimationCount(); j++)
            {
                body.setAnimation(j);
                body.setTransform(2);
            }

            effectSprite.setTransform(2);
            dustSprite.setTransform(0);
        }
    }

    public final void paint(Graphics graphics)
    {
        // Nothing draws unless `mode` is 0.
        if(mode != 0)
        {
            return;
        }
        body.paint(graphics);
        if(hp > 0)
        {
            // The bar is 40 px wide, 80 px above the body. Green width is hp * 40 / maxHp, for
            // example 600 * 40 / 1200 = 20 px.
            graphics.drawImage(SudokuApp.instance.progress.hpBarFrame, (body.getX() - 24) - 4, (body.getY() - 80) - 7 - 4, Graphics.TOP | Graphics.LEFT);
            // shownHp is the displayed trailing value and hpBarTicks a tick count. The red bar shows
            // the recent loss for 30 paints, then snaps to the current value.
            if(shownHp != hp)
            {
                graphics.setColor(248, 17, 76);
                // The loss bar narrows by one hp per paint. From a `shownHp` of 1200, after 30
                // paints it is 1170 * 40 / 1200 = 39 px before it snaps to the current value. The
                // green bar is drawn over it.
                graphics.fillRect(body.getX() - 25, (body.getY() - 80) - 8, ((shownHp - hpBarTicks) * 40) / maxHp, 3);
                hpBarTicks++;
                if(hpBarTicks > 30)
                {
                    shownHp = hp;
                    hpBarTicks = 0;
                }
            }
            graphics.setColor(156, 255, 0);
            graphics.fillRect(body.getX() - 25, (body.getY() - 80) - 8, (hp * 40) / maxHp, 3);
            // Draws maxHp, hp and digit image 10 at fixed offsets on one row 19 px above the bar
            // line.
            SudokuApp.instance.progress.drawDigits(graphics, body.getX() + 1, (body.getY() - 80) - 19, maxHp);
            SudokuApp.instance.progress.drawNumber(graphics, body.getX() - 8, (body.getY() - 80) - 19, hp);
            graphics.drawImage(SudokuApp.instance.progress.digitImages[10], body.getX() - 7, (body.getY() - 80) - 19, Graphics.TOP | Graphics.LEFT);
        }
        if(flyingShot)
        {
            for(int i = 0; i < shotState.length; i++)
            {
                // Slot state 1 moves 10 px toward -x per paint, so bullet speed follows the paint
                // rate.
                if(shotState[i] == 1)
                {
                    graphics.drawImage(bulletImage, shotX[i], shotY[i], Graphics.TOP | Graphics.LEFT);
                    if(shotX[i] > -10)
                    {
                        shotX[i] -= 10;
                        // Hits when the shot's y is within 70 px above the player's base and its x
                        // is within 20 px of the player's x.
                        if(shotY[i] >= targetY - 70 && shotY[i] <= targetY && shotX[i] < targetX + 20 && shotX[i] > targetX - 20)
                        {
                            // A hit frees the slot. Only slot 2 ends the whole volley, since it is
                            // the last shot fired.
                            shotState[i] = 0;
                            if(i == 2)
                            {
                                flyingShot = false;
                                volleyTried = false;
                            }
                            if(SudokuApp.instance.progress.hero.facing == 2)
                            {
                                SudokuApp.instance.progress.hero.turnAround();
                            }
                            // A -x shot only turns the player and deals 88. A +x shot below also
                            // forces an unlocked player into state 14.
                            SudokuApp.instance.progress.hero.hurt(88);
                        }
                        continue;
                    }
                    // A slot already past -10 stays in state 1 and is redrawn at its last x. The
                    // volley ends once slot 2 has passed -10.
                    if(shotX[2] <= -10)
                    {
                        flyingShot = false;
                        volleyTried = false;
                    }
                    continue;
                }
                if(shotState[i] != 2)
                {
                    continue;
                }
                graphics.drawImage(bulletImage, shotX[i], shotY[i], Graphics.TOP | Graphics.LEFT);
                // Slot state 2 mirrors this toward +x and stops at x 250.
                if(shotX[i] < 250)
                {
                    shotX[i] += 10;
                    if(shotY[i] >= targetY - 70 && shotY[i] <= targetY && shotX[i] > targetX - 20 && shotX[i] < targetX + 20)
                    {
                        shotState[i] = 0;
                        if(i == 2)
                        {
                            flyingShot = false;
                            volleyTried = false;
                        }
                        if(SudokuApp.instance.progress.hero.facing == 3)
                        {
                            SudokuApp.instance.progress.hero.turnAround();
                        }
                        SudokuApp.instance.progress.hero.hurt(88);
                        if(!SudokuApp.instance.progress.hero.locked)
                        {
                            SudokuApp.instance.progress.hero.state = 14;
                            SudokuApp.instance.progress.hero.animFrame = 0;
                            SudokuApp.instance.progress.hero.animTicks = 0;
                        }
                    }
                    continue;
                }
                if(shotX[2] >= 250)
                {
                    flyingShot = false;
                    volleyTried = false;
                }
            }

        }
        int bubbleX = body.getX();
        int bubbleTop = body.getY() - 100;
        // The white fill sits 1 px outside the black fill, giving a border around a box
        // `bubbleWidth` each side of the body centre.
        if(state == 10 && messageIndex >= 0)
        {
            graphics.setColor(0xffffff);
            graphics.fillRect(bubbleX - bubbleWidth - 2, bubbleTop - 2, (bubbleWidth << 1) + 4, app.game.Metrics.fontHeight + 4);
            graphics.setColor(0);
            graphics.fillRect(bubbleX - bubbleWidth - 1, bubbleTop - 1, (bubbleWidth << 1) + 2, app.game.Metrics.fontHeight + 2);
            graphics.setColor(0xffffff);
            // The text is held back until the box is at least half the string width.
            if(bubbleWidth >= app.game.Metrics.font.stringWidth(messages[messageIndex]) / 2)
            {
                // The text centres on the avatar.
                graphics.drawString(messages[messageIndex], bubbleX, bubbleTop, Graphics.TOP | Graphics.HCENTER);
            }
            if(bubblePhase == 0)
            {
                // Example: a 60 px string has a half width of 30. Growth goes 0, 4 ... 32 over 8
                // paints, then the bubble holds for 99 paints, then shrinks 4 px per paint.
                if(bubbleWidth < app.game.Metrics.font.stringWidth(messages[messageIndex]) / 2)
                {
                    bubbleWidth += 4;
                } else
                {
                    bubblePhase = 1;
                }
            } else
            if(bubblePhase < 100)
            {
                bubblePhase++;
            } else
            if(bubbleWidth > 0)
            {
                bubbleWidth -= 4;
                // Closing clears the bubble and returns the enemy to idle from inside `paint`.
                if(bubbleWidth <= 0)
                {
                    messageIndex = -1;
                    bubbleWidth = 0;
                    bubblePhase = 0;
                    state = 0;
                }
            }
        }
        if(body.getAnimation() == 6 || body.getAnimation() == 7)
        {
            // During actions 6 and 7 the effect sprite sits 20 px behind the facing side; `update`
            // advances its frames.
            if(facing == 3)
            {
                effectSprite.setX(body.getX() - 20);
            } else
            if(facing == 2)
            {
                effectSprite.setX(body.getX() + 20);
            }
            effectSprite.setY(body.getY());
            effectSprite.paint(graphics);
        }
        if(trailActive[0] > 0)
        {
            for(int k = 0; k < trailSprites.length; k++)
            {
                // Slot 0 plays first. Slot 1 starts when slot 0 reaches frame 4. Stored world x is
                // turned into screen x by subtracting the player's `viewX`.
                if(k == 0 && trailActive[0] == 1)
                {
                    trailSprites[0].setX(trailStartX[0] - SudokuApp.instance.progress.hero.viewX);
                    trailSprites[0].setY(body.getY());
                    trailSprites[0].paint(graphics);
                    trailSprites[0].nextFrame();
                    if(trailSprites[0].getFrame() == 4)
                    {
                        trailActive[1] = 1;
                    }
                    continue;
                }
                if(trailActive[k] == 1)
                {
                    trailSprites[k].setX(trailStartX[k] - SudokuApp.instance.progress.hero.viewX);
                    trailSprites[k].setY(body.getY());
                    trailSprites[k].paint(graphics);
                    trailSprites[k].nextFrame();
                }
            }

            // When the last sprite finishes, every slot is freed and every sprite rewound, so the
            // next charge can record new start points.
            if(trailSprites[trailSprites.length - 1].getFrame() == trailSprites[trailSprites.length - 1].getFrameCount() - 1)
            {
                for(int l = 0; l < trailSprites.length; l++)
                {
                    trailActive[l] = 0;
                    trailStartX[l] = 0;
                    trailSprites[l].setFrame(0);
                }

            }
        }
        // Effect and dust play on opposite sides, 25 and 35 px out, for as long as the effect
        // sprite takes to reach its last frame.
        if(bodyActive)
        {
            if(facing == 3)
            {
                effectSprite.setX(body.getX() - 25);
                dustSprite.setX(body.getX() + 35);
            } else
            {
                effectSprite.setX(body.getX() + 25);
                dustSprite.setX(body.getX() - 35);
            }
            effectSprite.setY(body.getY());
            effectSprite.paint(graphics);
            effectSprite.nextFrame();
            dustSprite.setY(body.getY());
            dustSprite.paint(graphics);
            dustSprite.nextFrame();
            if(effectSprite.getFrame() == effectSprite.getFrameCount() - 1)
            {
                bodyActive = false;
            }
        }
        if(showHitEffect)
        {
            // Drawn 45 px above the base with the current `animPhase`. Both facings use the same
            // call.
            if(facing == 2)
            {
                SudokuApp.instance.progress.drawHitEffect(graphics, body.getX(), body.getY() - 45, facing, animPhase);
            } else
            if(facing == 3)
            {
                SudokuApp.instance.progress.drawHitEffect(graphics, body.getX(), body.getY() - 45, facing, animPhase);
            }
            // The flag is read after drawing, so the effect shows at least once per hit.
            if(!SudokuApp.instance.progress.hitEffectShown)
            {
                showHitEffect = false;
            }
        }
        if(state == 9)
        {
            // State 9 draws only the bar frame, 60 px above the body.
            graphics.drawImage(SudokuApp.instance.progress.hpBarFrame, (body.getX() - 24) - 4, (body.getY() - 60) - 7 - 4, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xffffff);
            graphics.fillRect(body.getX() - 25, (body.getY() - 60) - 8, 0, 3);
            return;
        } else
        {
            paintCount = 0;
            return;
        }
    }

    public final void setAction(int action)
    {
        // Re-requesting the current action does nothing. `update` calls this every tick, so it
        // leaves the running animation alone for the frame checks that end actions.
        if(action == body.getAnimation())
        {
            return;
        } else
        {
            body.setAnimation(action);
            return;
        }
    }

    // samples the map tiles beside, under and above the sprite
    private void updateTiles()
    {
        // Without a game screen the previous samples are kept. Ground tiles are 32 px to each side
        // at foot level; head tiles are the same columns 24 px higher.
        if(SudokuApp.instance.gameScreen != null)
        {
            leftGround = SudokuApp.instance.gameScreen.getTopTile(posX - 32, posY);
            rightGround = SudokuApp.instance.gameScreen.getTopTile(posX + 32, posY);
            centerTileA = SudokuApp.instance.gameScreen.getTopTile(posX, posY);
            centerTileB = SudokuApp.instance.gameScreen.getTopTile(posX, posY);
            leftHeadBlock = SudokuApp.instance.gameScreen.getTopTile(posX - 32, posY - 24);
            rightHeadBlock = SudokuApp.instance.gameScreen.getTopTile(posX + 32, posY - 24);
        }
    }

    private void spawnShot(int side, int baseX, int baseY, int index)
    {
        // Example: base (100, 200) facing 2 spawns state 1 at (80, 150). It then hits a player
        // whose y lies between 150 and 220.
        if(side == 2)
        {
            shotState[index] = 1;
            shotX[index] = baseX - 20;
        } else
        {
            shotState[index] = 2;
            shotX[index] = baseX + 20;
        }
        flyingShot = true;
        shotY[index] = baseY - 50;
    }

}
