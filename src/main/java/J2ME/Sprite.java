package J2ME;

import anim.Animation;

import javax.microedition.lcdui.Graphics;

/** The base of every enemy: the fields the level sets and reads, and the per-tick calls. */
public abstract class Sprite {
	public Animation body;
	public Animation dropIcon;
	public Animation aura;
	public int state;
	public int facing;
	public int posX;
	public int posY;
	public int hp;
	public int maxHp;
	public int mode;
	public int dropId = -1;
	public int idleTicks;
	public int recoveryTicks;
	public int deathTicks;
	public int shownHp;
	public int hpBarTicks;
	public int knockback;
	public int knockSpeed;

	public abstract void takeDamage(int amount);

	public void update(int scrollX) {
		update();
	}

	public void update() {
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		paint(g);
	}

	public void paint(Graphics g) {
	}
}
