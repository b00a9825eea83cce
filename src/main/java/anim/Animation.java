/*
 * Draws one frame of a sprite sheet. setAnimation picks the row and restarts its frame, and
 * nextFrame wraps within that row's count. paint cuts the region at frame * frameWidth, row *
 * frameHeight and applies that row's own transform.
 */
package anim;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite sheet: one row per animation, frames of a fixed size side by side, and a
 * frame count for each animation. Its position is the anchor: x centre, y feet.
 */
public final class Animation {
	private Image sheet;
	private final int frameWidth;
	private final int frameHeight;
	private final int[] frameCounts;
	private final int[] transforms;
	private int animation;
	private int frame;
	private int x;
	private int y;

	public Animation(String sheetPath, int frameWidth, int frameHeight, int[] frameCounts) {
		// A sheet that fails to load leaves sheet null, and paint then draws nothing.
		try {
			sheet = Image.createImage(sheetPath);
		} catch (Exception e) {
		}
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frameCounts = frameCounts;
		// Keeps one transform per row, all starting at 0, so setTransform changes only the row
		// that is current when it is called.
		transforms = new int[frameCounts.length];
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setAnimation(int animation) {
		// Selecting the current row again keeps its frame, so callers can set it on every tick
		// without restarting it.
		if (this.animation != animation) {
			this.animation = animation;
			frame = 0;
		}
	}

	public int getAnimation() {
		return animation;
	}

	public int getAnimationCount() {
		return frameCounts.length;
	}

	public void setTransform(int transform) {
		transforms[animation] = transform;
	}

	public int getFrame() {
		return frame;
	}

	public int getFrameCount() {
		return frameCounts[animation];
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void nextFrame() {
		// For example, with 4 frames in the row, frame 3 goes back to 0.
		frame = (frame + 1) % frameCounts[animation];
	}

	public void clear() {
		frame = 0;
	}

	public void paint(Graphics g) {
		if (sheet != null) {
			g.drawRegion(sheet, frame * frameWidth, animation * frameHeight, frameWidth, frameHeight,
					transforms[animation], x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
