package com.sensiblemobiles.SpyroTheThief;

import java.io.IOException;
import java.io.InputStream;

// Reads a level grid: one line a row, tile numbers separated by commas, 0 = empty
public class LevelLoader {
	public int[][] load(String path, int columns, int rows) {
		int[][] grid = new int[rows][columns];
		try {
			InputStream in = getClass().getResourceAsStream(path);
			int row = 0, column = 0, value = 0, c;
			while ((c = in.read()) != -1 && row < rows) {
				if (c >= '0' && c <= '9') {
					value = value * 10 + c - '0';
				} else if (c == ',' || c == '\n') {
					if (column < columns) {
						grid[row][column] = value;
					}
					value = 0;
					column++;
					if (c == '\n') {
						row++;
						column = 0;
					}
				}
			}
			// A last line without a line break
			if (row < rows && column < columns) {
				grid[row][column] = value;
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Rows past the end of the file stay 0
		return grid;
	}
}
