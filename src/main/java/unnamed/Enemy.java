package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A snake crawling down the screen; its image holds 4 frames side by side.
 */
public class Enemy {
	int x, y, speed, frame;
	Sprite sprite;

	public Enemy(int x, int y, int tileSize, Image image) {
		this.x = x;
		this.y = y;
		sprite = new Sprite(ImageUtils.toFrameGrid(image, 4), tileSize * 2, tileSize * 2);
	}
}
