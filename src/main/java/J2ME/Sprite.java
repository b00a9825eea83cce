package J2ME;

import anim.Animation;

import javax.microedition.lcdui.Graphics;

/** The base of every enemy: the fields the level sets and reads, and the per-tick calls. */
public abstract class Sprite {
	public Animation primaryListener;
	public Animation secondaryListener;
	public Animation tertiaryListener;
	public int layer;
	public int scale;
	public int posX;
	public int posY;
	public int width;
	public int height;
	public int mode;
	public int index = -1;
	public int frame;
	public int frameCount;
	public int deathTicks;
	public int speedX;
	public int speedY;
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
