/*
 * Receives pages, the end of a scan and errors; MsscTaramaMgr calls it from its reader thread.
 */
package tr.com.zalbevo.edys.tarama.business;

import java.awt.image.BufferedImage;

public interface GuiListener {

	void imageAcquired(BufferedImage image);

	void scanComplete();

	void setError(String message);

	void onResponseEvent(String message, String title, int messageType);
}
