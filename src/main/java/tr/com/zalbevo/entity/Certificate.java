/*
 * Holds a certificate's CN, country and two serial numbers as public fields for JSON mapping, with
 * slotId left out of Jackson serialization by its annotation.
 */
package tr.com.zalbevo.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Certificate {

	public Certificate() {
		
	}
	
	public Certificate(String CN, String country, String serialNumber, String certSerialNumber) {
		this.CN = CN;
		this.Country = country;
		this.SerialNumber = serialNumber;
		this.CertSerialNumber = certSerialNumber;
	}
	
	@JsonIgnore
	public Long slotId; 
	
	public String CN;
	
	public String Country;
	
	public String SerialNumber;
	
	public String CertSerialNumber;

	
}
