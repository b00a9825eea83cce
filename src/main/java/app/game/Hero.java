package app.game;

import anim.Animation;

import javax.microedition.lcdui.game.Sprite;

/**
 * The player. Its animations: 0 stand, 1 walk, 2-4 the three hits of the combo, 5 getting up,
 * 6 knocked down, 7 down.
 */
public final class Hero {
	/** Skill i's slot in slots; item 5 of the shop fills them all from table[i][4]. */
	private static final int[] SKILL_SLOTS = { 28, 18, 17, 30, 10, 27, 3, 19, 29, 31, 16 };
	/** The hit damage, the finisher's damage, the share of damage taken in percent, the walk speed. */
	static final int DAMAGE = 28, FINISHER = 18, TAKEN = 17, SPEED = 30;

	public Animation sprite = new Animation("/hero/hero.png", 48, 64, new int[] { 1, 4, 4, 4, 5, 4, 2, 1 });
	public int posX;
	public int posY;
	public int state;
	public int facing = 3;
	public boolean locked;
	public int animFrame;
	public int animTicks;
	public int killCount;
	public int hp;
	public int maxHp;
	public int lives;
	public int maxLives = 3;
	public int exp;
	public boolean invincible;
	public int countdown;
	public boolean shaking;
	public int mode;
	public boolean blinking;
	public boolean frozen;
	public boolean wobble;
	public int viewX;
	public int viewY;
	public int viewWidth = 240;
	public int viewHeight = 320;
	public int[] items = new int[11];
	public int[][] table = new int[11][5];
	public int[] slots = new int[32];
	/** The combo hit being swung (0-2) and whether the fire key asked for the next one. */
	int combo;
	boolean nextHit;

	public Hero() {
		int[] base = { 60, 120, 100, 3, 10, 10, 10, 10, 10, 10, 10 };
		int[] step = { 15, 30, -10, 0, 5, 5, 5, 5, 5, 5, 5 };
		for (int i = 0; i < table.length; i++) {
			for (int k = 0; k < table[i].length; k++) {
				table[i][k] = base[i] + k * step[i];
			}
		}
		reset();
	}

	/** A new game's hero. */
	public void reset() {
		maxHp = 1000;
		hp = maxHp;
		lives = maxLives;
		exp = 0;
		killCount = 0;
		for (int i = 0; i < items.length; i++) {
			items[i] = 1;
			slots[SKILL_SLOTS[i]] = table[i][0];
		}
		state = 0;
		invincible = false;
		countdown = 0;
		setMode(0);
	}

	public void turnAround() {
		facing = facing == 2 ? 3 : 2;
	}

	public void hurt(int amount) {
		if (invincible || hp <= 0) {
			return;
		}
		hp -= amount * slots[TAKEN] / 100;
		if (hp <= 0) {
			hp = 0;
			state = 13;
			animTicks = 0;
		}
	}

	public void heal(int amount) {
		hp = Math.min(hp + amount, maxHp);
	}

	/** mode is the shaking buff's count of knockback hits left; 0 ends the buff. */
	public void setMode(int mode) {
		this.mode = mode;
		if (mode == 0) {
			shaking = false;
		}
	}

	/** Starts the combo, or asks for its next hit. */
	void attack() {
		if (state == 0 || state == 1) {
			state = 2;
			combo = 0;
			nextHit = false;
		} else if (state == 2) {
			nextHit = true;
		}
	}

	/** One tick: walks toward walkDir (2 left, 3 right, 0 stand) on the map, or plays the current action. */
	void update(int walkDir, GameScreen map) {
		if (countdown > 0 && --countdown == 0) {
			invincible = false;
		}
		switch (state) {
			case 0:
			case 1:
				state = walkDir == 0 ? 0 : 1;
				if (walkDir != 0) {
					if (walkDir != facing) {
						turnAround();
					}
					int x = posX + (facing == 3 ? slots[SPEED] : -slots[SPEED]);
					int ahead = x + (facing == 3 ? 12 : -12);
					// below the floor's surface (y 256), a side one tile high is climbed: the hero steps up onto it
					int climb = posY > 256 && map.getTopTile(ahead, posY - 1) > 0 ? Level.TILE : 0;
					if (x > 16 && x < Level.mapWidth - 16 && map.getTopTile(ahead, posY - 1 - climb) <= 0) {
						posX = climb > 0 ? ahead : x;
						posY -= climb;
					}
				}
				show(state);
				break;
			case 2:
				show(2 + combo);
				if (sprite.getFrame() == sprite.getFrameCount() - 1) {
					if (nextHit && combo < 2) {
						combo++;
						nextHit = false;
						show(2 + combo);
						return;
					}
					state = 0;
				}
				break;
			case 5:
			case 6:
				show(5);
				if (sprite.getFrame() == sprite.getFrameCount() - 1) {
					state = 0;
				}
				break;
			case 13:
				show(7);
				animTicks++;
				return;
			case 14:
				show(6);
				if (++animTicks > 20) {
					state = hp <= 0 ? 13 : 5;
					animTicks = 0;
				}
				return;
		}
		sprite.nextFrame();
		while (map.getTopTile(posX, posY) <= 0 && posY < 320) {
			posY += Level.TILE;
		}
	}

	private void show(int animation) {
		sprite.setAnimation(animation);
		sprite.setTransform(facing == 2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
	}
}
