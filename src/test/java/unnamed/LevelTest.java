/*
 * Plays the level selector through the host: only unlocked levels start, clearing a level unlocks
 * the next and starts it, and Next after the last level leads to another screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sensiblemobiles.SpyroTheThief.ImageScaler;
import com.sensiblemobiles.SpyroTheThief.LevelLoader;
import com.sensiblemobiles.SpyroTheThief.Prefs;

// Choosing levels, clearing them, and the progress kept
public class LevelTest extends HostTest {
	/**
	 * 35 and 44 pixels; the taps and pixel reads assume the selector's cells are this size and
	 * start at the left edge.
	 */
	static final int CELL = WIDTH / 5, TOP = HEIGHT / 5;

	@Test
	public void theSelectorStartsOnlyUnlockedLevels() throws Exception {
		ImageScaler.saveProgress(3);
		play();
		key(FIRE);
		Image selector = frame();
		assertEquals(0xF6C27A, pixel(selector, 2 * CELL + 5, TOP + 5));
		assertEquals(0x606060, pixel(selector, 3 * CELL + 5, TOP + 5));
		// Three moves from index 0 reach level 4, past the saved progress of 3, so fire leaves the
		// state at 0.
		for (int i = 0; i < 3; i++) {
			key(RIGHT);
		}
		key(FIRE);
		assertEquals(0, GameCanvas.currentState);
		key(LEFT);
		key(FIRE);
		assertEquals(1, GameCanvas.currentState);
		assertGrids(3);

		// A tap starts the tapped level
		key(RIGHT_SOFT);
		play();
		key(FIRE);
		// Column 40 / 35 = 1, row 5 / 35 = 0: index 1, level 2.
		tap(CELL + 5, TOP + 5);
		assertEquals(1, GameCanvas.currentState);
		assertGrids(2);
	}

	@Test
	public void meetingTheGuardClearsTheLevelAndNextStartsTheFollowingOne() throws Exception {
		ImageScaler.saveProgress(1);
		GameCanvas canvas = playFirstLevel();
		press(UP);
		// roadOffsetY rises from -HEIGHT as the road scrolls, so at -110 half a screen has gone
		// by.
		while (canvas.roadOffsetY < -HEIGHT / 2) {
			frame();
		}
		release(UP);
		while (GameCanvas.currentState == 1) {
			frame();
		}
		assertEquals(4, GameCanvas.currentState);
		assertEquals(0x10B010, pixel(frame(), WIDTH / 2, HEIGHT / 2));
		for (int tick = 0; tick < 10; tick++) {
			canvas.updateStateTimers();
		}
		Image cleared = frame();
		assertTrue("level-cleared text", hasPixel(cleared, 0xF6FF00, 0, HEIGHT / 3));
		assertEquals(0x6000C0, pixel(cleared, 5, HEIGHT - 5));
		int countdown = (Integer) field("countdown");
		key(LEFT_SOFT);
		assertEquals(1, GameCanvas.currentState);
		assertEquals(countdown * 10, field("score"));
		assertEquals("2", Prefs.get("progress"));
		assertGrids(2);
	}

	@Test
	public void nextAfterTheLastLevelShowsGameCompleteThenBackGoesToTheIntro() throws Exception {
		ImageScaler.saveProgress(15);
		play();
		key(FIRE);
		// At x 145 and y 119: column 4, row 75 / 35 = 2, index 14, level 15.
		tap(4 * CELL + 5, TOP + 2 * CELL + 5);
		assertEquals(15, field("level"));
		// Set directly rather than playing level 15 through to the end.
		GameCanvas.currentState = 7;
		tap(5, HEIGHT - 5);
		assertEquals(5, GameCanvas.currentState);
		assertEquals(0xE0C000, pixel(frame(), WIDTH / 2, HEIGHT / 2));
		key(RIGHT_SOFT);
		assertEquals(0, GameCanvas.currentState);
	}

	// The game in play holds level n's own three grids
	static void assertGrids(int n) throws Exception {
		LevelLoader loader = new LevelLoader();
		assertEquals(n, field("level"));
		assertArrayEquals(loader.load("/res/level/level_" + n + ".txt", 16, 121), (int[][]) field("levelGrid"));
		assertArrayEquals(loader.load("/res/level/road/level" + n + ".txt", 16, 121), (int[][]) field("roadGrid"));
		assertArrayEquals(loader.load("/res/level/railing/level" + n + ".txt", 16, 121), (int[][]) field("railingGrid"));
	}
}
