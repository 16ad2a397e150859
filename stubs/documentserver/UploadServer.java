package documentserver;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the document server that receives the uploads. Each POSTed PDF, Base64 in the body, is
 * stored decoded in a folder as SESSION-N.pdf (SESSION from the JSESSIONID cookie), and the answer is
 * 200. Arguments: port (default 8090), folder (default uploads).
 */
public class UploadServer {

	public static HttpServer start(int port, File folder) throws IOException {
		folder.mkdirs();
		AtomicInteger count = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String session = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).replace("JSESSIONID=", "");
			File pdf = new File(folder, session + "-" + count.incrementAndGet() + ".pdf");
			Files.write(pdf.toPath(), Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes()));
			System.err.println("stored " + pdf);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, new File(args.length > 1 ? args[1] : "uploads"));
	}
}
