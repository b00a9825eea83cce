package app.game;

import anim.Animation;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** The world shared by every screen: the hero, the story step, the menu parts, the purchases and the saves. */
public final class GameState {
	public static boolean musicOn;
	public static boolean soundOn;

	public Hero hero = new Hero();
	private final Random rnd = new Random();
	public int stageCode;
	public boolean dialogOpen;
	public int dialogKey;
	public boolean finished;
	public boolean hitEffectShown;
	public boolean enemyKilled;
	public boolean screenShake;
	public int selectedRow = -1;
	public int selectedCol = -1;
	public boolean rewardPending;
	public String rewardText = "";

	private int effectX;
	private int effectY;
	private int effectTicks;

	public Image hpBarFrame;
	public Image[] digitImages;
	public Image[] sparkFrames;
	public Image cloudImage;
	public Image[] gaugeImages;
	public Image[] arrowImages;
	public Image[] cursorImages;
	public Image lockImage;
	private Image headerImage;
	private Image hitImage;
	private Image bubbleImage;
	private Image[] iconImages;
	private Image effectImage;
	public Animation landingMarker;
	public Animation cellSprites;
	public Animation cursorSprite;

	public boolean needsRedraw;
	public int backdropOffset;
	public int slideAmount = 50;
	public boolean resetRequested;
	public String[] messages = new String[40];

	/** The first eight are the messages sent for each item, the last eight the messages each item costs. */
	public int[] amounts = { 0, 0, 0, 0, 0, 0, 0, 0, 4, 2, 2, 2, 2, 4, 4, 4 };
	public boolean owned0;
	public boolean owned1;
	public boolean owned2;
	public boolean owned5;
	public boolean owned6;
	public boolean hasBonus;

	public int savedLevel;
	public int savedLives;
	public int savedScore;
	public String playerName = "";
	public int bestLevel;
	public int bestKills;
	public int bestScore;
	public String playerTag = "";

