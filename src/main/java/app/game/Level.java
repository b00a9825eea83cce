package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * The current level's map: 32 px tiles, ten rows by thirty columns. Every level has a floor whose
 * surface is y = 256 with a wall block at each end, so nothing is pushed off the map; levels 3-10
 * have a puzzle door (a wall at column 10 while it is shut). A level may change rows of tiles, each
 * change given as the row, its first and last column and the tile: 1 raises a ledge, 0 lowers the floor.
 */
public final class Level {
	public static final int TILE = 32;
	private static final int ROWS = 10;
	private static final int COLUMNS = 30;
	private static final int DOOR_COLUMN = 10;
	private static final int[][] LEDGES = { {}, {}, {}, {}, {}, {}, {}, {}, {}, { 8, 21, 28, 0 }, { 2, 27, 29, 1 } };
	public static int mapWidth;
	public byte[][] tiles = new byte[ROWS][COLUMNS];
	public boolean doorShut;

	public Level(int level) {
		mapWidth = COLUMNS * TILE;
		for (int col = 0; col < COLUMNS; col++) {
			tiles[8][col] = 1;
			tiles[9][col] = 1;
		}
		tiles[7][0] = 1;
		tiles[7][COLUMNS - 1] = 1;
		for (int i = 0; i < LEDGES[level].length; i += 4) {
			for (int col = LEDGES[level][i + 1]; col <= LEDGES[level][i + 2]; col++) {
				tiles[LEDGES[level][i]][col] = (byte) LEDGES[level][i + 3];
			}
		}
		doorShut = level >= 3;
		setDoor(doorShut ? 1 : 0);
	}

	public void openDoor() {
		doorShut = false;
		setDoor(0);
	}

	private void setDoor(int tile) {
		for (int row = 0; row < 8; row++) {
			tiles[row][DOOR_COLUMN] = (byte) tile;
		}
	}

	/** The tile at a map point; 0 off the map. */
	public byte tileAt(int mapX, int mapY) {
		if (mapX < 0 || mapY < 0 || mapX >= mapWidth || mapY >= ROWS * TILE) {
			return 0;
		}
		return tiles[mapY / TILE][mapX / TILE];
	}

	public void paint(Graphics g, int viewX) {
		g.setColor(0x6080A0);
		g.fillRect(0, 0, 240, 320);
		for (int row = 0; row < ROWS; row++) {
			for (int col = viewX / TILE; col <= (viewX + 240) / TILE && col < COLUMNS; col++) {
				if (tiles[row][col] > 0) {
					g.setColor(doorShut && col == DOOR_COLUMN && row < 8 ? 0x804020 : 0x705030);
					g.fillRect(col * TILE - viewX, row * TILE, TILE, TILE);
				}
			}
		}
	}
}
