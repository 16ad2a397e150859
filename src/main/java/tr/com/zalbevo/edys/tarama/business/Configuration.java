/*
 * Mutable scan settings filled by setters; MsscTaramaMgr reads resolution, mode and feeder to
 * build its scanimage arguments.
 */
package tr.com.zalbevo.edys.tarama.business;

public class Configuration {

	private boolean duplex;

	private boolean skipEmptyPages;

	private boolean feeder;

	/**
	 * Passed to scanimage as the resolution unchanged, so 0 is sent as it is.
	 */
	private int resolution;

	/**
	 * In MsscTaramaMgr, 0 gives one-bit gray and 2 gives color; any other value scans plain gray.
	 */
	private int mode;

	private boolean tarayiciConfig;

	private String pageSize;

	public boolean isDuplex() {
		return duplex;
	}

	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}

	public void setSkipEmptyPages(boolean skipEmptyPages) {
		this.skipEmptyPages = skipEmptyPages;
	}

	public boolean isFeeder() {
		return feeder;
	}

	public void setFeeder(boolean feeder) {
		this.feeder = feeder;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTarayiciConfig(boolean tarayiciConfig) {
		this.tarayiciConfig = tarayiciConfig;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
