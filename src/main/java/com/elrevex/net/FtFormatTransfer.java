/*
 * Static helpers that convert numbers, strings and IPv4 addresses to byte arrays and back. Names
 * with LH or a leading l use little-endian order, with the lowest byte at index 0. Names with HL
 * or a leading h use big-endian order. The reverse methods pair one of each to swap the byte
 * order.
 */
package com.elrevex.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FtFormatTransfer {

	/*low*high*/
	public static short lBytesToShort(byte[] b) {
		// b[1] is the high byte; negative bytes get 256 added so each counts as 0–255. For
		// example, {0x34, 0x12} gives 0x1234, and {-1, -1} gives 65535, which the short cast turns
		// into -1.
		return (short) ((b[1] < 0? b[1] + 256:b[1] + 0)*256 + (b[0] < 0 ? b[0] + 256 : b[0]));
	}
	/*high-low*/
	public static short hBytesToShort(byte[] b) {
		return (short) ((b[0] < 0? b[0] + 256:b[0] + 0)*256 + (b[1] < 0 ? b[1] + 256 : b[1]));
	}
	
	public static short reverseShort(short s){		
		// Writes the bytes low-first and reads them high-first, so 0x1234 becomes 0x3412.
		return hBytesToShort(shortTobyte_LH(s));
	}

	/*high  H-L*/
	public static byte[] shortTobyte_HL(short num) {
		byte[] b = new byte[2];
		int temp = num;
		// Fills from index 1 downward, so 0x1234 becomes {0x12, 0x34}. Masking each step with 0xff
		// removes any sign extension from the shift.
		for (int i=1; i>=0; i--){
		    b[i] = (byte)(temp&0xff);
		    temp = temp >> 8; //右移8位
		} 
		return b;
	}
	/*low     L-H*/
	public static byte[] shortTobyte_LH(short num) {
		byte[] b = new byte[2];
		b[0] = (byte) (num&0xff);
		b[1] = (byte) ((num >> 8) & 0xff);
		return b;
	}
	
	/**
	 * 32位
	 */
	public static int lBytesToInt(byte[] b) {
		// Starts at b[3], multiplies by 256 after each of the first three bytes, then adds b[0].
		// For example, {1,0,0,0} gives 1. The int wrap-around still yields correct
		// two's-complement values: four bytes of -1 give -1.
		int s = 0;
		for (int i = 0; i < 3; i++) {
			if (b[3 - i] >= 0) {
				s = s + b[3 - i];
			} else {
				s = s + 256 + b[3 - i];
			}
			s = s * 256;
		}
		if (b[0] >= 0) {
			s = s + b[0];
		} else {
			s = s + 256 + b[0];
		}
		return s;
	}
	public static int byteToint_LH(byte[] b) { return lBytesToInt(b); }
	/**
	 * 32位
	 */
	public static int hBytesToInt(byte[] b) {
		// Same accumulation, but with b[0] as the top byte, so {0,0,0,1} gives 1.
		int s = 0;
		for (int i = 0; i < 3; i++) {
			if (b[i] >= 0) {
				s = s + b[i];
			} else {
				s = s + 256 + b[i];
			}
			s = s * 256;
		}
		if (b[3] >= 0) {
			s = s + b[3];
		} else {
			s = s + 256 + b[3];
		}
		return s;
	}
	
	/**
	 * 0x01020304 becomes {1,2,3,4} here and {4,3,2,1} in intTobyte_LH.
	 */
	public static byte[] intTobyte_HL(int num) {
		byte byteNum[] = new byte[4];
		byteNum[3] = (byte) ( num & 0xFF);
		byteNum[2] = (byte) ( (num >> 8) & 0xFF);
		byteNum[1] = (byte) ( (num >> 16) & 0xFF);
		byteNum[0] = (byte) ( (num >> 24) & 0xFF);
		return byteNum;
	}

	public static byte[] intTobyte_LH(int num) {
		int temp = num;
		byte byteNum[] = new byte[4];

		byteNum[0] = (byte) (temp & 0xFF);
		byteNum[1] = (byte) ((temp >> 8) & 0xFF);
		byteNum[2] = (byte) ((temp >> 16) & 0xFF);
		byteNum[3] = (byte) ((temp >> 24) & 0xFF);
		return byteNum;
	}
	
	public static int reverseInt(int i){		
		return hBytesToInt(intTobyte_LH(i));		
	}
	
	/**
	 * Eight-byte version of lBytesToInt, with b[7] as the top byte.
	 */
	public static long byteTolong_LH(byte[] b){
		long s = 0;
		for (int i = 0; i < 7; i++) {
			if (b[7 - i] >= 0) {
				s = s + b[7 - i];
			} else {
				s = s + 256 + b[7 - i];
			}
			s = s * 256;
		}
		if (b[0] >= 0) {
			s = s + b[0];
		} else {
			s = s + 256 + b[0];
		}
		return s;
	}
	
	public static byte[] floatTobyte_HL(float value){
		return intTobyte_HL(Float.floatToRawIntBits(value));
	}
	
	public static byte[] floatTobyte_LH(float value){
		return intTobyte_LH(Float.floatToRawIntBits(value));
	}
	
	/**
	 * Rebuilds the int exactly as lBytesToInt does, then reinterprets its bits as an IEEE 754
	 * float.
	 */
	public static float lBytesToFloat(byte[] value){
		int s = 0;
		for (int i = 0; i < 3; i++) {
			if (value[3 - i] >= 0) {
				s = s + value[3 - i];
			} else {
				s = s + 256 + value[3 - i];
			}
			s = s * 256;
		}
		if (value[0] >= 0) {
			s = s + value[0];
		} else {
			s = s + 256 + value[0];
		}
		return Float.intBitsToFloat(s);
		
	}
	
	public static float hBytesToFloat(byte[] value){
		int s = 0;
		for (int i = 0; i < 3; i++) {
			if (value[i] >= 0) {
				s = s + value[i];
			} else {
				s = s + 256 + value[i];
			}
			s = s * 256;
		}
		if (value[3] >= 0) {
			s = s + value[3];
		} else {
			s = s + 256 + value[3];
		}
		return Float.intBitsToFloat(s);
		
	}
	
	public static float reverseFloat(float f){		
		return hBytesToFloat(floatTobyte_LH(f));		
	}
	
	
	public static byte[] stringToBytes(String ss,  int iLen){
		String str = ss;
		// Appends spaces until the default-charset encoding reaches iLen bytes. Longer strings are
		// returned at their full length, never cut. For example, "ab" with iLen 4 gives the bytes
		// of "ab  ".
		while (true){
			if (str.getBytes().length < iLen){
				str += " ";
			}else{
				break;
			}
		}	
		return str.getBytes();
	}
	
	public static byte[] stringToBytes(String ss){
		return ss.getBytes();
	}
	
	/**
	 * Pads like stringToBytes, then encodes as UTF-8, falling back to the default charset so the
	 * method never returns null.
	 */
	public static byte[] stringToUTF8Bytes(String ss,  int iLen){
		String str = ss;
		while (true){
			if (str.getBytes().length < iLen){
				str += " ";
			}else{
				break;
			}
		}	
		
		byte[] data = null;
		try {
			data = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (data == null){
			data = str.getBytes();
		}
		return data;
	}
	
	public static String bytesToString(byte[] data){
		StringBuffer sBuffer = new StringBuffer("");
		int len = data.length;
		// Stops at the first zero byte and maps each byte to the char with the same 0–255 value,
		// so {72, 105, 0, 88} gives "Hi".
		for (int i = 0; i < len; i++) {
			if (data[i] == 0){
				break;
			}
			
			sBuffer.append((char) (data[i] & 0xFF));			
		}
		return sBuffer.toString();
	}
	
	public static String bytesToUTF8String(byte[] data){
		String f8Str = "";		
		try {
			f8Str = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// trim strips space padding and trailing zero bytes, since both are at or below a space.
		// If decoding fails, the result is "".
		return f8Str.trim();
	}
	
	public static byte[] ipStrToByte(String ip){
		byte[] data;	
		String[] strNum = ip.split("[.]");
		data = new byte[strNum.length];
		
    	for (int i = 0; i < strNum.length; i++)
    	{
    		data[i] = (byte) (Integer.parseInt(strNum[i]) -128);
    	}
		return data;
	}
	
	public static String ipByteToStr(byte[] ip){
		StringBuilder stb1 = new StringBuilder();
    	for (byte value : ip){
    		stb1.append(value+128);
    		stb1.append(".");
    	}
    	// Removes the trailing dot. An empty array leaves nothing to remove, so deleteCharAt(-1)
    	// throws.
    	stb1.deleteCharAt(stb1.length()-1);
    	return  stb1.toString();
	}
	
    public static byte[] bytesReverseOrder(byte[] source) {  
        byte[] back = new byte[source.length];  
        for (int i = 0; i < source.length; i++) {  
            back[source.length - i - 1] = source[i];  
        }  
        return back;  
    }

	public static String getUTF8XMLString(String xml){
		String xmlUTF8 = "";
		StringBuffer sb = new StringBuffer();
		sb.append(xml);
		try {
			// Returns the URL-encoded form of the text, printing it to standard output, or "" if
			// encoding fails.
			xmlUTF8 = URLEncoder.encode(new String(sb.toString().getBytes("UTF-8" )), "UTF-8");//转换编码格式  
			System.out.println("utf-8 编码：" + xmlUTF8);			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		return xmlUTF8;
	}
	
	public static void printBytes(byte[] d){
		int len = d.length;
		for (int i = 0; i < len; i++) {
			System.out.print(d[i] + " ");
		}
		System.out.println("");
	}	
	
	public static void logBytes(byte[] d){
		int len = d.length;
		String s = "";
		for (int i = 0; i < len; i++) {
			s += d + " ";
		}
	}
}
