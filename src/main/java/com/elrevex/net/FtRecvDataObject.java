/*
 * Mutable holder for one received message: a status code, a byte count, a type, the device address
 * and port, a flag, text fields and a data buffer. The setters only assign. clearStu resets every
 * field except recvData, which keeps the last stored array.
 */
package com.elrevex.net;

public class FtRecvDataObject {

    public int retVal = 0;
    public int recvLen = 0;
    public int dataType = 0;
    public int devPort = 0;    
    public int chgFlag = 0;    
    public String paw = "";
    public String devIP = "";
    public String p2pm = "";
    public String p2ps = "";
    public byte[] recvData = new byte[2048];
    
    public FtRecvDataObject(){  	
    }
    
    public void setRecvData(byte[] data){
    	// Stores the caller's array itself rather than a copy, so later changes to that array show
    	// through here.
    	recvData = data;
    }
    
    public void setRecvLen(int recvLen){
    	this.recvLen = recvLen;
    }
    
    public void setDataType(int type){
    	this.dataType = type;
    }
    
    public void setChgFlag(int flag){
    	this.chgFlag = flag;
    }
    
    public void setDevPort(int port){
    	this.devPort = port;
    }
    
    public void setDevIP(String ip){
    	this.devIP = ip;
    }
    
    public void setPaw(String paw){
    	this.paw = paw;
    }
    
    public void setP2PM(String p2pm){
    	this.p2pm = p2pm;
    }
    
    public void setP2PS(String p2ps){
    	this.p2ps = p2ps;
    }
    
    public void setRetVal(int val){
    	retVal = val;
    }
    
    public void clearStu(){
    	retVal = 0;
    	recvLen = 0;
    	dataType = 0;
    	devPort = 0;    
    	chgFlag = 0; 
    	paw = "";
    	devIP = "";
    	p2pm = "";
    	p2ps = "";
    }
}
