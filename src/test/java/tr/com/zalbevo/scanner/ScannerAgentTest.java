/*
 * Runs ScannerAgent over its standard streams. Standard input becomes a pipe that the test writes
 * JSON request lines into, and each println(String) on standard output lands in a queue that send
 * reads. The agent starts once for the whole class on its own thread, so its stored pages and id
 * counter carry over from test to test. That is why each test that needs pages first clears them
 * and scans again. Each answer names the request it answers in RequestMethod, or holds ERROR with
 * a Message.
 */
package tr.com.zalbevo.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tr.com.zalbevo.edys.tarama.gui.TaramaPanelTest.pageSizes;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import documentserver.UploadServer;

public class ScannerAgentTest {

	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Filled by the agent's thread and drained by send, one JSON answer per line.
	 */
	private static final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	/**
	 * Kept so stopAgent can restore it and so output other than println(String) still reaches the
	 * console.
	 */
	private static final PrintStream stdout = System.out;
	private static PrintWriter agent;

	@BeforeClass
	public static void startAgent() throws IOException {
		PipedOutputStream toAgent = new PipedOutputStream();
		System.setIn(new PipedInputStream(toAgent));
		// Autoflush pushes each request line through the pipe as soon as println is called.
		agent = new PrintWriter(new OutputStreamWriter(toAgent, StandardCharsets.UTF_8), true);
		// Only println(String) is captured, so the agent's answers must arrive through that call
		// to be seen.
		System.setOut(new PrintStream(stdout) {
			@Override
			public void println(String line) {
				lines.add(line);
			}
		});
		new Thread(() -> {
			try {
				ScannerAgent.main(new String[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
	}

	@AfterClass
	public static void stopAgent() {
		// Closing the writer ends the agent's input stream.
		agent.close();
		System.setOut(stdout);
	}

	// sends one request line and returns the lines that come back up to the one of the given method
	private static List<JsonNode> send(String request, String until) throws Exception {
		// Single quotes become double quotes so requests can be written inside Java strings, which
		// also means no value may contain a quote.
		agent.println(request.replace('\'', '"'));
		List<JsonNode> answers = new ArrayList<>();
		JsonNode answer;
		do {
			// poll returns null after 10 seconds without an answer, which makes the test fail
			// instead of hanging.
			String line = lines.poll(10, TimeUnit.SECONDS);
			answer = mapper.readTree(line);
			answers.add(answer);
		} while (!answer.get("RequestMethod").asText().equals(until));
		return answers;
	}

	private static JsonNode send(String request) throws Exception {
		// The waited-for method is the request's own Method, and nothing else may arrive before
		// its answer.
		List<JsonNode> answers = send(request, mapper.readTree(request.replace('\'', '"')).get("Method").asText());
		assertEquals(1, answers.size());
		return answers.get(0);
	}

	private static JsonNode error(String request) throws Exception {
		// Waits for an ERROR answer and returns the first collected line.
		return send(request, "ERROR").get(0);
	}

	// clears the pages and scans the two sample pages in color at 20 dpi
	private static List<JsonNode> scan() throws Exception {
		// Clearing first restarts the page ids at scn_img_1, as the end of deleteAndClear checks.
		send("{'Method':'SCN_CLEAR','scanParam':{}}");
		return send("{'Method':'SCN_START','scanParam':{'scanApi':'morena','feeder':true,'mode':2,'resolution':20,'pageSize':'A4'}}",
				"SCN_COMPLETE");
	}

	private static BufferedImage image(String base64) throws IOException {
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
	}

	@Test
	public void listsDevices() throws Exception {
		// For morena, the list holds the names of the device folders, here exactly one.
		assertEquals("[\"stub-scanner\"]", send("{'Method':'SCN_GET_DEVICES','scanParam':{'scanApi':'morena'}}")
				.get("scanResult").get("deviceList").toString());
		assertTrue(send("{'Method':'SCN_GET_DEVICES','scanParam':{'scanApi':'mssc'}}").get("scanResult").get("deviceList")
				.toString().contains("\"test:0\""));
	}

	@Test
	public void startSendsEachPageThenComplete() throws Exception {
		List<JsonNode> answers = scan();
		// Two SCN_DATA pages come with two other answers, and the last one is SCN_COMPLETE.
		assertEquals(4, answers.size());
		List<String> pages = new ArrayList<>();
		for (JsonNode answer : answers) {
			if (answer.get("RequestMethod").asText().equals("SCN_DATA")) {
				BufferedImage thumbnail = image(answer.get("scanResult").get("imageBase64").asText());
				// The thumbnails are scaled to a height of 70 with a width of at most 50.
				assertTrue(thumbnail.getWidth() <= 50 && thumbnail.getHeight() == 70);
				// counter is the number of pages stored so far, so it reads 1 and then 2.
				pages.add(answer.get("scanResult").get("id").asText() + " " + answer.get("scanResult").get("counter"));
			}
		}
		assertEquals(List.of("scn_img_1 1", "scn_img_2 2"), pages);

		String devices = System.getProperty("morena.devices");
		// An empty temporary folder leaves morena with no devices, so the start must fail. The
		// finally block restores the property so later tests scan again.
		System.setProperty("morena.devices", Files.createTempDirectory("bos").toString());
		try {
			assertEquals("Tarama sırasında hata oluştu",
					error("{'Method':'SCN_START','scanParam':{'scanApi':'morena'}}").get("Message").asText());
		} finally {
			System.setProperty("morena.devices", devices);
		}
	}

	@Test
	public void getImageGivesTheWholePage() throws Exception {
		scan();
		JsonNode page = send("{'Method':'SCN_GET_IMAGE','scanParam':{'imageId':'scn_img_2'}}").get("scanResult");
		// The whole A4 page at 20 dpi: 210/25.4*20 = 165.4 and 297/25.4*20 = 233.9, so 165x234.
		assertEquals(165, page.get("imgWidth").asInt());
		assertEquals(234, page.get("imgHeight").asInt());
		assertEquals(234, image(page.get("imageBase64").asText()).getHeight());

		assertEquals("Resim okuma sırasında hata oluştu",
				error("{'Method':'SCN_GET_IMAGE','scanParam':{'imageId':'scn_img_9'}}").get("Message").asText());
	}

	@Test
	public void deleteAndClear() throws Exception {
		scan();
		// A delete answers with the number of pages left and a clear with 0, and both ids stop
		// resolving.
		assertEquals(1, send("{'Method':'SCN_DELETE_IMG','scanParam':{'imageId':'scn_img_1'}}").get("scanResult").get("counter").asInt());
		error("{'Method':'SCN_GET_IMAGE','scanParam':{'imageId':'scn_img_1'}}");
		assertEquals(0, send("{'Method':'SCN_CLEAR','scanParam':{}}").get("scanResult").get("counter").asInt());
		error("{'Method':'SCN_GET_IMAGE','scanParam':{'imageId':'scn_img_2'}}");
		assertEquals("scn_img_1", scan().stream().filter(a -> a.has("scanResult")).findFirst().get().get("scanResult").get("id").asText());
	}

	@Test
	public void rotateTurnsAndKeepsThePage() throws Exception {
		scan();
		JsonNode turned = send("{'Method':'SCN_ROTATE_CW','scanParam':{'imageId':'scn_img_1'}}").get("scanResult");
		// A clockwise turn swaps the sides, 165x234 becoming 234x165. The agent keeps the turned
		// page, so SCN_GET_IMAGE sees it, and a counter-clockwise turn brings it back.
		assertEquals(234, turned.get("imgWidth").asInt());
		assertEquals(234, image(turned.get("imageBase64").asText()).getWidth());
		assertEquals(234, send("{'Method':'SCN_GET_IMAGE','scanParam':{'imageId':'scn_img_1'}}").get("scanResult").get("imgWidth").asInt());
		assertEquals(165, send("{'Method':'SCN_ROTATE_CCW','scanParam':{'imageId':'scn_img_1'}}").get("scanResult").get("imgWidth").asInt());

		assertEquals("Döndürme İşlemi Sırasında Hata Oluştu",
				error("{'Method':'SCN_ROTATE_CW','scanParam':{'imageId':'scn_img_9'}}").get("Message").asText());
	}

	@Test
	public void pdfHoldsTheListedPagesInOrder() throws Exception {
		scan();
		send("{'Method':'SCN_ROTATE_CW','scanParam':{'imageId':'scn_img_1'}}");
		String pdf = send("{'Method':'SCN_GET_PDF','scanParam':{'imageIdList':['scn_img_2','scn_img_1']}}").get("scanResult").get("encodedPdf").asText();
		// The pages follow the order of imageIdList, not the scan order: the unturned scn_img_2
		// comes first, then the turned scn_img_1.
		assertEquals(List.of("165x234", "234x165"), pageSizes(Base64.getDecoder().decode(pdf)));
	}

	@Test
	public void uploadSendsThePdfToTheServer() throws Exception {
		scan();
		File folder = Files.createTempDirectory("belgenet").toFile();
		// Port 0 takes a free port. The server names each file after the JSESSIONID cookie and a
		// count starting at 1, which gives oturum2-1.pdf for the first upload.
		HttpServer server = UploadServer.start(0, folder);
		String upload = "{'Method':'SCN_UPLOAD','scanParam':{'serverUrl':'http://localhost:" + server.getAddress().getPort()
				+ "/upload','sessionId':'oturum2','imageIdList':['scn_img_1','scn_img_2']}}";
		send(upload);
		assertEquals(List.of("165x234", "165x234"), pageSizes(Files.readAllBytes(new File(folder, "oturum2-1.pdf").toPath())));

		server.stop(0);
		// With the server stopped, the same upload must end in an error.
		assertEquals("Belgenete aktarma sırasında hata oluştu", error(upload).get("Message").asText());
	}

	@Test
	public void uploadJavaScriptGivesThePages() throws Exception {
		scan();
		send("{'Method':'SCN_ROTATE_CW','scanParam':{'imageId':'scn_img_2'}}");
		// The Base64 pages come back in the listed order. The second one was turned, so it is 234
		// wide.
		JsonNode images = send("{'Method':'SCN_UPLOAD_JS','scanParam':{'imageIdList':['scn_img_1','scn_img_2']}}").get("scanResult").get("imageList");
		assertEquals(2, images.size());
		assertEquals(165, image(images.get(0).asText()).getWidth());
		assertEquals(234, image(images.get(1).asText()).getWidth());
	}

	@Test
	public void unknownRequestIsAnError() throws Exception {
		assertEquals("Bilinmeyen istek: SCN_YOK", error("{'Method':'SCN_YOK'}").get("Message").asText());
		// A line that is not JSON still gets an error answer with a Message.
		assertTrue(error("tarama").has("Message"));
	}
}
