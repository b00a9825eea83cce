package game;

import app.game.Metrics;
import app.game.Level;
import app.game.SudokuApp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import J2ME.Sprite;

import anim.Animation;

/**
 * Enemy fighter driven by a per-frame state machine in update(); the inherited state field selects
 * the state, and facing holds the facing (3 moves right, 2 moves left). hp is current health and
 * maxHp is maximum health.
 */
public final class Fighter4 extends Sprite {
	public int walkRange;
	public int score;
	public int comboCount;
	public int bonus;
	public int stage;
	public int hitIndex;
	public Animation effectSprite;
	public Animation secondSprite;
	public Animation[] trailSprites;
	public boolean active;

	private int hitPower;
	private int rage;
	private int dashFrames;
	private int[] trailX;
	private int[] trailActive;
	private int windUpCount;
	private int animType;
	private boolean showEffect;
	private int targetX;
	private int targetY;
	private int cooldown;
	private int moveDir;
	private int moveSteps;
	private byte leftTile;
	private byte rightTile;
	private byte upperLeftTile;
	private byte upperRightTile;
	private byte tileHere;
	private byte tileBelow;
	private String[] dialogLines;
	private int dialogIndex;
	private int dialogWidth;
	private int dialogTimer;
	private int[] tempTable;
	private boolean hitEffectVisible;
	private int chargeTime;
	private boolean chargeTried;
	private int attackType;

