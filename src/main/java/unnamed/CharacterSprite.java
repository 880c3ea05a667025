package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Animated character sprite drawn from a horizontal frame strip.
 */
public final class CharacterSprite {
	private Image image;
	Sprite sprite;
	int x, y, maxX, groundY, size, frame;
	private int frameTicks;
	
	//Frame that ends the current animation
	int animState = 5;
	 
	private int frameCount = 16;
	
	// Movement flags
	boolean movingLeft;
	boolean movingRight;
	boolean movingUp;
	boolean movingDown;
	boolean animating;
	boolean falling;
	
	public CharacterSprite(int screenWidth, int screenHeight, int initialX, int initialY,
            int spriteSize, Image source) {
		//Set variables
		maxX = screenWidth;
		groundY = screenHeight;
		size = spriteSize;
		image = source;
		
		// Scale source to a strip of frames, each 2 * size wide and 3 * size high
		image = ImageUtils.scaleImage(image, spriteSize * 2 * frameCount,
        		spriteSize * 3);
        
		// With 16 frames the grid is 4 by 4 and each cell keeps the strip frame size, 2 * size by
		// 3 * size, so frame indexes match the strip order.
		sprite = new Sprite(ImageUtils.toFrameGrid(image, frameCount), image.getWidth() / frameCount,
                image.getHeight());
		
		//Set initial position
		y = initialY;
		x = initialX;
	}
	
	public final void draw(Graphics g){
		
		sprite.setPosition(x,y);
		
		sprite.setFrame(frame);
		
		//Draw sprite
		sprite.paint(g);
		
		// While the track scrolls this restarts animation on every draw, even after the
		// end-of-animation stop below.
		if(GameCanvas.instance.track.scrolling){
			animating = true;
		}
		
		//Animate frames per 2 updates to go slower
		if (animating){
			frameTicks++;
			if(frameTicks == 2){
				frame++;
				frameTicks=0;
			}
		}
		
		//Fall down
		if(falling){
			y += size / 5;
		}
		
		//Loop back to the start frame of the current animation
		if (frame == animState){
			if(animState == 5)
				frame = 0;
			else if(animState == 12)
				frame = 5;
			else if(animState == 16){
				frame = 15;
				animating = false;
			}
			else if(animState == 19)
				frame = 16;
		}
		
		if(!falling){
			if(movingUp) {
				if(y > groundY/2){
					y -= size / 3;
				}
			}
			if(movingDown) {
				// Keeps the sprite's full 3 * size height above groundY.
				if(y < (groundY-(size*3))){
					y += size / 3;
				}
			}
			if(movingLeft){
				if(x > 0){
					x -= size / 3;
				}
			}
			if(movingRight){
				if(x < (maxX - sprite.getWidth())){
					x += size / 3;
				}
			}
		} 
		
	}

}
