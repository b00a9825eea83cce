package game;

import anim.Animation;
import app.game.Metrics;
import app.game.Level;
import app.game.SudokuApp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Boss enemy: patrols the platforms, strikes or throws knives at the player,
// hops over tile gaps and draws its own health bar and speech bubble.
public final class Fighter3 extends J2ME.Sprite {

    private int energy = 400;

    public int walkRange = 201;

    public int kills;

    public int combo;

    public int marker;

    public int counter;

    public int effectIndex = -1;
    private boolean showHitEffect;
    private int paintTick;
    private boolean throwTried;

    public Animation dustSprite;
    public Animation slashEffect;

    public Animation[] sprites;
    private int[] spritePositions = new int[2];
    private int[] spriteStates = new int[2];

    private int attackType;
    private int lastHitIndex;
    private boolean isAnimating;
    private Image knifeLeftImage;
    private Image knifeRightImage;
    private boolean active = true;
    private int heroX;
    private int heroY;
    private int throwCooldown;
    private int hopDirection;
    private int hopRemaining;
    private byte groundLeft;
    private byte groundRight;
    private byte upperLeft;
    private byte upperRight;
    private byte leftTile;
    private byte rightTile;
    private String[] messages;
    private int messageIndex;
    private int bubbleWidth;
    private int bubbleTimer;
    private boolean isThrowing;
    private int knifeX;
    private int knifeY;
    private int knifeSide;
    private int[] bobOffsets;

    public Fighter3() {
        new Random();
        this.hopRemaining = 64;
        this.messages = new String[]{"不要来惹我！", "白天不知夜的黑！"};
        this.messageIndex = -1;
        this.bobOffsets = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0};
        
        this.hp = 1200;
        this.maxHp = 1200;
        this.idleTicks = 0;
        
