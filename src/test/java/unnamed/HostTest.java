package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import com.sensiblemobiles.SpyroTheThief.Assets;
import com.sensiblemobiles.SpyroTheThief.SpyroTheThief;

/**
 * Starts the real MIDlet in MicroEmulator, in this JVM, and plays it as the
 * host does: keys and taps go through the host's event queue, frames are the
 * host's paints. The game's own 50 ms timer is stopped, so only a test's
 * frames move the game.
 */
public abstract class HostTest {
	/**
	 * These are the negative key codes the game reads as the arrows, fire and the two soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/**
	 * TILE is 11 pixels on this 176-pixel-wide screen.
	 */
	static final int WIDTH = 176, HEIGHT = 220, TILE = WIDTH / 16;

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@Before
	public void startOnTheMenu() throws Exception {
		// The emulator is started once per JVM; later tests reuse the same MIDlet and only go back
		// to the menu.
		if (SpyroTheThief.midlet == null) {
			Headless.main(new String[] { "--appclassloader", "system", "com.sensiblemobiles.SpyroTheThief.SpyroTheThief" });
		}
		// The menu shows, as after leaving a game
		GameCanvas.currentState = 0;
		SpyroTheThief.midlet.callMainCanvas();
		sync();
	}

	static DisplayAccess host() {
		return MIDletBridge.getMIDletAccess(SpyroTheThief.midlet).getDisplayAccess();
	}

	// Waits until the host has handled all it was given, and what that asked for
	static void sync() throws InterruptedException {
		// Three rounds are needed because work run by one round may queue more work, which the
		// next round then waits for.
		for (int i = 0; i < 3; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			SpyroTheThief.display.callSerially(done::countDown);
			assertTrue(done.await(10, TimeUnit.SECONDS));
		}
	}

	// Starts the MIDlet again, as a player does after leaving it; stored settings stay
	static void restart() throws Exception {
		// Common keeps its running instance in a private static field, so only reflection reaches
		// it.
		Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((Common) instance.get(null)).initMIDlet(true);
		sync();
	}

	static void key(int keyCode) throws InterruptedException {
		press(keyCode);
		release(keyCode);
	}

	static void press(int keyCode) throws InterruptedException {
		host().keyPressed(keyCode);
		sync();
	}

	static void release(int keyCode) throws InterruptedException {
		host().keyReleased(keyCode);
		sync();
	}

	static void tap(int x, int y) throws InterruptedException {
		host().pointerPressed(x, y);
		// Press and release go in before one sync, so the game sees a tap with no hold between
		// them.
		host().pointerReleased(x, y);
		sync();
	}

	// One frame painted by the host, into an image the test can look at
	static Image frame() throws InterruptedException {
		final Image image = Image.createImage(WIDTH, HEIGHT);
		// The paint runs on the display thread, so it cannot interleave with key or pointer
		// handling.
		SpyroTheThief.display.callSerially(() -> host().paint(image.getGraphics()));
		sync();
		return image;
	}

	static void frames(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off so the colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	// Whether a pixel of the colour stands in rows top to bottom
	static boolean hasPixel(Image image, int colour, int top, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < WIDTH; x++) {
				if (pixel(image, x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}

	// Menu item i: Play, Sound, Exit
	static void tapMenu(int item) throws InterruptedException {
		// Items lie one font height plus 10 pixels apart, below the centre; with a 14-pixel font,
		// item 1 is tapped at y = 110 + 24 + 2 = 136.
		tap(WIDTH / 2, HEIGHT / 2 + item * (Font.getDefaultFont().getHeight() + 10) + 2);
	}

	static void setSound(boolean on) throws InterruptedException {
		// Tapping item 1 flips the setting, so it is tapped only when the setting differs.
		if (Assets.soundOn != on) {
			tapMenu(1);
		}
	}

	// Play from the menu: a new game on its intro screen, its timer stopped
	static GameCanvas play() throws Exception {
		tapMenu(0);
		GameCanvas canvas = GameCanvas.instance;
		((Timer) field("timer")).cancel();
		return canvas;
	}

	// Play level 1 from the menu, with one frame painted
	static GameCanvas playFirstLevel() throws Exception {
		GameCanvas canvas = play();
		// The first FIRE leaves the intro for the selector, and the second starts the level it has
		// selected.
		key(FIRE);
		key(FIRE);
		frame();
		return canvas;
	}

	static CharacterSprite thief() throws Exception {
		return (CharacterSprite) field("thief");
	}

	// A field of the game in play
	static Object field(String name) throws Exception {
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(GameCanvas.instance);
	}

	static void setField(String name, Object value) throws Exception {
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(GameCanvas.instance, value);
	}
}
