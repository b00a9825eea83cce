/*
 * Runs one level. startLevel checks the item gate, builds the map and the boss, resets the shared
 * GameState flags and saves a checkpoint. After that, update and render run every tick according
 * to state. In playing state, update moves the hero from walkDir, applies the hero's hit to the
 * boss, scrolls the view, moves the boss, and checks the door, the win and the hero's death. onKey
 * only records the walking direction, attacks or changes state, so all movement happens in update.
 * States 4 and 5 end after 50 more ticks in endLevel, which either chains to the next level or
 * records the best score and returns to the menu.
 */
package app.game;

import J2ME.Screen;
import J2ME.Sprite;
import anim.Animation;
import game.Bandit;
import game.Boss;
import game.Boss2;
import game.Fighter;
import game.Fighter2;
import game.Fighter3;
import game.Fighter4;
import game.Gunner;
import game.PlayerSprite;
import game.Trap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The play screen: the level, the hero, the boss, the pause menu, the puzzle doors and the purchase gates. */
public final class GameScreen implements Screen {
	/** The story step each level starts at: 55, 64 and 151 keep its puzzle door shut. */
	private static final int[] STAGE_CODES = { 0, 12, 12, 55, 64, 151, 55, 64, 151, 55, 64 };
	/** Per level, the boss's states (as bits) in which the hero's hit lands; Fighter has no knockback. */
	private static final int[] HIT_STATES = { 0, 0x7, 0x18F, 0x103F, 0x100F, 0x3F, 0x100F, 0x8BF, 0x5BF, 0x8F, 0xF };
	/** The item that must be bought before each level, or -1. */
	private static final int[] GATES = { -1, -1, 0, -1, -1, 1, -1, -1, 2, -1, -1 };
	/**
	 * This is the map x of the puzzle door. The board opens once the hero, walking right, is past
	 * DOOR_X - 40, that is x greater than 280.
	 */
	private static final int DOOR_X = 320;
	/**
	 * Pixel offset of the screen shake. render flips its sign on each frame while effectTimer
	 * counts down, one frame at a time.
	 */
	public static int shakeAmount;
	/** 1 playing, 2 message up, 3 puzzle board up, 4 level won, 5 game over, 6 paused. */
	public int state = 1;
	public int effectTimer;
	/**
	 * hero.viewX and viewY are set from these at every level start. This class sets hero.viewY
	 * only there, so it stays the level's vertical offset.
	 */
	public int defaultX;
	public int defaultY;
	public int defaultWidth = 240;
	public int defaultHeight = 320;

	/**
	 * Both are read when the screen is built, so SudokuApp.instance must already hold its
	 * GameState by then.
	 */
	private final GameState progress = SudokuApp.instance.progress;
	private final Hero hero = progress.hero;
	/**
	 * Stays null until a level has started. update and render both check for this before touching
	 * the hero or the boss.
	 */
	private Level map;
	int level;
	Sprite boss;
	/**
	 * Holds 2 for left, 3 for right and 0 for standing. Key presses and releases set it, and it is
	 * cleared on pause and on entering the puzzle.
	 */
	private int walkDir;
	private int ticks;
	private int pauseCursor;
	private boolean reviveOffered;
	/**
	 * Frames left to show rewardText. drawHud counts it down, so the banner lasts 40 paints.
	 */
	private int bannerTicks;

	/**
	 * If the gate item is not owned, only the purchase prompt opens and the current level is left
	 * as it was. Otherwise the hero is placed at x 80 on the floor (y 256) facing right, the boss
	 * is built, and the checkpoint is saved.
	 */
	public void startLevel(int level) {
		int gate = GATES[level];
		// For example, level 5 has gate 1, so it starts only once owned1 is true. A gate of -1
		// matches none of the three tests.
		if (gate == 0 && !progress.owned0 || gate == 1 && !progress.owned1 || gate == 2 && !progress.owned2) {
			offer(gate);
			return;
		}
		this.level = level;
		map = new Level(level);
		progress.stageCode = STAGE_CODES[level];
		progress.finished = false;
		progress.enemyKilled = false;
		progress.hitEffectShown = false;
		progress.screenShake = false;
		progress.dialogOpen = false;
		progress.rewardPending = false;
		progress.clearSelection();
		hero.posX = 80;
		hero.posY = 256;
		hero.facing = 3;
		hero.state = 0;
		hero.viewX = defaultX;
		hero.viewY = defaultY;
		boss = createBoss(level);
		state = 1;
		ticks = 0;
		reviveOffered = false;
		// The checkpoint is taken after setup, so it records the lives and score the level starts
		// with. The second int written to record 4 is lives.
		progress.savedLevel = level;
		progress.savedLives = hero.lives;
		progress.savedScore = hero.exp;
		save(4, progress.savedLevel, progress.savedLives, progress.savedScore, progress.playerName);
		SudokuApp.instance.musicPlayer.play(2);
	}

