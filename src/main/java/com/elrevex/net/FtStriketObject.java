/*
 * Holds a device address, port, direct-link flag and status code; clearStu resets all four.
 */
package com.elrevex.net;

public class FtStriketObject {

	public int retVal = 0;
	public String devIP = "";
	public int devPort = 0;
	public int directLinkFlag = 0;

	public FtStriketObject() {
	}

	public void clearStu() {
		retVal = 0;
		devPort = 0;
		directLinkFlag = 0;
		devIP = "";
	}
}
