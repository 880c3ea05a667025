package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The guard the thief runs to: 2 frames, the thief's size. It starts above the
 * screen and comes down with the road, so that after a full scroll (one screen
 * height) it stands at the centre.
 */
public class Guard {
	int x, y, frame;
	Sprite sprite;

	public Guard(int screenWidth, int screenHeight) {
		int tileSize = screenWidth / 16;
		try {
			Image image = Image.createImage("/res/game/guard.png");
			image = ImageUtils.scaleImage(image, tileSize * 4, tileSize * 3);
			sprite = new Sprite(ImageUtils.toFrameGrid(image, 2), tileSize * 2, tileSize * 3);
		} catch (IOException e) {
			e.printStackTrace();
		}
		x = (screenWidth - tileSize * 2) / 2;
		y = screenHeight / 2 - tileSize * 3 / 2 - screenHeight;
	}
}