	/** Builds the level's boss at x 600 on the floor, facing the hero, with its animations: one sheet row each. */
	private Sprite createBoss(int level) {
		switch (level) {
			case 1: {
				Fighter boss = new Fighter();
				boss.body = new Animation("/enemy/fighter_body.png", 64, 80, new int[] { 4, 4, 6, 3, 1, 3, 6, 1 });
				boss.dropIcon = new Animation("/enemy/fighter_drop.png", 24, 24, new int[] { 1, 1, 1, 1, 1, 1, 1 });
				boss.aura = new Animation("/enemy/fighter_aura.png", 64, 80, new int[] { 4 });
				boss.leftFx = new Animation("/enemy/fighter_leftfx.png", 32, 48, new int[] { 8 });
				boss.rightFx = new Animation("/enemy/fighter_rightfx.png", 32, 48, new int[] { 8 });
				boss.facing = 3;
				boss.flipSide();
				return start(boss);
			}
			case 2: {
				Fighter2 boss = new Fighter2();
				boss.body = new Animation("/enemy/fighter2_body.png", 64, 64, new int[] { 4, 4, 5, 3, 3, 2, 2, 1, 1, 4 });
				boss.dropIcon = new Animation("/enemy/fighter2_drop.png", 24, 24, new int[] { 1, 1, 1, 1, 1, 1, 1, 1 });
				boss.aura = new Animation("/enemy/fighter2_aura.png", 48, 48, new int[] { 4 });
				boss.leftArm = new Animation("/enemy/fighter2_leftarm.png", 32, 32, new int[] { 4 });
				boss.rightArm = new Animation("/enemy/fighter2_rightarm.png", 32, 32, new int[] { 4 });
				boss.facing = 3;
				boss.switchSide();
				return start(boss);
			}
			case 3: {
				Fighter3 boss = new Fighter3();
				boss.body = new Animation("/enemy/fighter3_body.png", 64, 80, new int[] { 4, 4, 3, 6, 6, 4, 2, 3, 1, 1, 1, 2 });
				boss.dustSprite = new Animation("/enemy/fighter3_dust.png", 32, 24, new int[] { 4 });
				boss.slashEffect = new Animation("/enemy/fighter3_slash.png", 48, 32, new int[] { 4 });
				boss.facing = 3;
				boss.switchSide();
				return start(boss);
			}
			case 4: {
				Fighter4 boss = new Fighter4();
				boss.body = new Animation("/enemy/fighter4_body.png", 64, 80, new int[] { 4, 6, 4, 7, 8, 4, 3, 4, 6, 4, 4, 5, 1 });
				boss.effectSprite = new Animation("/enemy/fighter4_effect.png", 48, 48, new int[] { 4 });
				boss.secondSprite = new Animation("/enemy/fighter4_effect2.png", 48, 48, new int[] { 4 });
				// The two trail Animations share one sheet but are separate objects, so each keeps
				// its own frame and position.
				boss.trailSprites = new Animation[] { new Animation("/enemy/fighter4_trail.png", 64, 80, new int[] { 6 }),
						new Animation("/enemy/fighter4_trail.png", 64, 80, new int[] { 6 }) };
				boss.facing = 3;
				boss.switchSide();
				return start(boss);
			}
			case 5: {
				Bandit boss = new Bandit();
				boss.body = new Animation("/enemy/bandit_body.png", 64, 80, new int[] { 4, 6, 25, 57, 1, 4, 4, 6, 6, 4, 4, 6, 1 });
				boss.effectSprite = new Animation("/enemy/bandit_effect.png", 64, 64, new int[] { 6 });
				boss.weaponSprite = new Animation("/enemy/bandit_weapon.png", 64, 64, new int[] { 6 });
				boss.trailSprites = new Animation[] { new Animation("/enemy/bandit_trail.png", 48, 64, new int[] { 8 }),
						new Animation("/enemy/bandit_trail.png", 48, 64, new int[] { 8 }) };
				boss.facing = 3;
				boss.turnAround();
				return start(boss);
			}
			case 6: {
				Gunner boss = new Gunner();
				boss.body = new Animation("/enemy/gunner_body.png", 64, 80, new int[] { 4, 6, 4, 5, 6, 6, 5, 14, 3, 4, 1 });
				boss.effectSprite = new Animation("/enemy/gunner_effect.png", 48, 64, new int[] { 6 });
				boss.dustSprite = new Animation("/enemy/gunner_dust.png", 48, 64, new int[] { 6 });
				boss.trailSprites = new Animation[] { new Animation("/enemy/gunner_trail.png", 48, 64, new int[] { 6 }),
						new Animation("/enemy/gunner_trail.png", 48, 64, new int[] { 6 }) };
				// Transform 2 is Sprite.TRANS_MIRROR in MIDP. It is set on each trail's only row
				// before they are ever painted.
				boss.trailSprites[0].setTransform(2);
				boss.trailSprites[1].setTransform(2);
				boss.facing = 3;
				boss.switchSide();
				return start(boss);
			}
			case 7: {
				PlayerSprite boss = new PlayerSprite();
				boss.body = new Animation("/enemy/playersprite_body.png", 64, 64, new int[] { 4, 4, 5, 6, 5, 3, 3, 2, 2, 1, 1, 2 });
				boss.dropIcon = new Animation("/enemy/playersprite_drop.png", 24, 24, new int[] { 1, 1, 1, 1, 1, 1, 1, 1 });
				boss.aura = new Animation("/enemy/playersprite_aura.png", 48, 48, new int[] { 4 });
				boss.backDust = new Animation("/enemy/playersprite_dust.png", 32, 16, new int[] { 4 });
				boss.frontDust = new Animation("/enemy/playersprite_dust.png", 32, 16, new int[] { 4 });
				boss.facing = 3;
				boss.flipFacing();
				return start(boss);
			}
			case 8: {
				Trap boss = new Trap();
				boss.body = new Animation("/enemy/trap_body.png", 64, 64, new int[] { 4, 4, 6, 3, 3, 2, 2, 2, 1, 4, 8 });
				boss.dropIcon = new Animation("/enemy/trap_drop.png", 24, 24, new int[] { 2, 2, 2, 2, 2, 2, 2, 2 });
				boss.aura = new Animation("/enemy/trap_lowhp.png", 16, 16, new int[] { 4 });
				boss.projSprite = new Animation("/enemy/trap_projectile.png", 16, 16, new int[] { 4, 1 });
				boss.hitSprite = new Animation("/enemy/trap_splash.png", 64, 48, new int[] { 6 });
				boss.sparkFront = new Animation("/enemy/trap_sparkfront.png", 32, 32, new int[] { 4 });
				boss.sparkBack = new Animation("/enemy/trap_sparkback.png", 32, 32, new int[] { 4 });
				boss.facing = 3;
				boss.turnAround();
				return start(boss);
			}
			case 9: {
				Boss boss = new Boss();
				boss.body = new Animation("/enemy/boss_body.png", 64, 64, new int[] { 4, 6, 4, 5, 3, 3, 5, 2, 3, 4, 1, 4, 6, 1 });
				boss.aura = new Animation("/enemy/boss_aura.png", 32, 24, new int[] { 4 });
				boss.chainBoss1 = new Animation("/enemy/boss_chain.png", 24, 64, new int[] { 8 });
				boss.chainBoss2 = new Animation("/enemy/boss_chain.png", 24, 64, new int[] { 8 });
				boss.facing = 3;
				boss.turn();
				return start(boss);
			}
			case 10: {
				Boss2 boss = new Boss2();
				boss.body = new Animation("/enemy/boss2_body.png", 64, 80, new int[] { 4, 4, 4, 6, 3, 2, 3, 1 });
				boss.aura = new Animation("/enemy/boss2_lowhp.png", 48, 48, new int[] { 4 });
				boss.bodySprite = new Animation("/enemy/boss2_bodyfx.png", 32, 32, new int[] { 1 });
				boss.headSprite = new Animation("/enemy/boss2_headfx.png", 32, 32, new int[] { 1 });
				boss.minionSprites = new Animation[] { new Animation("/enemy/boss2_minion.png", 48, 48, new int[] { 1, 2 }),
						new Animation("/enemy/boss2_minion.png", 48, 48, new int[] { 1, 2 }) };
				boss.minionAttackSprites = new Animation[] { new Animation("/enemy/boss2_minionattack.png", 64, 48, new int[] { 6 }),
						new Animation("/enemy/boss2_minionattack.png", 64, 48, new int[] { 6 }) };
				boss.facing = 3;
				boss.flipFacing();
				return start(boss);
			}
			default:
				return null;
		}
	}

