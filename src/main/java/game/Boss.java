/*
 * Runs one boss enemy as a per-frame state machine keyed on the inherited type field: idle,
 * patrol, a three-hit combo, knockback, recovery, a taunt, a dash and a death sequence.
 * update(scrollX) picks the behaviour each frame. It reads the player from the shared
 * SudokuApp.instance.game, probes the map through checkTiles, and changes animation through
 * setAction. paint draws rcSa, the bar over fx, the speech box, the chain animations and the
 * portrait, and it also advances the timers of the bar trail, the speech box and the chains, so it
 * must run every frame. takeDamage lowers fx, and turn flips direction along with every transform.
 */
package game;

import anim.Animation;
import app.game.Metrics;
import app.game.Screen;
import app.game.SudokuApp;

import java.util.Random;

import J2ME.Actor;
import javax.microedition.lcdui.Graphics;

public final class Boss extends Actor {
	/**
	 * Passed to player.hurt. The combo sets it to 58, 65 and 88 for its three hits. update lowers
	 * it to 40, then 20 once iEnergy runs out, while fx is below three tenths of fy.
	 */
	private int damage = 58;
	/**
	 * Counts down by one each frame while fx is below the threshold. Case 3 refills it to 400.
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
	public int knockDistance;
	public int knockSpeed;
	public int iX;
	public int iY;
	public int signX;
	public int signY;
	/**
	 * -1 means no icon. Case 5 fills it from rnd(3), and paint hands it to drawIcon while type is
	 * 7.
	 */
	public int shout0 = -1;
	private boolean showPanel;
	private boolean showBar;
	/**
	 * -1 makes case 3 draw a new value from rnd(2). It starts at 0, so the first case 3 plays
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
	 * Nonzero values 1 to 4 select a hop direction and suspend the type switch until the hop ends.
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
		// fx and fy start equal, so the bar below starts full; state 0 starts the idle wait of
		// case 0.
		fx = 1500;
		fy = 1500;
		state = 0;
	}

	public final void update(int scrollX) {
		if (!active) {
			return;
		}

		if (fx <= 0 && type != 3 && type == 4 && type == 5 && type == 6 && type == 9) {
			type = 6;
			mode = 1;
		}

		// Integer division happens first: with fy 1500 the threshold is 1500 / 10 * 3 = 450.
		if (fx < fy / 10 * 3) {
			if (iEnergy > 0) {
				iEnergy--;
				damage = 40;
			} else {
				damage = 20;
			}
		}

		// rcSa is neither advanced here nor drawn by paint in types 6 and 9.
		if (type != 6 && type != 9) {
			rcSa.update();
		}
		effectObject.update();

		// While vx is set, the hop branch below runs instead of any behaviour.
		if (vx <= 0) {
			switch (type) {
			case 0:
				// Waits 60 frames in action 0 before choosing the next behaviour.
				if (state < 60) {
					state += 1;
					setAction(0);
				} else {

					xx1 = SudokuApp.instance.game.player.animation.getX();
					yy1 = SudokuApp.instance.game.player.animation.getY();

					// Every player check is skipped while player.metaCount is 13, and it needs
					// rcSa.getY() to equal the player's y exactly. This one turns the boss when
					// the player is within 80 toward larger x while direction is 2.
					if (SudokuApp.instance.game.player.metaCount != 13 && rcSa.getY() == yy1
							&& rcSa.getX() > xx1 - 80 && rcSa.getX() < xx1 && direction == 2) {
						// turn leaves rcSa on its last action index, so the wanted action is set
						// again right after.
						turn();
						setAction(0);
					}
					if (SudokuApp.instance.game.player.metaCount != 13 && rcSa.getY() == yy1
							&& rcSa.getX() < xx1 + 80 && rcSa.getX() > xx1 && direction == 3) {
						turn();
						setAction(0);
					}

					// Attacks when the player is within 40 in the walking direction. Direction 3
					// walks toward larger x, so with the boss at 100, the player at 130 and
					// direction 3 the test holds and type becomes 2.
					if (SudokuApp.instance.game.player.metaCount != 13 && rcSa.getY() == yy1
							&& (rcSa.getX() > xx1 - 40 && rcSa.getX() < xx1 && direction == 3
									|| rcSa.getX() < xx1 + 40 && rcSa.getX() > xx1 && direction == 2)) {
						type = 2;
					} else {
						type = 1;
						setAction(1);
					}
					state = 0;
				}
				break;
			case 1:
				checkTiles();

				xx1 = SudokuApp.instance.game.player.animation.getX();
				yy1 = SudokuApp.instance.game.player.animation.getY();
				if (SudokuApp.instance.game.player.metaCount != 13 && rcSa.getY() == yy1
						&& (rcSa.getX() > xx1 - 40 && rcSa.getX() < xx1 && direction == 3
								|| rcSa.getX() < xx1 + 40 && rcSa.getX() > xx1 && direction == 2)) {
					type = 2;
					break;
				}
				if (SudokuApp.instance.game.player.metaCount != 13 && rcSa.getY() == yy1
						&& rcSa.getX() > xx1 - 120 && rcSa.getX() < xx1 && direction == 2) {
					turn();
					setAction(1);
					moveRange = 150;
					break;
				}
				if (SudokuApp.instance.game.player.metaCount != 13 && rcSa.getY() == yy1
						&& rcSa.getX() < xx1 + 120 && rcSa.getX() > xx1 && direction == 3) {
					turn();
					setAction(1);
					moveRange = 150;
					break;
				}
				// Reached only after the 40-unit attack test and the 120-unit turn tests fail. The
				// player is then within 120 ahead, and the walk runs on a budget of moveRange plus
				// 80.
				if (SudokuApp.instance.game.player.metaCount != 13 && rcSa.getY() == yy1
						&& (rcSa.getX() > xx1 - 120 && rcSa.getX() < xx1 && direction == 3
								|| rcSa.getX() < xx1 + 120 && rcSa.getX() > xx1 && direction == 2)) {
					jump = 80;

					if (direction == 3) {
						// Slope codes under the boss start a hop instead of a step: vx 1 adds 2 to
						// x and subtracts 2 from y per frame, vx 2 adds 2 to both.
						if (slopeRight == 3 || slopeRight == 5) {
							vx = 1;
						} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight == 20) {
							vx = 2;
						} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight < 20) {
							stepHeight += 2;
							x += 2;
						} else if ((moveRange + jump) > 0 && wallRight <= 0 && tileRight > 0) {
							x += 2;
							moveRange -= 2;
						} else {
							turn();
							moveRange = 150;
							jump = 0;
							setAction(1);
						}
					}

					if (direction == 2) {
						if (slopeLeft == 4 || slopeLeft == 5) {
							vx = 3;
						} else if (slopeLeft == 6 || slopeLeft == 8) {
							vx = 4;
						} else if ((moveRange + jump) > 0 && wallLeft <= 0 && tileLeft > 0) {
							x -= 2;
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
				if (direction == 3) {
					if (slopeRight == 3 || slopeRight == 5) {
						vx = 1;
					} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight == 20) {
						vx = 2;
					} else if ((slopeRight == 7 || slopeRight == 8) && stepHeight < 20) {
						stepHeight += 2;
						x += 2;
					} else if (moveRange > 0 && wallRight <= 0 && tileRight > 0) {
						x += 2;
						moveRange -= 2;
					} else {
						turn();
						moveRange = 150;
						jump = 0;
						setAction(1);
					}
				}
				// turn() 可能已把方向改成 2, 此時接著往另一邊走
				if (direction == 2) {
					if (slopeLeft == 4 || slopeLeft == 5) {
						vx = 3;
					} else if (slopeLeft == 6 || slopeLeft == 8) {
						vx = 4;
					} else if (moveRange > 0 && wallLeft <= 0 && tileLeft > 0) {
						x -= 2;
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
				if (rcSa.getAction() != 2 && rcSa.getAction() != 3
						&& rcSa.getAction() != 6) {
					setAction(2);
					damage = 58;
				}
				xx1 = SudokuApp.instance.game.player.animation.getX();
				yy1 = SudokuApp.instance.game.player.animation.getY();
				//战斗
				if (rcSa.getY() == yy1 && (rcSa.getX() > xx1 - 40 && rcSa.getX() < xx1 && direction == 3
						|| rcSa.getX() < xx1 + 40 && rcSa.getX() > xx1 && direction == 2)
						&& (rcSa.getAction() == 2 && rcSa.getFrame() == 2
								|| rcSa.getAction() == 3 && rcSa.getFrame() == 3
								|| rcSa.getAction() == 6 && rcSa.getFrame() == 3)) {
					// A player facing the same direction as the boss is turned around before
					// taking damage.
					if (direction == 3 && SudokuApp.instance.game.player.direction == 3
							|| direction == 2 && SudokuApp.instance.game.player.direction == 2) {
						SudokuApp.instance.game.player.turnAround();
					}
					SudokuApp.instance.game.player.hurt(damage);
					// The last hit, action 6, also sets player.metaCount to 14 unless
					// player.metaKind is set.
					if (rcSa.getAction() == 6 && !SudokuApp.instance.game.player.metaKind) {
						SudokuApp.instance.game.player.metaCount = 14;
						SudokuApp.instance.game.player.cameraY = 0;
						SudokuApp.instance.game.player.stateTimer = 0;
					}
				}

				// At each action's last frame the combo advances 2 to 3 to 6 and back to idle,
				// raising damage from 58 to 65 to 88 and then resetting it.
				if (rcSa.getFrame() == rcSa.getFrameCount() - 1) { // 判斷是否動作完成
					if (rcSa.getAction() == 2) {
						setAction(3);
						damage = 65;
					} else if (rcSa.getAction() == 3) {
						setAction(6);
						damage = 88;
					} else if (rcSa.getAction() == 6) {
						damage = 58;
						type = 0;
						setAction(0);

						// On stage 36, starting state at 2 shortens the next idle wait to 58
						// frames.
						if (SudokuApp.instance.game.stage == 36) {
							state = 2;
						}
					}
				}// end of 動作完成

				break;
			case 3:
				if (jump2 == -1) {
					jump2 = SudokuApp.instance.game.rnd(2);
				}

				// Sets the shared panelActive flag and the boss portrait every frame of case 3.
				// When the action ends, fx decides between idle (type 0) and the finishing action
				// (type 11).
				SudokuApp.instance.game.panelActive = true;
				showPanel = true;
				iEnergy = 400;
				state = 0;
				setAction(4 + jump2);

				if (rcSa.getFrame() >= rcSa.getFrameCount() - 1) {
					if (fx > 0) {
						type = 0;
					} else {
						type = 11;
					}
					jump2 = -1;
				}

				break;
			case 4:
				checkTiles();

				if (rcSa.getAction() != 7) {
					SudokuApp.instance.game.panelActive = true;
					showPanel = true;
				}
				state = 0;
				setAction(7);
				// Knockback: each frame moves x by knockSpeed and subtracts it from knockDistance,
				// but only with both upper corners free of walls. A further bound compares
				// rcSa.getX() and scrollX with the map edges.
				if (knockDistance > 0) {
					knockDistance -= knockSpeed;
					if (wallLeft <= 0 && wallRight <= 0) {
						if (direction == 2) {
							if (rcSa.getX() < 208 || scrollX < Screen.mapWidth - 240 - 32) {
								x += knockSpeed;
							}
						} else if (direction == 3 && (rcSa.getX() > 32 || scrollX > 32)) {
							x -= knockSpeed;
						}
					}
				} else if (direction == 3 && tileLeft == 0 && scrollX > 32) {	// 掉落
					x -= 8;
					y += 8;
					if (tileLeft > 0) {
						type = 5;
					}
				} else if (direction == 2 && tileRight == 0 && scrollX < Screen.mapWidth - 240 - 32) {	// 掉落
					x += 8;
					y += 8;
					if (tileRight > 0) {
						type = 5;
					}
				} else {
					knockDistance = 0;
					knockSpeed = 0;
					type = 5;
				}

				shout0 = -1;
				break;
			case 5:
				checkTiles();
				// Recovery plays action 7 for 2 frames, action 8 for 2 frames, then action 9 with
				// the chain effect, then waits 30 frames. counter rises only through the counter <
				// 30 branch.
				if (rcSa.getAction() != 7 && rcSa.getAction() != 8 && rcSa.getAction() != 9) {
					setAction(7);
					if (direction == 2) {
						x += 2;
					} else {
						x -= 2;
					}
				} else if (rcSa.getAction() == 7 && counter == 2) {
					setAction(8);
					counter = 0;
					if (direction == 2) {
						x += 2;
					} else {
						x -= 2;
					}
				} else if (rcSa.getAction() == 8 && counter == 2) {
					boss_J = true;
					setAction(9);
					counter = 0;
				} else if (counter < 30) {
					counter++;
				} else {
					counter = 0;
					// Surviving bosses taunt (type 7) or go idle with equal odds, and show the
					// effect above them once fx is under three tenths of fy. Otherwise the kill is
					// counted once and death begins.
					if (fx > 0) {
						if (SudokuApp.instance.game.rnd(100) < 50) {
							type = 7;
							shout0 = SudokuApp.instance.game.rnd(3);
						} else {
							type = 0;
						}

						if (fx < fy / 10 * 3) {
							showBar = true;
						}
					} else {
						SudokuApp.instance.game.player.killCount++;
						type = 6;
					}
				}
				break;
			case 6:
				// After case 11, action 12 continues into 13.
				if (rcSa.getAction() == 12) {
					setAction(13);
				} else if (rcSa.getAction() != 13) {
					setAction(9);
				}

				// frameCount 0 fires the effect and screen shake exactly once. The count then
				// advances only without a cut-in on stages above 10, and mode 1 at 250 stops all
				// painting.
				if (frameCount == 0) {
					SudokuApp.instance.game.generateEffect(1, x, y, 25);
					SudokuApp.instance.game.screenShake = true;
					frameCount = 1;
				}

				if (frameCount < 250) {
					if (!SudokuApp.instance.game.cutInActive && SudokuApp.instance.game.stage > 10) {
						frameCount++;
					}
				} else {
					mode = 1;
				}
				break;
			case 7:
				// The cut-in and music change run once, guarded by the shared cutInShown flag. The
				// boss then holds action 11 for 140 frames before attacking or patrolling.
				if (!SudokuApp.instance.game.cutInShown) {
					SudokuApp.instance.game.cutInShown = true;
					SudokuApp.instance.game.cutInActive = true;
					SudokuApp.instance.game.musicNo = 7;
					SudokuApp.instance.gameScreen.state = 2;
				}

				if (state < 140) {
					state += 1;
					setAction(11);
				} else {
					xx1 = SudokuApp.instance.game.player.animation.getX();
					yy1 = SudokuApp.instance.game.player.animation.getY();

					if (SudokuApp.instance.game.player.metaCount != 13 && rcSa.getY() == yy1
							&& (rcSa.getX() > xx1 - 40 && rcSa.getX() < xx1 && direction == 3
									|| rcSa.getX() < xx1 + 40 && rcSa.getX() > xx1 && direction == 2)) {
						type = 2;
					} else {
						type = 1;
						setAction(1);
					}
					state = 0;
					shout0 = -1;
				}
				break;
			case 8:
				checkTiles();

				xx1 = SudokuApp.instance.game.player.animation.getX();
				yy1 = SudokuApp.instance.game.player.animation.getY();
				// The dash needs floor under both lower corners and no wall at either upper
				// corner, and any failure ends it back in idle.
				if (iDash > 0 && wallLeft <= 0 && wallRight <= 0 && tileLeft > 0 && tileRight > 0) {
					if (direction == 2) {
						x += 2;
					} else if (direction == 3) {
						x -= 2;
					}
					moveRange += 2;
					iDash -= 2;
				} else {
					type = 0;
					iDash = 30;
					setAction(0);
				}
				break;
			case 11:
				setAction(12);
				if (rcSa.getFrame() >= rcSa.getFrameCount() - 1) {
					type = 6;
				}
				break;
			default:
				break;
			}
		} else {

			switch (vx) {
			case 1:
				x += 2;
				y -= 2;
				hopDistance -= 2;
				break;
			case 2:
				x += 2;
				y += 2;
				hopDistance -= 2;
				break;
			case 3:
				x -= 2;
				y += 2;
				hopDistance -= 2;
				break;
			case 4:
				x -= 2;
				y -= 2;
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
		fx -= amount;
	}

	/**
	 * Calls rcSa.setAction for every index so each action gets the transform, which leaves rcSa on
	 * the last action. The two chain animations always get opposite transforms.
	 */
	public final void turn() {
		if (direction == 2) {
			direction = 3;
			for (int i = 0; i < rcSa.getActionCount(); i++) {
				rcSa.setAction(i);
				rcSa.setTransform(0);
			}
			chainBoss1.setTransform(0);
			chainBoss2.setTransform(2);
			return;
		}
		direction = 2;
		for (int i = 0; i < rcSa.getActionCount(); i++) {
			rcSa.setAction(i);
			rcSa.setTransform(2);
		}
		chainBoss1.setTransform(2);
		chainBoss2.setTransform(0);
	}

