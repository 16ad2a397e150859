/*
 * Checks the scan managers through a GuiListener that records each delivered image and each
 * completion or error message in lists shared with the scanning threads. The scan helper builds a
 * Configuration, hands it and the listener to the manager, starts doScan and then polls until the
 * first event arrives, because pages come back on another thread. The tests cover how the frame
 * follows the page size, how transfer callbacks become listener calls, and which image type each
 * mode gives.
 */
package tr.com.zalbevo.edys.tarama.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import tr.com.zalbevo.edys.tarama.business.Configuration;
import tr.com.zalbevo.edys.tarama.business.GuiListener;

public class TaramaMgrTest {

	/**
	 * Copy-on-write lists, because scan threads add to them while the test thread reads them.
	 * events gets "complete" from scanComplete and the text of each setError; images is never
	 * cleared, so a test reads its newest page from the end.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final List<BufferedImage> images = new CopyOnWriteArrayList<>();

	private final GuiListener listener = new GuiListener() {
		public void imageAcquired(BufferedImage image) {
			images.add(image);
		}

		public void scanComplete() {
			events.add("complete");
		}

		public void setError(String message) {
			events.add(message);
		}

		public void onResponseEvent(String message, String title, int messageType) {
		}
	};

	// scans on the flatbed at 10 dpi and waits for the end of the scan
	private void scan(TaramaMgr taramaMgr, int mode, String pageSize, String device) throws Exception {
		events.clear();
		Configuration cfg = new Configuration();
		cfg.setResolution(10);
		cfg.setMode(mode);
		cfg.setPageSize(pageSize);
		taramaMgr.setGuiListener(listener);
		taramaMgr.setConfig(cfg);
		taramaMgr.doScan(device);
		// Waits at most 200 x 50 ms = 10 s for the first event and returns quietly if none comes,
		// so a timeout shows up later as a failed assertion.
		for (int i = 0; i < 200 && events.isEmpty(); i++)
			Thread.sleep(50);
	}

	@Test
	public void morenaFrameFollowsPageSize() throws Exception {
		List<String> sizes = new ArrayList<>();
		// A null page size is expected to give the same frame as A4, and each flatbed scan adds
		// one image, so the last image belongs to this scan.
		for (String pageSize : new String[] { null, "A4", "A5", "A3", "A1" }) {
			scan(new MorenaTaramaMgr(), 2, pageSize, "");
			BufferedImage image = images.get(images.size() - 1);
			sizes.add(image.getWidth() + "x" + image.getHeight());
		}
		// These are the ISO sizes at 10 dpi, rounded: A4 is 210x297 mm, 210/25.4*10 = 82.7 and
		// 297/25.4*10 = 116.9, so 83x117; A5 148x210 mm gives 58x83.
		assertEquals(List.of("83x117", "83x117", "58x83", "117x165", "234x331"), sizes);
		assertEquals(5, images.size());
	}

	@Test
	public void morenaTransferFailures() {
		MorenaTaramaMgr taramaMgr = new MorenaTaramaMgr();
		taramaMgr.setGuiListener(listener);
		// Calls the transfer callbacks directly, without a scan: a nonzero code is expected to
		// report an error.
		taramaMgr.transferFailed(3, "Image transfer failed");
		taramaMgr.transferFailed(0, "No more pages in the feeder");
		taramaMgr.transferDone(new File("yok.bmp"));
		// Code 0 with the empty-feeder text counts as the end of the scan. A file that cannot be
		// read gives a separate error and no image.
		assertEquals(List.of("Tarama sırasında hata oluştu", "complete", "Resim aktarma sırasında hata oluştu"), events);
		assertTrue(images.isEmpty());
	}

	@Test
	public void saneScansInTheChosenMode() throws Exception {
		TaramaMgr taramaMgr = TaramaManagerFactory.getTaramaMgr("mssc");
		for (int mode = 0; mode < 3; mode++)
			scan(taramaMgr, mode, null, "test:0");
		assertEquals(3, images.size());
		assertEquals(BufferedImage.TYPE_BYTE_BINARY, images.get(0).getType());
		assertEquals(BufferedImage.TYPE_BYTE_GRAY, images.get(1).getType());
		assertEquals(3, images.get(2).getColorModel().getNumComponents());

		// An unknown device name is expected to end in exactly one error event.
		scan(taramaMgr, 2, null, "yok:0");
		assertEquals(List.of("Tarama sırasında hata oluştu"), events);
	}
}