	/** The start values every boss shares, once its own turn has faced it left: its place, the idle animation and a full trailing HP bar. */
	private static Sprite start(Sprite boss) {
		boss.posX = 600;
		boss.posY = 256;
		boss.body.setAnimation(0);
		boss.shownHp = boss.hp;
		return boss;
	}

	/** Opens item i's SMS prompt in the purchase screen. */
	private void offer(int item) {
		SudokuApp app = SudokuApp.instance;
		// The purchase screen is built on first use and then reused, so its selection, cursor and
		// mode are all reset here before screen 13 is shown.
		if (app.purchaseScreen == null) {
			app.purchaseScreen = new PurchaseScreen();
		}
		app.purchaseScreen.selected = item;
		app.purchaseScreen.cursor = 0;
		app.purchaseScreen.scrollOffset = item;
		app.purchaseScreen.subMode = 1;
		app.showScreen(13);
	}

	/**
	 * Writes three ints and then a UTF string into the given record. Any exception is printed and
	 * otherwise ignored. startLevel passes lives as the second int for record 4, while endLevel
	 * passes the kill count for record 5.
	 */
	private void save(int record, int level, int stage, int score, String name) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(level);
			dos.writeInt(stage);
			dos.writeInt(score);
			dos.writeUTF(name);
			byte[] data = bos.toByteArray();
			SudokuApp.instance.recordStore.writeRecord(record, data, 0, data.length);
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 before any level is loaded. Hero treats 0 or less as open space, both for walking
	 * and for falling.
	 */
	public byte getTopTile(int mapX, int mapY) {
		return map == null ? 0 : map.tileAt(mapX, mapY);
	}

