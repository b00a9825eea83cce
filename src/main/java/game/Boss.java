/*
 * Runs one boss enemy as a per-frame state machine keyed on the inherited state field: idle,
 * patrol, a three-hit combo, knockback, recovery, a taunt, a dash and a death sequence.
 * update(scrollX) picks the behaviour each frame. It reads the player from the shared
 * SudokuApp.instance.progress, probes the map through checkTiles, and changes animation through
 * setAction. paint draws body, the bar over hp, the speech box, the chain animations and the
 * portrait, and it also advances the timers of the bar trail, the speech box and the chains, so it
 * must run every frame. takeDamage lowers hp, and turn flips facing along with every transform.
 */
package game;

import anim.Animation;
import app.game.Metrics;
import app.game.Level;
import app.game.SudokuApp;

import java.util.Random;

import J2ME.Sprite;
import javax.microedition.lcdui.Graphics;

public final class Boss extends Sprite {
	/**
	 * Passed to hero.hurt. The combo sets it to 58, 65 and 88 for its three hits. update lowers
	 * it to 40, then 20 once iEnergy runs out, while hp is below three tenths of maxHp.
	 */
	private int damage = 58;
	/**
	 * Counts down by one each frame while hp is below the threshold. Case 3 refills it to 400.
	 */
	private int iEnergy = 400;
	/**
	 * Patrol budget: each 2-unit step subtracts 2, so 150 allows 75 steps before the boss turns
	 * and the budget resets to 150. The dash adds 2 per step instead.
	 */
	private int moveRange = 150;
	/**
	 * Dash budget: 30 allows 15 steps of 2 before the dash ends.
	 */
	private int iDash = 30;  // 冲刺
	public int iX;
	public int iY;
	public int signX;
	public int signY;
	/**
	 * -1 means no icon. Case 5 fills it from random(3), and paint hands it to drawIcon while state is
	 * 7.
	 */
	public int tauntIcon = -1;
	private boolean hitEffectVisible;
	private boolean showAura;
	/**
	 * -1 makes case 3 draw a new value from random(2). It starts at 0, so the first case 3 plays
	 * action 4 without drawing.
	 */
	private int hurtVariant;
	/**
	 * Adds 80 to the patrol budget while the player is within 120 ahead, so the boss walks further
	 * before turning.
	 */
	private int chaseBonus = 0;
	public Animation chainBoss1;
	public Animation chainBoss2;
	private boolean chainsActive;
	private boolean active = true;
	private int targetX;
	private int targetY;
	/**
	 * Remaining length of a diagonal hop: 64 at 2 per frame lasts 32 frames and lands exactly on
	 * 0.
	 */
	private int hopDistance;
	/**
	 * Nonzero values 1 to 4 select a hop direction and suspend the state switch until the hop ends.
	 */
	private int hopDir;
	/**
	 * Grows by 2 per frame on slope codes 7 or 8 until it equals 20, at which point hop 2 starts.
	 */
	private int stepHeight;
	private byte tileLeft;
	private byte tileRight;
	private byte wallLeft;
	private byte wallRight;
	private byte slopeLeft;
	private byte slopeRight;
	private String[] speeches;
	private int speechIndex;
	/**
	 * Half the current width of the speech box, grown and shrunk 4 at a time.
	 */
	private int bubbleWidth;
	/**
	 * 0 while the box opens, then counts 1 to 100 while it holds, then the box closes.
	 */
	private int bubbleHold;
	private int[] frameCycle;

