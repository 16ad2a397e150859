/*
 * Drives one scan through the Morena library and turns its callbacks into GuiListener events.
 * doScan registers device-name patterns, picks a device, applies the feeder, duplex, mode,
 * resolution and page-size settings from the Configuration, and starts a transfer with this object
 * as listener. The library then calls transferDone with each page's file, which is converted and
 * passed to guiListener.imageAcquired, and transferFailed, which ends the scan with either an
 * error or scanComplete. setGuiListener and setConfig must be called before doScan, because doScan
 * reads config and the callbacks read guiListener.
 */
package tr.com.zalbevo.edys.tarama.manager;

import eu.gnome.morena.Device;
import eu.gnome.morena.Manager;
import eu.gnome.morena.Scanner;
import eu.gnome.morena.TransferDoneListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tr.com.zalbevo.edys.scanner.util.ScannerUtil;
import tr.com.zalbevo.edys.tarama.business.Configuration;
import tr.com.zalbevo.edys.tarama.business.GuiListener;

public class MorenaTaramaMgr implements TaramaMgr, TransferDoneListener {

	private GuiListener guiListener;
	private Configuration config;
	private Manager manager; 
	private boolean fromApplet;
	private Logger logger = Logger.getLogger(MorenaTaramaMgr.class);

	@Override
	public void setGuiListener(GuiListener guiListener) {
		this.guiListener = guiListener;
	}

	@Override
	public void setConfig(Configuration cfg) {
		this.config = cfg;
	}

	@Override
	public void doScan(String device) throws Exception {
		try {

			// The patterns are registered on every scan, before the manager lists devices; the
			// last one, ".*", matches any device name.
			eu.gnome.morena.Configuration.addDeviceType("HP.*", true);
			eu.gnome.morena.Configuration.addDeviceType(".*CANON.*", true);
			eu.gnome.morena.Configuration.addDeviceType(".*", true);

			manager = Manager.getInstance();
			List<Device> list = manager.listDevices();
			Device dev = null;

			if (list.isEmpty()) {
				throw new Exception("Bilgisayara Bağlı Tarayıcı Bulunamadı");
			} else if (list.size() == 1) {
				dev = list.get(0);
				logger.info("device size 1...");
				logger.info("dev name= " + dev);
				logger.info("dev class = " + dev.getClass().getName());

			} else {

				logger.info("device size = " + list.size());
				for (Device tDev : list) {
					logger.info("dev name= " + tDev);
					logger.info("dev class = " + tDev.getClass().getName());
					logger.info("-------");
				}

				// Outside the applet, the device must be a Scanner whose toString equals the
				// requested name exactly; if none matches, dev stays null and the check below
				// throws.
				if (!isFromApplet()) {
					for (Device tDev : list) {

						if (tDev instanceof Scanner) {

							// pick the scanner whose name matches the requested device
							String devName = tDev.toString();
							if (devName.equals(device)) {
								dev = tDev;
								break;
							}
						}
					}

				} else {
					dev = manager.selectDevice(null);
				}
			}

			if (dev == null) {
				logger.warn("scanner dev NULL!!!");
				throw new Exception("Bilgisayara Bağlı Tarayıcı Bulunamadı");
			}

			// A device that is not a Scanner fails this cast, and the catch below wraps that
			// failure like any other.
			Scanner scanner = (Scanner) dev;

			if (config.isFeeder())
				scanner.setFunctionalUnit(scanner.getFeederFunctionalUnit());
			else
				scanner.setFunctionalUnit(scanner.getFlatbedFunctionalUnit());
			scanner.setDuplexEnabled(config.isDuplex());
			scanner.setMode(getScannerMode(config.getMode()));
			scanner.setResolution(config.getResolution());

			// The frame is in pixels, the resolution times the page size in inches, e.g. about 827
			// by 1169 at 100 dpi for A4; a null size is treated as A4, and any other unlisted size
			// leaves the frame unset.
			String pageSize = config.getPageSize();

			if (pageSize == null) {
				scanner.setFrame(0, 0, (int) Math.round(config.getResolution() * 8.27),
						(int) Math.ceil(config.getResolution() * 11.69));
			} else if (pageSize.equals("A4")) {
				scanner.setFrame(0, 0, (int) Math.round(config.getResolution() * 8.27),
						(int) Math.ceil(config.getResolution() * 11.69));
			} else if (pageSize.equals("A5")) {
				scanner.setFrame(0, 0, (int) Math.round(config.getResolution() * 5.8),
						(int) Math.ceil(config.getResolution() * 8.3));
			} else if (pageSize.equals("A3")) {
				scanner.setFrame(0, 0, (int) Math.round(config.getResolution() * 11.7),
						(int) Math.ceil(config.getResolution() * 16.5));
			} else if (pageSize.equals("A1")) {
				scanner.setFrame(0, 0, (int) Math.round(config.getResolution() * 23.4),
						(int) Math.ceil(config.getResolution() * 33.1));
			}

			// The call only starts the transfer; pages and the end of the scan arrive later
			// through transferDone and transferFailed.
			scanner.startTransfer(this);

		} catch (Exception e) {
			logger.error(e);
			throw new Exception("Tarama sırasında hata oluştu", e);
		}
	}

	@Override
	public void transferDone(File file) {
		try {
			// The page file is read as BMP and converted to PNG; a read failure becomes a setError
			// event instead of an image.
			BufferedImage image = ScannerUtil.convertImageFormat(file, "bmp", "png");
			guiListener.imageAcquired(image);
		} catch (IOException e) {
			logger.error(e);
			guiListener.setError("Resim aktarma sırasında hata oluştu");
		}
	}

	@Override
	public void transferFailed(int code, String message) {
		// A nonzero code is a generic error; with code 0, the exact message "Image transfer
		// failed" is a distinct error, and any other message counts as the normal end of the scan,
		// so message must not be null when code is 0.
		if (code != 0)
			guiListener.setError("Tarama sırasında hata oluştu");
		else {
			if (message.equals("Image transfer failed")) {
				guiListener.setError("Aktarılamayan evrak hatası oluştu");
			} else {
				guiListener.scanComplete();
			}

		}
		logger.info("code = " + code + " message = " + message);

	}

	// maps the configured scan mode to the Morena mode value
	public int getScannerMode(int mode) {

		// Mode 0 gives -1, mode 1 gives -8, and every other value, including negatives, gives 8.
		switch (mode) {
		case 0:
			return -1;
			
		case 1:
			return -8;
			
		default:
			return 8;
		}
	}

	@Override
	public void setFromApplet(boolean fromApplet) {
		this.fromApplet = fromApplet;
	}

	public boolean isFromApplet() {
		return fromApplet;
	}

	@Override
	public List<String> listDevices() {
		// No device-type patterns are registered here, unlike doScan, so the listing relies on
		// whatever patterns the library already has.
		manager = Manager.getInstance();
		List<Device> list = manager.listDevices();
		List<String> deviceList = new ArrayList<>();

		for (Device tDev : list) {
			deviceList.add(tDev.toString());
		}

		return deviceList;
	}

}