	/**
	 * Each state reads keys its own way. Playing walks, attacks or pauses. The message state waits
	 * for fire. The puzzle state forwards presses to the board. Pause moves and confirms its
	 * cursor. States 4 and 5 ignore every key.
	 */
	public void onKey(int keyCode) {
		switch (state) {
			case 1:
				if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
					walkDir = 2;
				} else if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
					walkDir = 3;
				} else if (keyCode == 1000) {
					walkDir = 0;
				} else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
					hero.attack();
				} else if (keyCode == -7) {
					walkDir = 0;
					pauseCursor = 0;
					state = 6;
				}
				break;
			case 2:
				if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
					progress.dialogOpen = false;
					state = 1;
				}
				break;
			case 3:
				// Releases are dropped so the board only sees presses.
				if (keyCode != 1000) {
					SudokuApp.instance.board.handleKey(keyCode);
				}
				break;
			case 6:
				if (keyCode == -1 || keyCode == Canvas.KEY_NUM2 || keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
					// Up adds 2 and down adds 1, modulo 3. For example, up from row 0 gives 2, and
					// down from row 2 wraps to 0.
					pauseCursor = (pauseCursor + (keyCode == -1 || keyCode == Canvas.KEY_NUM2 ? 2 : 1)) % 3;
				} else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == -6) {
					// The three rows are messages 0 to 2 as render draws them: row 0 resumes, row
					// 1 opens screen 6 with screenCode 1, and row 2 opens screen 3.
					if (pauseCursor == 0) {
						state = 1;
					} else if (pauseCursor == 1) {
						SudokuApp.instance.screenCode = 1;
						SudokuApp.instance.showScreen(6);
					} else {
						SudokuApp.instance.showScreen(3);
					}
				} else if (keyCode == -7) {
					state = 1;
				}
				break;
		}
	}

	/**
	 * Within a playing tick, order matters. The hero moves first, then the hit is tested against
	 * the boss where it stood last tick. The view scrolls and sprites are placed before
	 * boss.update, so the boss moves with the new viewX.
	 */
	public void update() {
		if (map == null) {
			// nothing to play: the purchase screen's way back from the shop
			SudokuApp.instance.showScreen(3);
			return;
		}
		ticks++;
		// Only ticks are counted here. The code that enters state 4 or 5 zeroes ticks, so endLevel
		// runs on the 51st update after that.
		if (state == 4 || state == 5) {
			if (ticks > 50) {
				endLevel();
			}
			return;
		}
		// The message, puzzle and pause states freeze the world, while render keeps drawing it.
		if (state != 1) {
			return;
		}
		hero.update(walkDir, this);
		hitBoss();
		// Centres the hero in the 240-wide view and clamps it to the map. For example, hero x 100
		// gives 0, and on a 1000-wide map hero x 950 gives min(830, 760) = 760.
		hero.viewX = Math.max(0, Math.min(hero.posX - 120, Level.mapWidth - 240));
		place();
		boss.update(hero.viewX);
		// When the hero stands over it (same y and less than 24 px apart), a boss in state 6 with
		// mode 0 that still holds a drop (dropId not -1) moves to state 9.
		if (boss.state == 6 && boss.mode == 0 && boss.dropId >= 0 && hero.posY == boss.posY
				&& Math.abs(hero.posX - boss.posX) < 24) {
			boss.state = 9;
		}
		// Consumed on the first playing tick after it is set, becoming 40 frames of banner.
		if (progress.rewardPending) {
			progress.rewardPending = false;
			bannerTicks = 40;
		}
		// The door opens once the story step is no longer 55, 64 or 151, the values startLevel
		// gives levels 3 to 10.
		if (map.doorShut && !locked()) {
			map.openDoor();
		}
		// Walking right into the shut door while standing or walking (hero state below 2) opens
		// the puzzle. level - 3 picks the board, so levels 3 to 10 use boards 0 to 7.
		if (map.doorShut && walkDir == 3 && hero.posX > DOOR_X - 40 && hero.state < 2) {
			SudokuBoard.level = level - 3;
			SudokuApp.instance.board.init();
			progress.backdropOffset = 60;
			progress.slideAmount = 50;
			progress.resetRequested = false;
			walkDir = 0;
			state = 3;
		}
		// After a kill, the level is won once the boss reports mode 1 or its deathTicks reach 250.
		if (progress.enemyKilled && (boss.mode == 1 || boss.deathTicks >= 250)) {
			progress.enemyKilled = false;
			state = 4;
			ticks = 0;
		}
		// A downed hero (state 13) waits more than 40 ticks, then spends a life and gets up at
		// full hp. With no lives left, the revive item (3) is offered once. If the hero is still
		// down on a later tick, the game is over.
		if (hero.state == 13 && hero.animTicks > 40) {
			if (hero.lives > 0) {
				hero.lives--;
				hero.hp = hero.maxHp;
				hero.state = 5;
			} else if (!reviveOffered) {
				reviveOffered = true;
				offer(3);
			} else {
				SudokuApp.instance.musicPlayer.play(4);
				state = 5;
				ticks = 0;
			}
		} else if (hero.state != 13) {
			reviveOffered = false;
		}
	}

	private boolean locked() {
		return progress.stageCode == 55 || progress.stageCode == 64 || progress.stageCode == 151;
	}

	/** The hero's hit lands on the third frame of each combo swing, on a boss in front on the same row. */
	private void hitBoss() {
		if (hero.state != 2 || hero.sprite.getFrame() != 2 || boss.posY != hero.posY || boss.hp <= 0
				|| (HIT_STATES[level] >> boss.state & 1) == 0) {
			return;
		}
		int dx = boss.posX - hero.posX;
		// dx times the facing sign must be zero or more, so the boss must be in front of the hero
		// or level with it, and no more than 60 px away.
		if (dx * (hero.facing == 3 ? 1 : -1) < 0 || Math.abs(dx) > 60) {
			return;
		}
		// combo 2 is the third swing, which takes its damage from the FINISHER slot instead of
		// DAMAGE.
		boolean finisher = hero.combo == 2;
		boss.takeDamage(hero.slots[finisher ? Hero.FINISHER : Hero.DAMAGE]);
		boss.state = 3;
		// A finisher, or any hit while the shaking buff is on, sets knockback 48 and knockSpeed 4
		// and puts the boss in state 4, except for Fighter. Each buffed hit spends one charge, and
		// setMode turns the buff off at 0.
		if ((finisher || hero.shaking) && !(boss instanceof Fighter)) {
			boss.knockback = 48;
			boss.knockSpeed = 4;
			boss.state = 4;
			if (hero.shaking) {
				hero.setMode(hero.mode - 1);
			}
		}
	}

	/** Places the hero's and the boss's animations on the screen. */
	private void place() {
		// Screen position is the map position minus the view's top-left. Animation anchors at
		// centre-bottom, so this puts the feet on the map point.
		hero.sprite.setX(hero.posX - hero.viewX);
		hero.sprite.setY(hero.posY - hero.viewY);
		boss.body.setX(boss.posX - hero.viewX);
		boss.body.setY(boss.posY - hero.viewY);
		if (boss.dropIcon != null) {
			boss.dropIcon.setX(boss.posX - hero.viewX);
			boss.dropIcon.setY(boss.posY - hero.viewY);
		}
	}

	/** After the level-won or game-over message: the next level, or the menu with the best kept. */
	private void endLevel() {
		// A won level below 10 adds 100 times its number to exp and starts the next one; for
		// example, clearing level 4 adds 400. Winning level 10, or losing, goes on to the
		// best-score check.
		if (state == 4 && level < 10) {
			hero.exp += 100 * level;
			startLevel(level + 1);
			return;
		}
		// A tie also replaces the stored best.
		if (hero.exp >= progress.bestScore) {
			progress.bestLevel = level;
			progress.bestKills = hero.killCount;
			progress.bestScore = hero.exp;
			save(5, level, hero.killCount, hero.exp, progress.playerTag);
		}
		SudokuApp.instance.showScreen(3);
	}

	public void render(Graphics g) {
		if (map == null) {
			return;
		}
		int shake = 0;
		// The GameState flag shakes for one frame, while effectTimer shakes for that many frames.
		// With effectTimer at 0, the offset is +shakeAmount.
		if (progress.screenShake || effectTimer > 0) {
			shake = effectTimer % 2 == 0 ? shakeAmount : -shakeAmount;
			progress.screenShake = false;
			if (effectTimer > 0) {
				effectTimer--;
			}
		}
		// Only the world, the hero, the boss and the effect are shifted. Translating back before
		// drawHud keeps the HUD and the overlays still.
		g.translate(0, shake);
		map.paint(g, hero.viewX);
		hero.sprite.paint(g);
		if (state == 1) {
			// painting moves the boss's shots, so it runs only with the world
			boss.paint(g, hero.viewX, hero.viewY);
		}
		progress.hitEffectShown = false;
		progress.drawEffect(g, hero.viewX, hero.viewY);
		g.translate(0, -shake);
		drawHud(g);
		// The overlays are drawn after the HUD so they sit on top of it.
		if (state == 3) {
			SudokuApp.instance.board.paint(g);
		} else if (state == 6) {
			progress.drawPanel(g, 60, 110, 120, 90, 0, 0);
			for (int i = 0; i < 3; i++) {
				g.setColor(i == pauseCursor ? 0xFFFF00 : 0xFFFFFF);
				// Pause rows are 22 px apart, with the cursor's row in yellow.
				g.drawString(progress.messages[i], 120, 125 + i * 22, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (state == 4 || state == 5) {
			g.setColor(0xFFFFFF);
			g.drawString(progress.messages[state == 4 ? 5 : 3], 120, 150, Graphics.TOP | Graphics.HCENTER);
		}
		// The open message box is drawn last, over everything else.
		progress.render(g);
	}

	private void drawHud(Graphics g) {
		g.setFont(Metrics.font);
		g.setColor(0x202020);
		g.fillRect(10, 8, 102, 8);
		g.setColor(0xE03020);
		// The bar shows hp as a share of 100 px; for example, 250 of 1000 hp fills 25 px.
		g.fillRect(11, 9, 100 * hero.hp / hero.maxHp, 6);
		g.setColor(0xFFFFFF);
		g.drawString("x" + hero.lives + "  " + hero.exp, 120, 4, Graphics.TOP | Graphics.LEFT);
		g.drawString("第" + level + "关", 236, 4, Graphics.TOP | Graphics.RIGHT);
		if (bannerTicks > 0) {
			// Counts down only while painting, so the banner's length is in frames, not update
			// ticks.
			bannerTicks--;
			g.drawString(progress.rewardText, 120, 60, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
