package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class ImageUtils {
	
	/**
	 * Truncates toward zero, so percentOf(240, 12.5) is 30.
	 */
	public static int percentOf(int metric, double percentage) {
		return (int) (metric * percentage / 100);
	}
	
	public static Image scaleImage(Image source, int targetWidth, int targetHeight) {
        // Each target pixel is the area and alpha weighted average of
        // the source pixels it covers. Positions use fixed point math
        // with 16 sub-steps per source pixel.

        // Get pixels from source image
        int[] sourcePixels = new int[source.getHeight() * source.getWidth()];
        source.getRGB(sourcePixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        // Allocate target pixel array
        int[] targetPixels = new int[targetWidth * targetHeight];

        // Calculate x pixel block positions
        int sourceWidth = source.getWidth();
        int[] xPos = new int[targetWidth + 1];
        for (int x = 0; x <= targetWidth; x++) {
            // Positions are in sixteenths of a source pixel. Scaling 40 pixels to 16 gives xPos[1]
            // = 40 and xPos[2] = 80, so target pixel 1 covers source pixels 2.5 to 5.0. The
            // product x * sourceWidth * 16 must fit in an int.
            xPos[x] = (x * sourceWidth << 4) / targetWidth;
        }

        // Precompute x edge weights
        int[] x_diff0 = new int[targetWidth];
        int[] x_diff1 = new int[targetWidth];

        for (int x = 0; x < targetWidth; x++) {
            // For that pixel the weights are 8 for source column 2, 16 for columns 3 and 4, and 0
            // for column 5, adding up to x1 - x0 = 40.
            x_diff0[x] = 16 - xPos[x] % 16;
            x_diff1[x] = xPos[x + 1] % 16;
        }

        // Calculate y pixel block positions
        int sourceHeight = source.getHeight();
        int[] yPos = new int[targetHeight + 1];
        for (int y = 0; y <= targetHeight; y++) {
            yPos[y] = (y * sourceHeight << 4) / targetHeight;
        }

        // Resample image
        for (int y = 0; y < targetHeight; y++) {
            // Calculate y pixel block projection
            int y0 = yPos[y];
            int y1 = yPos[y + 1];
            int yStart = y0 >>> 4;
            // On the last row yEnd equals sourceHeight, one past the image, but its weight
            // y1_diff1 is 0.
            int yEnd = y1 >>> 4;
            int y1_diff0 = 16 - y0 % 16;
            int y1_diff1 = y1 % 16;

            for (int x = 0; x < targetWidth; x++) {
                // Calculate x pixel block projection
                int x0 = xPos[x];
                int x1 = xPos[x + 1];
                int xStart = x0 >>> 4;
                int xEnd = x1 >>> 4;

                // Init target pixel color values
                int totalWeight = 0;
                int sumA = 0;
                int targetAlpha = 0;
                long sumR = 0;
                long sumG = 0;
                long sumB = 0;

                // Retrive source image pixel
                for (int y2 = yStart; y2 <= yEnd; y2++) {
                    int yWeight;

                    // Set y pixel block weighting
                    if (yStart==yEnd) {
                        // Single y pixel block
                        yWeight = y1 - y0;
                    }
                    else if (y2==yStart) {
                        // Top y pixel block
                        yWeight = y1_diff0;
                    }
                    else if (y2==yEnd) {
                        // Bottom y pixel block
                        yWeight = y1_diff1;
                    }
                    else {
                        // Center y pixel block
                        yWeight = 16;
                    }

                    for (int x2 = xStart; x2 <= xEnd; x2++) {
                        int xWeight;

                        // Set x pixel block weighting
                        if (xStart==xEnd) {
                            xWeight = x1 - x0;
                        }
                        else if (x2==xStart) {
                            xWeight = x_diff0[x];
                        }
                        else if (x2==xEnd) {
                            xWeight = x_diff1[x];
                        }
                        else {
                            xWeight = 16;
                        }

                        // Skip zero weighted values
                        if (xWeight==0 || yWeight==0) {
                            continue;
                        }

                        // Accumulate x pixel block weights
                        // for pixel block normalization
                        int weight = xWeight*yWeight;
                        // This is added before the transparency check, so transparent pixels count
                        // toward coverage. Half transparent and half opaque gives alpha 127, while
                        // the color is averaged over the opaque part only.
                        totalWeight += weight;

                        // Retrive source pixel color value
                        int pixel = sourcePixels[x2 + (y2)*source.getWidth()];
                        int sourceAlpha = pixel>>>24;

                        // Skip fully transparent source pixels
                        if (sourceAlpha==0) {
                            continue;
                        }

                        // Accumulate alpha weighted source color values
                        int weightedAlpha = sourceAlpha * weight;
                        sumA = sumA + weightedAlpha;
                        int red = (pixel >>> 16) & 0xFF;
                        int green = (pixel >>> 8) & 0xFF;
                        int blue = pixel & 0xFF;
                        // Each product is at most 255 * 256 * 255 and fits in an int; only the
                        // running sums need long.
                        sumR = sumR + weightedAlpha * red;
                        sumG = sumG + weightedAlpha * green;
                        sumB = sumB + weightedAlpha * blue;
                    }
                }

                // Calculate target pixel color values
                if (sumA > 0) {
                    // With no visible source pixel the target stays 0, fully transparent.
                    targetAlpha = sumA/totalWeight;
                    sumR = sumR/sumA;
                    sumG = sumG/sumA;
                    sumB = sumB/sumA;
                }
                targetPixels[x + y*targetWidth] = (int) ((targetAlpha<<24) | (sumR<<16) | (sumG<<8) | sumB);
            }
        }

        // Create target image with pixel array
        return Image.createRGBImage(targetPixels, targetWidth, targetHeight, true);
    }
	
	// Lays the frames of a horizontal strip out in a square grid, so that a
	// Sprite made from it has as many frame rows as frame columns: MicroEmulator's
	// pixel-level collision finds a frame by its row count, and fails on a strip.
	public static Image toFrameGrid(Image strip, int frames) {
		// Integer division drops any leftover columns when the strip width is not a multiple of
		// frames.
		int frameWidth = strip.getWidth() / frames;
		int frameHeight = strip.getHeight();
		int side = 1;
		// side is the smallest whole square root that fits all frames: 16 frames give 4, and 5
		// give 3 with the unused cells left transparent.
		while (side * side < frames) {
			side++;
		}
		int[] pixels = new int[side * frameWidth * side * frameHeight];
		for (int f = 0; f < frames; f++) {
			// Frame f goes to row f / side and column f % side, in the same order Sprite numbers
			// frames. For 16 frames of 20 by 30, frame 5 starts at (1 * 30 * 4 + 1) * 20 = 2420,
			// which is row 30, column 20 of the 80 pixel wide grid.
			strip.getRGB(pixels, (f / side * frameHeight * side + f % side) * frameWidth, side * frameWidth,
					f * frameWidth, 0, frameWidth, frameHeight);
		}
		return Image.createRGBImage(pixels, side * frameWidth, side * frameHeight, true);
	}
	
	public static Image rotateImage(Image source, float rotationAngle) {
        // Get source image size
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Get source image pixels
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

        // Allocate target image pixel array
        int[] targetPixels = new int[sourceWidth * sourceHeight];

        // Set rotation reference center
        int x0 = sourceWidth >> 1;
        int y0 = sourceHeight >> 1;

        // Calculate rotation reference table
        double ra = rotationAngle*Math.PI/180;

        // Use fixed point math
        float temp = (float)Math.sin(ra);
        // This is 8.8 fixed point, with 256 standing for 1.0. At 90 degrees sinra is 256 and cosra
        // is 0.
        int sinra = (int)(temp*256);
        temp = (float)Math.cos(ra);
        int cosra = (int)(temp*256);

        // Rotate image
        int yt = -y0;
        for (int ys=0; ys<sourceHeight; ys++, yt++) {
            int xt = -x0;

            for (int xs=0; xs<sourceWidth; xs++, xt++) {
                // Each target pixel samples its source pixel by rotating back around the center,
                // so the result has no holes. The shift floors negative values.
                int xd = ((cosra*xt + sinra*yt) >> 8);
                int yd = ((-sinra*xt + cosra*yt) >> 8);
                xd = xd + x0;
                yd = yd + y0;

                // Limit image target pixels to image bounds
                if (xd < 0) {
                    xd = 0;
                }
                if (yd < 0) {
                    yd = 0;
                }
                if (xd > sourceWidth-1) {
                    xd = sourceWidth-1;
                }
                if (yd > sourceHeight-1) {
                    yd = sourceHeight-1;
                }

                // Set target pixel value
                targetPixels[xs + (ys*sourceWidth)] = sourcePixels[xd + (yd*sourceWidth)];
            }
        }
        return Image.createRGBImage(targetPixels, sourceWidth, sourceHeight, true);
    }
	
	
	public static String[] wrapText(String text, Font font, int maxWidth) {
        // Forced line break indicator
        String lineBreak = "#";

        // Reserve margin for text
        maxWidth = maxWidth - 5;

        // Vector for string arrays
        Vector strings = new Vector();

        // Buffer for a single line of text
        StringBuffer buffer = new StringBuffer();

        // Get length
        int strLen = text.length();
        int strPos = 0;
        String nextCh = "";

        // Find first space
        int indexSpace = text.indexOf(' ');

        // If no first space is found...
        if (indexSpace==-1) {
            // Set as string length
            indexSpace = strLen;
        }

        // Accumulated line width
        int lineWidth = 0;
        // The width limit is only tested when the line already holds a word, so a word wider than
        // maxWidth gets a line of its own and is not split.
        int singleSpaceWidth = font.stringWidth(" ");
        while (indexSpace != -1) {
            // Get current word
            String str = text.substring(strPos, indexSpace);
            nextCh = "";
            // A '#' right after a space forces a line break, and the marker and its space are
            // skipped when the position advances. Only spaces before the last three characters are
            // checked, so a '#' closer to the end stays as text.
            if (indexSpace < (strLen-3)) {
                nextCh = text.substring(indexSpace+1, indexSpace+2);
            }

            // Get word width
            int wordWidth = font.stringWidth(str);

            // Increment accumulated buffer length
            lineWidth = lineWidth + wordWidth;

            // If buffer already contains data...
            if (buffer.length() > 0) {
                // Increment with width of space
                lineWidth = lineWidth + singleSpaceWidth;
            }

            // if max line length is reached
            if (((buffer.length() > 0) && (lineWidth > maxWidth))
                    || lineBreak.equalsIgnoreCase(nextCh)) {
                // If forced line break
                if (lineBreak.equalsIgnoreCase(nextCh)) {
                    // Add current word
                    buffer.append(buffer.length() > 0 ? " " + str : str);
                }

                // Add current line to strings
                strings.addElement(buffer.toString());

                // Clear buffer for next line
                buffer.setLength(0);

                // If ordinary line break...
                if (!lineBreak.equalsIgnoreCase(nextCh)) {
                    // Add current word
                    buffer.append(str);
                }
                lineWidth = wordWidth;
            }
            else {
                // If the line is NOT empty...
                if (buffer.length() > 0) {
                    // Add space prefix
                    buffer.append(' ');
                }

                // Add current word to line
                buffer.append(str);
            }

            // indexSpace is never -1 here because a missing space is replaced by strLen, so the
            // loop only ends through this break after the last word.
            if (indexSpace==strLen) {
                break;
            }

            // Increment text position
            if (lineBreak.equalsIgnoreCase(nextCh)) {
                strPos = indexSpace + 2;
            }
            else {
                strPos = indexSpace + 1;
            }

            // Find next space
            indexSpace = text.indexOf(' ', strPos);

            // If no next space is found...
            if (indexSpace==-1) {
                // Set as string length
                indexSpace = strLen;
            }
        }

        // Add last line to strings
        if (buffer.length() > 0) {
            // Add last line
            strings.addElement(buffer.toString());
        }

        // Create string array for return
        String[] result = new String[strings.size()];

        // Store vector in string array
        strings.copyInto(result);

        // Empty text gives an empty array, since its one empty word leaves the buffer empty.
        return result;
    }
	
}
