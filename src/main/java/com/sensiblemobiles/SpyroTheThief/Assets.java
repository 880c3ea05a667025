package com.sensiblemobiles.SpyroTheThief;

import javax.microedition.lcdui.Image;

// Images, settings and tables shared by the screens, filled at start
public class Assets {
	public static Image logoImage;
	public static String soundKey = "sound";
	public static boolean soundOn;
	// The device has pointer events: draw the on-screen arrows
	public static boolean showButtons;
	public static ScoreTable scoreTable;
}
