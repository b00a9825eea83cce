/*
 * Shows a text panel loaded from a resource, scrolls it, and returns to screen 3 when closed. The
 * constructor reads and wraps the text once. onKey only records a scroll mode or the closing flag.
 * update moves the text and plays the slide-out, and render draws the panel and drives the
 * slide-in. The panel starts 180 pixels above its place and moves 20 per rendered frame, so it
 * settles at exactly 0 after nine frames.
 */
package app.game;

import util.TextWrapper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import J2ME.Screen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen implements Screen {
    private boolean closing;
    private String aboutText;
    private Vector lines;
    private int lineCount;
    /**
     * 0 scrolls up at the current speed, 1 scrolls up while speeding up, and 2 scrolls down while
     * speeding up; the speed tops out at 6.
     */
    private int scrollMode;
    private int scrollSpeed;
    private int panelX;
    /**
     * Vertical offset of the first line inside the 120-pixel text window: 120 puts the text just
     * below the window, and minus the text height puts its last line just above it.
     */
    private int textScroll;
    private int panelTop;
    private int panelY;
    private int slideOffset;

    public AboutScreen() {
        this("/about/about.txt");
    }

    AboutScreen(String textPath) {
        panelY = -180;
        panelX = 55;
        panelTop = 45;
        textScroll = 120;
        scrollSpeed = 1;
        slideOffset = 50;
        aboutText = "示例游戏中国地区独家发行~示例游戏是示例传媒旗下知名手机游戏发行商~开发商：示例工作室~更多精彩游戏尽在games.example~客服电话：0000000000~邮箱：service@games.example";
        aboutText = readTextResource(textPath);
        lines = TextWrapper.wrap(aboutText, Metrics.font, 114, "~");
        lineCount = lines.size();
        SudokuApp.instance.progress.needsRedraw = true;
    }

    /**
     * Reads byte by byte and drops every CR and LF so file line breaks never reach the text, then
     * decodes as UTF-8; a missing resource or any exception yields an empty string.
     */
    private String readTextResource(String path) {
        String result = "";
        InputStream is = getClass().getResourceAsStream(path);
        if (is != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                int b;
                while ((b = is.read()) != -1) {
                    if (b != '\r' && b != '\n') {
                        baos.write(b);
                    }
                }
                result = new String(baos.toByteArray(), "UTF-8");
                is.close();
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            // Only this code puts the speed back to 1; switching between modes 1 and 2 keeps the
            // speed already reached.
            case 1000:
                scrollMode = 0;
                scrollSpeed = 1;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                scrollMode = 1;
                break;
            case Canvas.KEY_NUM2:
            case -1:
                scrollMode = 2;
                break;
            case -7:
                closing = true;
                break;
        }
    }

    public final void update() {
        if (scrollMode < 2) {
            if (scrollMode == 1 && scrollSpeed < 6) {
                scrollSpeed++;
            }
            // Scrolls up while the bottom of the text is still below the window top; with
            // fontHeight 16 and 10 lines it moves until textScroll reaches -160, then restarts at
            // 120.
            if (Metrics.fontHeight * lineCount + textScroll > 0) {
                textScroll -= scrollSpeed;
            } else {
                textScroll = 120;
            }
        } else if (scrollMode == 2) {
            if (scrollSpeed < 6) {
                scrollSpeed++;
            }
            if (textScroll < 120) {
                textScroll += scrollSpeed;
            } else {
                // At the bottom, the downward scroll restarts with the last line just above the
                // window.
                textScroll = -(Metrics.fontHeight * lineCount);
            }
        }

        // Closing is stepped here, not in render: nine steps of 20 bring panelY back to -180 while
        // the soft key and backdrop slide back, then the menu is shown.
        if (closing) {
            if (panelY > -180) {
                panelY -= 20;
                if (slideOffset < 50) {
                    SudokuApp.instance.progress.backdropOffset += 12;
                    slideOffset += 10;
                }
            } else {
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

        SudokuApp.instance.progress.drawPanel(g, panelX, panelTop, 130, 160, 0, panelY);

        // panelY is exactly 0 only once the slide-in ends, because -180 is a multiple of 20.
        if (panelY == 0) {
            g.setColor(0xA08840);
            g.setClip(0, panelTop + 20 + panelY, 240, 120);
            for (int i = 0; i < lineCount; i++) {
                g.drawString((String) lines.elementAt(i),
                        panelX + 8,
                        panelTop + 20 + panelY + Metrics.fontHeight * i + textScroll,
                        Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, 240, 320);
        }

        if (!closing && panelY < 0) {
            panelY += 20;
        }

        g.setClip(0, 0, 240, 320);
        SudokuApp.instance.progress.drawSoftKey(g, -1, 1, slideOffset);
        if (!closing && slideOffset > 0) {
            slideOffset -= 10;
        }
    }
}
