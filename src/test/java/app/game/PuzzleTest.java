/*
 * Walks the hero into the puzzle doors of levels 3, 6 and 9, which the board numbers level - 3,
 * and enters digits with the keys. The right grid gives stageCode 56 and clears the door tile; a
 * wrong grid is wiped back to the givens, and the back key leaves the door shut, both keeping 55.
 * A brute-force count also checks that each puzzle's givens allow exactly one answer.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The puzzle doors, opened as the hero walks into them. */
public class PuzzleTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		// A 10 ms tick makes walking and entry faster.
		Metrics.tickMillis = 10;
	}

	private static int[] grid(String name) {
		// The board keeps one array per puzzle, picked by SudokuBoard.level.
		return ((int[][]) Emulator.field(SudokuApp.instance.board, name))[SudokuBoard.level];
	}

	/** Starts the level and walks the hero into its shut door. */
	private static GameScreen toDoor(final int level) throws InterruptedException {
		Emulator.onGameThread(new Runnable() {
			public void run() {
				SudokuApp.instance.showScreen(7);
				SudokuApp.instance.gameScreen.startLevel(level);
			}
		});
		final GameScreen screen = SudokuApp.instance.gameScreen;
		// Holding right walks into the shut door, which switches the screen to state 3, the
		// puzzle.
		Emulator.press(-4);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return screen.state == 3;
			}
		}, 10000));
		assertEquals(level - 3, SudokuBoard.level);
		return screen;
	}

	/** Fills every open cell, row by row, with the value that answer gives it. */
	private static void fill(int[] answer) throws InterruptedException {
		// Grids are square, so 16 cells give size 4.
		int size = (int) Math.sqrt(answer.length);
		int[] puzzle = grid("puzzle");
		for (int i = 0; i < answer.length; i++) {
			// Open cells are below 0; fire opens an entry, each down raises it from 1 by one, and
			// fire confirms, so value v takes v - 1 downs.
			if (puzzle[i] < 0) {
				Emulator.key(-5);
				for (int v = 1; v < answer[i]; v++) {
					Emulator.key(-2);
				}
				Emulator.key(-5);
			}
			// Right moves the cursor along the row and wraps at its end, so an extra down after
			// the last column starts the next row.
			Emulator.key(-4);
			if (i % size == size - 1) {
				Emulator.key(-2);
			}
		}
	}

	private static void waitForPlay(final GameScreen screen) throws InterruptedException {
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return screen.state == 1;
			}
		}, 10000));
	}

	/** Counts the grids that keep the given cells and repeat no digit in a row or column, up to two. */
	private static int answers(int[] grid, int cell) {
		int size = (int) Math.sqrt(grid.length);
		// Passing the last cell means one full grid has been found.
		if (cell == grid.length) {
			return 1;
		}
		if (grid[cell] > 0) {
			return answers(grid, cell + 1);
		}
		int found = 0;
		// Stops at two answers, since only uniqueness is checked.
		for (int v = 1; v <= size && found < 2; v++) {
			boolean free = true;
			for (int k = 0; k < size; k++) {
				// Checks only rows and columns: with size 4 and cell 6, the row cells are 4 to 7
				// and the column cells 2, 6, 10 and 14.
				free &= grid[cell / size * size + k] != v && grid[k * size + cell % size] != v;
			}
			if (free) {
				grid[cell] = v;
				found += answers(grid, cell + 1);
				// Puts back the open marker -1 so later candidates see the cell free.
				grid[cell] = -1;
			}
		}
		return found;
	}

	@Test
	public void eachDoorsGivensLeaveOneAnswer() {
		int[][] puzzles = (int[][]) Emulator.field(new SudokuBoard(), "puzzle");
		for (int i = 0; i < puzzles.length; i++) {
			// A clone is searched so the board's own puzzle is left unchanged.
			assertEquals("puzzle " + i, 1, answers((int[]) puzzles[i].clone(), 0));
		}
	}

	@Test
	public void theRightPasswordOpensTheDoor() throws Exception {
		final GameScreen screen = toDoor(3);
		fill(grid("solution"));
		waitForPlay(screen);
		assertEquals(56, SudokuApp.instance.progress.stageCode);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// x 330 and y 200 fall in column 10, the door column, and row 6, so 0 there means
				// the door tile is gone.
				return screen.getTopTile(330, 200) == 0;
			}
		}, 3000));
	}

	@Test
	public void aWrongPasswordClearsTheEntries() throws Exception {
		GameScreen screen = toDoor(6);
		int[] wrong = new int[16];
		for (int i = 0; i < wrong.length; i++) {
			wrong[i] = 1;
		}
		fill(wrong);
		final int[] entries = grid("userGrid");
		final int[] puzzle = grid("puzzle");
		// The first cell is open and took the entered 1 before the board clears it.
		assertEquals(1, entries[0]);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				for (int i = 0; i < entries.length; i++) {
					if (entries[i] != puzzle[i]) {
						return false;
					}
				}
				return true;
			}
		}, 10000));
		// After a wrong grid the puzzle stays open with stageCode 55.
		assertEquals(3, screen.state);
		assertEquals(55, SudokuApp.instance.progress.stageCode);
	}

	@Test
	public void theCursorWrapsAndTheBackKeyLeavesTheDoorShut() throws Exception {
		GameScreen screen = toDoor(9);
		// On this 5-wide grid, left from cell 0 wraps to 4 and up from 4 wraps to 24.
		Emulator.key(-3);
		assertEquals(4, Emulator.field(SudokuApp.instance.board, "cursor"));
		Emulator.key(-1);
		assertEquals(24, Emulator.field(SudokuApp.instance.board, "cursor"));
		// Fire, one down and fire enter 2 in cell 24.
		Emulator.key(-5);
		Emulator.key(-2);
		Emulator.key(-5);
		assertEquals(2, grid("userGrid")[24]);
		// The back key returns to play, clears the entry to -1 and keeps the door shut.
		Emulator.key(-7);
		waitForPlay(screen);
		assertEquals(-1, grid("userGrid")[24]);
		assertEquals(55, SudokuApp.instance.progress.stageCode);
		assertTrue(screen.getTopTile(330, 200) > 0);
	}
}
