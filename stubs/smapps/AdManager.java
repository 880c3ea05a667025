// Stand-in for the smapps ad library (not shipped with the game): it shows no
// ads, so the bars are 0 pixels high and a full-screen ad is never drawn.
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AdManager {
	public static final int FULL_AD_TASK = 1;

	public static AdManager getInstance(MIDlet midlet, int width, int height, Canvas canvas,
			AdListener listener, boolean rfwp) {
		return new AdManager();
	}

	public int getTopHeight() {
		return 0;
	}

	public int getBottomHeight() {
		return 0;
	}

	public void drawAds(Graphics g, int x, int y) {
	}

	public void setFullAdMode(boolean fullAdMode) {
	}

	public void setBannerMode(boolean bannerMode) {
	}

	// No ad was shown: the caller goes on at once
	public boolean drawFullAd(Graphics g) {
		return false;
	}

	public void selectBanner(boolean top, boolean bottom) {
	}

	public void handleKey(int keyCode) {
	}

	public void handlePointer(int x, int y) {
	}
}
