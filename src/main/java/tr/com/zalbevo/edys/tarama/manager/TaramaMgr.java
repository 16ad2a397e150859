/*
 * Scanning backend contract: set the listener and config before doScan, which in MsscTaramaMgr
 * returns once scanning starts, with pages following through the listener.
 */
package tr.com.zalbevo.edys.tarama.manager;

import java.util.List;

import tr.com.zalbevo.edys.tarama.business.Configuration;
import tr.com.zalbevo.edys.tarama.business.GuiListener;

public interface TaramaMgr {

	void setGuiListener(GuiListener guiListener);

	void setConfig(Configuration cfg);

	void doScan(String device) throws Exception;

	void setFromApplet(boolean fromApplet);

	List<String> listDevices() throws Exception;
}
