/*
 * Uploads a Base64 PDF by HTTP POST to serverURL, sending sessionID as a JSESSIONID cookie; both
 * setters must run before sendRequest.
 */
package tr.com.zalbevo.edys.tarama.business;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.log4j.Logger;

public class HttpUploadManager {

	private String serverURL;

	private String sessionID;

	private Logger logger = Logger.getLogger(HttpUploadManager.class);

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	// posts the Base64 PDF to the server within the user's session
	public void sendRequest(String encodedPdf) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(serverURL))
				.header("Cookie", "JSESSIONID=" + sessionID)
				.POST(HttpRequest.BodyPublishers.ofString(encodedPdf)).build();
		// A new client is made for each call; send blocks until the whole reply body is read, and
		// a connection failure throws.
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		logger.info("upload status = " + response.statusCode());
		// Integer division keeps only the status class: 204 gives 2 and passes, while 404 gives 4
		// and throws.
		if (response.statusCode() / 100 != 2)
			throw new IOException("Sunucu hatası: " + response.statusCode());
	}
}
