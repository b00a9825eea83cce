/*
 * Shows two logo images for one second each, then switches to screen 1; time is counted by adding
 * the tick length on each update.
 */
package app.game;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen implements Screen {
    private int frame;
    private Image[] logoImages;
    private long elapsed;

    public LogoScreen() {
        frame = 0;
        elapsed = 0L;
        try {
            logoImages = new Image[2];
            logoImages[0] = Image.createImage("/logo/logo1.png");
            logoImages[1] = Image.createImage("/logo/logo2.png");
        } catch (Exception ignored) {
        }
    }

    public final void onKey(int keyCode) {
    }

    public final void update() {
        elapsed += Metrics.tickMillis;
        if (elapsed >= 1000L) {
            elapsed = 0L;
            frame++;
            if (frame >= logoImages.length) {
                SudokuApp.instance.showScreen(1);
            }
        }
    }

    public final void render(Graphics g) {
        // The first logo sits on white, later ones on a dark background.
        if (frame <= 0) {
            g.setColor(255, 255, 255);
        } else {
            g.setColor(66, 51, 49);
        }
        g.fillRect(0, 0, 240, 320);
        // frame reaches the array length when the switch is requested, so the index is clamped to
        // the last image.
        Image img = logoImages[frame > logoImages.length - 1 ? logoImages.length - 1 : frame];
        // centred on the screen
        g.drawImage(img, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
    }
}
