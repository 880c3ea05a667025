/*
 * Draws a full-screen menu of three items under the logo and moves a highlight over them by key or
 * tap. Choosing Play opens a new GameCanvas, the sound item flips Assets.soundOn and stores it in
 * Prefs, and Exit ends the MIDlet. paint and pointerPressed both put item i at half the height
 * plus i times itemHeight.
 */
package com.sensiblemobiles.SpyroTheThief;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.GameCanvas;
import unnamed.SoundPlayer;

// The main menu: logo, Play, Sound On/Off and Exit
public class MainCanvas extends Canvas {
	private static final int ITEM_COUNT = 3;
	private int selectedItem;
	private int itemHeight = Font.getDefaultFont().getHeight() + 10;

	public MainCanvas() {
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		g.setColor(0x3C0F01);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(Assets.logoImage, getWidth() / 2, getHeight() / 4, Graphics.VCENTER | Graphics.HCENTER);
		String[] items = { "Play", Assets.soundOn ? "Sound On" : "Sound Off", "Exit" };
		for (int i = 0; i < ITEM_COUNT; i++) {
			g.setColor(i == selectedItem ? 0xF6FF00 : 0xFFFFFF);
			g.drawString(items[i], getWidth() / 2, getHeight() / 2 + i * itemHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == UP) {
			// Adding ITEM_COUNT - 1 steps back with wrap-around: from 0, (0 + 2) % 3 = 2, so Up on
			// Play selects Exit.
			selectedItem = (selectedItem + ITEM_COUNT - 1) % ITEM_COUNT;
		} else if (action == DOWN) {
			selectedItem = (selectedItem + 1) % ITEM_COUNT;
		} else if (action == FIRE) {
			select();
		}
		repaint();
	}

	protected void pointerPressed(int x, int y) {
		// With itemHeight 25, a tap 60 pixels below mid-screen gives item 2, Exit; the y check
		// drops taps above the middle, which division would round to item 0.
		int item = (y - getHeight() / 2) / itemHeight;
		if (y >= getHeight() / 2 && item < ITEM_COUNT) {
			selectedItem = item;
			select();
		}
		repaint();
	}

	private void select() {
		if (selectedItem == 0) {
			// A new game each time, so it reads the sound setting in force
			SpyroTheThief.display.setCurrent(new GameCanvas(SpyroTheThief.midlet));
		} else if (selectedItem == 1) {
			Assets.soundOn = !Assets.soundOn;
			Prefs.put(Assets.soundKey, Assets.soundOn ? "On" : "Off");
			if (!Assets.soundOn) {
				// Leaving a game restarts the level's music
				SoundPlayer.stopPlayer(SoundPlayer.player);
			}
		} else {
			SpyroTheThief.midlet.destroyApp(true);
		}
	}

	public void refresh() {
		repaint();
	}
}
