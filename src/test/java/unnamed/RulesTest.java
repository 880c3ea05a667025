package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sensiblemobiles.SpyroTheThief.LevelLoader;
import com.sensiblemobiles.SpyroTheThief.Prefs;
import com.sensiblemobiles.SpyroTheThief.ScoreTable;

// The rules the screens rest on
public class RulesTest extends HostTest {
	@Test
	public void imageUtils() {
		// Opaque pixels average; transparent ones add nothing but lower the alpha
		Image pair = Image.createRGBImage(new int[] { 0xFF000000, 0xFFFFFFFF }, 2, 1, true);
		// The values 0 and 255 average to 127 (0x7F), rounded down.
		assertEquals(0xFF7F7F7F, rgb(ImageUtils.scaleImage(pair, 1, 1))[0]);
		Image half = Image.createRGBImage(new int[] { 0xFFFF0000, 0x0000FF00 }, 2, 1, true);
		// The transparent pixel adds no colour, so the red stays full while the alpha halves to
		// 0x7F.
		assertEquals(0x7FFF0000, rgb(ImageUtils.scaleImage(half, 1, 1))[0]);
		// A large block of white, shrunk to one pixel, stays white
		assertEquals(0xFFFFFFFF, rgb(ImageUtils.scaleImage(Image.createImage(24, 24), 1, 1))[0]);

		Image row = Image.createRGBImage(new int[] { 0xFF000001, 0xFF000002, 0xFF000003 }, 3, 1, true);
		assertArrayEquals(new int[] { 0xFF000003, 0xFF000002, 0xFF000001 }, rgb(ImageUtils.rotateImage(row, 180)));

		// 19.59% of 176 is 34.48, which truncates to 34.
		assertEquals(34, ImageUtils.percentOf(176, 19.59));

		Font font = Font.getDefaultFont();
		assertArrayEquals(new String[] { "aaa bbb", "ccc ddd" },
				ImageUtils.wrapText("aaa bbb ccc ddd", font, font.stringWidth("aaa bbb") + 5));
		assertArrayEquals(new String[] { "one two", "three four" },
				ImageUtils.wrapText("one two #three four", font, 1000));
		// A short last word after a forced break is kept
		assertArrayEquals(new String[] { "one", "two ab" }, ImageUtils.wrapText("one #two ab", font, 1000));
	}

	@Test
	public void levelsScoresAndPrefs() {
		// The road file has 30 rows: the rest of the grid stays empty
		int[][] road = new LevelLoader().load("/res/level/road/level1.txt", 16, 121);
		// Row 29 is the last of the file's 30 rows.
		assertEquals(1, road[29][7]);
		assertEquals(0, road[29][6]);
		assertEquals(0, road[30][7]);

		assertEquals("", Prefs.get("never set"));
		// Scores are cleared first, so the table holds only these three.
		Prefs.put("scores", "");
		ScoreTable table = new ScoreTable();
		table.save(30);
		table.save(10);
		table.save(20);
		// There are five slots, sorted high to low, with the unused ones at 0.
		assertArrayEquals(new int[] { 30, 20, 10, 0, 0 }, new ScoreTable().thresholds);
	}

	static int[] rgb(Image image) {
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}
}