	public GameState() {
		try {
			hpBarFrame = Image.createImage("/ui/xuetiao.png");
			digitImages = loadImages("/ui/shuzi", 11);
			sparkFrames = loadImages("/ui/huoxing", 4);
			cloudImage = Image.createImage("/menu/yun.png");
			gaugeImages = loadImages("/menu/yinliang", 12);
			arrowImages = loadImages("/menu/jiantou", 2);
			cursorImages = loadImages("/shudu/jiantou", 4);
			lockImage = Image.createImage("/shudu/suo.png");
			headerImage = Image.createImage("/menu/biaoti.png");
			hitImage = Image.createImage("/ui/daji.png");
			bubbleImage = Image.createImage("/ui/qipao.png");
			iconImages = loadImages("/ui/tubiao", 4);
			effectImage = Image.createImage("/ui/baozha.png");
		} catch (Exception e) {
		}
		landingMarker = new Animation("/ui/biaoji.png", 32, 16, new int[] { 1, 1, 1, 1, 1, 1, 1, 4 });
		cellSprites = new Animation("/shudu/dian.png", 6, 6, new int[] { 1 });
		cursorSprite = new Animation("/shudu/guangbiao.png", 8, 8, new int[] { 2 });
		messages[0] = "继续游戏";
		messages[1] = "游戏设置";
		messages[2] = "返回菜单";
		messages[3] = "游戏结束";
		messages[4] = "您已经拥有此道具";
		messages[5] = "过关！";
		messages[7] = "强敌出现，小心应战！";
		messages[39] = "门被密码锁住了，请输入正确的密码";

		byte[] saved = SudokuApp.instance.recordStore.readRecord(3);
		if (!new String(saved, 0, saved.length).equals("0")) {
			try {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(saved));
				for (int i = 0; i < amounts.length; i++) {
					amounts[i] = dis.readInt();
				}
				owned0 = dis.readBoolean();
				owned1 = dis.readBoolean();
				owned2 = dis.readBoolean();
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static Image[] loadImages(String prefix, int count) throws java.io.IOException {
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			images[i] = Image.createImage(prefix + i + ".png");
		}
		return images;
	}

	public int random(int n) {
		return (rnd.nextInt() >>> 1) % n;
	}

	/** Item i still has messages to send before it is bought. */
	public boolean isUnlocked(int i) {
		return amounts[i] < amounts[amounts.length / 2 + i];
	}

	public void clearSelection() {
		selectedRow = -1;
		selectedCol = -1;
	}

	public void drawHitEffect(Graphics g, int x, int y, int facing, int t) {
		g.drawRegion(hitImage, 0, 0, hitImage.getWidth(), hitImage.getHeight(), facing == 2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y,
				Graphics.VCENTER | Graphics.HCENTER);
	}

	/** Shows the death effect of the given type at a map point for n ticks. */
	public void spawnEffect(int type, int mapX, int mapY, int n) {
		effectX = mapX;
		effectY = mapY;
		effectTicks = n;
	}

	/** Draws the death effect, if one is showing, in a view whose top-left is at map (viewX, viewY). */
	public void drawEffect(Graphics g, int viewX, int viewY) {
		if (effectTicks > 0) {
			effectTicks--;
			g.drawImage(effectImage, effectX - viewX, effectY - viewY, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/** Draws n left-aligned at x. */
	public void drawDigits(Graphics g, int x, int y, int n) {
		String s = String.valueOf(n);
		for (int i = 0; i < s.length(); i++) {
			g.drawImage(digitImages[s.charAt(i) - '0'], x + i * 6, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Draws n right-aligned, ending at x. */
	public void drawNumber(Graphics g, int x, int y, int n) {
		String s = String.valueOf(n);
		drawDigits(g, x - s.length() * 6, y, n);
	}

	public void drawBubble(Graphics g, int x, int y) {
		g.drawImage(bubbleImage, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public void drawIcon(Graphics g, int x, int y, int i) {
		g.drawImage(iconImages[i % iconImages.length], x, y, Graphics.VCENTER | Graphics.HCENTER);
	}

	/** Clears the screen to the menu backdrop (kind 2, the puzzle board, keeps the level and the board's parts) and winds the header's slide down. */
	public void drawBackdrop(Graphics g, int kind) {
		if (kind != 2) {
			g.setColor(0x425A6B);
			g.fillRect(0, 0, 240, 320);
		}
		needsRedraw = false;
		if (backdropOffset > 0 && !resetRequested) {
			backdropOffset -= 12;
		}
	}

	public void drawHeader(Graphics g, int n) {
		g.drawImage(headerImage, 120, -backdropOffset, Graphics.TOP | Graphics.HCENTER);
	}

	/** Draws a panel and sets the font its text is measured and wrapped in. */
	public void drawPanel(Graphics g, int x, int y, int w, int h, int style, int yOffset) {
		g.setFont(Metrics.font);
		g.setColor(0x2A1C10);
		g.fillRect(x, y + yOffset, w, h);
		g.setColor(0xA08840);
		g.drawRect(x, y + yOffset, w - 1, h - 1);
	}

	/** Draws soft-key label (-1 back, 0 yes, 1 choose, 2 mute) at the left (-1) or right (1) corner, moved offset px. */
	public void drawSoftKey(Graphics g, int label, int side, int offset) {
		String text = label == -1 ? "返回" : label == 0 ? "确定" : label == 1 ? "选择" : "静音";
		g.setFont(Metrics.font);
		g.setColor(0xFFFFFF);
		if (side < 0) {
			g.drawString(text, 4 + offset, 316, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			g.drawString(text, 236 + offset, 316, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public void drawGauge(Graphics g, int x, int y, int percent) {
		g.drawImage(gaugeImages[percent / 10], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws the open message, if any: dialogKey is its index in messages, or that index as a digit character. */
	public void render(Graphics g) {
		if (dialogOpen) {
			String text = messages[dialogKey >= '0' ? dialogKey - '0' : dialogKey];
			drawPanel(g, 20, 130, 200, Metrics.fontHeight + 20, 0, 0);
			g.setColor(0xFFFFFF);
			g.drawString(text, 120, 140, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
