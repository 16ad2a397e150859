/*
 * Reply line of ScannerAgent; the public field names are the JSON keys as written.
 */
package tr.com.zalbevo.entity;

public class Response {

	public String RequestMethod;

	public String Message;

	public ScanResult scanResult;

}
