package eu.gnome.morena;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Stand-in for a Morena scanner. The image files of its folder, sorted by name, are the pages in its
 * feeder; the flatbed holds the first one. Each page is handed on as a BMP file drawn at the frame's
 * size in the chosen mode.
 */
public class Scanner extends Device {

	private static final int FLATBED = 0;
	private static final int FEEDER = 1;

	private int functionalUnit = FLATBED;
	private int mode = 8;
	private Rectangle frame;

	Scanner(File folder) {
		super(folder);
	}

	public int getFlatbedFunctionalUnit() {
		return FLATBED;
	}

	public int getFeederFunctionalUnit() {
		return FEEDER;
	}

	public void setFunctionalUnit(int functionalUnit) {
		this.functionalUnit = functionalUnit;
	}

	// the stand-in's pages are already the sides of the paper
	public void setDuplexEnabled(boolean duplexEnabled) {
	}

	// -1 black and white, -8 gray, 8 color
	public void setMode(int mode) {
		this.mode = mode;
	}

	// the frame, given in pixels, already holds the resolution
	public void setResolution(int resolution) {
	}

	public void setFrame(int x, int y, int width, int height) {
		frame = new Rectangle(x, y, width, height);
	}

	public void startTransfer(TransferDoneListener listener) {
		new Thread(() -> transfer(listener)).start();
	}

	private void transfer(TransferDoneListener listener) {
		File[] pages = folder.listFiles(File::isFile);
		Arrays.sort(pages);
		int count = functionalUnit == FLATBED ? Math.min(1, pages.length) : pages.length;
		try {
			for (int i = 0; i < count; i++) {
				BufferedImage page = ImageIO.read(pages[i]);
				if (page == null)
					throw new IOException(pages[i] + " is no image");
				int width = frame == null ? page.getWidth() : frame.width;
				int height = frame == null ? page.getHeight() : frame.height;
				int type = mode == -1 ? BufferedImage.TYPE_BYTE_BINARY
						: mode == -8 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
				BufferedImage scanned = new BufferedImage(width, height, type);
				Graphics2D g = scanned.createGraphics();
				g.drawImage(page, 0, 0, width, height, null);
				g.dispose();
				File file = File.createTempFile("morena", ".bmp");
				file.deleteOnExit();
				ImageIO.write(scanned, "bmp", file);
				listener.transferDone(file);
			}
			listener.transferFailed(0, "No more pages in the feeder");
		} catch (IOException e) {
			listener.transferFailed(0, "Image transfer failed");
		}
	}
}
