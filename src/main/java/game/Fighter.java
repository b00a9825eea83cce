package game;

import J2ME.Sprite;
import app.game.Metrics;
import app.game.SudokuApp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Enemy fighter actor. Handles the AI state machine, health display, visual effects and taunt messages.
public final class Fighter extends Sprite {
    private int hitDamage = 58;       // damage dealt to the player per successful hit
    private int lowHealthTimer = 400; // counts down at low health; damage drops further once it runs out
    public int stamina = 150;         // walking budget; spent while advancing, reset to 150 on turning
    private int staminaBuffer = 0;    // extra walking budget granted while the player is near
    private int effectIndex = -1;     // passed to the overhead effect drawn in state 7
    private boolean showingEffect;    // draws the overlay effect until the game's hitEffectShown flag clears
    public boolean showSpark;         // plays the spark animation above the fighter
    private int waitTicks;            // ticks waited in state 9 before the drop is applied
    public int attackVariant;         // attack variant, picked at random when the player is adjacent
    public anim.Animation leftFx;     // first of the two effect animations played beside the fighter
    public anim.Animation rightFx;    // second of the two effect animations played beside the fighter
    private boolean effectActive;     // true while the two effect animations are playing
    private int moveDir;              // diagonal move; 0/1/2/3/4 = none/up-right/down-right/down-left/up-left
    public boolean active = true;     // false when the fighter is dormant; gates the entire update loop
    private int targetX;
    private int targetY;
    private int distance = 64;        // counts down as diagonal movement progresses
    private int moveCounter;
    private byte groundLeft;
    private byte groundRight;
    private byte blockedLeft;
    private byte blockedRight;
    private byte tileLeft;
    private byte tileRight;
    private String[] messages = new String[]{"不要来惹我！", "白天不知夜的黑！"};
    private int messageIndex = -1;
    private int textOffset;
    private int textPhase;
    private int frameIndex;
    private int[] frameSequence = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0};

    public Fighter() {
        new Random();
        this.hp = 1500;  // HP
        this.maxHp = 1500; // max HP
        this.idleTicks = 0;
    }

    public final void update() {
        if (!this.active) { // dormant; skip everything
            return;
        }
        if (this.hp <= 0 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 6 && this.state != 9) {
            this.state = 6;
            this.mode = 1;
        }
        // Integer math divides before multiplying, so with 1500 max HP the threshold is 150 * 3 =
        // 450 HP; a max HP below 10 gives a threshold of 0 and this never triggers.
        if (this.hp < this.maxHp / 10 * 3) { // below 30% of max HP
            // Damage drops from 58 to 40 for 400 ticks, then to 20, and nothing shown here raises
            // it again, even after healing.
            if (this.lowHealthTimer > 0) {
                this.lowHealthTimer--;
                this.hitDamage = 40;
            } else {
                this.hitDamage = 20;
            }
        }
        if (this.state != 6 && this.state != 9) {
            this.body.nextFrame();
        }
        this.aura.nextFrame();
        // The fighter moves 2 px on both axes per tick, so a distance of 64 takes 32 ticks;
        // distance must stay a multiple of 2 or the equality test below never ends the move.
        if (this.moveDir > 0) { // executing a diagonal move
            if (this.moveDir == 1) {
                this.posX += 2;
                this.posY -= 2;
                this.distance -= 2;
            } else if (this.moveDir == 2) {
                this.posX += 2;
                this.posY += 2;
                this.distance -= 2;
            } else if (this.moveDir == 3) {
                this.posX -= 2;
                this.posY += 2;
                this.distance -= 2;
            } else if (this.moveDir == 4) {
                this.posX -= 2;
                this.posY -= 2;
                this.distance -= 2;
            }
            if (this.distance == 0) { // move complete; clear its state
                this.moveDir = 0;
                this.distance = 64; // reset distance for the next move
                this.moveCounter = 0;
                return;
            }
            // While moveDir is nonzero, no state logic runs, so the fighter cannot attack, turn or
            // take drops mid-move.
            return; // block the state machine for the full distance
        }
        switch (this.state) {
            case 0:
                if (this.idleTicks < 25) { // wait 25 ticks before deciding
                    this.idleTicks++;
                    setAction(0);  // hold the standing animation while waiting
                    return;
                }
                this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                // The facing-away checks come first, so a fighter that turns here can still fall
                // through to the adjacency test below in the same tick.
                if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && this.body.getX() > this.targetX - 80 && this.body.getX() < this.targetX && this.facing == 2) {
                    flipSide(); // turn toward the nearby player
                    setAction(0);
                }
                if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && this.body.getX() < this.targetX + 80 && this.body.getX() > this.targetX && this.facing == 3) {
                    flipSide(); // mirror case: turn toward the nearby player
                    setAction(0);
                }
                // Adjacent means on exactly the same Y row and within 40 px on the side the
                // fighter faces; facing 3 faces right and facing 2 faces left, matching the walk
                // branches.
                if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && ((this.body.getX() > this.targetX - 40 && this.body.getX() < this.targetX && this.facing == 3) || (this.body.getX() < this.targetX + 40 && this.body.getX() > this.targetX && this.facing == 2))) {
                    this.state = 2; // player is already adjacent: attack via state 2
                    // Only 0 is tested in state 2; any other value selects the two-part attack.
                    this.attackVariant = SudokuApp.instance.progress.random(2); // pick the attack variant
                } else {
                    this.state = 1; // enter the walk state
                    setAction(1); // start walking animation
                }
                // idleTicks is reset so the next visit to state 0 waits the full 25 ticks again.
                this.idleTicks = 0;
                return;
            case 1:
                if (SudokuApp.instance.gameScreen != null) { // null-guard
                    // sample collision tiles around the fighter each tick
                    this.groundLeft = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY);
                    this.groundRight = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY);
                    this.tileLeft = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
                    // tileLeft and tileRight sample the same point; the right walk reads
                    // tileRight and the left walk reads tileLeft.
                    this.tileRight = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
                    this.blockedLeft = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY - 24);
                    this.blockedRight = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY - 24);
                }
                this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                // transition to attack state when the player is adjacent
                if (SudokuApp.instance.progress.hero.state == 13 || this.body.getY() != this.targetY || ((this.body.getX() <= this.targetX - 40 || this.body.getX() >= this.targetX || this.facing != 3) && (this.body.getX() >= this.targetX + 40 || this.body.getX() <= this.targetX || this.facing != 2))) {
                    if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && this.body.getX() > this.targetX - 120 && this.body.getX() < this.targetX && this.facing == 2) {
                        flipSide(); // player is near behind; turn to face them
                        setAction(1);
                        this.stamina = 150;
                        return;
                    } else if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && this.body.getX() < this.targetX + 120 && this.body.getX() > this.targetX && this.facing == 3) {
                        flipSide(); // mirror case: player is near behind
                        setAction(1);
                        this.stamina = 150;
                        return;
                    } else if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && ((this.body.getX() > this.targetX - 120 && this.body.getX() < this.targetX && this.facing == 3) || (this.body.getX() < this.targetX + 120 && this.body.getX() > this.targetX && this.facing == 2))) {
                        // player is nearby but not yet adjacent: extend stamina and advance
                        this.staminaBuffer = 80; // grants movement budget for this approach phase
                        if (this.facing == 3) { // walking right
                            if (this.tileRight == 3 || this.tileRight == 5) {
                                this.moveDir = 1; // tile starts a diagonal move
                            } else if ((this.tileRight == 7 || this.tileRight == 8) && this.moveCounter == 20) {
                                // moveCounter climbs by 2 to 20, which is 10 ticks of plain
                                // walking before the down-right move begins; it is cleared only
                                // when a diagonal move completes.
                                this.moveDir = 2; // start the diagonal move after 10 steps
                            } else if ((this.tileRight == 7 || this.tileRight == 8) && this.moveCounter < 20) {
                                this.moveCounter += 2;
                                this.posX += 2;
                            } else if (this.stamina + this.staminaBuffer > 0 && this.blockedRight <= 0 && this.groundRight > 0) {
                                this.posX += 2; // advance forward
                                this.stamina -= 2;
                            } else {
                                // flipSide leaves the last sprite index selected, so setAction
                                // must follow it to restore the walk animation.
                                flipSide();
                                this.stamina = 150;
                                this.staminaBuffer = 0;
                                setAction(1);
                            }
                        }
                        // facing==2: walking left
                        if (this.facing == 2) {
                            if (this.tileLeft == 4 || this.tileLeft == 5) {
                                this.moveDir = 3; // diagonal move down-left
                                return;
                            } else if (this.tileLeft == 6 || this.tileLeft == 8) {
                                this.moveDir = 4; // diagonal move up-left
                                return;
                            } else if (this.stamina + this.staminaBuffer <= 0 || this.blockedLeft > 0 || this.groundLeft <= 0) {
                                flipSide(); // turn around
                                this.stamina = 150;   // refill stamina after turning
                                this.staminaBuffer = 0;
                                setAction(1);
                                return;
                            } else {
                                this.posX -= 2;
                                this.stamina -= 2;
                                return;
                            }
                        }
                        return;
                    }
                    // walking right
                    if (this.facing == 3) {
                        if (this.tileRight == 3 || this.tileRight == 5) {
                            this.moveDir = 1; // tile starts a diagonal move
                        } else if ((this.tileRight == 7 || this.tileRight == 8) && this.moveCounter == 20) {
                            this.moveDir = 2; // start the diagonal move after 10 steps
                        } else if ((this.tileRight == 7 || this.tileRight == 8) && this.moveCounter < 20) {
                            this.moveCounter += 2;
                            this.posX += 2;
                        } else if (this.stamina + this.staminaBuffer > 0 && this.blockedRight <= 0 && this.groundRight > 0) {
                            this.posX += 2; // advance forward
                            this.stamina -= 2;
                        } else {
                            flipSide();
                            this.stamina = 150;
                            this.staminaBuffer = 0;
                            setAction(1);
                        }
                    }
                    // facing==2: walking left
                    if (this.facing == 2) {
                        if (this.tileLeft == 4 || this.tileLeft == 5) {
                            this.moveDir = 3; // diagonal move down-left
                            return;
                        } else if (this.tileLeft == 6 || this.tileLeft == 8) {
                            this.moveDir = 4; // diagonal move up-left
                            return;
                        } else if (this.stamina + this.staminaBuffer <= 0 || this.blockedLeft > 0 || this.groundLeft <= 0) {
                            flipSide(); // blocked; turn around
                            this.stamina = 150;   // refill stamina after turning
                            this.staminaBuffer = 0;
                            setAction(1);
                            return;
                        } else {
                            this.posX -= 2;
                            this.stamina -= 2;
                            return;
                        }
                    }
                    return;
                } else {
                    // player is right there: pick the attack variant and transition to state 2
                    this.state = 2;
                    this.attackVariant = SudokuApp.instance.progress.random(2);
                    return;
                }
            case 2: // attack state
                // This variant restarts animation 2 every tick through setAction, which is a no-op
                // once it is current.
                if (this.attackVariant == 0) {
                    // first variant: animation 2, hits on frame 3
                    setAction(2);
                    this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                    this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                    // The hit lands on every tick where frame 3 is showing and the player is still
                    // adjacent and on the same row.
                    if (this.body.getY() == this.targetY && ((this.body.getX() > this.targetX - 40 && this.body.getX() < this.targetX && this.facing == 3) || (this.body.getX() < this.targetX + 40 && this.body.getX() > this.targetX && this.facing == 2)) && this.body.getFrame() == 3) {
                        // The player is turned to face the fighter before the damage is applied,
                        // so the player's hit reaction plays facing the attacker.
                        if ((this.facing == 3 && SudokuApp.instance.progress.hero.facing == 3) || (this.facing == 2 && SudokuApp.instance.progress.hero.facing == 2)) {
                            SudokuApp.instance.progress.hero.turnAround(); // both face the same way: turn the player
                        }
                        SudokuApp.instance.progress.hero.hurt(this.hitDamage);
                    }
                    // Reaching the last frame returns to state 0, which then waits 25 ticks before
                    // the next decision.
                    if (this.body.getFrame() >= this.body.getFrameCount() - 1) {
                        this.state = 0; // animation finished; back to state 0
                        return;
                    }
                    return;
                }
                // second variant: animation 3 followed by animation 5, hits on frame 1 of animation 5
                this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
                this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
                if (this.body.getY() == this.targetY && ((this.body.getX() > this.targetX - 40 && this.body.getX() < this.targetX && this.facing == 3) || (this.body.getX() < this.targetX + 40 && this.body.getX() > this.targetX && this.facing == 2)) && this.body.getAnimation() == 5 && this.body.getFrame() == 1) {
                    if ((this.facing == 3 && SudokuApp.instance.progress.hero.facing == 3) || (this.facing == 2 && SudokuApp.instance.progress.hero.facing == 2)) {
                        SudokuApp.instance.progress.hero.turnAround(); // both face the same way: turn the player
                    }
                    SudokuApp.instance.progress.hero.hurt(this.hitDamage);
                    // A locked player takes the damage but is not put into the knockdown state 14.
                    if (!SudokuApp.instance.progress.hero.locked) {
                        SudokuApp.instance.progress.hero.state = 14;
                        SudokuApp.instance.progress.hero.animFrame = 0;
                        SudokuApp.instance.progress.hero.animTicks = 0;
                    }
                }
                // The order of these tests matters: any animation other than 3 or 5 restarts the
                // sequence at 3, so leaving state 2 mid-attack and returning starts over.
                if (this.body.getAnimation() != 3 && this.body.getAnimation() != 5) {
                    setAction(3); // start the first part of this attack
                    return;
                } else if (this.body.getAnimation() == 3 && this.body.getFrame() >= this.body.getFrameCount() - 1) {
                    // first part done: play the second
                    setAction(5);
                    return;
                } else if (this.body.getAnimation() == 5 && this.body.getFrame() >= this.body.getFrameCount() - 1) {
                    // second part done: back to state 0
                    this.state = 0;
                    return;
                }
                return;
            case 3:
                // set the game's hitEffectShown flag and show the overlay effect
                SudokuApp.instance.progress.hitEffectShown = true;
                this.showingEffect = true;
                // HP is checked only when state 3 runs, so damage taken elsewhere does not end the
                // fight until this state is entered.
                if (this.hp > 0) {
                    // still alive: resume
                    this.state = 0;
                    return;
                }
                this.state = 5; // defeated: go to state 5
                return;
            case 4:
                return;
            case 5: // defeat: play animations 6 and 7, wait, then go to state 6
                if (this.body.getAnimation() != 6 && this.body.getAnimation() != 7) {
                    setAction(6);
                    return;
                } else if (this.body.getAnimation() == 6 && this.body.getFrame() == this.body.getFrameCount() - 1) {
                    setAction(7);
                    this.effectActive = true; // start the two effect animations
                    return;
                } else if (this.recoveryTicks < 30) {
                    this.recoveryTicks++; // wait 30 ticks
                    return;
                } else {
                    this.recoveryTicks = 0;
                    this.state = 6;
                    // killCount advances once per defeat, because this branch leaves state 5
                    // immediately.
                    SudokuApp.instance.progress.hero.killCount++;
                    return;
                }
            case 6: // defeated: spawn the effect and roll for a drop
                setAction(7);
                // deathTicks acts as a one-shot latch: the effect, the flash and the drop roll happen
                // only on the first tick of state 6.
                if (this.deathTicks == 0) {
                    SudokuApp.instance.progress.spawnEffect(1, this.posX, this.posY, 75);
                    SudokuApp.instance.progress.enemyKilled = true;
                    this.deathTicks = 1;
                    // The roll happens only if no drop is set yet and the fighter is still drawn:
                    // 15% invincibility, 20% shaking, 25% heal, and 40% no drop, which hides the
                    // fighter.
                    if (this.dropId == -1 && this.mode == 0) {
                        int roll = SudokuApp.instance.progress.random(100);
                        if (roll < 15) {
                            this.dropId = 2; // invincibility drop
                        } else if (roll < 35) {
                            this.dropId = 3; // shaking drop
                        } else if (roll < 60) {
                            this.dropId = 6; // heal drop
                        } else {
                            this.mode = 1; // no drop for this roll
                        }
                    }
                }
                // The deathTicks only advances while the game is unpaused and stageCode is above 10, so
                // the 250-tick linger stretches across pauses.
                if (this.deathTicks < 250) {
                    if (!(SudokuApp.instance.progress.dialogOpen || SudokuApp.instance.progress.stageCode <= 10)) {
                        this.deathTicks++;
                        return;
                    }
                    return;
                }
                // Setting mode to 1 stops all painting, since paint draws only when mode is 0.
                this.mode = 1;
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                // waitTicks is never reset, so the one-tick wait happens only on the first entry
                // into state 9; later entries apply at once.
                if (this.waitTicks <= 0) {
                    this.waitTicks++;
                    return;
                }
                // apply the drop and reset the game's selection state
                this.state = 6;
                this.mode = 1;
                // The selection and player state are reset before the drop is applied, so the
                // drop's flags are not overwritten by the reset.
                SudokuApp.instance.progress.selectedRow = -1;
                SudokuApp.instance.progress.selectedCol = -1;
                SudokuApp.instance.progress.hero.state = 5;
                SudokuApp.instance.progress.clearSelection();
                SudokuApp.instance.progress.rewardPending = true;
                // Each status drop clears the other player status flags, so only one of invincible
                // and shaking is active at a time.
                if (this.dropId == 2) {
                    // drop 2: invincibility with a countdown of 100
                    SudokuApp.instance.progress.hero.invincible = true;
                    SudokuApp.instance.progress.hero.blinking = false;
                    SudokuApp.instance.progress.hero.frozen = false;
                    SudokuApp.instance.progress.hero.wobble = false;
                    SudokuApp.instance.progress.hero.shaking = false;
                    SudokuApp.instance.progress.hero.countdown = 100;
                    return;
                } else if (this.dropId == 6) {
                    // drop 6: heal 1200 HP
                    SudokuApp.instance.progress.rewardText = "增加生命值";
                    SudokuApp.instance.progress.hero.heal(1200);
                    return;
                } else if (this.dropId == 3) {
                    // drop 3: shaking
                    SudokuApp.instance.progress.hero.shaking = true;
                    SudokuApp.instance.progress.hero.blinking = false;
                    SudokuApp.instance.progress.hero.frozen = false;
                    SudokuApp.instance.progress.hero.invincible = false;
                    SudokuApp.instance.progress.hero.wobble = false;
                    SudokuApp.instance.progress.hero.mode = 7;
                    return;
                }
                return;
            default:
                return;
        }
    }

    // subtract damage from HP
    public final void takeDamage(int amount) {
        // There is no clamp: HP can go negative, and paint hides the bar for any value of 0 or
        // less.
        this.hp -= amount;
    }

    // flip the fighter's facing and mirror the two effect animations to match.
    public final void flipSide() {
        // Setting facing requires selecting each animation in turn, so the current animation ends
        // as the last index; callers reselect one afterward.
        if (this.facing == 2) {
            this.facing = 3;
            for (int i = 0; i < this.body.getAnimationCount(); i++) {
                this.body.setAnimation(i);
                this.body.setTransform(0);
            }
            // The effect pair is mirrored opposite to each other so they stay on the outer sides;
            // both must be non-null before any turn.
            this.leftFx.setTransform(0);
            this.rightFx.setTransform(2);
            return;
        }
        this.facing = 2;
        for (int i = 0; i < this.body.getAnimationCount(); i++) {
            this.body.setAnimation(i);
            this.body.setTransform(2);
        }
        this.leftFx.setTransform(2);
        this.rightFx.setTransform(0);
    }

    // render the fighter, drop icon, health bar and effects.
    public final void paint(Graphics g) {
        // Any nonzero mode hides everything, including the HP bar and taunts.
        if (this.mode == 0) {
            // In states 6 and 9 the drop icon replaces the fighter body, and nothing is drawn when
            // no drop was rolled.
            if (this.state == 6 || this.state == 9) {
                if (this.dropId >= 0) {
                    this.dropIcon.setAnimation(this.dropId);
                    this.dropIcon.paint(g);
                    this.dropIcon.nextFrame();
                }
            } else {
                this.body.paint(g);
            }
            // draw health bar
            if (this.hp > 0) {
                // The frame image sits 4 px outside the 40 px bar.
                g.drawImage(SudokuApp.instance.progress.hpBarFrame, this.body.getX() - 24 - 4, (this.body.getY() - 80 - 7) - 4, Graphics.TOP | Graphics.LEFT);
                if (this.shownHp != this.hp) {
                    g.setColor(248, 17, 76);
                    // The trail is drawn under the live bar and shrinks by one HP unit per paint;
                    // after 30 paints it snaps to the current HP.
                    g.fillRect((this.body.getX() - 25), (this.body.getY() - 80 - 8 ), ((this.shownHp - this.hpBarTicks) * 40) / this.maxHp, 3); // damage trail
                    this.hpBarTicks++;
                    if (this.hpBarTicks > 30) {
                        this.shownHp = this.hp;
                        this.hpBarTicks = 0;
                    }
                }
                g.setColor(156, 255, 0);
                // Multiplying before dividing keeps precision: 750 of 1500 HP gives 750 * 40 /
                // 1500 = 20 px.
                g.fillRect((this.body.getX() - 25), (this.body.getY() - 80 - 8 ), (this.hp * 40) / this.maxHp, 3); // hp bar
                SudokuApp.instance.progress.drawDigits(g, this.body.getX() + 1, this.body.getY() - 80 - 19, this.maxHp);
                SudokuApp.instance.progress.drawNumber(g, this.body.getX() - 8, this.body.getY() - 80 - 19, this.hp);
                g.drawImage(SudokuApp.instance.progress.digitImages[10], this.body.getX() - 7, this.body.getY() - 80 - 19, Graphics.TOP | Graphics.LEFT);
                if (this.state == 7) {
                    SudokuApp.instance.progress.drawBubble(g, this.body.getX(), this.body.getY() - 70);
                    SudokuApp.instance.progress.drawIcon(g, this.body.getX(), this.body.getY() - 90, this.effectIndex);
                }
            }
            // render taunt text above the fighter
            int msgX = this.body.getX();
            int msgY = this.body.getY() - 100;
            // Taunts show only in state 10 with a message chosen; the box grows by 4 px per side
            // each paint.
            if (this.state == 10 && this.messageIndex >= 0) {
                g.setColor(16777215); // white border outer
                g.fillRect((msgX - this.textOffset) - 2, msgY - 2, (this.textOffset << 1) + 4, Metrics.fontHeight + 4);
                g.setColor(0);       // black border inner
                g.fillRect((msgX - this.textOffset) - 1, msgY - 1, (this.textOffset << 1) + 2, Metrics.fontHeight + 2);
                g.setColor(16777215); // white text fill
                // The text appears only once the box has reached half the string width, so it
                // never overflows the box while growing.
                if (this.textOffset >= Metrics.font.stringWidth(this.messages[this.messageIndex]) / 2) {
                    g.drawString(this.messages[this.messageIndex], msgX, msgY, Graphics.TOP | Graphics.HCENTER); // centered
                }
                if (this.textPhase == 0) { // phase 0: expand
                    if (this.textOffset < Metrics.font.stringWidth(this.messages[this.messageIndex]) / 2) {
                        this.textOffset += 4;
                    } else {
                        // textPhase then counts from 1 to 100 as a hold of about 99 paints before
                        // collapsing.
                        this.textPhase = 1; // text fully expanded; hold briefly then contract
                    }
                } else if (this.textPhase < 100) {
                    this.textPhase++; // hold the expanded message
                } else if (this.textOffset > 0) {
                    this.textOffset -= 4; // collapse box
                    if (this.textOffset <= 0) { // collapsed: text finished
                        this.messageIndex = -1;
                        this.textOffset = 0;
                        this.textPhase = 0;
                        // Finishing the taunt forces the fighter back to state 0, which waits 25
                        // ticks again.
                        this.state = 0;
                    }
                }
            }
            // paint the two effect animations on either side of the fighter
            if (this.effectActive) {
                if (this.facing == 3) {
                    this.leftFx.setX(this.body.getX() - 30);
                    this.rightFx.setX(this.body.getX() + 30);
                } else {
                    this.leftFx.setX(this.body.getX() + 30);
                    this.rightFx.setX(this.body.getX() - 30);
                }
                this.leftFx.setY(this.body.getY());
                this.leftFx.paint(g);
                this.leftFx.nextFrame();
                this.rightFx.setY(this.body.getY());
                this.rightFx.paint(g);
                this.rightFx.nextFrame();
                // Only leftFx's frame is checked; both effects are started together, so they are
                // assumed to run the same length.
                if (this.leftFx.getFrame() == this.leftFx.getFrameCount() - 1) {
                    this.effectActive = false; // stop drawing when the last frame is reached
                }
            }
            // draw spark
            if (this.showSpark) {
                // frameSequence selects a spark frame per paint, with each frame held for two or more
                // paints.
                g.drawImage(SudokuApp.instance.progress.sparkFrames[this.frameSequence[this.frameIndex]], this.body.getX(), this.body.getY() - 80, Graphics.BOTTOM | Graphics.HCENTER);
                if (this.frameIndex < this.frameSequence.length - 1) {
                    this.frameIndex++; // advance to the next spark frame
                }
                // With 18 entries the index stops at 17, which ends the spark after 17 paints.
                if (this.frameIndex == this.frameSequence.length - 1) {
                    this.showSpark = false; // spark has played its full animation; hide and reset
                    this.frameIndex = 0;
                    // stageCode is advanced by one only from these exact values, so the spark
                    // finishing releases a step waiting on that value.
                    if (SudokuApp.instance.progress.stageCode == 13) {
                        SudokuApp.instance.progress.stageCode = 14;
                    } else if (SudokuApp.instance.progress.stageCode == 26) {
                        SudokuApp.instance.progress.stageCode = 27;
                    } else if (SudokuApp.instance.progress.stageCode == 50) {
                        SudokuApp.instance.progress.stageCode = 51;
                    } else if (SudokuApp.instance.progress.stageCode == 200) {
                        SudokuApp.instance.progress.stageCode = 201;
                    }
                }
            }
            // paint the overlay effect
            if (this.showingEffect) {
                // Both facings draw the same call; the facing is passed through unchanged.
                if (this.facing == 2) {
                    SudokuApp.instance.progress.drawHitEffect(g, this.body.getX(), this.body.getY() - 33, this.facing, 0);
                } else if (this.facing == 3) {
                    SudokuApp.instance.progress.drawHitEffect(g, this.body.getX(), this.body.getY() - 33, this.facing, 0);
                }
                if (!SudokuApp.instance.progress.hitEffectShown) {
                    this.showingEffect = false; // hitEffectShown cleared: hide the effect
                }
            }
        }
    }

    // switch to the given animation if it differs from the current one
    public final void setAction(int action) {
        // Skipping an unchanged animation keeps it from restarting every tick when callers set it
        // repeatedly.
        if (action != this.body.getAnimation()) {
            this.body.setAnimation(action);
        }
    }
}
