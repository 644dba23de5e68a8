/*
 * Plain mutable record with the same fields as a DeviceInfo row, defaulted to zero, empty text or
 * a zeroed 1024-byte buffer.
 */
package com.elrevex.net;

public class FtDeviceInfoObject {

	public FtDeviceInfoObject() {
	}
	
	public int 		MasterID = 0;
	public String	DeviceId = "";
	public String	AstromicTable = "";
	public int  	DerectLinkFlag = 0;
	public String	devIP = "";
	public int		devPort = 0;
	public String	p2pIP = "";
	public String	cmsIP = "";
	public String	p2pIP_Sec = "";
	public byte[] 	Setting = new byte[1024];
}
