/*
 * Shows a scrolling list of purchasable items, then a wrapped text page giving the chosen item's
 * price, and pays for it by SMS. render() and onKey() both switch on the state byte: 1 is the list
 * or detail page (chosen by subMode), 0 means payment is in progress, 30 is the prompt shown after
 * payment, and 2, 27 and 29 show error or cancel messages. Confirming on the detail page starts a
 * BuyThread. startPurchase() sends the SMS, credits progress.amounts, applies the item's effect
 * and saves amounts and three ownership flags to record 3.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import J2ME.Screen;
import util.TextWrapper;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Purchase screen — item selection, SMS payment, receipt flow
public final class PurchaseScreen implements Screen {
	private SmsSender sender = new SmsSender();
	/**
	 * Screen state read by render() and onKey(): 1 list/detail, 0 paying, 2 info error, 27 payment
	 * failed, 29 payment cancelled, 30 post-payment prompt.
	 */
	private byte state = 1;
	private int screenWidth = 240;
	private int screenHeight = 320;
	private Vector textLines;
	/**
	 * Per-item switch indexed like itemNames. Only entries equal to 1 are copied into the active
	 * arrays by the constructor, so an item's active index can differ from its item number.
	 */
	private static int[] itemEnabled = { 1, 1, 1, 1, 1, 1, 1, 1 };
	private static final String[] itemNames = { "激活游戏", "开启后续关卡", "开启后续关卡", "原地复活", "经验包", "战神", "无限怒气", "血牛强人" };
	private static final String[] itemDescriptions = { "激活正版游戏", "开启后面所有关卡", "开启后面所有关卡", "死亡后可原地复活", "一次购买1000经验值",
			"一次购买所有格斗为最高等级", "一次购买永久保持愤怒状态", "一次购买生命最大值增加500上限" };
	/**
	 * Index into the active arrays. It starts at 4 and the up key stops at 4, so active entries
	 * 0–3 are never reached from the list; with all eight items enabled, only items 4–7 can be
	 * picked.
	 */
	public int selected = 4;
	/**
	 * 0 shows the item list; any other value shows the price text for the selected item.
	 */
	public int subMode;
	/**
	 * Maps an active index back to its original item number, which the purchase and key switches
	 * test.
	 */
	private static int[] itemTypes;
	private static String[] activeNames;
	private static String[] activeDescriptions;
	/**
	 * Row of the highlight inside the visible window. selected stays equal to scrollOffset +
	 * cursor because both move together, starting from 4 + 0.
	 */
	public int cursor;
	public int scrollOffset = 4;
	/**
	 * Clamped by the constructor to the number of enabled items.
	 */
	private int visibleCount = 10;
	private int unitPrice = 1;
	private int lineCount;
	/**
	 * Vertical pixel offset of the wrapped text. It is zero or negative and is changed only by the
	 * auto-scroll logic.
	 */
	private int scrollY = 0;
	private boolean scrollingDown;
	/**
	 * Counts rendered frames; auto-scroll starts only after more than 150 frames have passed in
	 * the current direction.
	 */
	private int scrollTimer;
	private int totalCost;
	private int messageCount;

	static {
		String[] messageParts = { "您已经发送", "条短信，还需发送", "条短信。",
				"条短信，第一条免费短信是用来接收免费游戏信息。" };
	}

	/**
	 * Works in two passes: the first counts the enabled items and the second fills the static
	 * arrays in order. With all eight enabled, count is 8, visibleCount drops from 10 to 8 and
	 * itemTypes becomes 0..7. Each construction replaces the static arrays.
	 */
	public PurchaseScreen() {
		int count = 0;
		for (int i = 0; i < itemEnabled.length; i++) {
			if (itemEnabled[i] == 1) {
				count++;
			}
		}

		if (visibleCount > count) {
			this.visibleCount = count;
		}

		itemTypes = new int[count];
		activeNames = new String[count];
		activeDescriptions = new String[count];
		int idx = 0;
		for (int i = 0; i < itemEnabled.length; i++) {
			if (itemEnabled[i] == 1) {
				itemTypes[idx] = i;
				activeNames[idx] = itemNames[i];
				activeDescriptions[idx] = itemDescriptions[i];
				idx++;
			}
		}
	}

	@Override
	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(Metrics.font);

		// The screen is cleared to black before the switch, so every state draws on a blank
		// background.
		switch (state) {
		case 0:
			g.setColor(0xffffff);
			g.drawString("支付中", screenWidth / 2, screenHeight / 2 - Metrics.fontHeight, Graphics.TOP | Graphics.HCENTER);
			break;
		case 1:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(68, 69, 71);
			g.fillRect(0, screenHeight - 30, screenWidth, 15);
			g.setColor(24, 25, 27);
			g.fillRect(0, screenHeight - 15, screenWidth, 15);
			g.setColor(255, 255, 255);
			g.drawString("确定", 5, screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("返回", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
			if (subMode == 0) {
				for (int i = scrollOffset; i < activeNames.length; i++) {
					// Rows at or beyond visibleCount below scrollOffset are skipped. Row r is
					// drawn at y = 30 + r * (fontHeight + 5).
					if (i - scrollOffset < visibleCount) {
						if (cursor == i - scrollOffset) {
							g.setColor(0xff0000);
							g.drawString(activeNames[i], 120, 30 + (i - scrollOffset) * (Metrics.fontHeight + 5),
									Graphics.TOP | Graphics.HCENTER);
						} else {
							g.setColor(0xffffffff);
							g.drawString(activeNames[i], 120, 30 + (i - scrollOffset) * (Metrics.fontHeight + 5),
									Graphics.TOP | Graphics.HCENTER);
						}
					}
				}
				// Dropping the wrapped text means entering the detail page always wraps it again
				// for the current selection.
				textLines = null;
			} else {
				// The text is wrapped once and cached until something sets textLines back to null.
				if (textLines == null) {
					// progress.amounts is read as two halves: the second half at length/2 +
					// selected gives totalCost, and the first half at selected gives messageCount.
					// For example, with 16 entries and selected 5, amounts[13] is the total and
					// amounts[5] is the message count.
					totalCost = SudokuApp.instance.progress.amounts[SudokuApp.instance.progress.amounts.length / 2 + selected];
					messageCount = SudokuApp.instance.progress.amounts[selected];
					textLines = TextWrapper.wrap(
							"您现在使用的是示例服务商提供的全能助理业务。点击“确认”，短信点播，您将"
									+ activeDescriptions[selected] + "，信息费" + unitPrice + "元/条，共" + totalCost
									/ unitPrice + "条，合计" + totalCost + "元，不含通信费。（第"
									+ messageCount / unitPrice + "条)。客服电话：4001234567。", Metrics.font, screenWidth - 10, "~");
					lineCount = textLines.size();
				}

				// Clipping keeps the text out of the bottom 40 pixels where the key labels are
				// drawn.
				g.setClip(0, 0, screenWidth, screenHeight - 40);
				for (int i = 0; i < lineCount; i++) {
					g.drawString((String) textLines.elementAt(i), 5, 5 + scrollY + i * (Metrics.fontHeight + 1),
							Graphics.TOP | Graphics.LEFT);
				}

				// After the 150-frame pause, the text moves up one pixel per frame until the
				// bottom of the last line fits above screenHeight - 40. It then pauses again and
				// moves back down to scrollY 0. Example: fontHeight 16 and 20 lines gives 5 + 20 *
				// 17 = 345 > 280, so scrolling stops at scrollY = -65.
				scrollTimer++;
				if (scrollTimer > 150) {
					if (scrollingDown) {
						if (scrollY < 0) {
							scrollY++;
						} else {
							scrollingDown = false;
							scrollTimer = 0;
						}
					} else {
						if (5 + scrollY + lineCount * (Metrics.fontHeight + 1) <= screenHeight - 40) {
							scrollingDown = true;
							scrollTimer = 0;
						} else {
							scrollY--;
						}
					}
				}
			}

			if (subMode <= 0) {
				g.setColor(255, 255, 255);
				// Page counter offset by the four unreachable entries: with 8 active items and
				// selected 4 it reads "1/4". The number is right-aligned and the slash
				// left-aligned at the horizontal centre.
				g.drawString((selected + 1 - 4) + "", screenWidth / 2, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString("/", screenWidth / 2, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString((activeNames.length - 4) + "", screenWidth / 2 + Metrics.font.stringWidth("/"),
						screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
			}
			break;
		case 2:
			g.setColor(0xffffff);
			g.drawString("获取信息错误！", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			g.drawString("确定", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 27:
			g.setColor(0xffffff);
			g.drawString("支付失败", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			g.drawString("确定", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 29:
			g.setColor(0xffffff);
			g.drawString("支付取消", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			g.drawString("确定", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 30:
			paintSmsPrompt(g);
			break;
		}

		// The progress overlay is drawn last, so it sits on top in every state.
		SudokuApp.instance.progress.render(g);
	}

	/**
	 * Draws state 30 with the same bottom bars and auto-scroll rules as the detail page in
	 * render().
	 */
	private void paintSmsPrompt(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(68, 69, 71);
		g.fillRect(0, screenHeight - 30, screenWidth, 15);
		g.setColor(24, 25, 27);
		g.fillRect(0, screenHeight - 15, screenWidth, 15);
		g.setColor(255, 255, 255);
		if (textLines == null) {
			// When isUnlocked(selected) is true, the price text is shown again and 确定 is drawn,
			// which allows another send. Otherwise the success text is shown with only 返回.
			if (SudokuApp.instance.progress.isUnlocked(selected)) {
				totalCost = SudokuApp.instance.progress.amounts[SudokuApp.instance.progress.amounts.length / 2 + selected];
				messageCount = SudokuApp.instance.progress.amounts[selected];
				textLines = TextWrapper.wrap(
						"您现在使用的是示例服务商提供的全能助理业务。点击“确认”，短信点播，您将"
								+ activeDescriptions[selected] + "，信息费" + unitPrice + "元/条，共" + totalCost
								/ unitPrice + "条，合计" + totalCost + "元，不含通信费。（第"
								+ messageCount / unitPrice + "条)。客服电话：4001234567。", Metrics.font, screenWidth - 10, "~");
			} else {
				textLines = TextWrapper.wrap("您好，您已经购买成功，可以继续游戏，请及时保存，祝您游戏愉快！", Metrics.font,
						screenWidth - 10, " ");
			}

			// scrollY is reset only here, when new text is wrapped for this state.
			scrollY = 0;
			lineCount = textLines.size();
		}

		if (SudokuApp.instance.progress.isUnlocked(selected)) {
			g.drawString("确定", 5, screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
		}

		g.drawString("返回", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
		g.setClip(0, 0, screenWidth, screenHeight - 40);
		for (int i = 0; i < lineCount; i++) {
			g.drawString((String) textLines.elementAt(i), 5, 5 + scrollY + i * (Metrics.fontHeight + 1),
					Graphics.TOP | Graphics.LEFT);
		}

		scrollTimer++;
		if (scrollTimer > 150) {
			if (scrollingDown) {
				if (scrollY < 0) {
					scrollY++;
				} else {
					scrollingDown = false;
					scrollTimer = 0;
				}
			} else {
				if (5 + scrollY + lineCount * (Metrics.fontHeight + 1) <= screenHeight - 40) {
					scrollingDown = true;
					scrollTimer = 0;
				} else {
					scrollY--;
				}
			}
		}
	}

	// Key dispatcher — per-state navigation
	@Override
	public final void onKey(int keyCode) {
		// While the progress dialog is open, every key is swallowed; only key code -5 or the
		// character '5' closes it.
		if (SudokuApp.instance.progress.dialogOpen) {
			if (keyCode == -5 || keyCode == '5') {
				SudokuApp.instance.progress.dialogOpen = false;
			}
			return;
		}

		switch (state) {
		case 1:
			switch (keyCode) {
			case Canvas.KEY_NUM2:
			case -1:
				// Moves up to index 4 at most. The highlight moves within the window until it
				// reaches the top row, then the window itself scrolls.
				if (subMode == 0 && selected > 4) {
					selected--;
					if (cursor > 0) {
						cursor--;
					} else {
						scrollOffset--;
					}
				}
				break;
			case Canvas.KEY_NUM8:
			case -2:
				// Moves down to the last active index at most, shifting the window once the
				// highlight reaches its last row.
				if (subMode == 0 && selected < activeNames.length - 1) {
					selected++;
					if (cursor < visibleCount - 1) {
						cursor++;
					} else {
						scrollOffset++;
					}
				}
				break;
			case -5:
			case Canvas.KEY_NUM5:
			case -6:
				// On the detail page, confirming switches to the paying state and hands this
				// screen to a new BuyThread.
				if (subMode != 0) {
					state = 0;
					new BuyThread(this).start();
				} else {
					// Items 5 and 6, once owned, open the progress dialog with key '4' instead of
					// the price page; every other item goes straight to the price page.
					switch (itemTypes[selected]) {
					case 5:
						if (SudokuApp.instance.progress.owned5) {
							SudokuApp.instance.progress.dialogOpen = true;
							SudokuApp.instance.progress.dialogKey = '4';
						} else {
							subMode = 1;
						}
						break;
					case 6:
						if (SudokuApp.instance.progress.owned6) {
							SudokuApp.instance.progress.dialogOpen = true;
							SudokuApp.instance.progress.dialogKey = '4';
						} else {
							subMode = 1;
						}
						break;
					case 7:
						subMode = 1;
						break;
					case 4:
						subMode = 1;
						break;
					default:
						subMode = 1;
						break;
					}
				}
				break;
			case -7:
				textLines = null;
				state = 1;
				// && binds tighter than ||, so this is true for items 0, 1 or 2 only while the
				// matching owned flag is still false.
				if (itemTypes[selected] == 0 && !SudokuApp.instance.progress.owned0
						|| itemTypes[selected] == 1 && !SudokuApp.instance.progress.owned1
						|| itemTypes[selected] == 2 && !SudokuApp.instance.progress.owned2) {
					SudokuApp.instance.progress.hero.reset();
					SudokuApp.instance.showScreen(3);
					subMode = 0;
				} else if (itemTypes[selected] == 3) {
					SudokuApp.instance.showScreen(7);
					subMode = 0;
				} else if (subMode == 1) {
					subMode = 0;
				} else {
					SudokuApp.instance.showScreen(7);
				}
			}
			break;
		// States 2, 27 and 29 respond only to key code -7. Each returns to the list; items below 3
		// also reset the hero and show screen 3, and item 3 shows screen 7.
		case 2:
			if (keyCode == -7) {
				state = 1;
				if (itemTypes[selected] < 3) {
					SudokuApp.instance.progress.hero.reset();
					SudokuApp.instance.showScreen(3);
				} else if (itemTypes[selected] == 3) {
					SudokuApp.instance.showScreen(7);
				}
				subMode = 0;
			}
			break;
		case 27:
			if (keyCode == -7) {
				state = 1;
				if (itemTypes[selected] < 3) {
					SudokuApp.instance.progress.hero.reset();
					SudokuApp.instance.showScreen(3);
				} else if (itemTypes[selected] == 3) {
					SudokuApp.instance.showScreen(7);
				}
				subMode = 0;
			}
			break;
		case 29:
			if (keyCode == -7) {
				state = 1;
				if (itemTypes[selected] < 3) {
					SudokuApp.instance.progress.hero.reset();
					SudokuApp.instance.showScreen(3);
				} else if (itemTypes[selected] == 3) {
					SudokuApp.instance.showScreen(7);
				}
				subMode = 0;
			}
			break;
		case 30:
			// A further payment starts only while isUnlocked(selected) is true, which is the same
			// case in which 确定 is drawn.
			if (keyCode == -6) {
				if (SudokuApp.instance.progress.isUnlocked(selected)) {
					state = 0;
					new BuyThread(this).start();
					textLines = null;
				}
			}

			if (keyCode == -7) {
				textLines = null;
				if (SudokuApp.instance.progress.isUnlocked(selected)) {
					state = 1;
					if (itemTypes[selected] < 3) {
						SudokuApp.instance.progress.hero.reset();
						SudokuApp.instance.showScreen(3);
					} else if (itemTypes[selected] == 3) {
						SudokuApp.instance.showScreen(7);
					}
					subMode = 0;
				} else {
					state = 1;
					SudokuApp.instance.showScreen(7);
					// Clears this item's first-half counter when leaving the success message, so
					// the next purchase of it counts from zero.
					SudokuApp.instance.progress.amounts[selected] = 0;
					subMode = 0;
				}
			}
			break;
		}
	}

	@Override
	public final void update() {
	}

	// Sends the payment SMS, then applies the purchase, saves progress and sets the result state
	static void startPurchase(PurchaseScreen host) {
		// Sets the paying state again so the result states below always replace state 0.
		host.state = 0;
		// The "sms" application property must contain a '|': the text before the first '|' and the
		// text after it are passed to SmsSender.send. A missing property or one without '|' throws
		// out of this method.
		String config = ((MIDlet) SudokuApp.instance.midlet).getAppProperty("sms");
		int sep = config.indexOf("|");
		byte result = SmsSender.send(config.substring(0, sep), config.substring(sep + 1));

		// Result 0 is success, 1 leads to state 29 and 2 to state 27; any other value leaves the
		// screen in state 0.
		switch (result) {
		case 0:
			host.state = 30;
			// The counter is increased before isUnlocked is checked, so the check sees the updated
			// count.
			SudokuApp.instance.progress.amounts[host.selected] += host.unitPrice;
			if (!SudokuApp.instance.progress.isUnlocked(host.selected)) {
				switch (itemTypes[host.selected]) {
				case 0:
					SudokuApp.instance.progress.owned0 = true;
					break;
				case 1:
					SudokuApp.instance.progress.owned1 = true;
					break;
				case 2:
					SudokuApp.instance.progress.owned2 = true;
					break;
				// Revives the hero at full hp in state 5 and mode 0. If the view has grown taller
				// than 320, the view rectangle is restored from the game screen's defaults.
				case 3:
					SudokuApp.instance.progress.hero.hp = SudokuApp.instance.progress.hero.maxHp;
					SudokuApp.instance.progress.hero.state = 5;
					SudokuApp.instance.progress.hero.setMode(0);
					if (SudokuApp.instance.progress.hero.viewHeight > 320) {
						SudokuApp.instance.progress.hero.viewX = SudokuApp.instance.gameScreen.defaultX;
						SudokuApp.instance.progress.hero.viewY = SudokuApp.instance.gameScreen.defaultY;
						SudokuApp.instance.progress.hero.viewWidth = SudokuApp.instance.gameScreen.defaultWidth;
						SudokuApp.instance.progress.hero.viewHeight = SudokuApp.instance.gameScreen.defaultHeight;
					}
					break;
				case 4:
					SudokuApp.instance.progress.hero.exp += 1000;
					break;
				case 5:
					SudokuApp.instance.progress.owned5 = true;
					// Sets every item to 5, then copies column 4 of table rows 0–10 into eleven
					// fixed slot positions.
					for (int i = 0; i < SudokuApp.instance.progress.hero.items.length; i++) {
						SudokuApp.instance.progress.hero.items[i] = 5;
					}
					SudokuApp.instance.progress.hero.slots[28] = SudokuApp.instance.progress.hero.table[0][4];
					SudokuApp.instance.progress.hero.slots[18] = SudokuApp.instance.progress.hero.table[1][4];
					SudokuApp.instance.progress.hero.slots[17] = SudokuApp.instance.progress.hero.table[2][4];
					SudokuApp.instance.progress.hero.slots[30] = SudokuApp.instance.progress.hero.table[3][4];
					SudokuApp.instance.progress.hero.slots[10] = SudokuApp.instance.progress.hero.table[4][4];
					SudokuApp.instance.progress.hero.slots[27] = SudokuApp.instance.progress.hero.table[5][4];
					SudokuApp.instance.progress.hero.slots[3] = SudokuApp.instance.progress.hero.table[6][4];
					SudokuApp.instance.progress.hero.slots[19] = SudokuApp.instance.progress.hero.table[7][4];
					SudokuApp.instance.progress.hero.slots[29] = SudokuApp.instance.progress.hero.table[8][4];
					SudokuApp.instance.progress.hero.slots[31] = SudokuApp.instance.progress.hero.table[9][4];
					SudokuApp.instance.progress.hero.slots[16] = SudokuApp.instance.progress.hero.table[10][4];
					break;
				case 6:
					SudokuApp.instance.progress.owned6 = true;
					SudokuApp.instance.progress.hero.lives = SudokuApp.instance.progress.hero.maxLives;
					SudokuApp.instance.progress.hero.state = 6;
					SudokuApp.instance.progress.hero.invincible = true;
					SudokuApp.instance.progress.hasBonus = true;
					// Lives are first set to maxLives and then left at maxLives - 1.
					SudokuApp.instance.progress.hero.lives = SudokuApp.instance.progress.hero.maxLives - 1;
					break;
				case 7:
					SudokuApp.instance.progress.hero.maxHp += 500;
					break;
				}
			}

			// Saves all amounts as ints, followed by owned0, owned1 and owned2, and stores the
			// bytes as record 3 through recordStore.writeRecord. No other flags or hero fields are
			// written here. A failure is only printed.
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				for (int i = 0; i < SudokuApp.instance.progress.amounts.length; i++) {
					dos.writeInt(SudokuApp.instance.progress.amounts[i]);
				}

				dos.writeBoolean(SudokuApp.instance.progress.owned0);
				dos.writeBoolean(SudokuApp.instance.progress.owned1);
				dos.writeBoolean(SudokuApp.instance.progress.owned2);
				byte[] data = bos.toByteArray();
				SudokuApp.instance.recordStore.writeRecord(3, data, 0, data.length);
				dos.close();
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Clearing the text makes paintSmsPrompt wrap the text again for state 30.
			host.textLines = null;
			if (itemTypes[host.selected] > 1) {
				return;
			}
			break;
		case 1:
			host.textLines = null;
			host.state = 29;
			break;
		case 2:
			host.textLines = null;
			host.state = 27;
			break;
		}
	}
}
