/*
 * Scan request options and the upload target, as public fields with matching getters and no
 * setters, so values are filled by direct field assignment.
 */
package tr.com.zalbevo.entity;

import java.util.List;

public class ScanParam {

	public String scanApi;

	public String scanDevice;

	public boolean duplex;

	public boolean feeder;

	public boolean skipEmptyPages;

	public int mode;

	public int resolution;

	public String pageSize;

	public String imageId;

	public String serverUrl;

	public String sessionId;

	/**
	 * Stays null unless set; no empty list is made by default.
	 */
	public List<String> imageIdList;

	public String getScanApi() {
		return scanApi;
	}

	public String getScanDevice() {
		return scanDevice;
	}

	public boolean isDuplex() {
		return duplex;
	}

	public boolean isFeeder() {
		return feeder;
	}

	public boolean isSkipEmptyPages() {
		return skipEmptyPages;
	}

	public int getMode() {
		return mode;
	}

	public int getResolution() {
		return resolution;
	}

	public String getPageSize() {
		return pageSize;
	}

	public String getImageId() {
		return imageId;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getSessionId() {
		return sessionId;
	}

	public List<String> getImageIdList() {
		return imageIdList;
	}
}
