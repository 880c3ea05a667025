/*
 * Entry point of the MIDlet. The first startApp fills the static midlet and display handles, loads
 * the logo, the sound setting and the score table into Assets, then builds the menu canvas and
 * shows it. Later startApp calls return at once, as mainCanvas is already set.
 */
package com.sensiblemobiles.SpyroTheThief;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SpyroTheThief extends MIDlet {
	public static SpyroTheThief midlet;
	public static Display display;
	// Only handed to the ads
	public static boolean isRFWP = false;
	public int fulladSkipAction;
	public MainCanvas mainCanvas;

	protected void startApp() {
		if (mainCanvas != null) {
			return;
		}
		midlet = this;
		display = Display.getDisplay(this);
		try {
			Assets.logoImage = Image.createImage("/res/menu/logo.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sound is on unless the stored value reads Off, so an unset key means on.
		Assets.soundOn = !Prefs.get(Assets.soundKey).equalsIgnoreCase("Off");
		Assets.scoreTable = new ScoreTable();
		mainCanvas = new MainCanvas();
		Assets.showButtons = mainCanvas.hasPointerEvents();
		callMainCanvas();
	}

	// Shows the main menu
	public void callMainCanvas() {
		display.setCurrent(mainCanvas);
	}

	public static boolean isNokiaAsha501() {
		String platform = System.getProperty("microedition.platform");
		return platform != null && platform.indexOf("Nokia501") != -1;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