	public Fighter4() {
		active = true;
		hitPower = 58;
		rage = 400;
		walkRange = 201;
		dashFrames = 30;
		hitIndex = -1;
		trailX = new int[2];
		trailActive = new int[2];
		new Random();
		moveSteps = 64;
		dialogLines = new String[]{"不要来惹我！", "白天不知夜的黑！"};
		dialogIndex = -1;
		tempTable = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0};
		this.hp = 1200;
		this.maxHp = 1200;
		this.idleTicks = 0;
	}

	public final void update() {
		if (!this.active) {
			return;
		}
		// Below 30% health the fighter enrages: hits deal 40 while rage counts down from 400
		// frames, then drop to 20. Integer division makes the threshold coarse: with maxHp 1200
		// it is 360, so this holds from hp 359 down.
		if (this.hp < this.maxHp / 10 * 3) {
			if (this.rage > 0) {
				--this.rage;
				this.hitPower = 40;
			} else {
				this.hitPower = 20;
			}
		}
		this.body.nextFrame();
		if (this.body.getAnimation() == 6 || this.body.getAnimation() == 7) {
			this.effectSprite.nextFrame();
		}
		// Diagonal move of 64 pixels in steps of 2
		if (this.moveDir > 0 && this.hp > 0) {
			if (this.moveDir == 1) {
				this.posX += 2;
				this.posY -= 2;
				this.moveSteps -= 2;
			} else if (this.moveDir == 2) {
				this.posX += 2;
				this.posY += 2;
				this.moveSteps -= 2;
			} else if (this.moveDir == 3) {
				this.posX -= 2;
				this.posY += 2;
				this.moveSteps -= 2;
			} else if (this.moveDir == 4) {
				this.posX -= 2;
				this.posY -= 2;
				this.moveSteps -= 2;
			}
			if (this.moveSteps == 0) {
				this.moveDir = 0;
				this.moveSteps = 64;
				return;
			}
		} else {
			// A slide started before health ran out is dropped at once rather than finished, so
			// the knockdown states below are not delayed.
			if (this.moveDir > 0 && this.hp <= 0) {
				this.moveDir = 0;
				this.moveSteps = 64;
				return;
			}
			switch (this.state) {
				case 0:
					// Idle state: stand still for 30 frames before deciding anything.
					if (this.idleTicks < 30) {
						++this.idleTicks;
						this.setAnimation(0);
						return;
					}
					// The first decision after idling may start the charge attack (state 12), but
					// only half the time and only well inside the screen (x between 15 and 225),
					// since the charge slides 6 pixels a frame and stops at those same edges.
					// chargeTried is set either way, so the next idle pass takes the normal branch.
					if (!this.chargeTried) {
						if (SudokuApp.instance.progress.random(100) < 50 && this.body.getX() > 15 && this.body.getX() < 225) {
							this.state = 12;
						}
						this.chargeTried = true;
						return;
					}
					this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
					this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
					// Melee range is 40 pixels ahead of the fighter on the hero's row; the test
					// depends on facing, so a hero behind the fighter never triggers it. State 13
					// suppresses attacks.
					if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && (this.body.getX() > this.targetX - 40 && this.body.getX() < this.targetX && this.facing == 3 || this.body.getX() < this.targetX + 40 && this.body.getX() > this.targetX && this.facing == 2)) {
						this.state = 2;
						this.attackType = SudokuApp.instance.progress.random(3);
						this.chargeTried = false;
					} else {
						this.state = 1;
						this.setAnimation(1);
					}
					this.idleTicks = 0;
					return;
				// Patrol state: walk up to 201 pixels, turning at walls, ledges or when the walk
				// budget runs out, and react to the hero.
				case 1:
					this.refreshTiles();
					this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
					this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
					// At medium range (160 pixels) with no cooldown, two times in three the
					// fighter starts the charge. Otherwise state stays 2 and falls through, so it
					// goes straight to a melee attempt with the previous attackType.
					if (this.cooldown == 0 && SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && (this.body.getX() > this.targetX - 160 && this.body.getX() < this.targetX && this.facing == 3 || this.body.getX() < this.targetX + 160 && this.body.getX() > this.targetX && this.facing == 2)) {
						this.state = 2;
						if (SudokuApp.instance.progress.random(3) < 2) {
							this.state = 12;
							this.chargeTried = true;
							this.cooldown = 1;
							return;
						}
					} else {
						if (SudokuApp.instance.progress.hero.state != 13 && this.body.getY() == this.targetY && (this.body.getX() > this.targetX - 40 && this.body.getX() < this.targetX && this.facing == 3 || this.body.getX() < this.targetX + 40 && this.body.getX() > this.targetX && this.facing == 2)) {
							this.state = 2;
							this.attackType = SudokuApp.instance.progress.random(3);
							return;
						}
						// After a charge, cooldown counts up from 1 and resets to 0 after passing
						// 100, so the long-range trigger waits about 100 patrol frames.
						if (this.cooldown > 0) {
							++this.cooldown;
							if (this.cooldown > 100) {
								this.cooldown = 0;
							}
						}
						if (this.facing == 3) {
							// Tile codes are read as slopes: some codes start a diagonal slide up
							// or down instead of walking on. Walking needs floor ahead and no wall
							// above it.
							if (this.tileBelow == 3 || this.tileBelow == 5) {
								this.moveDir = 1;
							} else if (this.tileBelow != 7 && this.tileBelow != 8) {
								if (this.walkRange > 0 && this.upperRightTile <= 0 && this.rightTile > 0) {
									this.posX += 3;
									this.walkRange -= 3;
								} else {
									// Turning refills the walk budget, so a patrol leg is at most
									// 201 pixels, or 67 steps of 3.
									this.switchSide();
									this.walkRange = 201;
									this.setAnimation(1);
								}
							} else {
								this.moveDir = 2;
							}
						}
						if (this.facing == 2) {
							if (this.tileHere == 4 || this.tileHere == 5) {
								this.moveDir = 3;
								return;
							}
							if (this.tileHere == 6 || this.tileHere == 8) {
								this.moveDir = 4;
								return;
							}
							if (this.walkRange > 0 && this.upperLeftTile <= 0 && this.leftTile > 0) {
								this.posX -= 3;
								this.walkRange -= 3;
								return;
							}
							this.switchSide();
							this.walkRange = 201;
							this.setAnimation(1);
							return;
						}
					}
					break;
				// Melee combo: attackType 1 starts with animation 3. Type 2 chains 2, then 3, then
				// 4. Type 0 is animation 2 alone.
				case 2:
					if (this.body.getAnimation() != 2 && this.body.getAnimation() != 3 && this.body.getAnimation() != 4) {
						if (this.attackType == 1) {
							this.setAnimation(3);
						} else {
							this.setAnimation(2);
						}
					}
					this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
					this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
					// Damage lands on one frame of each attack animation (frame 2, 5 or 6), and
					// only while the hero is still in range. The final hit of the chain, animation
					// 4, also sets the hero's state 14 unless locked is set.
					if (this.body.getY() == this.targetY && (this.body.getX() > this.targetX - 40 && this.body.getX() < this.targetX && this.facing == 3 || this.body.getX() < this.targetX + 40 && this.body.getX() > this.targetX && this.facing == 2) && (this.body.getAnimation() == 2 && this.body.getFrame() == 2 || this.body.getAnimation() == 3 && this.body.getFrame() == 5 || this.body.getAnimation() == 4 && this.body.getFrame() == 6)) {
						if (this.facing == 3 && SudokuApp.instance.progress.hero.facing == 3 || this.facing == 2 && SudokuApp.instance.progress.hero.facing == 2) {
							SudokuApp.instance.progress.hero.turnAround();
						}
						SudokuApp.instance.progress.hero.hurt(this.hitPower);
						if (this.body.getAnimation() == 4 && !SudokuApp.instance.progress.hero.locked) {
							SudokuApp.instance.progress.hero.state = 14;
							SudokuApp.instance.progress.hero.animFrame = 0;
							SudokuApp.instance.progress.hero.animTicks = 0;
						}
					}
					if (this.body.getFrame() == this.body.getFrameCount() - 1) {
						if (this.body.getAnimation() == 2) {
							if (this.attackType == 2) {
								this.setAnimation(3);
							} else {
								this.state = 0;
								this.setAnimation(0);
							}
						} else if (this.body.getAnimation() == 3) {
							if (this.attackType == 2) {
								this.setAnimation(4);
							} else {
								this.state = 0;
								this.setAnimation(0);
							}
						} else if (this.body.getAnimation() == 4) {
							this.state = 0;
							this.setAnimation(0);
						}
					}
					break;
				// Hurt state: shows the hit effect and refills rage. Once the hurt animation ends, a
				// fighter with no health is knocked back 50 pixels at 5 a step; otherwise it
				// returns to idle.
				case 3:
					this.animType = 0;
					SudokuApp.instance.progress.hitEffectShown = true;
					this.hitEffectVisible = true;
					this.chargeTried = false;
					this.rage = 400;
					this.idleTicks = 0;
					this.setAnimation(9);
					if (this.body.getFrame() >= this.body.getFrameCount() - 1) {
						if (this.hp > 0) {
							this.state = 0;
						} else {
							this.state = 4;
							this.knockback = 50;
							this.knockSpeed = 5;
						}
						return;
					}
					break;
				// Knockback pushes away from facing while floor allows, then drops diagonally 8
				// pixels a frame while there is no floor, then moves to the getting-up state.
				case 4:
					this.refreshTiles();
					if (this.body.getAnimation() != 10) {
						SudokuApp.instance.progress.hitEffectShown = true;
						this.hitEffectVisible = true;
					}
					this.idleTicks = 0;
					this.setAnimation(10);
					if (this.knockback > 0) {
						this.knockback -= this.knockSpeed;
						if (this.upperRightTile <= 0 && this.upperLeftTile <= 0) {
							if (this.facing == 2 && this.rightTile == 1) {
								// The || lets the push continue while either the screen position
								// or the world position is away from the edge. Both must be past
								// the limit to stop it.
								if (this.body.getX() < 208 || this.posX < Level.mapWidth - 32) {
									this.posX += this.knockSpeed;
								}
							} else if (this.facing == 3 && this.leftTile == 1 && (this.body.getX() > 32 || this.posX > 32)) {
								this.posX -= this.knockSpeed;
							}
						}
					} else if (this.facing == 3 && this.leftTile == 0 && this.posX > 32) {
						this.posX -= 8;
						this.posY += 8;
						// leftTile/rightTile were sampled before this move, so this check only
						// sees the tile from the start of the frame. The fall ends through the
						// final else on a later frame.
						if (this.leftTile > 0) {
							this.state = 5;
						}
					} else if (this.facing == 2 && this.rightTile == 0 && this.posX < Level.mapWidth - 32) {
						this.posX += 8;
						this.posY += 8;
						if (this.rightTile > 0) {
							this.state = 5;
						}
					} else {
						this.knockback = 0;
						this.knockSpeed = 0;
						this.state = 5;
					}
					this.hitIndex = -1;
					return;
				// Getting up: animation 11, then 12 with the effect pair. On a fatal knockdown,
				// Metrics.tickMillis is set to 40 and the state holds in 12. Otherwise, after 15
				// frames, it returns to idle or goes to the death state, which advances killCount
				// once.
				case 5:
					this.refreshTiles();
					if (this.body.getAnimation() != 11 && this.body.getAnimation() != 12) {
						this.setAnimation(11);
						return;
					}
					if (this.body.getAnimation() == 11) {
						if (this.body.getFrame() == this.body.getFrameCount() - 1) {
							this.setAnimation(12);
							this.showEffect = true;
							if (this.hp <= 0) {
								Metrics.tickMillis = 40;
								return;
							}
						}
						break;
					} else if (this.body.getAnimation() == 12) {
						if (this.recoveryTicks < 15) {
							++this.recoveryTicks;
							return;
						}
						this.recoveryTicks = 0;
						if (this.hp > 0) {
							this.state = 0;
						} else {
							this.state = 6;
							SudokuApp.instance.progress.hero.killCount += 1;
						}
						return;
					}
					break;
				// Death: spawns one effect and sets enemyKilled on the first frame. deathTicks then
				// runs to 250 but pauses while a dialog is open or gameScreen.state is 6.
				case 6:
					this.setAnimation(12);
					if (this.deathTicks == 0) {
						SudokuApp.instance.progress.spawnEffect(1, this.posX, this.posY, 50);
						SudokuApp.instance.progress.enemyKilled = true;
						this.deathTicks = 1;
					}
					if (this.deathTicks < 250 && !SudokuApp.instance.progress.dialogOpen && SudokuApp.instance.gameScreen.state != 6) {
						++this.deathTicks;
						return;
					}
					break;
				// Post-defeat scene: the guard makes the dialog and screen switch happen once.
				// Then animation 11 holds for 140 frames before the fighter returns to combat.
				case 7:
					if (!SudokuApp.instance.progress.finished) {
						SudokuApp.instance.progress.finished = true;
						SudokuApp.instance.progress.dialogOpen = true;
						SudokuApp.instance.progress.dialogKey = 7;
						SudokuApp.instance.gameScreen.state = 2;
					}
					if (this.idleTicks < 140) {
						++this.idleTicks;
						this.setAnimation(11);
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
					this.hitIndex = -1;
					return;
				// Dash: moves 3 pixels a frame while dashFrames lasts (30 gives 10 frames) and
				// floor is clear. It adds back to walkRange, extending the current patrol leg.
				case 8:
					this.refreshTiles();
					this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
					this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
					if (this.dashFrames > 0 && this.upperRightTile <= 0 && this.upperLeftTile <= 0 && this.leftTile > 0 && this.rightTile > 0) {
						if (this.facing == 2) {
							this.posX += 3;
						} else if (this.facing == 3) {
							this.posX -= 3;
						}
						this.walkRange += 3;
						this.dashFrames -= 3;
						return;
					}
					this.state = 0;
					this.dashFrames = 30;
					this.setAnimation(0);
					return;
				// Charge-up fills a 60-frame meter shown by paint(). When full, the fighter is
				// hidden (mode 1) and the progress object is flagged rewardPending.
				case 9:
					if (this.chargeTime < 60) {
						++this.chargeTime;
						return;
					}
					this.state = 6;
					this.mode = 1;
					SudokuApp.instance.progress.rewardPending = true;
					break;
				case 11:
					this.refreshTiles();
					this.animType = 1;
					this.setAnimation(8);
					SudokuApp.instance.progress.hitEffectShown = true;
					this.hitEffectVisible = true;
					// Rush attack: records trail positions once per rush, while trailX[0] is still
					// 0, 12 pixels apart behind the fighter. It then moves 4 pixels a frame while
					// floor allows.
					if (this.facing == 2 && this.upperRightTile <= 0 && this.rightTile > 0) {
						if (this.body.getX() < 208 || this.posX < Level.mapWidth - 32) {
							if (this.trailX[0] == 0) {
								this.trailActive[0] = 1;
								this.trailX[0] = this.posX;
								this.trailX[1] = this.posX + 12;
							}
							this.posX += 4;
						}
					} else if (this.facing == 3 && this.upperLeftTile <= 0 && this.leftTile > 0 && (this.body.getX() > 32 || this.posX > 32)) {
						if (this.trailX[0] == 0) {
							this.trailActive[0] = 1;
							this.trailX[0] = this.posX;
							this.trailX[1] = this.posX - 12;
						}
						this.posX -= 4;
					}
					if (this.body.getFrame() >= this.body.getFrameCount() - 1) {
						if (SudokuApp.instance.progress.random(3) < 2) {
							this.state = 0;
						} else {
							this.state = 2;
						}
						return;
					}
					break;
				// Charge attack: animation 5 repeats 5 times (windUpCount 0 to 4) as wind-up, then 6
				// and 7 slide 6 pixels a frame. It hits within 60 pixels and stops at walls,
				// ledges or screen x 15/225.
				case 12:
					this.refreshTiles();
					if (this.body.getAnimation() != 5 && this.body.getAnimation() != 6 && this.body.getAnimation() != 7) {
						this.setAnimation(5);
					}
					this.targetX = SudokuApp.instance.progress.hero.sprite.getX();
					this.targetY = SudokuApp.instance.progress.hero.sprite.getY();
					// Skipped once the hero's state is already 14, so one charge connects at most once.
					if (this.body.getY() == this.targetY && (this.body.getX() > this.targetX - 60 && this.body.getX() < this.targetX && this.facing == 3 || this.body.getX() < this.targetX + 60 && this.body.getX() > this.targetX && this.facing == 2) && (this.body.getAnimation() == 7 || this.body.getAnimation() == 6) && SudokuApp.instance.progress.hero.state != 14) {
						if (this.facing == 3 && SudokuApp.instance.progress.hero.facing == 3 || this.facing == 2 && SudokuApp.instance.progress.hero.facing == 2) {
							SudokuApp.instance.progress.hero.turnAround();
						}
						SudokuApp.instance.progress.hero.hurt(this.hitPower);
						SudokuApp.instance.progress.hero.state = 14;
						SudokuApp.instance.progress.hero.animFrame = 0;
						SudokuApp.instance.progress.hero.animTicks = 0;
					}
					if (this.body.getFrame() == this.body.getFrameCount() - 1) {
						if (this.body.getAnimation() == 5 && this.windUpCount < 4) {
							++this.windUpCount;
						} else if (this.body.getAnimation() == 5) {
							this.setAnimation(6);
							this.windUpCount = 0;
						} else if (this.body.getAnimation() == 6) {
							this.setAnimation(7);
						}
					}
					if (this.body.getAnimation() != 6 && this.body.getAnimation() != 7) {
						break;
					}
					// Facing 2 slides left and facing 3 slides right, the same directions as
					// walking.
					if (this.facing == 2) {
						this.posX -= 6;
						if (this.upperLeftTile == 1 || this.leftTile == 0 || this.body.getX() < 15) {
							this.state = 0;
							this.chargeTried = false;
							this.setAnimation(0);
							return;
						}
					} else if (this.facing == 3) {
						this.posX += 6;
						if (this.upperRightTile == 1 || this.rightTile == 0 || this.body.getX() > 225) {
							this.state = 0;
							this.chargeTried = false;
							this.setAnimation(0);
							return;
						}
					}
					break;
			}
		}
	}

	/**
	 * Health can go negative; the rest of the code tests hp <= 0, never == 0.
	 */
	public final void takeDamage(int damage) {
		this.hp -= damage;
	}

	/**
	 * Flips facing and reloads every animation slot with the matching sequence. The effect sprite
	 * and second sprite get opposite sequences because they are drawn on opposite sides.
	 */
	public final void switchSide() {
		int i;
		if (this.facing == 2) {
			this.facing = 3;
			for (i = 0; i < this.body.getAnimationCount(); ++i) {
				this.body.setAnimation(i);
				this.body.setTransform(0);
			}
			this.effectSprite.setTransform(0);
			this.secondSprite.setTransform(2);
		} else {
			this.facing = 2;
			for (i = 0; i < this.body.getAnimationCount(); ++i) {
				this.body.setAnimation(i);
				this.body.setTransform(2);
			}
			this.effectSprite.setTransform(2);
			this.secondSprite.setTransform(0);
		}
	}

	public final void paint(Graphics graphics) {
		if (this.mode != 0) {
			return;
		}
		this.body.paint(graphics);
		if (this.hp > 0) {
			// The health bar is drawn only while alive. Bar length scales to 40 pixels, e.g. hp
			// 600 of maxHp 1200 gives 20.
			graphics.drawImage(SudokuApp.instance.progress.hpBarFrame, this.body.getX() - 24 - 4, this.body.getY() - 80 - 7 - 4, Graphics.TOP | Graphics.LEFT);
			// Lost health trails behind the current value for a short while
			if (this.shownHp != this.hp) {
				graphics.setColor(248, 17, 76);
				// shownHp holds the previous health and hpBarTicks a 30-frame timer. The red part
				// shrinks as hpBarTicks grows, then snaps to the new value.
				graphics.fillRect(this.body.getX() - 25, this.body.getY() - 80 - 8, (this.shownHp - this.hpBarTicks) * 40 / this.maxHp, 3);
				++this.hpBarTicks;
				if (this.hpBarTicks > 30) {
					this.shownHp = this.hp;
					this.hpBarTicks = 0;
				}
			}

			graphics.setColor(156, 255, 0);
			graphics.fillRect(this.body.getX() - 25, this.body.getY() - 80 - 8, this.hp * 40 / this.maxHp, 3);
			SudokuApp.instance.progress.drawDigits(graphics, this.body.getX() + 1, this.body.getY() - 80 - 19, this.maxHp);
			SudokuApp.instance.progress.drawNumber(graphics, this.body.getX() - 8, this.body.getY() - 80 - 19, this.hp);
			graphics.drawImage(SudokuApp.instance.progress.digitImages[10], this.body.getX() - 7, this.body.getY() - 80 - 19, Graphics.TOP | Graphics.LEFT);
			if (this.state == 7) {
				SudokuApp.instance.progress.drawBubble(graphics, this.body.getX(), this.body.getY() - 70);
				SudokuApp.instance.progress.drawIcon(graphics, this.body.getX(), this.body.getY() - 90, this.hitIndex);
			}
		}
		// Speech bubble: widens, holds for a while, then narrows and closes
		if (this.state == 10 && this.dialogIndex >= 0) {
			graphics.setColor(16777215);
			// White frame and black fill, sized from the half-width dialogWidth, which grows by 4
			// per frame. Text appears only once the box is wide enough to hold it.
			graphics.fillRect(this.body.getX() - this.dialogWidth - 2, this.body.getY() - 100 - 2, (this.dialogWidth << 1) + 4, Metrics.fontHeight + 4);
			graphics.setColor(0);
			graphics.fillRect(this.body.getX() - this.dialogWidth - 1, this.body.getY() - 100 - 1, (this.dialogWidth << 1) + 2, Metrics.fontHeight + 2);
			graphics.setColor(16777215);
			if (this.dialogWidth >= Metrics.font.stringWidth(this.dialogLines[this.dialogIndex]) / 2) {
				graphics.drawString(this.dialogLines[this.dialogIndex], this.body.getX(), this.body.getY() - 100, Graphics.TOP | Graphics.HCENTER);
			}
			if (this.dialogTimer == 0) {
				if (this.dialogWidth < Metrics.font.stringWidth(this.dialogLines[this.dialogIndex]) / 2) {
					this.dialogWidth += 4;
				} else {
					this.dialogTimer = 1;
				}
			} else if (this.dialogTimer < 100) {
				++this.dialogTimer;
			} else if (this.dialogWidth > 0) {
				this.dialogWidth -= 4;
				if (this.dialogWidth <= 0) {
					this.dialogIndex = -1;
					this.dialogWidth = 0;
					this.dialogTimer = 0;
					this.state = 0;
				}
			}
		}
		if (this.body.getAnimation() == 6 || this.body.getAnimation() == 7) {
			if (this.facing == 3) {
				this.effectSprite.setX(this.body.getX() - 20);
			} else if (this.facing == 2) {
				this.effectSprite.setX(this.body.getX() + 20);
			}
			this.effectSprite.setY(this.body.getY());
			this.effectSprite.paint(graphics);
		}
		// Trail effect: the second image starts when the first reaches frame 4. Both are cleared
		// when the last one finishes, which also re-arms the trailX[0] == 0 check in the rush state.
		int i;
		if (this.trailActive[0] > 0) {
			for (i = 0; i < this.trailSprites.length; ++i) {
				if (i == 0 && this.trailActive[0] == 1) {
					this.trailSprites[0].setX(this.trailX[0] - SudokuApp.instance.progress.hero.viewX);
					this.trailSprites[0].setY(this.body.getY());
					this.trailSprites[0].paint(graphics);
					this.trailSprites[0].nextFrame();
					if (this.trailSprites[0].getFrame() == 4) {
						this.trailActive[1] = 1;
					}
				} else if (this.trailActive[i] == 1) {
					this.trailSprites[i].setX(this.trailX[i] - SudokuApp.instance.progress.hero.viewX);
					this.trailSprites[i].setY(this.body.getY());
					this.trailSprites[i].paint(graphics);
					this.trailSprites[i].nextFrame();
				}
			}
			if (this.trailSprites[this.trailSprites.length - 1].getFrame() == this.trailSprites[this.trailSprites.length - 1].getFrameCount() - 1) {
				for (i = 0; i < this.trailSprites.length; ++i) {
					this.trailActive[i] = 0;
					this.trailX[i] = 0;
				}
			}
		}
		if (this.showEffect) {
			if (this.facing == 3) {
				this.effectSprite.setX(this.body.getX() - 25);
				this.secondSprite.setX(this.body.getX() + 55);
			} else {
				this.effectSprite.setX(this.body.getX() + 25);
				this.secondSprite.setX(this.body.getX() - 55);
			}
			this.effectSprite.setY(this.body.getY());
			this.effectSprite.paint(graphics);
			this.effectSprite.nextFrame();
			this.secondSprite.setY(this.body.getY());
			this.secondSprite.paint(graphics);
			this.secondSprite.nextFrame();
			if (this.effectSprite.getFrame() == this.effectSprite.getFrameCount() - 1) {
				this.showEffect = false;
			}
		}
		if (this.hitEffectVisible) {
			if (this.facing == 2) {
				SudokuApp.instance.progress.drawHitEffect(graphics, this.body.getX(), this.body.getY() - 45, this.facing, this.animType);
			} else if (this.facing == 3) {
				SudokuApp.instance.progress.drawHitEffect(graphics, this.body.getX(), this.body.getY() - 45, this.facing, this.animType);
			}
			if (!SudokuApp.instance.progress.hitEffectShown) {
				this.hitEffectVisible = false;
			}
		}
		if (this.state == 9) {
			graphics.drawImage(SudokuApp.instance.progress.hpBarFrame, this.body.getX() - 24 - 4, this.body.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(16777215);
			graphics.fillRect(this.body.getX() - 25, this.body.getY() - 60 - 8, this.chargeTime * 40 / 60, 3);
		} else {
			// The meter restarts whenever the fighter leaves the charge-up state.
			this.chargeTime = 0;
		}
	}

	/**
	 * Re-setting the same animation is skipped, so repeated calls each frame do not restart it
	 * from frame 0.
	 */
	public final void setAnimation(int animation) {
		if (animation != this.body.getAnimation()) {
			this.body.setAnimation(animation);
		}
	}

	// Samples the map tiles beside, at and above the fighter for movement checks
	private void refreshTiles() {
		if (SudokuApp.instance.gameScreen != null) {
			this.leftTile = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY);
			this.rightTile = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY);
			this.tileHere = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
			// tileBelow samples the same point as tileHere.
			this.tileBelow = SudokuApp.instance.gameScreen.getTopTile(this.posX, this.posY);
			this.upperLeftTile = SudokuApp.instance.gameScreen.getTopTile(this.posX - 32, this.posY - 24);
			this.upperRightTile = SudokuApp.instance.gameScreen.getTopTile(this.posX + 32, this.posY - 24);
		}
	}
}