	public final void paint(Graphics g) {
		// Painting happens only in mode 0; case 6 sets mode 1 to end it.
		if (mode == 0) {

			if (showBar && type != 5 && type != 4 && type != 6 && type != 9) {
				effectObject.setX(rcSa.getX());
				effectObject.setY(rcSa.getY() - 40);
				effectObject.paint(g);
			}

			if (type != 6 && type != 9) {
				rcSa.paint(g);
			}

			// 畫血條
			if (fx > 0) {
				g.drawImage(SudokuApp.instance.game.drawAttack, rcSa.getX() - 24 - 4,
						rcSa.getY() - 60 - 7 - 4, 20);

				// For 31 frames after fx changes, a red bar of gainedAmount minus gainStep is
				// drawn under the green one, and then gainedAmount catches up with fx.
				if (gainedAmount != fx) {

					g.setColor(248, 17, 76);

					g.fillRect(rcSa.getX() - 25, rcSa.getY() - 60 - 8, (gainedAmount - gainStep) * 40 / fy, 3);

					gainStep++;

					if (gainStep > 30) {
						gainedAmount = fx;
						gainStep = 0;
					}

				}

				g.setColor(156, 255, 0);
				// Green width is fx * 40 / fy: fx 750 of fy 1500 gives 20 pixels.
				g.fillRect(rcSa.getX() - 25, rcSa.getY() - 60 - 8, fx * 40 / fy, 3);

				SudokuApp.instance.game.drawBar(g, rcSa.getX() + 1, rcSa.getY() - 60 - 19, fy);
				SudokuApp.instance.game.drawNumber(g, rcSa.getX() - 8, rcSa.getY() - 60 - 19, fx);

				// "/"
				g.drawImage(SudokuApp.instance.game.numberImages[10], rcSa.getX()
						- 7, rcSa.getY() - 60 - 19, 20);

				if (type == 7) {
					SudokuApp.instance.game.drawBubble(g, rcSa.getX(), rcSa.getY() - 70);
					SudokuApp.instance.game.drawIcon(g, rcSa.getX(), rcSa.getY() - 90, shout0);
				}
			}

			// 台詞
			int bubbleX = rcSa.getX();
			int bubbleY = rcSa.getY() - 100;
			// The box is a white frame around a black fill, and its text, centred by anchor 17,
			// appears only once the half-width covers half the string. It opens 4 per frame, holds
			// 99 frames, closes 4 per frame, then clears bubble_d and returns to type 0.
			if (type == 10 && bubble_d >= 0) {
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
						type = 0;
					}
				}
			}

