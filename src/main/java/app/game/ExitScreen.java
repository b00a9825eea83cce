/*
 * Shows a confirmation panel that quits the MIDlet on key -6 or goes back to screen 3 on key -7.
 * onKey only records the choice and sets closing. update plays the slide-out and then acts on the
 * choice. render slides the panel in 20 pixels per frame from -160 and the soft keys in 10 per
 * frame.
 */
package app.game;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitScreen implements Screen {
    private boolean closing;
    private int panelY;
    private int panelX;
    private int panelTop;
    private int slideOffset;
    private int choice;      // 1 quits the MIDlet, 2 returns to screen 3
    private Image exitImage;

    public ExitScreen() {
        panelY = -160;
        panelX = 55;
        panelTop = 45;
        slideOffset = 50;
        // A failed load is ignored and leaves exitImage null.
        try {
            exitImage = Image.createImage("/menu/tuichu.png");
        } catch (Exception ignored) {
        }
        SudokuApp.instance.progress.needsRedraw = true;
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            case -6:
                closing = true;
                choice = 1;
                break;
            case -7:
                closing = true;
                choice = 2;
                break;
            default:
                break;
        }
    }

    public final void update() {
        if (closing) {
            // The choice is acted on only after the panel is back at -160, so the slide-out always
            // finishes first.
            if (panelY > -160) {
                panelY -= 20;
                if (slideOffset < 50) {
                    slideOffset += 10;
                    SudokuApp.instance.progress.backdropOffset += 12;
                }
            } else if (choice == 1) {
                // The canvas drops its screen before the MIDlet reports itself destroyed.
                SudokuApp.instance.canvas.setScreen(null);
                SudokuApp.instance.midlet.notifyDestroyed();
            } else if (choice == 2) {
                SudokuApp.instance.showScreen(3);
                SudokuApp.instance.menuScreen.exitReady = false;
                SudokuApp.instance.menuScreen.selectPressed = false;
            }
        }
    }

    public final void render(Graphics g) {
        SudokuApp.instance.progress.drawBackdrop(g, 1);
        SudokuApp.instance.progress.drawHeader(g, 0);

        g.setClip(0, 33, 240, 320);
        g.drawImage(SudokuApp.instance.progress.cloudImage, 75, panelY + 22, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(SudokuApp.instance.progress.cloudImage, 165, panelY + 22, Graphics.TOP | Graphics.HCENTER);

        SudokuApp.instance.progress.drawPanel(g, panelX, panelTop, 130, 80, 0, panelY);

        g.drawImage(exitImage, 120, panelTop + 30 + panelY, Graphics.TOP | Graphics.HCENTER);

        if (!closing && panelY < 0) {
            panelY += 20;
        }

        g.setClip(0, 0, 240, 320);
        // The two soft keys take opposite signs of the same offset, so both reach 0 on the same
        // frame.
        SudokuApp.instance.progress.drawSoftKey(g, 0, -1, -slideOffset);
        SudokuApp.instance.progress.drawSoftKey(g, -1, 1, slideOffset);
        if (!closing && slideOffset > 0) {
            slideOffset -= 10;
        }
    }
}
