/*
 * Outgoing command with its destination, payload and a resend count that starts at 3. Two objects
 * are equal when their CmdId values match; sequence, destination and payload are ignored.
 */
package com.elrevex.net;

public class FtResendCmdObject {

    public int CmdId;
    
    public int CmdSeq;

    public int ResendCount;

	public String devSSID;

	public String destIP;

	public int destPort;
	
	public int sendType;

	public int dataLen;
	
	public byte[] dataCotent;
	
	public FtResendCmdObject() {
		CmdId = 0;
		CmdSeq = 0;
		devSSID = "";
		destIP = "";
		destPort = 0;
		ResendCount = 3;
		sendType = 0;
		dataLen = 0;
		dataCotent = new byte[2048];
    }
	
	@Override
	public boolean equals(Object obj){
		if (obj instanceof FtResendCmdObject) {
			FtResendCmdObject temp = (FtResendCmdObject)obj;
			if (this.CmdId == temp.CmdId) {
				return true;
			}
		}
		
		return false;
	}
}
