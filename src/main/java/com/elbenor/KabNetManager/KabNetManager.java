package com.elbenor.KabNetManager;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Byte and string conversions for the plug frames. Numbers are little-endian (low byte first)
 * throughout; text fields end at their first zero byte.
 */
public class KabNetManager {

    public static int bytesToInt(byte []bytes){
        int value = 0;
        for(int i = Math.min(bytes.length,4) - 1;i >= 0;i--){
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    // The same bytes read as an unsigned number
    public static long bytesToLong(byte []bytes){
        long value = 0;
        for(int i = Math.min(bytes.length,8) - 1;i >= 0;i--){
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    public static byte []IntToBytes(int value){
        byte []bytes = new byte[4];
        for(int i = 0;i < 4;i++){
            bytes[i] = (byte)(value >> (8 * i));
        }
        return bytes;
    }

    // UTF-8 text, such as a device name
    public static String bytesToString(byte []bytes){
        return decode(bytes,StandardCharsets.UTF_8);
    }

    // Single-byte text, such as an id, a serial or an address
    public static String bytesToText(byte []bytes){
        return decode(bytes,StandardCharsets.ISO_8859_1);
    }

    public static String bytesToAscii(byte []bytes){
        return decode(bytes,StandardCharsets.US_ASCII);
    }

    public static String bytesToHex(byte []bytes){
        StringBuilder hex = new StringBuilder();
        for(byte b : bytes){
            hex.append(String.format("%02X",b & 0xff));
        }
        return hex.toString();
    }

    // The first length characters as UTF-8 bytes, without a terminating zero
    public static byte []StringToBytes(String value,int length){
        return value.substring(0,Math.min(length,value.length())).getBytes(StandardCharsets.UTF_8);
    }

    public static byte []StringToBytesText(String value,int length){
        return value.substring(0,Math.min(length,value.length())).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String decode(byte []bytes,Charset charset){
        int end = 0;
        while(end < bytes.length && bytes[end] != 0){
            end++;
        }
        return new String(bytes,0,end,charset);
    }
}
