/*
 * Decodes an image file, encodes it into memory in the format named by to, and decodes those bytes
 * again, so the returned image holds only what that format keeps.
 */
package tr.com.zalbevo.edys.scanner.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ScannerUtil {

	// reads the transferred image file and returns it converted to the target format
	public static BufferedImage convertImageFormat(File file, String from, String to) throws IOException {
		BufferedImage image = ImageIO.read(file);
		// ImageIO.read gives null when no reader knows the file; from is used only to label this
		// error.
		if (image == null)
			throw new IOException(from + " okunamadı: " + file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, to, out);
		return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
	}
}
