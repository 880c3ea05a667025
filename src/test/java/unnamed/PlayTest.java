/*
 * Plays level 1 frame by frame with the game's timer stopped, reading and setting the game's
 * private fields by reflection to reach moves, scrolling, losses, game over, pause, music and the
 * back command quickly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.Test;

import com.sensiblemobiles.SpyroTheThief.Prefs;
import com.sensiblemobiles.SpyroTheThief.SpyroTheThief;

// Playing a level
public class PlayTest extends HostTest {
	@Test
	public void movesUpAndDownOnTheRoadAndSidewaysOnlyOnRailings() throws Exception {
		GameCanvas canvas = playFirstLevel();
		CharacterSprite thief = thief();
		int startY = thief.y, startX = thief.x;
		press(UP);
		frames(3);
		release(UP);
		int upY = thief.y;
		assertTrue(upY < startY);
		// Frames after the release leave y where it was.
		frames(2);
		assertEquals(upY, thief.y);
		press(DOWN);
		// No frame is painted here, so the press alone moves the thief down.
		release(DOWN);
		assertTrue(thief.y > upY);
		// Off the railings, left does nothing
		key(LEFT);
		frame();
		assertEquals(startX, thief.x);

		// Up to the railing, then the on-screen right arrow, held and let go
		press(UP);
		while (!canvas.thiefOnRailing) {
			frame();
		}
		release(UP);
		// The on-screen right arrow, at x 88 + 35 = 123, 10 pixels above the bottom.
		int rightX = WIDTH / 2 + WIDTH * 20 / 100, rightY = HEIGHT - 10;
		host().pointerPressed(rightX, rightY);
		frames(2);
		host().pointerReleased(rightX, rightY);
		frame();
		int movedX = thief.x;
		assertTrue(movedX > startX);
		frame();
		assertEquals(movedX, thief.x);
	}

	@Test
	public void holdingUpScrollsTheRoadAndTheGuardComesDownToTheCentre() throws Exception {
		GameCanvas canvas = playFirstLevel();
		Guard guard = (Guard) field("guard");
		int guardStart = guard.y;
		press(UP);
		while (canvas.track.getScrollY() == 0) {
			frame();
		}
		// When the road starts moving, the thief is expected at or above the centre.
		assertTrue(thief().y <= HEIGHT / 2);
		while (canvas.roadOffsetY < -HEIGHT / 2) {
			frame();
		}
		int scrolled = canvas.track.getScrollY();
		assertEquals(-HEIGHT + scrolled, canvas.roadOffsetY);
		assertEquals(guardStart + scrolled, guard.y);
		release(UP);
		// It goes on by itself to a full screen, the guard at the centre
		frames(HEIGHT / (TILE / 3) / 2 + 2);
		assertFalse(canvas.track.scrolling);
		assertTrue(canvas.track.getScrollY() >= HEIGHT);
		// The guard starts at y 110 - 16 - 220 = -126, so after 220 scrolled it stands at 94,
		// centred on 110; the 3-pixel delta allows a last step past a full screen.
		assertEquals(HEIGHT / 2, guard.y + guard.sprite.getHeight() / 2, TILE / 3);
		frames(15);
		assertEquals(WIDTH / 2, thief().x);
	}

	@Test
	public void touchingASnakeCostsALifeAndTheLevelStartsAgain() throws Exception {
		playFirstLevel();
		CharacterSprite thief = thief();
		// Running up, into a snake
		press(UP);
		frames(3);
		Enemy snake = ((Enemy[]) field("enemies"))[0];
		snake.x = thief.x;
		snake.y = thief.y;
		frame();
		assertEquals(2, field("lives"));
		assertTrue(thief.falling);
		// Waits until a new thief replaces the falling one.
		while (thief() == thief) {
			frame();
		}
		assertTrue(thief.y > HEIGHT);
		assertEquals(HEIGHT - 3 * TILE, thief().y);
		assertFalse(thief().falling);
	}

	@Test
	public void countdownAtZeroShowsLifeOverThenPlaysOn() throws Exception {
		GameCanvas canvas = playFirstLevel();
		runOutOfTime();
		assertEquals(2, field("lives"));
		assertEquals(0xF08000, pixel(frame(), WIDTH / 2, HEIGHT / 2));
		// Twenty ticks carry the life-over screen back to play; the life was taken only once.
		for (int tick = 0; tick < 20; tick++) {
			canvas.updateStateTimers();
		}
		assertEquals(1, GameCanvas.currentState);
		assertEquals(2, field("lives"));
	}

	@Test
	public void gameOverShowsTheKeptHighScoreThenTryAgainOrBack() throws Exception {
		playFirstLevel();
		String stored = Prefs.get("highScore");
		// Above any stored high score, so game over must store this one.
		int best = (stored.length() == 0 ? 0 : Integer.parseInt(stored)) + 100;
		setField("score", best);
		loseLastLife();
		assertEquals(2, GameCanvas.currentState);
		assertEquals("" + best, Prefs.get("highScore"));
		assertEquals(0xD01010, pixel(frame(), WIDTH / 2, HEIGHT / 2));
		// The try-again button: the level again, 3 lives
		tap(5, HEIGHT - 5);
		assertEquals(1, GameCanvas.currentState);
		assertEquals(3, field("lives"));

		loseLastLife();
		key(RIGHT_SOFT);
		assertEquals(0, GameCanvas.currentState);

		// After a restart, the next game has it
		restart();
		playFirstLevel();
		assertEquals(best, field("highScore"));
	}

	@Test
	public void pauseStopsTheTimerAndResumes() throws Exception {
		playFirstLevel();
		key(LEFT_SOFT);
		assertNull(field("timer"));
		assertEquals(0x000000, pixel(frame(), WIDTH / 4 + 2, HEIGHT / 2 + 2));
		// The Pause / Play label resumes
		tap(5, HEIGHT - 5);
		// Resuming makes a new timer, which the next line cancels so only the test's frames move
		// the game.
		assertNotNull(field("timer"));
		((java.util.Timer) field("timer")).cancel();
		assertEquals(0x00FF01, pixel(frame(), WIDTH / 4 + 2, HEIGHT / 2 + 2));
	}

	@Test
	public void backWhilePlayingShowsTheMenu() throws Exception {
		playFirstLevel();
		tap(WIDTH - 5, HEIGHT - 5);
		assertSame(SpyroTheThief.midlet.mainCanvas, host().getCurrent());
		assertEquals(0, GameCanvas.currentState);
	}

	@Test
	public void musicPlaysWithEachLevelStopsOnPauseAndNeverTwice() throws Exception {
		setSound(true);
		playFirstLevel();
		Player first = SoundPlayer.player;
		assertEquals(Player.STARTED, first.getState());
		key(LEFT_SOFT);
		assertNotSame(Player.STARTED, first.getState());
		key(LEFT_SOFT);
		key(RIGHT_SOFT);
		playFirstLevel();
		// Starting the next level closes the earlier player.
		assertEquals(Player.CLOSED, first.getState());
		Player second = SoundPlayer.player;
		assertEquals(Player.STARTED, second.getState());
		key(RIGHT_SOFT);

		// Sound off: the music stops, and no player is made
		setSound(false);
		assertNotSame(Player.STARTED, second.getState());
		playFirstLevel();
		assertSame(second, SoundPlayer.player);
		assertNotSame(Player.STARTED, second.getState());
	}

	@Test
	public void onNokiaAsha501TheBackCommandGoesBack() throws Exception {
		// Set before the game is made, and cleared in finally so later tests run without it.
		System.setProperty("microedition.platform", "Nokia501");
		try {
			GameCanvas canvas = playFirstLevel();
			host().commandAction((Command) field("backCommand"), canvas);
			sync();
			assertSame(SpyroTheThief.midlet.mainCanvas, host().getCurrent());
		} finally {
			System.clearProperty("microedition.platform");
		}
	}

	static void runOutOfTime() throws Exception {
		// One count left and the frame counter set so that the next frame ends the countdown.
		setField("countdown", 1);
		setField("frameCounter", 29);
		frame();
		assertEquals(6, GameCanvas.currentState);
	}

	// From play to the game-over screen
	static void loseLastLife() throws Exception {
		// One life left, so running out of time takes the last one.
		setField("lives", 1);
		runOutOfTime();
		// Ticks past the life-over screen, then two frames to reach state 2.
		for (int tick = 0; tick < 20; tick++) {
			GameCanvas.instance.updateStateTimers();
		}
		frames(2);
	}
}
