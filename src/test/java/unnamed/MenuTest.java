/*
 * Checks the start screen, the intro and selector reached by Play, the sound toggle kept in Prefs
 * across restarts, and Back and Exit from the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sensiblemobiles.SpyroTheThief.Assets;
import com.sensiblemobiles.SpyroTheThief.Prefs;
import com.sensiblemobiles.SpyroTheThief.SpyroTheThief;

// The start, the menu and the intro
public class MenuTest extends HostTest {
	@Test
	public void theMidletStartsOnTheMenu() throws Exception {
		restart();
		assertSame(SpyroTheThief.midlet.mainCanvas, host().getCurrent());
		// The logo, a quarter down the screen
		assertEquals(0xF0E0B0, pixel(frame(), WIDTH / 2, HEIGHT / 4));
	}

	@Test
	public void playShowsHowToPlayThenTheLevelSelector() throws Exception {
		GameCanvas canvas = play();
		assertSame(canvas, host().getCurrent());
		Image intro = frame();
		assertTrue("how-to-play text", hasPixel(intro, 0xFFFFFF, 0, HEIGHT / 3));
		assertTrue("logo", hasPixel(intro, 0xF0E0B0, HEIGHT / 2, HEIGHT / 2 + 1));
		assertTrue("Press any key / touch", hasPixel(intro, 0xFFFFFF, HEIGHT - 20, HEIGHT - 5));
		// Any key leaves the how-to-play screen; level 1 is unlocked whatever progress earlier
		// tests saved, since loadProgress never gives less than 1.
		key(RIGHT);
		// The selector: level 1 unlocked
		assertEquals(0xF6C27A, pixel(frame(), 5, HEIGHT / 5 + 5));
		assertEquals(0, GameCanvas.currentState);

		play();
		tap(WIDTH / 2, HEIGHT / 2);
		assertEquals(0xF6C27A, pixel(frame(), 5, HEIGHT / 5 + 5));
	}

	@Test
	public void soundSettingIsStoredAndKeptForTheNextStart() throws Exception {
		// Sound is made on first, so the next tap turns it off whatever earlier tests left.
		setSound(true);
		tapMenu(1);
		assertEquals("Off", Prefs.get(Assets.soundKey));
		restart();
		assertEquals(false, Assets.soundOn);
		Player before = SoundPlayer.player;
		playFirstLevel();
		// With sound off, starting a level neither makes a player nor starts the old one.
		assertTrue(SoundPlayer.player == before && (before == null || before.getState() != Player.STARTED));
		key(RIGHT_SOFT);

		tapMenu(1);
		assertEquals("On", Prefs.get(Assets.soundKey));
		restart();
		assertEquals(true, Assets.soundOn);
		playFirstLevel();
		assertEquals(Player.STARTED, SoundPlayer.player.getState());
		key(RIGHT_SOFT);
	}

	@Test
	public void backOnTheSelectorShowsTheMenuAndExitEndsTheMidlet() throws Exception {
		play();
		key(FIRE);
		key(RIGHT_SOFT);
		assertSame(SpyroTheThief.midlet.mainCanvas, host().getCurrent());

		SpyroTheThief midlet = SpyroTheThief.midlet;
		// The Exit item, at the point tapMenu uses for item 2; no sync follows, and the loop polls
		// up to 100 times, 50 ms apart, for the host to switch MIDlets.
		host().pointerPressed(WIDTH / 2, HEIGHT / 2 + 2 * (Font.getDefaultFont().getHeight() + 10) + 2);
		for (int wait = 0; wait < 100 && MIDletBridge.getCurrentMIDlet() == midlet; wait++) {
			Thread.sleep(50);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		// A fresh MIDlet for the tests that follow.
		restart();
	}
}
