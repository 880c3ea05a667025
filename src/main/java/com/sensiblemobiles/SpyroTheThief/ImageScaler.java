package com.sensiblemobiles.SpyroTheThief;

import javax.microedition.lcdui.Graphics;

import unnamed.GameCanvas;

// The level selector on the intro screen: numbered cells, the locked ones marked
public class ImageScaler {
	private static final String PROGRESS_KEY = "progress";
	private static final int COLUMNS = 5;
	// The stored progress, 0 until read
	private static int progress;
	public int selectedIndex;
	private int screenWidth, screenHeight, maxLevel, cellSize, left, top;
	private LevelLoader levelLoader = new LevelLoader();

	public ImageScaler(int screenWidth, int screenHeight, int maxLevel) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.maxLevel = maxLevel;
		// Rows from a fifth of the height down, clear of the bottom 15% of the screen
		int rows = (maxLevel + COLUMNS - 1) / COLUMNS;
		cellSize = Math.min(screenWidth / COLUMNS, screenHeight * 3 / 5 / rows);
		left = (screenWidth - cellSize * COLUMNS) / 2;
		top = screenHeight / 5;
	}

	// Arrows move the selection, fire starts the selected level
	public void onKey(int keyCode) {
		if (keyCode == -1 && selectedIndex >= COLUMNS) {
			selectedIndex -= COLUMNS;
		} else if (keyCode == -2 && selectedIndex + COLUMNS < maxLevel) {
			selectedIndex += COLUMNS;
		} else if (keyCode == -3 && selectedIndex > 0) {
			selectedIndex--;
		} else if (keyCode == -4 && selectedIndex < maxLevel - 1) {
			selectedIndex++;
		} else if (keyCode == -5) {
			startLevel(selectedIndex + 1);
		}
	}

	// The tapped level is selected and started
	public void onTouch(int x, int y) {
		int column = (x - left) / cellSize;
		int index = (y - top) / cellSize * COLUMNS + column;
		if (x >= left && y >= top && column < COLUMNS && index < maxLevel) {
			selectedIndex = index;
			startLevel(index + 1);
		}
	}

	public void draw(Graphics g) {
		int unlocked = loadProgress();
		g.setColor(0x3C0F01);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFFFFF);
		g.drawString("Select level", screenWidth / 2, top / 2, Graphics.BASELINE | Graphics.HCENTER);
		for (int i = 0; i < maxLevel; i++) {
			int x = left + i % COLUMNS * cellSize;
			int y = top + i / COLUMNS * cellSize;
			// Unlocked cells are light, locked ones grey
			g.setColor(i < unlocked ? 0xF6C27A : 0x606060);
			g.fillRect(x + 2, y + 2, cellSize - 4, cellSize - 4);
			g.setColor(i == selectedIndex ? 0xF6FF00 : 0x3C0F01);
			g.drawRect(x + 1, y + 1, cellSize - 3, cellSize - 3);
			g.setColor(0x000000);
			g.drawString("" + (i + 1), x + cellSize / 2, y + cellSize / 2 + g.getFont().getHeight() / 2,
					Graphics.BASELINE | Graphics.HCENTER);
		}
	}

	// Starts level n if it is unlocked
	private void startLevel(int n) {
		if (n > loadProgress()) {
			return;
		}
		int[][] level = levelLoader.load("/res/level/level_" + n + ".txt", 16, 121);
		int[][] road = levelLoader.load("/res/level/road/level" + n + ".txt", 16, 121);
		int[][] railing = levelLoader.load("/res/level/railing/level" + n + ".txt", 16, 121);
		GameCanvas.instance.startLevel(n, level, road, railing);
		GameCanvas.currentState = 1;
	}

	// Highest unlocked level, 1 when nothing is stored; read once, as draw asks every frame
	public static int loadProgress() {
		if (progress == 0) {
			String stored = Prefs.get(PROGRESS_KEY);
			progress = stored.length() == 0 ? 1 : Integer.parseInt(stored);
		}
		return progress;
	}

	public static void saveProgress(int level) {
		progress = level;
		Prefs.put(PROGRESS_KEY, "" + level);
	}
}
