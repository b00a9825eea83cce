/*
 * Holds shared constants: a small plain system font, its height in pixels, and a tick length.
 */
package app.game;

import javax.microedition.lcdui.Font;

public final class Metrics {

	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontHeight = font.getHeight();
	public static int tickMillis = 40;

}
