package com.sensiblemobiles.SpyroTheThief;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.ImageUtils;

// A text box: draws its text wrapped to its width, in the colour already set
public class Controller {
	private int x, y, width, height;
	private String text = "";

	// Top left of the box
	public void setOffset(int x, int y) {
		this.x = x;
		this.y = y;
	}

	// Size of the box
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void draw(Graphics g) {
		// The clip stays set after drawing, so whatever the caller draws next is cut to this box
		// too.
		g.setClip(x, y, width, height);
		Font font = g.getFont();
		String[] lines = ImageUtils.wrapText(text, font, width);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