			// The chains sit 30 either side of rcSa, mirrored by direction, and are advanced here
			// rather than in update. boss_J clears when the first chain reaches its last frame.
			if (boss_J) {

				if (direction == 3) {
					chainBoss1.setX(rcSa.getX() - 30);
					chainBoss2.setX(rcSa.getX() + 30);
				} else {
					chainBoss1.setX(rcSa.getX() + 30);
					chainBoss2.setX(rcSa.getX() - 30);
				}
				chainBoss1.setY(rcSa.getY());
				chainBoss1.paint(g);
				chainBoss1.update();
				chainBoss2.setY(rcSa.getY());
				chainBoss2.paint(g);
				chainBoss2.update();
				if (chainBoss1.getFrame() == chainBoss1.getFrameCount() - 1) {
					boss_J = false;
				}

			}

			if (showPanel) {
				if (direction == 2) { // 向右
					// 畫人物頭像
					SudokuApp.instance.game.drawPortrait(g, rcSa.getX(), rcSa.getY() - 33, direction, 0);

				} else if (direction == 3) {
					SudokuApp.instance.game.drawPortrait(g, rcSa.getX(), rcSa.getY() - 33, direction, 0);

				}
				// The portrait stays up until panelActive is cleared in the shared game.
				if (!SudokuApp.instance.game.panelActive) {
					showPanel = false;
				}
			}
		}
	}

	public final void setAction(int action) {
		// Skips the call when the action is already current, so cases that request the same action
		// every frame don't set it again.
		if (action != rcSa.getAction()) {
			rcSa.setAction(action);
		}
	}

	// 檢測碰撞區域
	private void checkTiles() {
		// Without a gameScreen the probes keep their previous values. Floor probes sit 32 either
		// side at y, wall probes 24 higher, and the slope probes at x itself.
		if (SudokuApp.instance.gameScreen != null) {
			tileLeft = SudokuApp.instance.gameScreen.getTopTile(x - 32, y);    // 左下角
			tileRight = SudokuApp.instance.gameScreen.getTopTile(x + 32, y);   // 右下角
			slopeLeft = SudokuApp.instance.gameScreen.getTopTile(x, y);        // 中下角
			slopeRight = SudokuApp.instance.gameScreen.getTopTile(x, y);       // 中底
			wallLeft = SudokuApp.instance.gameScreen.getTopTile(x - 32, y - 24);   // 左上角
			wallRight = SudokuApp.instance.gameScreen.getTopTile(x + 32, y - 24);  // 右上角
		}
	}
}
