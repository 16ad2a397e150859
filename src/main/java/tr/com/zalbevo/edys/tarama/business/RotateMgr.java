/*
 * Turns an image a quarter turn by copying raw pixel data between rasters.
 */
package tr.com.zalbevo.edys.tarama.business;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class RotateMgr {

	// returns a new image turned 90 degrees clockwise for a positive degree, counter-clockwise otherwise
	public static BufferedImage rotate(BufferedImage image, int degree) {
		int width = image.getWidth();
		int height = image.getHeight();
		WritableRaster source = image.getRaster();
		// Width and height swap, so a 10x20 source gives a 20x10 target.
		WritableRaster target = source.createCompatibleWritableRaster(height, width);
		Object pixel = null;

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				pixel = source.getDataElements(x, y, pixel);
				// Clockwise maps (x, y) to (height-1-y, x), so in a 10x20 image (0,0) lands at
				// (19,0); counter-clockwise maps it to (y, width-1-x), here (0,9).
				if (degree > 0)
					target.setDataElements(height - 1 - y, x, pixel);
				else
					target.setDataElements(y, width - 1 - x, pixel);
			}
		}
		return new BufferedImage(image.getColorModel(), target, image.isAlphaPremultiplied(), null);
	}
}
