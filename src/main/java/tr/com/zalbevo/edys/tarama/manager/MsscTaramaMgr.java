/*
 * Scans by running scanimage with arguments built from Configuration, so setConfig and
 * setGuiListener must come before doScan. doScan returns as soon as the process starts. A separate
 * thread then reads the page file names that scanimage prints, decodes each page, hands it to the
 * GuiListener and deletes the file. It finishes with scanComplete, or with setError on any
 * failure. listDevices runs scanimage once more, only to list device names.
 */
package tr.com.zalbevo.edys.tarama.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import tr.com.zalbevo.edys.tarama.business.Configuration;
import tr.com.zalbevo.edys.tarama.business.GuiListener;

/**
 * Scans through SANE with its scanimage command (Debian's sane-utils). SANE_CONFIG_DIR chooses the
 * backends; SANE's own test backend stands in for a scanner here (stubs/sane).
 */
public class MsscTaramaMgr implements TaramaMgr {

	private GuiListener guiListener;
	private Configuration config;
	private boolean fromApplet;
	private Logger logger = Logger.getLogger(MsscTaramaMgr.class);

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
			File folder = Files.createTempDirectory("tarama").toFile();
			folder.deleteOnExit();
			// For example, mode 1 at 100 with the feeder gives: --format=png --batch-print
			// --batch=<folder>/sayfa%d.png --resolution 100 --mode Gray --source Automatic
			// Document Feeder.
			List<String> command = new ArrayList<>(List.of("scanimage", "--format=png", "--batch-print",
					"--batch=" + folder + "/sayfa%d.png", "--resolution", String.valueOf(config.getResolution()),
					"--mode", config.getMode() == 2 ? "Color" : "Gray"));
			// siyah beyaz: one bit gray
			if (config.getMode() == 0)
				command.addAll(List.of("--depth", "1"));
			// On the flatbed, --batch-count=1 stops the batch after one page.
			if (config.isFeeder())
				command.addAll(List.of("--source", "Automatic Document Feeder"));
			else
				command.addAll(List.of("--source", "Flatbed", "--batch-count=1"));
			// Without -d, scanimage uses its default device.
			if (device != null && !device.isEmpty())
				command.addAll(List.of("-d", device));

			logger.info("command = " + command);
			// stderr is inherited, so scanimage's messages reach this process's error stream and
			// never fill an unread pipe.
			Process process = new ProcessBuilder(command).redirectError(Redirect.INHERIT).start();
			// Pages arrive on this new thread, so listener calls never come from the caller of
			// doScan.
			new Thread(() -> transfer(process)).start();

		} catch (Exception e) {
			logger.error(e);
			throw new Exception("Tarama sırasında hata oluştu", e);
		}
	}

	// hands each page on as scanimage writes it, then reports the end of the scan
	private void transfer(Process process) {
		try (BufferedReader pages = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String page;
			// --batch-print prints each page's file path on its own line once the file is written.
			while ((page = pages.readLine()) != null) {
				File file = new File(page);
				guiListener.imageAcquired(ImageIO.read(file));
				file.delete();
			}
			// Pages already handed on stay with the listener; a nonzero exit turns the end of the
			// scan into setError instead of scanComplete.
			if (process.waitFor() != 0)
				throw new IOException("scanimage exit code = " + process.exitValue());
			guiListener.scanComplete();
		} catch (Exception e) {
			logger.error(e);
			guiListener.setError("Tarama sırasında hata oluştu");
		}
	}

	@Override
	public void setFromApplet(boolean fromApplet) {
		this.fromApplet = fromApplet;
	}

	@Override
	public List<String> listDevices() throws Exception {
		// -f "%d%n" prints each device name on its own line; with no devices the list is empty.
		Process process = new ProcessBuilder("scanimage", "-f", "%d%n").redirectError(Redirect.INHERIT).start();
		try (BufferedReader devices = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			return devices.lines().collect(Collectors.toList());
		}
	}
}
