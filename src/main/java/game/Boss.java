/*
 * Runs one boss enemy as a per-frame state machine keyed on the inherited layer field: idle,
 * patrol, a three-hit combo, knockback, recovery, a taunt, a dash and a death sequence.
 * update(scrollX) picks the behaviour each frame. It reads the player from the shared
 * SudokuApp.instance.progress, probes the map through checkTiles, and changes animation through
 * setAction. paint draws body, the bar over width, the speech box, the chain animations and the
 * portrait, and it also advances the timers of the bar trail, the speech box and the chains, so it
 * must run every frame. takeDamage lowers width, and turn flips scale along with every transform.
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
	 * it to 40, then 20 once iEnergy runs out, while width is below three tenths of height.
	 */
	private int damage = 58;
	/**
	 * Counts down by one each frame while width is below the threshold. Case 3 refills it to 400.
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
	 * -1 means no icon. Case 5 fills it from random(3), and paint hands it to drawIcon while layer is
	 * 7.
	 */
	public int shout0 = -1;
	private boolean showPanel;
	private boolean showBar;
	/**
	 * -1 makes case 3 draw a new value from random(2). It starts at 0, so the first case 3 plays
	 * action 4 without drawing.
	 */
	private int jump2;
	/**
	 * Adds 80 to the patrol budget while the player is within 120 ahead, so the boss walks further
	 * before turning.
	 */
	private int jump = 0;
	public Animation chainBoss1;
	public Animation chainBoss2;
	private boolean boss_J;
	private boolean active = true;
	private int xx1;
	private int yy1;
	/**
	 * Remaining length of a diagonal hop: 64 at 2 per frame lasts 32 frames and lands exactly on
	 * 0.
	 */
	private int hopDistance;
	/**
	 * Nonzero values 1 to 4 select a hop direction and suspend the layer switch until the hop ends.
	 */
	private int vx;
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
	private String[] bubble;
	private int bubble_d;
	/**
	 * Half the current width of the speech box, grown and shrunk 4 at a time.
	 */
	private int bubble_w;
	/**
	 * 0 while the box opens, then counts 1 to 100 while it holds, then the box closes.
	 */
	private int bubble_h;
	private int[] da;

	public Boss() {
		new Random();
		hopDistance = 64;
		bubble = new String[]{"\u4e0d\u8981\u6765\u60f9\u6211\uff01", "\u767d\u5929\u4e0d\u77e5\u591c\u7684\u9ed1\uff01"};
		bubble_d = -1;
		da = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0};
		// width and height start equal, so the bar below starts full; frame 0 starts the idle wait of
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

		// Integer division happens first: with height 1500 the threshold is 1500 / 10 * 3 = 450.
		if (hp < maxHp / 10 * 3) {
			if (iEnergy > 0) {
				iEnergy--;
				damage = 40;
			} else {
				damage = 20;
			}
		}

		// body is neither advanced here nor drawn by paint in layers 6 and 9.
		if (state != 6 && state != 9) {
			body.nextFrame();
		}
		aura.nextFrame();

		// While vx is set, the hop branch below runs instead of any behaviour.
		if (vx <= 0) {
			switch (state) {
			case 0:
				// Waits 60 frames in action 0 before choosing the next behaviour.
				if (idleTicks < 60) {
					idleTicks += 1;
					setAction(0);
				} else {

					xx1 = SudokuApp.instance.progress.hero.sprite.getX();
					yy1 = SudokuApp.instance.progress.hero.sprite.getY();

					// Every player check is skipped while hero.state is 13, and it needs
					// body.getY() to equal the player's y exactly. This one turns the boss when
					// the player is within 80 toward larger x while scale is 2.
					if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == yy1
							&& body.getX() > xx1 - 80 && body.getX() < xx1 && facing == 2) {
						// turn leaves body on its last action index, so the wanted action is set
						// again right after.
						turn();
						setAction(0);
					}
					if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == yy1
							&& body.getX() < xx1 + 80 && body.getX() > xx1 && facing == 3) {
						turn();
						setAction(0);
					}

					// Attacks when the player is within 40 in the walking direction. Scale 3
					// walks toward larger x, so with the boss at 100, the player at 130 and
					// scale 3 the test holds and layer becomes 2.
					if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == yy1
							&& (body.getX() > xx1 - 40 && body.getX() < xx1 && facing == 3
									|| body.getX() < xx1 + 40 && body.getX() > xx1 && facing == 2)) {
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

				xx1 = SudokuApp.instance.progress.hero.sprite.getX();
				yy1 = SudokuApp.instance.progress.hero.sprite.getY();
				if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == yy1
						&& (body.getX() > xx1 - 40 && body.getX() < xx1 && facing == 3
								|| body.getX() < xx1 + 40 && body.getX() > xx1 && facing == 2)) {
					state = 2;
					break;
				}
				if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == yy1
						&& body.getX() > xx1 - 120 && body.getX() < xx1 && facing == 2) {
					turn();
					setAction(1);
					moveRange = 150;
					break;
				}
				if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == yy1
						&& body.getX() < xx1 + 120 && body.getX() > xx1 && facing == 3) {
					turn();
					setAction(1);
					moveRange = 150;
					break;
				}
				// Reached only after the 40-unit attack test and the 120-unit turn tests fail. The
				// player is then within 120 ahead, and the walk runs on a budget of moveRange plus
				// 80.
				if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == yy1
						&& (body.getX() > xx1 - 120 && body.getX() < xx1 && facing == 3
								|| body.getX() < xx1 + 120 && body.getX() > xx1 && facing == 2)) {
					jump = 80;

					if (facing == 3) {
						// Slope codes under the boss start a hop instead of a step: vx 1 adds 2 to
						// posX and subtracts 2 from posY per frame, vx 2 adds 2 to both.
						if (slopeRight == 3 || slopeRight == 5) {
							vx = 1;
						} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight == 20) {
							vx = 2;
						} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight < 20) {
							stepHeight += 2;
							posX += 2;
						} else if ((moveRange + jump) > 0 && wallRight <= 0 && tileRight > 0) {
							posX += 2;
							moveRange -= 2;
						} else {
							turn();
							moveRange = 150;
							jump = 0;
							setAction(1);
						}
					}

					if (facing == 2) {
						if (slopeLeft == 4 || slopeLeft == 5) {
							vx = 3;
						} else if (slopeLeft == 6 || slopeLeft == 8) {
							vx = 4;
						} else if ((moveRange + jump) > 0 && wallLeft <= 0 && tileLeft > 0) {
							posX -= 2;
							moveRange -= 2;
						} else {
							turn();
							moveRange = 150;
							jump = 0;
							setAction(1);
						}
					}
					break;
				}
				if (facing == 3) {
					if (slopeRight == 3 || slopeRight == 5) {
						vx = 1;
					} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight == 20) {
						vx = 2;
					} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight < 20) {
						stepHeight += 2;
						posX += 2;
					} else if (moveRange > 0 && wallRight <= 0 && tileRight > 0) {
						posX += 2;
						moveRange -= 2;
					} else {
						turn();
						moveRange = 150;
						jump = 0;
						setAction(1);
					}
				}
				// turn() 可能已把方向改成 2, 此時接著往另一邊走
				if (facing == 2) {
					if (slopeLeft == 4 || slopeLeft == 5) {
						vx = 3;
					} else if (slopeLeft == 6 || slopeLeft == 8) {
						vx = 4;
					} else if (moveRange > 0 && wallLeft <= 0 && tileLeft > 0) {
						posX -= 2;
						moveRange -= 2;
					} else {
						turn();
						moveRange = 150;
						jump = 0;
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
				xx1 = SudokuApp.instance.progress.hero.sprite.getX();
				yy1 = SudokuApp.instance.progress.hero.sprite.getY();
				//战斗
				if (body.getY() == yy1 && (body.getX() > xx1 - 40 && body.getX() < xx1 && facing == 3
						|| body.getX() < xx1 + 40 && body.getX() > xx1 && facing == 2)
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

						// On stage 36, starting frame at 2 shortens the next idle wait to 58
						// frames.
						if (SudokuApp.instance.progress.stageCode == 36) {
							idleTicks = 2;
						}
					}
				}// end of 動作完成

				break;
			case 3:
				if (jump2 == -1) {
					jump2 = SudokuApp.instance.progress.random(2);
				}

				// Sets the shared hitEffectShown flag and the boss portrait every frame of case 3.
				// When the action ends, width decides between idle (layer 0) and the finishing action
				// (layer 11).
				SudokuApp.instance.progress.hitEffectShown = true;
				showPanel = true;
				iEnergy = 400;
				idleTicks = 0;
				setAction(4 + jump2);

				if (body.getFrame() >= body.getFrameCount() - 1) {
					if (hp > 0) {
						state = 0;
					} else {
						state = 11;
					}
					jump2 = -1;
				}

				break;
			case 4:
				checkTiles();

				if (body.getAnimation() != 7) {
					SudokuApp.instance.progress.hitEffectShown = true;
					showPanel = true;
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

				shout0 = -1;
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
					boss_J = true;
					setAction(9);
					recoveryTicks = 0;
				} else if (recoveryTicks < 30) {
					recoveryTicks++;
				} else {
					recoveryTicks = 0;
					// Surviving bosses taunt (layer 7) or go idle with equal odds, and show the
					// effect above them once width is under three tenths of height. Otherwise the kill is
					// counted once and death begins.
					if (hp > 0) {
						if (SudokuApp.instance.progress.random(100) < 50) {
							state = 7;
							shout0 = SudokuApp.instance.progress.random(3);
						} else {
							state = 0;
						}

						if (hp < maxHp / 10 * 3) {
							showBar = true;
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
					xx1 = SudokuApp.instance.progress.hero.sprite.getX();
					yy1 = SudokuApp.instance.progress.hero.sprite.getY();

					if (SudokuApp.instance.progress.hero.state != 13 && body.getY() == yy1
							&& (body.getX() > xx1 - 40 && body.getX() < xx1 && facing == 3
									|| body.getX() < xx1 + 40 && body.getX() > xx1 && facing == 2)) {
						state = 2;
					} else {
						state = 1;
						setAction(1);
					}
					idleTicks = 0;
					shout0 = -1;
				}
				break;
			case 8:
				checkTiles();

				xx1 = SudokuApp.instance.progress.hero.sprite.getX();
				yy1 = SudokuApp.instance.progress.hero.sprite.getY();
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

			switch (vx) {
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
				vx = 0;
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

			if (showBar && state != 5 && state != 4 && state != 6 && state != 9) {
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
						body.getY() - 60 - 7 - 4, 20);

				// For 31 frames after width changes, a red bar of shownHp minus hpBarTicks is
				// drawn under the green one, and then shownHp catches up with width.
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
				// Green width is width * 40 / height: width 750 of height 1500 gives 20 pixels.
				g.fillRect(body.getX() - 25, body.getY() - 60 - 8, hp * 40 / maxHp, 3);

				SudokuApp.instance.progress.drawBar(g, body.getX() + 1, body.getY() - 60 - 19, maxHp);
				SudokuApp.instance.progress.drawNumber(g, body.getX() - 8, body.getY() - 60 - 19, hp);

				// "/"
				g.drawImage(SudokuApp.instance.progress.digitImages[10], body.getX()
						- 7, body.getY() - 60 - 19, 20);

				if (state == 7) {
					SudokuApp.instance.progress.drawBubble(g, body.getX(), body.getY() - 70);
					SudokuApp.instance.progress.drawIcon(g, body.getX(), body.getY() - 90, shout0);
				}
			}

			// 台詞
			int bubbleX = body.getX();
			int bubbleY = body.getY() - 100;
			// The box is a white frame around a black fill, and its text, centred by anchor 17,
			// appears only once the half-width covers half the string. It opens 4 per frame, holds
			// 99 frames, closes 4 per frame, then clears bubble_d and returns to layer 0.
			if (state == 10 && bubble_d >= 0) {
				g.setColor(16777215);
				g.fillRect(bubbleX - bubble_w - 2, bubbleY - 2, (bubble_w << 1) + 4, Metrics.fontHeight + 4);
				g.setColor(0);
				g.fillRect(bubbleX - bubble_w - 1, bubbleY - 1, (bubble_w << 1) + 2, Metrics.fontHeight + 2);
				g.setColor(16777215);
				if (bubble_w >= Metrics.font.stringWidth(bubble[bubble_d]) / 2) {
					g.drawString(bubble[bubble_d], bubbleX, bubbleY, 17);
				}
				// 台詞框展開、停留、收起
				if (bubble_h == 0) {
					if (bubble_w < Metrics.font.stringWidth(bubble[bubble_d]) / 2) {
						bubble_w += 4;
					} else {
						bubble_h = 1;
					}
				} else if (bubble_h < 100) {
					bubble_h++;
				} else if (bubble_w > 0) {
					bubble_w -= 4;
					if (bubble_w <= 0) {
						bubble_d = -1;
						bubble_w = 0;
						bubble_h = 0;
						state = 0;
					}
				}
			}

			// The chains sit 30 either side of body, mirrored by scale, and are advanced here
			// rather than in update. boss_J clears when the first chain reaches its last frame.
			if (boss_J) {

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
					boss_J = false;
				}

			}

			if (showPanel) {
				if (facing == 2) { // 向右
					// 畫人物頭像
					SudokuApp.instance.progress.drawHitEffect(g, body.getX(), body.getY() - 33, facing, 0);

				} else if (facing == 3) {
					SudokuApp.instance.progress.drawHitEffect(g, body.getX(), body.getY() - 33, facing, 0);

				}
				// The portrait stays up until hitEffectShown is cleared in the shared progress.
				if (!SudokuApp.instance.progress.hitEffectShown) {
					showPanel = false;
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
