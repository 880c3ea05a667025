package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * One scrolling tile layer of a level: row 0 at the top of the screen at the
 * start, moving down while it scrolls.
 */
public class Track {
	static final int START_MODE = 0;
	private TiledLayer layer;
	private int tileSize;
	private int scrollY;
	boolean scrolling;

	public Track(int screenWidth, int screenHeight, int columns, int rows, int tilePixels,
			Image sheet, int sheetColumns, int sheetRows) {
		tileSize = screenWidth / columns;
		// Scale the sheet so that each of its tiles is tileSize square
		Image tiles = ImageUtils.scaleImage(sheet, sheetColumns * tileSize, sheetRows * tileSize);
		layer = new TiledLayer(columns, rows, tiles, tileSize, tileSize);
	}

	// The tracks have one mode, START_MODE
	public void setMode(int mode) {
	}

	public int getTileSize() {
		return tileSize;
	}

	// Each cell takes the tile number of the grid, 0 = empty
	public void setGrid(int[][] grid) {
		for (int row = 0; row < layer.getRows(); row++) {
			for (int column = 0; column < layer.getColumns(); column++) {
				layer.setCell(column, row, grid[row][column]);
			}
		}
	}

	public void reset() {
		scrollY = 0;
		scrolling = false;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public int getScrollY() {
		return scrollY;
	}

	public void draw(Graphics g) {
		// Same step as GameCanvas moves top.png and the guard
		if (scrolling) {
			scrollY += tileSize / 3;
		}
		layer.setPosition(0, scrollY);
		layer.paint(g);
	}

	public TiledLayer getSprite() {
		return layer;
	}
}
