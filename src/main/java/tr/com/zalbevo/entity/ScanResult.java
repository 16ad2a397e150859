/*
 * Result payload nested in Response and filled through setters; with ScannerAgent's NON_NULL
 * mapper, object fields left unset are left out of the JSON.
 */
package tr.com.zalbevo.entity;

import java.util.List;

public class ScanResult {

	public List<String> deviceList;

	public String imageBase64;

	public String id;

	/**
	 * Primitive ints default to 0 and, unlike null fields, are always written, so every serialized
	 * result carries counter, imgWidth and imgHeight, as 0 when never set.
	 */
	public int counter;

	public int imgWidth;

	public int imgHeight;

	public List<String> imageList;

	public String encodedPdf;

	public void setDeviceList(List<String> deviceList) {
		this.deviceList = deviceList;
	}

	public void setImageBase64(String imageBase64) {
		this.imageBase64 = imageBase64;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public void setEncodedPdf(String encodedPdf) {
		this.encodedPdf = encodedPdf;
	}
}