	public Boss() {
		new Random();
		hopDistance = 64;
		speeches = new String[]{"\u4e0d\u8981\u6765\u60f9\u6211\uff01", "\u767d\u5929\u4e0d\u77e5\u591c\u7684\u9ed1\uff01"};
		speechIndex = -1;
		frameCycle = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0};
		// hp and maxHp start equal, so the bar below starts full; idleTicks 0 starts the idle wait of
		// case 0.
		hp = 1500;
		maxHp = 1500;
		idleTicks = 0;
	}

	public final void update(int scrollX) {
		if (!active) {
			return;
		}

		if (hp <= 0 && state != 3 && state != 4 && state != 5 && state != 6 && state != 9 && state != 11) {
			state = 6;
			mode = 1;
		}

		// Integer division happens first: with maxHp 1500 the threshold is 1500 / 10 * 3 = 450.
		if (hp < maxHp / 10 * 3) {
			if (iEnergy > 0) {
				iEnergy--;
				damage = 40;
			} else {
				damage = 20;
			}
		}

		// body is neither advanced here nor drawn by paint in states 6 and 9.
		if (state != 6 && state != 9) {
			body.nextFrame();
		}
		aura.nextFrame();

		// While hopDir is set, the hop branch below runs instead of any behaviour.
		if (hopDir <= 0) {
			switch (state) {
			case 0:
				// Waits 60 frames in action 0 before choosing the next behaviour.
				if (idleTicks < 60) {
					idleTicks += 1;
					setAction(0);
				} else {

					targetX = SudokuApp.instance.progress.hero.sprite.getX();
					targetY = SudokuApp.instance.progress.hero.sprite.getY();

					// Every player check is skipped while hero.state is 13, and it needs
					// body.getY() to equal the player's y exactly. This one turns the boss when
					// the player is within 80 toward larger x while facing is 2.
					if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY
							&& body.getX() > targetX - 80 && body.getX() < targetX && facing == 2) {
						// turn leaves body on its last action index, so the wanted action is set
						// again right after.
						turn();
						setAction(0);
					}
					if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY
							&& body.getX() < targetX + 80 && body.getX() > targetX && facing == 3) {
						turn();
						setAction(0);
					}

					// Attacks when the player is within 40 in the walking direction. Facing 3
					// walks toward larger x, so with the boss at 100, the player at 130 and
					// facing 3 the test holds and state becomes 2.
					if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY
							&& (body.getX() > targetX - 40 && body.getX() < targetX && facing == 3
									|| body.getX() < targetX + 40 && body.getX() > targetX && facing == 2)) {
						state = 2;
					} else {
						state = 1;
						setAction(1);
					}
					idleTicks = 0;
				}
				break;
			case 1:
				checkTiles();

				targetX = SudokuApp.instance.progress.hero.sprite.getX();
				targetY = SudokuApp.instance.progress.hero.sprite.getY();
				if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY
						&& (body.getX() > targetX - 40 && body.getX() < targetX && facing == 3
								|| body.getX() < targetX + 40 && body.getX() > targetX && facing == 2)) {
					state = 2;
					break;
				}
				if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY
						&& body.getX() > targetX - 120 && body.getX() < targetX && facing == 2) {
					turn();
					setAction(1);
					moveRange = 150;
					break;
				}
				if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY
						&& body.getX() < targetX + 120 && body.getX() > targetX && facing == 3) {
					turn();
					setAction(1);
					moveRange = 150;
					break;
				}
				// Reached only after the 40-unit attack test and the 120-unit turn tests fail. The
				// player is then within 120 ahead, and the walk runs on a budget of moveRange plus
				// 80.
				if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY
						&& (body.getX() > targetX - 120 && body.getX() < targetX && facing == 3
								|| body.getX() < targetX + 120 && body.getX() > targetX && facing == 2)) {
					chaseBonus = 80;

					if (facing == 3) {
						// Slope codes under the boss start a hop instead of a step: hopDir 1 adds 2 to
						// posX and subtracts 2 from posY per frame, hopDir 2 adds 2 to both.
						if (slopeRight == 3 || slopeRight == 5) {
							hopDir = 1;
						} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight == 20) {
							hopDir = 2;
						} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight < 20) {
							stepHeight += 2;
							posX += 2;
						} else if ((moveRange + chaseBonus) > 0 && wallRight <= 0 && tileRight > 0) {
							posX += 2;
							moveRange -= 2;
						} else {
							turn();
							moveRange = 150;
							chaseBonus = 0;
							setAction(1);
						}
					}

					if (facing == 2) {
						if (slopeLeft == 4 || slopeLeft == 5) {
							hopDir = 3;
						} else if (slopeLeft == 6 || slopeLeft == 8) {
							hopDir = 4;
						} else if ((moveRange + chaseBonus) > 0 && wallLeft <= 0 && tileLeft > 0) {
							posX -= 2;
							moveRange -= 2;
						} else {
							turn();
							moveRange = 150;
							chaseBonus = 0;
							setAction(1);
						}
					}
					break;
				}
				if (facing == 3) {
					if (slopeRight == 3 || slopeRight == 5) {
						hopDir = 1;
					} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight == 20) {
						hopDir = 2;
					} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight < 20) {
						stepHeight += 2;
						posX += 2;
					} else if (moveRange > 0 && wallRight <= 0 && tileRight > 0) {
						posX += 2;
						moveRange -= 2;
					} else {
						turn();
						moveRange = 150;
						chaseBonus = 0;
						setAction(1);
					}
				}
				// turn() 可能已把方向改成 2, 此時接著往另一邊走
				if (facing == 2) {
					if (slopeLeft == 4 || slopeLeft == 5) {
						hopDir = 3;
					} else if (slopeLeft == 6 || slopeLeft == 8) {
						hopDir = 4;
					} else if (moveRange > 0 && wallLeft <= 0 && tileLeft > 0) {
						posX -= 2;
						moveRange -= 2;
					} else {
						turn();
						moveRange = 150;
						chaseBonus = 0;
						setAction(1);
					}
				}
				break;
			case 2:
				// Starts the combo only when no combo action is playing, so re-entering case 2
				// each frame doesn't restart it.
				if (body.getAnimation() != 2 && body.getAnimation() != 3
						&& body.getAnimation() != 6) {
					setAction(2);
					damage = 58;
				}
				targetX = SudokuApp.instance.progress.hero.sprite.getX();
				targetY = SudokuApp.instance.progress.hero.sprite.getY();
				//战斗
				if (body.getY() == targetY && (body.getX() > targetX - 40 && body.getX() < targetX && facing == 3
						|| body.getX() < targetX + 40 && body.getX() > targetX && facing == 2)
						&& (body.getAnimation() == 2 && body.getFrame() == 2
								|| body.getAnimation() == 3 && body.getFrame() == 3
								|| body.getAnimation() == 6 && body.getFrame() == 3)) {
					// A player facing the same direction as the boss is turned around before
					// taking damage.
					if (facing == 3 && SudokuApp.instance.progress.hero.facing == 3
							|| facing == 2 && SudokuApp.instance.progress.hero.facing == 2) {
						SudokuApp.instance.progress.hero.turnAround();
					}
					SudokuApp.instance.progress.hero.hurt(damage);
					// The last hit, action 6, also sets hero.state to 14 unless
					// hero.locked is set.
					if (body.getAnimation() == 6 && !SudokuApp.instance.progress.hero.locked) {
						SudokuApp.instance.progress.hero.state = 14;
						SudokuApp.instance.progress.hero.animFrame = 0;
						SudokuApp.instance.progress.hero.animTicks = 0;
					}
				}

				// At each action's last frame the combo advances 2 to 3 to 6 and back to idle,
				// raising damage from 58 to 65 to 88 and then resetting it.
				if (body.getFrame() == body.getFrameCount() - 1) { // 判斷是否動作完成
					if (body.getAnimation() == 2) {
						setAction(3);
						damage = 65;
					} else if (body.getAnimation() == 3) {
						setAction(6);
						damage = 88;
					} else if (body.getAnimation() == 6) {
						damage = 58;
						state = 0;
						setAction(0);

						// On stage 36, starting idleTicks at 2 shortens the next idle wait to 58
						// frames.
						if (SudokuApp.instance.progress.stageCode == 36) {
							idleTicks = 2;
						}
					}
				}// end of 動作完成

				break;
			case 3:
				if (hurtVariant == -1) {
					hurtVariant = SudokuApp.instance.progress.random(2);
				}

				// Sets the shared hitEffectShown flag and the boss portrait every frame of case 3.
				// When the action ends, hp decides between idle (state 0) and the finishing action
				// (state 11).
				SudokuApp.instance.progress.hitEffectShown = true;
				hitEffectVisible = true;
				iEnergy = 400;
				idleTicks = 0;
				setAction(4 + hurtVariant);

				if (body.getFrame() >= body.getFrameCount() - 1) {
					if (hp > 0) {
						state = 0;
					} else {
						state = 11;
					}
					hurtVariant = -1;
				}

				break;
			case 4:
				checkTiles();

				if (body.getAnimation() != 7) {
					SudokuApp.instance.progress.hitEffectShown = true;
					hitEffectVisible = true;
				}
				idleTicks = 0;
				setAction(7);
				// Knockback: each frame moves posX by knockSpeed and subtracts it from knockback,
				// but only with both upper corners free of walls. A further bound compares
				// body.getX() and scrollX with the map edges.
				if (knockback > 0) {
					knockback -= knockSpeed;
					if (wallLeft <= 0 && wallRight <= 0) {
						if (facing == 2) {
							if (body.getX() < 208 || scrollX < Level.mapWidth - 240 - 32) {
								posX += knockSpeed;
							}
						} else if (facing == 3 && (body.getX() > 32 || scrollX > 32)) {
							posX -= knockSpeed;
						}
					}
				} else if (facing == 3 && tileLeft == 0 && scrollX > 32) {	// 掉落
					posX -= 8;
					posY += 8;
					if (tileLeft > 0) {
						state = 5;
					}
				} else if (facing == 2 && tileRight == 0 && scrollX < Level.mapWidth - 240 - 32) {	// 掉落
					posX += 8;
					posY += 8;
					if (tileRight > 0) {
						state = 5;
					}
				} else {
					knockback = 0;
					knockSpeed = 0;
					state = 5;
				}

				tauntIcon = -1;
				break;
			case 5:
				checkTiles();
				// Recovery plays action 7 for 2 frames, action 8 for 2 frames, then action 9 with
				// the chain effect, then waits 30 frames. recoveryTicks rises only through the recoveryTicks <
				// 30 branch.
				if (body.getAnimation() != 7 && body.getAnimation() != 8 && body.getAnimation() != 9) {
					setAction(7);
					if (facing == 2) {
						posX += 2;
					} else {
						posX -= 2;
					}
				} else if (body.getAnimation() == 7 && recoveryTicks == 2) {
					setAction(8);
					recoveryTicks = 0;
					if (facing == 2) {
						posX += 2;
					} else {
						posX -= 2;
					}
				} else if (body.getAnimation() == 8 && recoveryTicks == 2) {
					chainsActive = true;
					setAction(9);
					recoveryTicks = 0;
				} else if (recoveryTicks < 30) {
					recoveryTicks++;
				} else {
					recoveryTicks = 0;
					// Surviving bosses taunt (state 7) or go idle with equal odds, and show the
					// effect above them once hp is under three tenths of maxHp. Otherwise the kill is
					// counted once and death begins.
					if (hp > 0) {
						if (SudokuApp.instance.progress.random(100) < 50) {
							state = 7;
							tauntIcon = SudokuApp.instance.progress.random(3);
						} else {
							state = 0;
						}

						if (hp < maxHp / 10 * 3) {
							showAura = true;
						}
					} else {
						SudokuApp.instance.progress.hero.killCount++;
						state = 6;
					}
				}
				break;
			case 6:
				// After case 11, action 12 continues into 13.
				if (body.getAnimation() == 12) {
					setAction(13);
				} else if (body.getAnimation() != 13) {
					setAction(9);
				}

				// deathTicks 0 fires the effect and screen shake exactly once. The count then
				// advances only without a cut-in on stages above 10, and mode 1 at 250 stops all
				// painting.
				if (deathTicks == 0) {
					SudokuApp.instance.progress.spawnEffect(1, posX, posY, 25);
					SudokuApp.instance.progress.enemyKilled = true;
					deathTicks = 1;
				}

				if (deathTicks < 250) {
					if (!SudokuApp.instance.progress.dialogOpen && SudokuApp.instance.progress.stageCode > 10) {
						deathTicks++;
					}
				} else {
					mode = 1;
				}
				break;
			case 7:
				// The cut-in and music change run once, guarded by the shared finished flag. The
				// boss then holds action 11 for 140 frames before attacking or patrolling.
				if (!SudokuApp.instance.progress.finished) {
					SudokuApp.instance.progress.finished = true;
					SudokuApp.instance.progress.dialogOpen = true;
					SudokuApp.instance.progress.dialogKey = 7;
					SudokuApp.instance.gameScreen.state = 2;
				}

				if (idleTicks < 140) {
					idleTicks += 1;
					setAction(11);
				} else {
					targetX = SudokuApp.instance.progress.hero.sprite.getX();
					targetY = SudokuApp.instance.progress.hero.sprite.getY();

					if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == targetY
							&& (body.getX() > targetX - 40 && body.getX() < targetX && facing == 3
									|| body.getX() < targetX + 40 && body.getX() > targetX && facing == 2)) {
						state = 2;
					} else {
						state = 1;
						setAction(1);
					}
					idleTicks = 0;
					tauntIcon = -1;
				}
				break;
			case 8:
				checkTiles();

				targetX = SudokuApp.instance.progress.hero.sprite.getX();
				targetY = SudokuApp.instance.progress.hero.sprite.getY();
				// The dash needs floor under both lower corners and no wall at either upper
				// corner, and any failure ends it back in idle.
				if (iDash > 0 && wallLeft <= 0 && wallRight <= 0 && tileLeft > 0 && tileRight > 0) {
					if (facing == 2) {
						posX += 2;
					} else if (facing == 3) {
						posX -= 2;
					}
					moveRange += 2;
					iDash -= 2;
				} else {
					state = 0;
					iDash = 30;
					setAction(0);
				}
				break;
			case 11:
				setAction(12);
				if (body.getFrame() >= body.getFrameCount() - 1) {
					SudokuApp.instance.progress.hero.killCount++;
					state = 6;
				}
				break;
			default:
				break;
			}
		} else {

			switch (hopDir) {
			case 1:
				posX += 2;
				posY -= 2;
				hopDistance -= 2;
				break;
			case 2:
				posX += 2;
				posY += 2;
				hopDistance -= 2;
				break;
			case 3:
				posX -= 2;
				posY += 2;
				hopDistance -= 2;
				break;
			case 4:
				posX -= 2;
				posY -= 2;
				hopDistance -= 2;
				break;

			}
			// Only an exact 0 ends the hop, which holds because 64 is stepped down by 2.
			// stepHeight is cleared for the next slope.
			if (hopDistance == 0) {
				hopDir = 0;
				hopDistance = 64;
				stepHeight = 0;
			}
		}

	}

	public final void takeDamage(int amount) {
		hp -= amount;
	}

	/**
	 * Calls body.setAnimation for every index so each action gets the transform, which leaves body on
	 * the last action. The two chain animations always get opposite transforms.
	 */
	public final void turn() {
		if (facing == 2) {
			facing = 3;
			for (int i = 0; i < body.getAnimationCount(); i++) {
				body.setAnimation(i);
				body.setTransform(0);
			}
			chainBoss1.setTransform(0);
			chainBoss2.setTransform(2);
			return;
		}
		facing = 2;
		for (int i = 0; i < body.getAnimationCount(); i++) {
			body.setAnimation(i);
			body.setTransform(2);
		}
		chainBoss1.setTransform(2);
		chainBoss2.setTransform(0);
	}

	public final void paint(Graphics g) {
		// Painting happens only in mode 0; case 6 sets mode 1 to end it.
		if (mode == 0) {

			if (showAura && state != 5 && state != 4 && state != 6 && state != 9) {
				aura.setX(body.getX());
				aura.setY(body.getY() - 40);
				aura.paint(g);
			}

			if (state != 6 && state != 9) {
				body.paint(g);
			}

			// 畫血條
			if (hp > 0) {
				g.drawImage(SudokuApp.instance.progress.hpBarFrame, body.getX() - 24 - 4,
						body.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);

				// For 31 frames after hp changes, a red bar of shownHp minus hpBarTicks is
				// drawn under the green one, and then shownHp catches up with hp.
				if (shownHp != hp) {

					g.setColor(248, 17, 76);

					g.fillRect(body.getX() - 25, body.getY() - 60 - 8, (shownHp - hpBarTicks) * 40 / maxHp, 3);

					hpBarTicks++;

					if (hpBarTicks > 30) {
						shownHp = hp;
						hpBarTicks = 0;
					}

				}

				g.setColor(156, 255, 0);
				// Green width is hp * 40 / maxHp: hp 750 of maxHp 1500 gives 20 pixels.
				g.fillRect(body.getX() - 25, body.getY() - 60 - 8, hp * 40 / maxHp, 3);

				SudokuApp.instance.progress.drawDigits(g, body.getX() + 1, body.getY() - 60 - 19, maxHp);
				SudokuApp.instance.progress.drawNumber(g, body.getX() - 8, body.getY() - 60 - 19, hp);

				// "/"
				g.drawImage(SudokuApp.instance.progress.digitImages[10], body.getX()
						- 7, body.getY() - 60 - 19, Graphics.TOP | Graphics.LEFT);

				if (state == 7) {
					SudokuApp.instance.progress.drawBubble(g, body.getX(), body.getY() - 70);
					SudokuApp.instance.progress.drawIcon(g, body.getX(), body.getY() - 90, tauntIcon);
				}
			}

			// 台詞
			int bubbleX = body.getX();
			int bubbleY = body.getY() - 100;
			// The box is a white frame around a black fill, and its text, centred by its TOP | HCENTER
			// anchor, appears only once the half-width covers half the string. It opens 4 per frame,
			// holds 99 frames, closes 4 per frame, then clears speechIndex and returns to state 0.
			if (state == 10 && speechIndex >= 0) {
				g.setColor(16777215);
				g.fillRect(bubbleX - bubbleWidth - 2, bubbleY - 2, (bubbleWidth << 1) + 4, Metrics.fontHeight + 4);
				g.setColor(0);
				g.fillRect(bubbleX - bubbleWidth - 1, bubbleY - 1, (bubbleWidth << 1) + 2, Metrics.fontHeight + 2);
				g.setColor(16777215);
				if (bubbleWidth >= Metrics.font.stringWidth(speeches[speechIndex]) / 2) {
					g.drawString(speeches[speechIndex], bubbleX, bubbleY, Graphics.TOP | Graphics.HCENTER);
				}
				// 台詞框展開、停留、收起
				if (bubbleHold == 0) {
					if (bubbleWidth < Metrics.font.stringWidth(speeches[speechIndex]) / 2) {
						bubbleWidth += 4;
					} else {
						bubbleHold = 1;
					}
				} else if (bubbleHold < 100) {
					bubbleHold++;
				} else if (bubbleWidth > 0) {
					bubbleWidth -= 4;
					if (bubbleWidth <= 0) {
						speechIndex = -1;
						bubbleWidth = 0;
						bubbleHold = 0;
						state = 0;
					}
				}
			}

			// The chains sit 30 either side of body, mirrored by facing, and are advanced here
			// rather than in update. chainsActive clears when the first chain reaches its last frame.
			if (chainsActive) {

				if (facing == 3) {
					chainBoss1.setX(body.getX() - 30);
					chainBoss2.setX(body.getX() + 30);
				} else {
					chainBoss1.setX(body.getX() + 30);
					chainBoss2.setX(body.getX() - 30);
				}
				chainBoss1.setY(body.getY());
				chainBoss1.paint(g);
				chainBoss1.nextFrame();
				chainBoss2.setY(body.getY());
				chainBoss2.paint(g);
				chainBoss2.nextFrame();
				if (chainBoss1.getFrame() == chainBoss1.getFrameCount() - 1) {
					chainsActive = false;
				}

			}

			if (hitEffectVisible) {
				if (facing == 2) { // 向右
					// 畫人物頭像
					SudokuApp.instance.progress.drawHitEffect(g, body.getX(), body.getY() - 33, facing, 0);

				} else if (facing == 3) {
					SudokuApp.instance.progress.drawHitEffect(g, body.getX(), body.getY() - 33, facing, 0);

				}
				// The portrait stays up until hitEffectShown is cleared in the shared progress.
				if (!SudokuApp.instance.progress.hitEffectShown) {
					hitEffectVisible = false;
				}
			}
		}
	}

	public final void setAction(int action) {
		// Skips the call when the action is already current, so cases that request the same action
		// every frame don't set it again.
		if (action != body.getAnimation()) {
			body.setAnimation(action);
		}
	}

	// 檢測碰撞區域
	private void checkTiles() {
		// Without a gameScreen the probes keep their previous values. Floor probes sit 32 either
		// side at posY, wall probes 24 higher, and the slope probes at posX itself.
		if (SudokuApp.instance.gameScreen != null) {
			tileLeft = SudokuApp.instance.gameScreen.getTopTile(posX - 32, posY);    // 左下角
			tileRight = SudokuApp.instance.gameScreen.getTopTile(posX + 32, posY);   // 右下角
			slopeLeft = SudokuApp.instance.gameScreen.getTopTile(posX, posY);        // 中下角
			slopeRight = SudokuApp.instance.gameScreen.getTopTile(posX, posY);       // 中底
			wallLeft = SudokuApp.instance.gameScreen.getTopTile(posX - 32, posY - 24);   // 左上角
			wallRight = SudokuApp.instance.gameScreen.getTopTile(posX + 32, posY - 24);  // 右上角
		}
	}
}
