/*
 * Carries an incoming request as public fields: the method, signing content and settings,
 * scanParam, the barkod-prefixed fields and the ts-prefixed settings. Every field starts as null
 * except ts_ES_A_Active, which starts as false.
 */
package tr.com.zalbevo.entity;

public class Request {

	public String Method;
	
	public String CertSerialNr;

	public String Pin;

	public String Content;

	public String SignedContent;

	public String SignSettings;

	public Boolean kepImzasiMi;

	public String AuthSignData;

	public ScanParam scanParam;


	public String barkodYaziciModeli;

	public String barkodYaziciEbati;

	public String barkodValue; 

	public String textAreaString;

	public String barcodedLabel;
	
	public Boolean tsIsActive;
	
	public String tsURL;
	
	public String tsUserName;

	public String tsPassword;
	
	public String tsDigestAlg;

	public Boolean ts_ES_A_Active = false; //default

}
