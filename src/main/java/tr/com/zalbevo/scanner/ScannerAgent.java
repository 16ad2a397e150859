/*
 * main runs two threads: the main thread answers requests in input order, and a daemon thread
 * writes each object that getScannedImage returns. Both go through write, whose lock keeps their
 * JSON lines whole.
 */
package tr.com.zalbevo.scanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import tr.com.zalbevo.entity.Request;
import tr.com.zalbevo.entity.Response;

/**
 * Serves ScannerManager: reads one JSON Request a line on standard input and writes each Response,
 * and each scan event as it comes, as one JSON line on standard output.
 */
public class ScannerAgent {

	/**
	 * NON_NULL leaves null fields out, so an error reply carries no scanResult key.
	 */
	private static final ObjectMapper mapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

	private static Logger logger = Logger.getLogger(ScannerAgent.class);

	public static void main(String[] args) throws IOException {
		ScannerManager scannerManager = ScannerManager.getInstance();
		Thread events = new Thread(() -> {
			while (true)
				write(scannerManager.getScannedImage());
		});
		// Daemon, so this endless loop does not keep the JVM running once input ends and main
		// returns.
		events.setDaemon(true);
		events.start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		// Each reply is written before the next line is read, so replies come out in request
		// order.
		while ((line = in.readLine()) != null)
			write(handle(scannerManager, line));
	}

	static Response handle(ScannerManager scannerManager, String line) {
		try {
			Request request = mapper.readValue(line, Request.class);
			// A missing Method makes the switch on null throw NullPointerException; that case and
			// unknown names both end in the catch below.
			switch (request.Method) {
			case "SCN_GET_DEVICES":
				return scannerManager.listDevices(request);
			case "SCN_START":
				return scannerManager.startScan(request);
			case "SCN_GET_IMAGE":
				return scannerManager.getImage(request);
			case "SCN_DELETE_IMG":
				return scannerManager.deleteImage(request);
			case "SCN_CLEAR":
				return scannerManager.clearAllImages(request);
			case "SCN_ROTATE_CW":
				return scannerManager.rotateCw(request);
			case "SCN_ROTATE_CCW":
				return scannerManager.rotateCcw(request);
			case "SCN_GET_PDF":
				return scannerManager.getScannedPdf(request);
			case "SCN_UPLOAD":
				return scannerManager.uploadImages(request);
			case "SCN_UPLOAD_JS":
				return scannerManager.uploadImagesJavaScript(request);
			default:
				throw new IllegalArgumentException("Bilinmeyen istek: " + request.Method);
			}
		} catch (Exception e) {
			logger.error(e);
			// Any failure, bad JSON or an empty line included, becomes one reply with
			// RequestMethod ERROR and the exception's message, and the read loop goes on; a null
			// message leaves Message out.
			Response response = new Response();
			response.RequestMethod = "ERROR";
			response.Message = e.getMessage();
			return response;
		}
	}

	private static synchronized void write(Response response) {
		try {
			System.out.println(mapper.writeValueAsString(response));
		} catch (IOException e) {
			logger.error(e);
		}
	}
}
