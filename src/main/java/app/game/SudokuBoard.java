/*
 * Runs one small Sudoku-style puzzle for the level held in the static field. init loads the digit
 * images and sets the grid size and origin. handleKey moves a cursor or cycles a cell's value.
 * paint draws each frame and also advances the animations and the answer check. Cells are stored
 * flat in per-level rows: index i sits at column i % gridSize and row i / gridSize, and -1 means
 * empty. The shared stage codes, the slide state and most sprites live in the GameState reached
 * through SudokuApp.instance.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SudokuBoard {
	/**
	 * Grid origin and cell size in pixels. These defaults serve the 3 by 3 levels, and init
	 * overrides the origin for larger grids.
	 */
	private int offsetX = 84;
	private int offsetY = 128;
	private int cellSize = 24;
	private int gridSize = 3;

	/**
	 * Selects the row of puzzle, userGrid and solution. Levels 0 and 1 hold 9 cells, levels 2 to 5
	 * hold 16, and levels 6 and 7 hold 25.
	 */
	public static int level = 0;

	/**
	 * complete starts the check sequence in paint, and passed records a match with the solution.
	 * timer counts the frames of that sequence, and mode 1 (set for level 1) makes success set
	 * stage code 142.
	 */
	private boolean complete;
	private boolean passed;
	private int timer;
	private int mode;

	private int textX = 240;
	private int cursor;
	private boolean editing;

	/**
	 * The arrow bounce: phase 0 raises the offset to 4, and phase 1 lowers it back to 0.
	 */
	private int bouncePhase;
	private int bounceOffset;

	// 初始谜题（-1表示空）
	private int[][] puzzle = { { -1, -1, 2, 3, -1, -1, -1, 1, -1 }, { 1, -1, -1, -1, -1, 2, -1, 3, -1 }, { 3, -1, 4, -1, -1, 1, -1, -1, 1, -1, -1, 4, -1, 4, -1, 3 }, { -1, 2, -1, 1, 2, -1, 1, -1, -1, -1, -1, 4, 4, -1, 3, -1 }, { 1, 3, -1, -1, -1, 1, -1, 2, 4, -1, 3, -1, -1, -1, 1, -1 }, { -1, -1, -1, 3, 3, -1, 2, -1, -1, 3, -1, -1, 1, -1, -1, 4 }, { 4, -1, 2, -1, -1, -1, 1, -1, -1, 4, 2, -1, -1, 3, -1, -1, -1, 1, -1, 3, -1, 4, -1, 5, -1 }, { 1, 4, -1, -1, -1, -1, 5, 4, -1, -1, -1, 1, -1, -1, 2, -1, -1, 5, 1, -1, 4, -1, -1, 3, -1 } };

	// 当前填写状态
	private int[][] userGrid = { { -1, -1, 2, 3, -1, -1, -1, 1, -1 }, { 1, -1, -1, -1, -1, 2, -1, 3, -1 }, { 3, -1, 4, -1, -1, 1, -1, -1, 1, -1, -1, 4, -1, 4, -1, 3 }, { -1, 2, -1, 1, 2, -1, 1, -1, -1, -1, -1, 4, 4, -1, 3, -1 }, { 1, 3, -1, -1, -1, 1, -1, 2, 4, -1, 3, -1, -1, -1, 1, -1 }, { -1, -1, -1, 3, 3, -1, 2, -1, -1, 3, -1, -1, 1, -1, -1, 4 }, { 4, -1, 2, -1, -1, -1, 1, -1, -1, 4, 2, -1, -1, 3, -1, -1, -1, 1, -1, 3, -1, 4, -1, 5, -1 }, { 1, 4, -1, -1, -1, -1, 5, 4, -1, -1, -1, 1, -1, -1, 2, -1, -1, 5, 1, -1, 4, -1, -1, 3, -1 } };

	// 正确答案
	private int[][] solution = { { 1, 3, 2, 3, 2, 1, 2, 1, 3 }, { 1, 2, 3, 3, 1, 2, 2, 3, 1 }, { 3, 2, 4, 1, 4, 1, 3, 2, 1, 3, 2, 4, 2, 4, 1, 3 }, { 3, 2, 4, 1, 2, 4, 1, 3, 1, 3, 2, 4, 4, 1, 3, 2 }, { 1, 3, 2, 4, 3, 1, 4, 2, 4, 2, 3, 1, 2, 4, 1, 3 }, { 2, 1, 4, 3, 3, 4, 2, 1, 4, 3, 1, 2, 1, 2, 3, 4 }, { 4, 3, 2, 1, 5, 3, 1, 5, 2, 4, 2, 5, 4, 3, 1, 5, 2, 1, 4, 3, 1, 4, 3, 5, 2 }, { 1, 4, 2, 5, 3, 3, 5, 4, 2, 1, 5, 1, 3, 4, 2, 2, 3, 5, 1, 4, 4, 2, 1, 3, 5 } };
	/**
	 * Given cells use the first image set (files 0 to 4) and player entries use the second (files
	 * 5 to 9). Digit d is drawn with index d - 1.
	 */
	private Image[] numberImages;
	private Image[] entryNumberImages;

	/**
	 * If an image fails to load, the loop stops silently and the images after it stay null.
	 */
	public final void init() {
		editing = false;
		cursor = 0;

		// 初始化两组数字图片
		try {
			numberImages = new Image[5];
			for (int i = 0; i < numberImages.length; i++) {
				numberImages[i] = Image.createImage("/shudu/shudu" + i + ".png");
			}

			entryNumberImages = new Image[5];
			for (int i = 0; i < entryNumberImages.length; i++) {
				entryNumberImages[i] = Image.createImage("/shudu/shudu" + (i + 5) + ".png");
			}
		} catch (Exception e) {
		}

		switch (level) {
			case 0:
			case 1:
				gridSize = 3;
				// Level 0 leaves mode as it was, which is 0 on a new board.
				if (level == 1) {
					mode = 1;
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				mode = 0;
				gridSize = 4;
				offsetX = 69;
				offsetY = 116;
				break;
			case 6:
			case 7:
				mode = 0;
				gridSize = 5;
				offsetX = 60;
				offsetY = 104;
				break;
		}
	}

	/**
	 * While not editing, the direction keys move the cursor and wrap it within its row or column.
	 * While editing, the up and down keys cycle the cell's value through 1 to gridSize instead.
	 */
	public final void handleKey(int keyCode) {
		switch (keyCode) {
			case -3:
			case Canvas.KEY_NUM4:
				if (!editing) {
					if ((cursor % gridSize) > 0) {
						cursor = cursor - 1;
					} else {
						// From the first column the cursor jumps to the end of the same row: with
						// gridSize 3, cursor 3 becomes 5.
						cursor = cursor + (gridSize - 1);
					}
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (!editing) {
					if (cursor > (gridSize - 1)) {
						cursor = cursor - gridSize;
					} else {
						// From the top row the cursor wraps to the same column in the bottom row:
						// with gridSize 3, cursor 1 becomes 9 - 1 - (2 - 1) = 7.
						cursor = gridSize * gridSize - 1 - (gridSize - 1 - cursor);
					}
				} else {
					if (userGrid[level][cursor] > 1) {
						userGrid[level][cursor] = userGrid[level][cursor] - 1;
					} else {
						userGrid[level][cursor] = gridSize;
					}
				}
				break;
			case -4:
			case Canvas.KEY_NUM6:
				if (!editing) {
					if ((cursor % gridSize) < (gridSize - 1)) {
						cursor = cursor + 1;
					} else {
						cursor = cursor - (gridSize - 1);
					}
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				if (!editing) {
					// The bound is this column's index in the bottom row. With gridSize 3, cursor
					// 7 gives a bound of 6 + 1 = 7, so it wraps to 7 - 6 = 1.
					if (cursor < ((gridSize * gridSize - gridSize) + (cursor % gridSize))) {
						cursor = cursor + gridSize;
					} else {
						cursor = cursor - (gridSize * gridSize - gridSize);
					}
				} else {
					if (userGrid[level][cursor] < gridSize) {
						userGrid[level][cursor] = userGrid[level][cursor] + 1;
					} else {
						userGrid[level][cursor] = 1;
					}
				}
				break;
			case -5:
			case Canvas.KEY_NUM5:
				if (!editing) {
					// Editing starts only on cells without a given. An empty cell is seeded with
					// 1, so that the up and down keys have a value to cycle.
					if (puzzle[level][cursor] < 0) {
						editing = true;
						if (userGrid[level][cursor] < 0) {
							userGrid[level][cursor] = 1;
						}
					}
				} else {
					// Leaving edit mode scans the grid for -1. A fully filled grid starts the
					// check whether or not the answer is right.
					editing = false;
					boolean allFilled = true;
					for (int i = 0; i < userGrid[level].length; i++) {
						if (userGrid[level][i] < 0) {
							allFilled = false;
							break;
						}
					}

					if (allFilled) {
						complete = true;
					}
				}
				break;
			case -6:
				break;
			case -7:
				// This key does nothing while a check is running or has passed. Otherwise it
				// starts the slide-out and restores every level's player grid to its starting
				// values.
				if (!complete && !passed) {
					SudokuApp.instance.progress.resetRequested = true;
					userGrid = (new int[][] { { -1, -1, 2, 3, -1, -1, -1, 1, -1 }, { 1, -1, -1, -1, -1, 2, -1, 3, -1 }, { 3, -1, 4, -1, -1, 1, -1, -1, 1, -1, -1, 4, -1, 4, -1, 3 }, { -1, 2, -1, 1, 2, -1, 1, -1, -1, -1, -1, 4, 4, -1, 3, -1 }, { 1, 3, -1, -1, -1, 1, -1, 2, 4, -1, 3, -1, -1, -1, 1, -1 }, { -1, -1, -1, 3, 3, -1, 2, -1, -1, 3, -1, -1, 1, -1, -1, 4 }, { 4, -1, 2, -1, -1, -1, 1, -1, -1, 4, 2, -1, -1, 3, -1, -1, -1, 1, -1, 3, -1, 4, -1, 5, -1 }, { 1, 4, -1, -1, -1, -1, 5, 4, -1, -1, -1, 1, -1, -1, 2, -1, -1, 5, 1, -1, 4, -1, -1, 3, -1 } });
				}
				break;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 42 + Metrics.fontHeight);
		g.setColor(16777215);
		g.drawString(SudokuApp.instance.progress.messages[39], textX, 40, Graphics.TOP | Graphics.LEFT);

		// Once the text's right edge passes x 0, it restarts at x 240.
		if ((textX + Metrics.font.stringWidth(SudokuApp.instance.progress.messages[39])) > 0) {
			textX -= 2;
		} else {
			textX = 240;
		}

		// The panel moves 4 pixels per unit of backdropOffset, and each slide step adds 12 to that
		// offset.
		SudokuApp.instance.progress.drawPanel(g, 55, 100 - (SudokuApp.instance.progress.backdropOffset << 2), 130, 130, 0, 0);
		SudokuApp.instance.progress.drawBackdrop(g, 2);

		// The grid is drawn only when the panel is fully in place, that is backdropOffset is 0.
		if (SudokuApp.instance.progress.backdropOffset == 0) {
			g.setColor(4210736);
			for (int i = 0; i < gridSize + 1; i++) {
				g.fillRect(offsetX, offsetY + i * cellSize, gridSize * cellSize + 1, 1);
				g.fillRect(offsetX + i * cellSize, offsetY, 1, gridSize * cellSize + 1);
			}

			for (int i = 0; i < userGrid[level].length; i++) {
				// Given cells are never edited in the player grid, so the value drawn here is the
				// given digit. It uses the first image set, 12 pixels per digit.
				if (puzzle[level][i] >= 0) {
					int x = offsetX + (i % gridSize) * cellSize;
					int y = offsetY + (i / gridSize) * cellSize;

					String numStr = new StringBuffer().append(userGrid[level][i] >= 0 ? userGrid[level][i] : 0).append("").toString();

					for (int j = 0; j < numStr.length(); j++) {
						int num = Integer.parseInt(numStr.substring(j, j + 1));
						g.drawImage(numberImages[num - 1], x, y, Graphics.TOP | Graphics.LEFT);
						x += 12; // 字符间距
					}
				} else if (userGrid[level][i] >= 0) {
					drawNumber(g, offsetX + (i % gridSize) * cellSize, offsetY + (i / gridSize) * cellSize, userGrid[level][i]);
				}
			}

			drawGrid(g);

			if (complete) {
				g.setColor(1315085);
				g.fillRect(61, 160 - Metrics.fontHeight / 2, 116, Metrics.fontHeight);
				g.drawImage(SudokuApp.instance.progress.lockImage, 120, 160 - Metrics.fontHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(SudokuApp.instance.progress.lockImage, 120, 160 + Metrics.fontHeight / 2, Graphics.TOP | Graphics.HCENTER);

				// For 60 frames a bar fills one pixel per frame across a 61-pixel track that has
				// 21 marks, 3 pixels apart.
				if (timer < 60) {
					SudokuApp.instance.progress.cursorSprite.setX(78);
					SudokuApp.instance.progress.cursorSprite.setY(160);
					SudokuApp.instance.progress.cursorSprite.paint(g);
					SudokuApp.instance.progress.cursorSprite.setX(162);
					SudokuApp.instance.progress.cursorSprite.paint(g);

					g.setColor(2631704);
					g.fillRect(89, 157, 61, 1);
					g.fillRect(89, 163, 61, 1);

					g.setColor(16777215);
					g.fillRect(89, 158, timer, 5);

					g.setColor(2631704);
					for (int j = 0; j < 21; j++) {
						g.fillRect(89 + 3 * j, 158, 1, 5);
					}
					timer++;
				} else {
					if (isSolved()) {
						passed = true;
					} else {
						passed = false;
					}

					if (passed) {
						timer++;
						g.setColor(10520640);
						g.drawString("解除密码！", 120, 160 - Metrics.fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
						// On success, stage codes 55, 64 and 151 move to their next value. The
						// checks run on every frame, but each code changes only once, because the
						// new value no longer matches.
						if (SudokuApp.instance.progress.stageCode == 55) {
							SudokuApp.instance.progress.stageCode = 56;
						}
						if (SudokuApp.instance.progress.stageCode == 64) {
							SudokuApp.instance.progress.stageCode = 65;
						}
						if (SudokuApp.instance.progress.stageCode == 151) {
							SudokuApp.instance.progress.stageCode = 152;
						}
						// The result stays on screen until timer passes 80, which is 21 frames
						// after the bar. Then mode 1 sets stage code 142 and the slide-out is
						// requested.
						if (timer > 80) {
							if (mode == 1) {
								SudokuApp.instance.progress.stageCode = 142;
							}
							SudokuApp.instance.progress.resetRequested = true;
							passed = false;
							complete = false;
							timer = 0;
						}
					} else {
						timer++;
						g.setColor(10520640);
						g.drawString("密码无效！", 120, 160 - Metrics.fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
						if (timer > 80) {
							// On failure only the non-given cells are cleared, and input resumes.
							for (int i = 0; i < userGrid[level].length; i++) {
								if (puzzle[level][i] < 0) {
									userGrid[level][i] = -1;
								}
							}
							complete = false;
							timer = 0;
						}
					}
				}
			}
		}

		SudokuApp.instance.progress.drawSoftKey(g, -1, 1, SudokuApp.instance.progress.slideAmount);

		// With no request, the slide retracts by 10 per frame down to 0.
		if (!SudokuApp.instance.progress.resetRequested && SudokuApp.instance.progress.slideAmount > 0) {
			SudokuApp.instance.progress.slideAmount -= 10;
		} else if (SudokuApp.instance.progress.resetRequested && SudokuApp.instance.progress.slideAmount < 50) {
			SudokuApp.instance.progress.slideAmount += 10;
			SudokuApp.instance.progress.backdropOffset += 12;

			// After 5 steps of 10 the slide reaches 50, the request is cleared and the game
			// screen state is set to 1.
			if (SudokuApp.instance.progress.slideAmount >= 50) {
				SudokuApp.instance.progress.resetRequested = false;
				SudokuApp.instance.gameScreen.state = 1;
			}
		}
	}

	/**
	 * Paints a sprite at every line crossing, (gridSize + 1) squared of them (16 for a 3 by 3
	 * grid). It then draws cursor sprites at the four corners of the selected cell. The arrows go
	 * around the cell while editing, around the grid when idle, and are not drawn during a check.
	 */
	private void drawGrid(Graphics g) {
		SudokuApp.instance.progress.cellSprites.setFrame(0);
		for (int i = 0; i < (gridSize + 1) * (gridSize + 1); i++) {
			SudokuApp.instance.progress.cellSprites.setX(offsetX + (i % (gridSize + 1)) * cellSize);
			SudokuApp.instance.progress.cellSprites.setY(offsetY + (i / (gridSize + 1)) * cellSize);
			SudokuApp.instance.progress.cellSprites.paint(g);
		}
		SudokuApp.instance.progress.cellSprites.clear();

		SudokuApp.instance.progress.cursorSprite.setFrame(1);
		SudokuApp.instance.progress.cursorSprite.setX(offsetX + (cursor % gridSize) * cellSize);
		SudokuApp.instance.progress.cursorSprite.setY(offsetY + (cursor / gridSize) * cellSize);
		SudokuApp.instance.progress.cursorSprite.paint(g);
		SudokuApp.instance.progress.cursorSprite.setX(offsetX + (cursor % gridSize) * cellSize + cellSize);
		SudokuApp.instance.progress.cursorSprite.setY(offsetY + (cursor / gridSize) * cellSize);
		SudokuApp.instance.progress.cursorSprite.paint(g);
		SudokuApp.instance.progress.cursorSprite.setX(offsetX + (cursor % gridSize) * cellSize);
		SudokuApp.instance.progress.cursorSprite.setY(offsetY + (cursor / gridSize) * cellSize + cellSize);
		SudokuApp.instance.progress.cursorSprite.paint(g);
		SudokuApp.instance.progress.cursorSprite.setX(offsetX + (cursor % gridSize) * cellSize + cellSize);
		SudokuApp.instance.progress.cursorSprite.setY(offsetY + (cursor / gridSize) * cellSize + cellSize);
		SudokuApp.instance.progress.cursorSprite.paint(g);
		SudokuApp.instance.progress.cursorSprite.clear();

		if (editing && !passed && !complete) {
			g.drawImage(SudokuApp.instance.progress.cursorImages[2], offsetX + (cursor % gridSize) * cellSize + 12, offsetY + (cursor / gridSize) * cellSize - 2 - bounceOffset, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(SudokuApp.instance.progress.cursorImages[3], offsetX + (cursor % gridSize) * cellSize + 12, offsetY + (cursor / gridSize) * cellSize + 2 + cellSize + bounceOffset, Graphics.TOP | Graphics.HCENTER);
		} else if (!passed && !complete) {
			g.drawImage(SudokuApp.instance.progress.cursorImages[2], 120, offsetY - 2 - bounceOffset, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(SudokuApp.instance.progress.cursorImages[3], 120, offsetY + 2 + gridSize * cellSize + bounceOffset, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(SudokuApp.instance.progress.cursorImages[0], offsetX - 2 - bounceOffset, 160, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(SudokuApp.instance.progress.cursorImages[1], offsetX + 2 + gridSize * cellSize + bounceOffset, 160, Graphics.TOP | Graphics.LEFT);
		}

		// The offset climbs from 0 to 4 and falls back again, spending one extra frame at each end
		// to switch phase.
		if (bouncePhase == 0) {
			if (bounceOffset < 4) {
				bounceOffset++;
			} else {
				bouncePhase = 1;
			}
		} else if (bouncePhase == 1) {
			if (bounceOffset > 0) {
				bounceOffset--;
			} else {
				bouncePhase = 0;
			}
		}
	}

	/**
	 * A negative value is clamped to 0 before its digits are drawn with the second image set.
	 */
	private void drawNumber(Graphics g, int x, int y, int number) {
		// 用第二组数字图片绘制玩家填写的数字
		if (number < 0) {
			number = 0;
		}

		String numStr = new StringBuffer().append(number).append("").toString();

		for (int i = 0; i < numStr.length(); i++) {
			int digit = Integer.parseInt(numStr.substring(i, i + 1));
			g.drawImage(entryNumberImages[digit - 1], x, y, Graphics.TOP | Graphics.LEFT);
			x += 12;
		}
	}

	// 校验数独是否正确
	private boolean isSolved() {
		// Every cell must match the level's solution, the givens included.
		for (int i = 0; i < userGrid[level].length; i++) {
			if (userGrid[level][i] != solution[level][i]) {
				return false;
			}
		}
		return true;
	}
}
