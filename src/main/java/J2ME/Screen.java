/*
 * The calls GameCanvas makes on each tick, paint and key event.
 */
package J2ME;

import javax.microedition.lcdui.Graphics;

public interface Screen {
	void onKey(int keyCode);

	void update();

	void render(Graphics g);
}
