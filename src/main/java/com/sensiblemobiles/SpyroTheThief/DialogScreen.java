/*
 * Saves a score into the shared score table, then shows it with the name in an alert that gives
 * way to the given menu canvas once dismissed.
 */
package com.sensiblemobiles.SpyroTheThief;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

// Saves a score and shows it with the player's name
public class DialogScreen {
	private MainCanvas mainCanvas;

	public DialogScreen(MainCanvas mainCanvas) {
		this.mainCanvas = mainCanvas;
	}

	public void show(long score, String name, String title) {
		Assets.scoreTable.save((int) score);
		Alert alert = new Alert(title, name + ": " + score, null, AlertType.INFO);
		SpyroTheThief.display.setCurrent(alert, mainCanvas);
	}
}