        try {
            this.knifeLeftImage =  Image.createImage("/app/feidao1.png");
            this.knifeRightImage =  Image.createImage("/app/feidao.png");
        } catch (Exception e) {
        }
    }

    // Runs one frame: finishes a pending diagonal hop first, otherwise advances the behaviour held in state.
    public final void update() {
        if (this.active) {
            // Below 30% of max health (maxHp holds the max, e.g. 360 of 1200), energy drains by
            // one per frame while it stays positive; a hit in state 3 refills it to 400.
            if (this.hp < this.maxHp / 10 * 3 && this.energy > 0) {
                --this.energy;
            }

            this.body.nextFrame();
            if (this.body.getAnimation() == 6 || this.body.getAnimation() == 7) {
                this.dustSprite.nextFrame();
            }

            // A hop in progress overrides the behaviour switch until it finishes; each frame moves
            // 2 px on both axes and takes 2 off hopRemaining.
            if (this.hopDirection > 0 && this.hp > 0) {
                // Direction 1 goes up-right, 2 down-right, 3 down-left and 4 up-left, with y
                // growing downwards.
                if (this.hopDirection == 1) {
                    this.posX += 2;
                    this.posY -= 2;
                    this.hopRemaining -= 2;
                } else if (this.hopDirection == 2) {
                    this.posX += 2;
                    this.posY += 2;
                    this.hopRemaining -= 2;
                } else if (this.hopDirection == 3) {
                    this.posX -= 2;
                    this.posY += 2;
                    this.hopRemaining -= 2;
                } else if (this.hopDirection == 4) {
                    this.posX -= 2;
                    this.posY -= 2;
                    this.hopRemaining -= 2;
                }

                // From 64, the hop ends after 32 frames, 64 px on each axis; hopRemaining must stay
                // even or this equality is never met.
                if (this.hopRemaining == 0) {
                    this.hopDirection = 0;
                    this.hopRemaining = 64;
                    return;
                }
            } else if (this.hopDirection > 0 && this.hp <= 0) {
                this.hopDirection = 0;
                this.hopRemaining = 64;
            } else {
                switch (this.state) {
                    case 0:
                        // Idle for ten frames before choosing what to do next.
                        if (this.idleTicks < 10) {
                            ++this.idleTicks;
                            this.setAnimation(0);
                            return;
                        }

                        this.heroX = SudokuApp.instance.progress.hero.sprite.getX();
                        this.heroY = SudokuApp.instance.progress.hero.sprite.getY();
                        // Melee range: the player is on the same row and within 40 px on the side
                        // the fighter faces (facing 3 faces right, facing 2 left), and state 13
                        // blocks the attack.
                        if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && (this.body.getX() > this.heroX - 40 && this.body.getX() < this.heroX && this.facing == 3 || this.body.getX() < this.heroX + 40 && this.body.getX() > this.heroX && this.facing == 2)) {
                            this.state = 2;
                            // random(3) gives 0 to 2; only 1 picks the state-3 strike, and 0 and
                            // 2 both pick state 4.
                            this.attackType = SudokuApp.instance.progress.random(3);
                            this.throwTried = false;
                        } else if (this.throwTried) {
                            this.state = 1;
                            this.setAnimation(1);
                        } else {
                            // Half the time a knife is thrown instead, but only while the fighter
                            // stands between x 15 and 225 so the knife has room on screen.
                            if (SudokuApp.instance.progress.random(100) < 50 && this.body.getX() > 15 && this.body.getX() < 225) {
                                this.state = 12;
                            }

                            // throwTried makes the next idle decision start a patrol, so idle never
                            // picks a throw twice in a row.
                            this.throwTried = true;
                            return;
                        }

                        this.idleTicks = 0;
                        return;
                    case 1:
                        this.sampleTiles();
                        this.heroX = SudokuApp.instance.progress.hero.sprite.getX();
                        this.heroY = SudokuApp.instance.progress.hero.sprite.getY();
                        // throwCooldown is a cooldown before another long-range decision may be made
                        if (this.throwCooldown == 0 && SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && (this.body.getX() > this.heroX - 160 && this.body.getX() < this.heroX && this.facing == 3 || this.body.getX() < this.heroX + 160 && this.body.getX() > this.heroX && this.facing == 2)) {
                            this.state = 2;
                            if (SudokuApp.instance.progress.random(3) < 2) {
                                this.state = 12;
                                this.throwTried = true;
                                this.throwCooldown = 1;
                                return;
                            }
                            break;
                        }

                        // Close range is checked every patrol frame, so melee wins over further
                        // walking.
                        if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && (this.body.getX() > this.heroX - 40 && this.body.getX() < this.heroX && this.facing == 3 || this.body.getX() < this.heroX + 40 && this.body.getX() > this.heroX && this.facing == 2)) {
                            this.state = 2;
                            this.attackType = SudokuApp.instance.progress.random(3);
                            return;
                        }

                        // The cooldown counts up from 1 and clears after passing 100, so at most
                        // one long-range pick happens in about 100 frames.
                        if (this.throwCooldown > 0) {
                            ++this.throwCooldown;
                            if (this.throwCooldown > 100) {
                                this.throwCooldown = 0;
                            }
                        }

                        // Facing 3 here means walking right: tiles 3 and 5 start an up-right
                        // hop, 7 and 8 a down-right hop, otherwise it walks 8 px while ground lies
                        // ahead and no wall sits above.
                        if (this.facing == 3) {
                            if (this.rightTile != 3 && this.rightTile != 5) {
                                if (this.rightTile != 7 && this.rightTile != 8) {
                                    // walkRange is the walking budget in px; once it runs out, or there
                                    // is a wall or a gap, the fighter turns and the budget resets
                                    // to 200.
                                    if (this.walkRange > 0 && this.upperRight <= 0 && this.groundRight > 0) {
                                        this.posX += 8;
                                        this.walkRange -= 8;
                                    } else {
                                        this.switchSide();
                                        this.walkRange = 200;
                                        this.setAnimation(1);
                                    }
                                } else {
                                    this.hopDirection = 2;
                                }
                            } else {
                                this.hopDirection = 1;
                            }
                        }

                        // Mirror of the branch above for walking left: tiles 4 and 5 hop down-left,
                        // 6 and 8 hop up-left.
                        if (this.facing == 2) {
                            if (this.leftTile != 4 && this.leftTile != 5) {
                                if (this.leftTile != 6 && this.leftTile != 8) {
                                    if (this.walkRange > 0 && this.upperLeft <= 0 && this.groundLeft > 0) {
                                        this.posX -= 8;
                                        this.walkRange -= 8;
                                        return;
                                    }

                                    this.switchSide();
                                    this.walkRange = 200;
                                    this.setAnimation(1);
                                    return;
                                } else {
                                    this.hopDirection = 4;
                                }
                            } else {
                                this.hopDirection = 3;
                            }

                            return;
                        }
                        break;
                    case 2:
                        // Start the attack animation only once; setting it each frame would
                        // restart the clip and the frame-4 check would never fire.
                        if (this.body.getAnimation() != 3 && this.body.getAnimation() != 4) {
                            if (this.attackType == 1) {
                                this.setAnimation(3);
                            } else {
                                this.setAnimation(4);
                            }
                        }

                        this.heroX = SudokuApp.instance.progress.hero.sprite.getX();
                        this.heroY = SudokuApp.instance.progress.hero.sprite.getY();
                        // Damage lands only on frame 4 of the strike, so one swing hits at most
                        // once, and only while the player is still in range and in front.
                        if (this.body.getY() == this.heroY && (this.body.getX() > this.heroX - 40 && this.body.getX() < this.heroX && this.facing == 3 || this.body.getX() < this.heroX + 40 && this.body.getX() > this.heroX && this.facing == 2) && (this.body.getAnimation() == 3 && this.body.getFrame() == 4 || this.body.getAnimation() == 4 && this.body.getFrame() == 4)) {
                            // The hero's facing is compared with the fighter's facing to decide whether
                            // the hit side matches before turnAround runs.
                            if (this.facing == 3 && SudokuApp.instance.progress.hero.facing == 3 || this.facing == 2 && SudokuApp.instance.progress.hero.facing == 2) {
                                SudokuApp.instance.progress.hero.turnAround();
                            }

                            if (this.body.getAnimation() == 3) {
                                SudokuApp.instance.progress.hero.hurt(260);
                                // Strike 3 scores 260 and, unless locked is set, moves the
                                // hero to state 14; strike 4 scores 140 with no state change.
                                if (!SudokuApp.instance.progress.hero.locked) {
                                    SudokuApp.instance.progress.hero.state = 14;
                                    SudokuApp.instance.progress.hero.animFrame = 0;
                                    SudokuApp.instance.progress.hero.animTicks = 0;
                                }
                            }

                            if (this.body.getAnimation() == 4) {
                                SudokuApp.instance.progress.hero.hurt(140);
                            }
                        }

                        // Back to idle when the attack clip reaches its last frame.
                        if (this.body.getFrame() == this.body.getFrameCount() - 1) {
                            this.state = 0;
                            this.setAnimation(0);
                            return;
                        }
                        break;
                    case 3:
                        // State 3 is the hurt reaction: it resets the attack state, shows the
                        // hit effect, refills energy and plays animation 2 until its last frame.
                        this.lastHitIndex = 0;
                        SudokuApp.instance.progress.hitEffectShown = true;
                        this.showHitEffect = true;
                        this.throwTried = false;
                        this.energy = 400;
                        this.idleTicks = 0;
                        this.setAnimation(2);
                        if (this.body.getFrame() >= this.body.getFrameCount() - 1) {
                            // A fighter that survives goes back to idle; one with no health falls
                            // into the knock-back in state 4 with 50 px of slide at 5 px per
                            // frame.
                            if (this.hp > 0) {
                                this.state = 0;
                                return;
                            }

                            this.state = 4;
                            this.knockback = 50;
                            this.knockSpeed = 5;
                            return;
                        }
                        break;
                    case 4:
                        this.sampleTiles();
                        if (this.body.getAnimation() != 6) {
                            SudokuApp.instance.progress.hitEffectShown = true;
                            this.showHitEffect = true;
                        }

                        this.idleTicks = 0;
                        this.setAnimation(6);
                        // Slides while knockback is above 0, moving away from the side it faces and
                        // stopping short of a wall or the 32 px screen margin.
                        if (this.knockback > 0) {
                            this.knockback -= this.knockSpeed;
                            if (this.upperLeft <= 0 && this.upperRight <= 0) {
                                if (this.facing == 2 && this.groundRight == 1) {
                                    if (this.body.getX() < 208 || this.posX < Level.mapWidth - 32) {
                                        this.posX += this.knockSpeed;
                                    }
                                } else if (this.facing == 3 && this.groundLeft == 1 && (this.body.getX() > 32 || this.posX > 32)) {
                                    this.posX -= this.knockSpeed;
                                }
                            }
                        } else if (this.facing == 3 && this.groundLeft == 0 && this.posX > 32) {
                            this.posX -= 8;
                            this.posY += 8;
                            if (this.groundLeft > 0) {
                                this.state = 5;
                            }
                        } else if (this.facing == 2 && this.groundRight == 0 && this.posX < Level.mapWidth - 32) {
                            this.posX += 8;
                            this.posY += 8;
                            if (this.groundRight > 0) {
                                this.state = 5;
                            }
                        } else {
                            this.knockback = 0;
                            this.knockSpeed = 0;
                            this.state = 5;
                        }

                        this.effectIndex = -1;
                        return;
                    case 5:
                        this.sampleTiles();
                        // Landing plays animation 7, then animation 8 for 15 more frames, and sets
                        // isAnimating so paint shows the body and slash sprites.
                        if (this.body.getAnimation() != 7 && this.body.getAnimation() != 8) {
                            this.setAnimation(7);
                            return;
                        }

                        if (this.body.getAnimation() == 7) {
                            if (this.body.getFrame() == this.body.getFrameCount() - 1) {
                                this.setAnimation(8);
                                this.isAnimating = true;
                                // At zero health Metrics.tickMillis is set to 40 when the fall
                                // animation ends.
                                if (this.hp <= 0) {
                                    Metrics.tickMillis = 40;
                                    return;
                                }
                            }
                        } else if (this.body.getAnimation() == 8) {
                            if (this.recoveryTicks < 15) {
                                ++this.recoveryTicks;
                                return;
                            }

                            this.recoveryTicks = 0;
                            // After the 15-frame hold, a live fighter goes back to idle; a
                            // defeated one moves to state 6 and the hero's killCount goes up by
                            // one.
                            if (this.hp > 0) {
                                this.state = 0;
                                return;
                            }

                            this.state = 6;
                            SudokuApp.instance.progress.hero.killCount++;
                            return;
                        }
                        break;
                    case 6:
                        this.setAnimation(8);
                        // deathTicks 0 means the death effect has not spawned yet; setting it to 1
                        // keeps the spawn and the enemyKilled flag to a single frame.
                        if (this.deathTicks == 0) {
                            SudokuApp.instance.progress.spawnEffect(1, this.posX, this.posY, 200);
                            SudokuApp.instance.progress.enemyKilled = true;
                            this.deathTicks = 1;
                        }

                        // deathTicks stops at 250, and also while the game has ended or gameScreen.state
                        // is 6.
                        if (this.deathTicks < 250 && !SudokuApp.instance.progress.dialogOpen && SudokuApp.instance.gameScreen.state != 6) {
                            ++this.deathTicks;
                        }
                        break;
                    case 7:
                        // The finished flag makes the stage-end setup run only once, even though
                        // state 7 runs every frame.
                        if (!SudokuApp.instance.progress.finished) {
                            SudokuApp.instance.progress.finished = true;
                            SudokuApp.instance.progress.dialogOpen = true;
                            SudokuApp.instance.progress.dialogKey = 7;
                            SudokuApp.instance.gameScreen.state = 2;
                        }

                        // State 7 plays animation 11 for 140 frames, then goes to melee or patrol
                        // depending on the player's position.
                        if (this.idleTicks < 140) {
                            ++this.idleTicks;
                            this.setAnimation(11);
                            return;
                        }

                        this.heroX = SudokuApp.instance.progress.hero.sprite.getX();
                        this.heroY = SudokuApp.instance.progress.hero.sprite.getY();
                        if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.heroY && (this.body.getX() > this.heroX - 40 && this.body.getX() < this.heroX && this.facing == 3 || this.body.getX() < this.heroX + 40 && this.body.getX() > this.heroX && this.facing == 2)) {
                            this.state = 2;
                        } else {
                            this.state = 1;
                            this.setAnimation(1);
                        }

                        this.idleTicks = 0;
                        this.effectIndex = -1;
                        return;
                    case 8:
                        return;
                    case 12:
                        this.sampleTiles();
                        if (this.body.getAnimation() != 5) {
                            this.setAnimation(5);
                        }

                        this.heroX = SudokuApp.instance.progress.hero.sprite.getX();
                        this.heroY = SudokuApp.instance.progress.hero.sprite.getY();
                        // release the knife on the third frame of the throwing animation
                        if (this.body.getFrame() == 2) {
                            // Knife side 0 flies left and side 1 flies right, matching the fighter's
                            // facing.
                            this.knifeSide = this.facing == 2 ? 0 : 1;
                            this.isThrowing = true;
                            this.knifeX = this.body.getX();
                            this.knifeY = this.body.getY() - 40;
                        }

                        if (this.body.getFrame() == this.body.getFrameCount() - 1) {
                            this.state = 0;
                            this.setAnimation(0);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final void takeDamage(int damage) {
        this.hp -= damage;
    }

    /**
     * Turns the fighter around by switching every sprite to the mirrored transform; facing 2 uses
     * transform 2 and facing 3 transform 0, and the slash effect takes the opposite.
     */
    public final void switchSide() {
        int i;
        if (this.facing == 2) {
            this.facing = 3;

            // body.setAnimation(i) is used here to select each sprite in turn before its
            // transform is set.
            for (i = 0; i < this.body.getAnimationCount(); ++i) {
                this.body.setAnimation(i);
                this.body.setTransform(0);
            }

            this.dustSprite.setTransform(0);
            this.slashEffect.setTransform(2);
        } else {
            this.facing = 2;

            for (i = 0; i < this.body.getAnimationCount(); ++i) {
                this.body.setAnimation(i);
                this.body.setTransform(2);
            }

            this.dustSprite.setTransform(2);
            this.slashEffect.setTransform(0);
        }

    }

    public final void paint(Graphics g) {
        if (this.mode == 0) {
            this.body.paint(g);
            // Health bar is 40 px wide at full: hp 600 of maxHp 1200 draws 20 px.
            if (this.hp > 0) {
                g.drawImage(SudokuApp.instance.progress.hpBarFrame, this.body.getX() - 24 - 4, this.body.getY() - 80 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                // the red part trails behind the current health for a short while after a hit
                if (this.shownHp != this.hp) {
                    g.setColor(248, 17, 76);
                    // shownHp holds the health shown before the hit and hpBarTicks counts frames, so
                    // the red part shrinks by 40/maxHp px each frame; after 30 frames shownHp
                    // catches up and the trail stops.
                    g.fillRect(this.body.getX() - 25, this.body.getY() - 80 - 8, (this.shownHp - this.hpBarTicks) * 40 / this.maxHp, 3);
                    ++this.hpBarTicks;
                    if (this.hpBarTicks > 30) {
                        this.shownHp = this.hp;
                        this.hpBarTicks = 0;
                    }
                }

                g.setColor(156, 255, 0);
                g.fillRect(this.body.getX() - 25, this.body.getY() - 80 - 8, this.hp * 40 / this.maxHp, 3);
                SudokuApp.instance.progress.drawDigits(g, this.body.getX() + 1, this.body.getY() - 80 - 19, this.maxHp);
                SudokuApp.instance.progress.drawNumber(g, this.body.getX() - 8, this.body.getY() - 80 - 19, this.hp);
                g.drawImage(SudokuApp.instance.progress.digitImages[10], this.body.getX() - 7, this.body.getY() - 80 - 19, Graphics.TOP | Graphics.LEFT);
                if (this.state == 7) {
                    SudokuApp.instance.progress.drawBubble(g, this.body.getX(), this.body.getY() - 70);
                    SudokuApp.instance.progress.drawIcon(g, this.body.getX(), this.body.getY() - 90, this.effectIndex);
                }
            }

            if (this.isThrowing) {
                // The knife moves 10 px per painted frame, so its speed follows the paint rate,
                // not update.
                if (this.knifeSide == 0) {
                    g.drawImage(this.knifeLeftImage, this.knifeX, this.knifeY, Graphics.TOP | Graphics.LEFT);
                    if (this.knifeX > -10) {
                        this.knifeX -= 10;
                        // Hit box: the knife's y must be within 70 px above the player's y from
                        // the last tick, and its x must pass the player's x within 20 px; a hit
                        // scores 89.
                        if (this.knifeY >= this.heroY - 70 && this.knifeY <= this.heroY && this.knifeX < this.heroX + 20 && this.knifeX > this.heroX - 20) {
                            this.isThrowing = false;
                            this.throwTried = false;
                            if (SudokuApp.instance.progress.hero.facing == 2) {
                                SudokuApp.instance.progress.hero.turnAround();
                            }

                            SudokuApp.instance.progress.hero.hurt(89);
                            if (!SudokuApp.instance.progress.hero.locked) {
                                SudokuApp.instance.progress.hero.state = 14;
                                SudokuApp.instance.progress.hero.animFrame = 0;
                                SudokuApp.instance.progress.hero.animTicks = 0;
                            }
                        }
                    } else {
                        // After leaving the screen (x at -10 or less, or 250 or more) the knife is
                        // dropped and throwTried is cleared.
                        this.isThrowing = false;
                        this.throwTried = false;
                    }
                } else if (this.knifeSide == 1) {
                    g.drawImage(this.knifeRightImage, this.knifeX, this.knifeY, Graphics.TOP | Graphics.LEFT);
                    if (this.knifeX < 250) {
                        this.knifeX += 10;
                        if (this.knifeY >= this.heroY - 70 && this.knifeY <= this.heroY && this.knifeX > this.heroX - 20 && this.knifeX < this.heroX + 20) {
                            this.isThrowing = false;
                            this.throwTried = false;
                            if (SudokuApp.instance.progress.hero.facing == 3) {
                                SudokuApp.instance.progress.hero.turnAround();
                            }

                            SudokuApp.instance.progress.hero.hurt(89);
                            if (!SudokuApp.instance.progress.hero.locked) {
                                SudokuApp.instance.progress.hero.state = 14;
                                SudokuApp.instance.progress.hero.animFrame = 0;
                                SudokuApp.instance.progress.hero.animTicks = 0;
                            }
                        }
                    } else {
                        this.isThrowing = false;
                        this.throwTried = false;
                    }
                }
            }

            int bubbleY = this.body.getY() - 100;

            // speech bubble grows, stays for a while, then shrinks away
            if (this.state == 10 && this.messageIndex >= 0) {
                g.setColor(16777215);
                g.fillRect(this.body.getX() - this.bubbleWidth - 2, bubbleY - 2, (this.bubbleWidth << 1) + 4, Metrics.fontHeight + 4);
                g.setColor(0);
                g.fillRect(this.body.getX() - this.bubbleWidth - 1, bubbleY - 1, (this.bubbleWidth << 1) + 2, Metrics.fontHeight + 2);
                g.setColor(16777215);
                // Text is only drawn once the bubble is at least half the string width, so it
                // never spills past the black box.
                if (this.bubbleWidth >= Metrics.font.stringWidth(this.messages[this.messageIndex]) / 2) {
                    g.drawString(this.messages[this.messageIndex], this.body.getX(), bubbleY, Graphics.TOP | Graphics.HCENTER);
                }

                // bubbleTimer 0 means growing by 4 px per side each frame; counting to 100 is the
                // hold; after that it shrinks by 4 and, once closed, clears the message and goes
                // back to state 0.
                if (this.bubbleTimer == 0) {
                    if (this.bubbleWidth < Metrics.font.stringWidth(this.messages[this.messageIndex]) / 2) {
                        this.bubbleWidth += 4;
                    } else {
                        this.bubbleTimer = 1;
                    }
                } else if (this.bubbleTimer < 100) {
                    ++this.bubbleTimer;
                } else if (this.bubbleWidth > 0) {
                    this.bubbleWidth -= 4;
                    if (this.bubbleWidth <= 0) {
                        this.messageIndex = -1;
                        this.bubbleWidth = 0;
                        this.bubbleTimer = 0;
                        this.state = 0;
                    }
                }
            }

            if (this.body.getAnimation() == 6 || this.body.getAnimation() == 7) {
                if (this.facing == 3) {
                    this.dustSprite.setX(this.body.getX() - 20);
                } else if (this.facing == 2) {
                    this.dustSprite.setX(this.body.getX() + 20);
                }

                this.dustSprite.setY(this.body.getY());
                this.dustSprite.paint(g);
            }

            int i;
            // Sprite 0 starts sprite 1 when it reaches frame 4; both are cleared together when the
            // last sprite reaches its final frame.
            if (this.spriteStates[0] > 0) {
                for (i = 0; i < this.sprites.length; ++i) {
                    if (i == 0 && this.spriteStates[0] == 1) {
                        // The stored positions are world x, so the camera offset is taken off to
                        // get screen x.
                        this.sprites[0].setX(this.spritePositions[0] - SudokuApp.instance.progress.hero.viewX);
                        this.sprites[0].setY(this.body.getY());
                        this.sprites[0].paint(g);
                        this.sprites[0].nextFrame();
                        if (this.sprites[0].getFrame() == 4) {
                            this.spriteStates[1] = 1;
                        }
                    } else if (this.spriteStates[i] == 1) {
                        this.sprites[i].setX(this.spritePositions[i] - SudokuApp.instance.progress.hero.viewX);
                        this.sprites[i].setY(this.body.getY());
                        this.sprites[i].paint(g);
                        this.sprites[i].nextFrame();
                    }
                }

                if (this.sprites[this.sprites.length - 1].getFrame() == this.sprites[this.sprites.length - 1].getFrameCount() - 1) {
                    for (i = 0; i < this.sprites.length; ++i) {
                        this.spriteStates[i] = 0;
                        this.spritePositions[i] = 0;
                    }
                }
            }

            if (this.isAnimating) {
                if (this.facing == 3) {
                    this.dustSprite.setX(this.body.getX() - 25);
                    this.slashEffect.setX(this.body.getX() + 55);
                } else {
                    this.dustSprite.setX(this.body.getX() + 25);
                    this.slashEffect.setX(this.body.getX() - 55);
                }

                this.dustSprite.setY(this.body.getY());
                this.dustSprite.paint(g);
                this.dustSprite.nextFrame();
                this.slashEffect.setY(this.body.getY());
                this.slashEffect.paint(g);
                this.slashEffect.nextFrame();
                // The body and slash overlay play through once, from landing until the body clip's
                // last frame.
                if (this.dustSprite.getFrame() == this.dustSprite.getFrameCount() - 1) {
                    this.isAnimating = false;
                }
            }

            if (this.showHitEffect) {
                if (this.facing == 2) {
                    SudokuApp.instance.progress.drawHitEffect(g, this.body.getX(), this.body.getY() - 45, this.facing, 0);
                } else if (this.facing == 3) {
                    SudokuApp.instance.progress.drawHitEffect(g, this.body.getX(), this.body.getY() - 45, this.facing, 0);
                }

                // The hit effect stays up while progress.hitEffectShown is true and hides on the first paint
                // after it turns false.
                if (!SudokuApp.instance.progress.hitEffectShown) {
                    this.showHitEffect = false;
                }
            }

            if (this.state == 9) {
                g.drawImage(SudokuApp.instance.progress.hpBarFrame, this.body.getX() - 24 - 4, this.body.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                g.setColor(16777215);
                g.fillRect(this.body.getX() - 25, this.body.getY() - 60 - 8, 0, 3);
            } else {
                this.paintTick = 0;
            }

        }
    }

    /**
     * Setting only on change keeps the current clip from restarting; callers in update rely on this
     * when they call every frame.
     */
    public final void setAnimation(int animation) {
        if (animation != this.body.getAnimation()) {
            this.body.setAnimation(animation);
        }

    }

    /**
     * All six probes start at the fighter's feet: ±32 px sideways for ground, plus 24 px up for
     * walls. leftTile and rightTile both read the tile right under the fighter.
     */
    private void sampleTiles() {
        // With no tile map the old samples are kept.
        if (SudokuApp.instance.gameScreen != null) {
            this.groundLeft = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY);
            this.groundRight = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY);
            this.leftTile = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
            this.rightTile = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
            this.upperLeft = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY - 24);
            this.upperRight = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY - 24);
        }

    }
}
