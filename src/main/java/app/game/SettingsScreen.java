/*
 * Shows a volume panel where the left and right keys step MusicPlayer.volume between 0 and 100, a
 * soft key mutes, and the back key returns to the game or the menu. onKey stores a pending
 * direction that update applies once per tick until another key replaces it, while mute and close
 * act at once. Reaching or leaving volume 0 stops or starts the music and slides the mute soft key
 * out or in. render draws the gauge, a fill clipped to the volume, and bobbing arrows.
 */
package app.game;

import J2ME.Screen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen implements Screen {
    private boolean closing;
    private int panelY;
    private int panelX;
    private int panelTop;
    private int backSlideOffset;
    private int muteSlideOffset;
    private boolean muteSliding;
    private int bobState;
    private int bobOffset;
    /**
     * Holds the last direction key; it stays set, so the volume keeps stepping every tick until
     * code 1000 or the other direction arrives.
     */
    private int pendingKey;
    private Image[] sliderImages;  // size 3
    private Image adjustImage;

    public SettingsScreen() {
        panelY = -160;
        panelX = 55;
        panelTop = 45;
        backSlideOffset = 50;
        muteSlideOffset = 50;
        loadImages();
        SudokuApp.instance.progress.needsRedraw = true;
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM4:
            case -3:
                pendingKey = -3;
                break;
            case Canvas.KEY_NUM6:
            case -4:
                pendingKey = -4;
                break;
            case -6:
                MusicPlayer.volume = 0;
                SudokuApp.instance.musicEnabled = false;
                SudokuApp.instance.musicPlayer.stop();
                muteSliding = true;
                break;
            case -7:
                closing = true;
                break;
            // update has no branch for 1000, so storing it halts the stepping.
            case 1000:
                pendingKey = 1000;
                break;
        }
    }

    public final void update() {
        if (closing) {
            if (panelY > -160) {
                panelY -= 20;
                if (backSlideOffset < 50) {
                    backSlideOffset += 10;
                    muteSlideOffset += 10;
                    SudokuApp.instance.progress.backdropOffset += 12;
                }
                return;
            }
            // screenCode 1 goes to screen 7 only while a game screen exists; screenCode 0 goes
            // back to the menu at screen 3.
            if (SudokuApp.instance.screenCode == 1) {
                if (SudokuApp.instance.gameScreen != null) {
                    SudokuApp.instance.showScreen(7);
                }
            } else if (SudokuApp.instance.screenCode == 0) {
                SudokuApp.instance.showScreen(3);
                SudokuApp.instance.menuScreen.exitReady = false;
                SudokuApp.instance.menuScreen.selectPressed = false;
            }
        } else if (muteSliding) {
            if (MusicPlayer.volume > 0) {
                if (muteSlideOffset > 0) muteSlideOffset -= 10; else muteSliding = false;
            } else {
                if (muteSlideOffset < 50) muteSlideOffset += 10; else muteSliding = false;
            }
        } else {
            if (pendingKey == -3) {
                if (MusicPlayer.volume > 0) {
                    MusicPlayer.volume--;
                } else {
                    SudokuApp.instance.musicEnabled = false;
                    SudokuApp.instance.musicPlayer.stop();
                    muteSliding = true;
                    return;
                }
            } else if (pendingKey == -4 && MusicPlayer.volume < 100) {
                MusicPlayer.volume++;
                // Going from 0 to 1 restarts the current track and slides the mute key back in.
                if (MusicPlayer.volume == 1) {
                    SudokuApp.instance.musicEnabled = true;
                    SudokuApp.instance.musicPlayer.play(MusicPlayer.currentTrack);
                    muteSliding = true;
                }
            } else {
                return;
            }
            SudokuApp.instance.musicPlayer.applyVolume();
        }
    }

    public final void render(Graphics g) {
        SudokuApp.instance.progress.drawBackdrop(g, 1);
        SudokuApp.instance.progress.drawHeader(g, 0);

        g.setClip(0, 33, 240, 320);
        g.drawImage(SudokuApp.instance.progress.cloudImage, 75, panelY + 22, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(SudokuApp.instance.progress.cloudImage, 165, panelY + 22, Graphics.TOP | Graphics.HCENTER);

        SudokuApp.instance.progress.drawPanel(g, panelX, panelTop, 130, 100, 0, panelY);

        g.drawImage(adjustImage, 120, 65 + panelY, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(sliderImages[0], 120, panelTop + 35 + panelY, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(sliderImages[1], 120, panelTop + 65 + panelY, Graphics.TOP | Graphics.HCENTER);

        SudokuApp.instance.progress.drawGauge(g, 124, panelTop + 68 + panelY, MusicPlayer.volume);
        g.drawImage(SudokuApp.instance.progress.gaugeImages[11], 124, panelTop + 68 + panelY, Graphics.TOP | Graphics.LEFT);

        g.drawImage(SudokuApp.instance.progress.arrowImages[0], 105 - bobOffset, panelTop + 68 + panelY, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(SudokuApp.instance.progress.arrowImages[1], 135 + bobOffset, panelTop + 68 + panelY, Graphics.TOP | Graphics.LEFT);

        // The arrows swing one pixel per frame between 0 and 4, a full cycle every 10 frames.
        if (bobState == 0) {
            if (bobOffset < 4) bobOffset++; else bobState = 1;
        } else if (bobState == 1) {
            if (bobOffset > 0) bobOffset--; else bobState = 0;
        }

        // Reveals the fill image from x 62 in proportion to the volume: volume 50 gives 116*50/100
        // = 58 pixels, and volume 0 gives none.
        g.setClip(62, 33, 116 * MusicPlayer.volume / 100, 320);
        g.drawImage(sliderImages[2], 120, panelTop + 52 + panelY, Graphics.TOP | Graphics.HCENTER);

        if (!closing && panelY < 0) panelY += 20;

        g.setClip(0, 0, 240, 320);
        SudokuApp.instance.progress.drawSoftKey(g, 2, -1, -muteSlideOffset);
        SudokuApp.instance.progress.drawSoftKey(g, -1, 1, backSlideOffset);
        if (!closing && backSlideOffset > 0) {
            backSlideOffset -= 10;
            // On entry the mute key slides in only when sound is on, so it stays hidden while
            // muted.
            if (MusicPlayer.volume > 0) muteSlideOffset -= 10;
        }
    }

    private void loadImages() {
        try {
            sliderImages = new Image[3];
            for (int i = 0; i < sliderImages.length; i++) {
                // Loads shezhi0 to shezhi2; a failure stops the loop and leaves the later images
                // null.
                sliderImages[i] = Image.createImage("/menu/shezhi" + i + ".png");
            }
            adjustImage = Image.createImage("/menu/tiaojie.png");
        } catch (Exception ignored) {
        }
    }
}
