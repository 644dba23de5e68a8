/*
 * Defines the binary formats of a device protocol and the native routines that encrypt, decrypt
 * and checksum them. Packet is the hub: Parse decrypts a received frame, reads a common header,
 * then picks a layout first by msgCode and then by cmd, handing fixed-size blocks to ItemTable,
 * RecordTable or PacketBody. toBytes goes the other way, filling a 152-byte frame from the public
 * fields, encrypting it once the header is in, then writing cmd and its payload, growing the frame
 * to 228 or 816 bytes for some commands. PluginInfo decodes a separate 0x110-byte broadcast after
 * checking a fixed header pattern and a checksum. Settings, ParamBundle and Envelope are plain
 * holders with defaults.
 */
package com.elbenor.KabNetManager;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Holds only static members and static nested classes, so nothing here needs an instance.
 */
public class KabNetDefine {

	static String myInfoKey = "Myinfo";
	static String netInfoKey = "NetMyinfo";
	static String lanNetInfoKey = "LANNetMyinfo";
	
	
	//NDK jni
    static{
        // Runs once when the class is first initialized; every native method below needs this
        // library, and a failed load throws UnsatisfiedLinkError at that point.
        System.loadLibrary("native-lib");
    }
    /**
     * Takes separate input and output arrays; the caller in Packet pre-fills the output with a
     * copy of the input before calling.
     */
    public static native void CPPParseBytesEncryption(byte[] datain,byte[]dataout);
    /**
     * Same input/output shape as the method above; PluginInfo is its caller, for broadcast frames.
     */
    public static native void CPPParseBytesBroadcastEncryption(byte[] datain,byte[]dataout);
    /**
     * Its result is compared with the int stored at 0x10c of a decrypted broadcast frame.
     */
    public static native int CPPCheckSum(byte [] data);
    /**
     * Works on the array it is given; Packet passes its frame buffer after the header fields are
     * written and before cmd is.
     */
    public static native void CPPtoBytesEncryption(byte [] data);

    /**
     * Plain holder with package-private construction; numbers start at zero and extras at an empty
     * Bundle.
     */
    static public class ParamBundle{
        int deviceId = 0;
        int command = 0;
        Bundle extras = new Bundle();
        int timeMark = 0;
        int age = 0;

        ParamBundle(){
        }
    }

    // 16-byte item record: 4 header bytes followed by a body laid out according to Type
    static public class PacketBody implements Serializable{
        /**
         * Replaced by a fresh array on each toBytes call, so arrays returned earlier are not
         * changed by later calls.
         */
        private byte []BodyBuffer = null;
        public int taskId;
        public int type;
        public int Option;
        public int length;

        public int weekDays;
        public int param2;
        public int startTime;
        public int endTime;

        public long startDateTime;
        public long endDateTime;

        public int startReference;
        public int sunWeekDays;
        public int endReference;
        public int byte6;
        public int startOffset;
        public int endOffset;

        public int randomMode;
        public long randomStart;
        public long randomEnd;

        /**
         * Header bytes are read as signed Java bytes, so 0x80 to 0xff come out negative, for
         * example 0x90 gives -112. Types 1, 3 and 4 read up to byte 15, so Buffer needs 16 bytes;
         * a type outside 1 to 4 sets only the header and leaves every body field as an earlier
         * call left it.
         */
        public void Parse(byte []Buffer){
            taskId = Buffer[0];
            type  = Buffer[1];
            Option = Buffer[2];
            length = Buffer[3];

            switch(type){
                case 0x01:
                {
                    // Bytes 6 and 7 are not read in this layout.
                    weekDays = Buffer[4];
                    param2 = Buffer[5];
                    byte []Temp1 = new byte[4];
                    byte []Temp2 = new byte[4];
                    System.arraycopy(Buffer,8,Temp1,0,4);
                    System.arraycopy(Buffer,12,Temp2,0,4);
                    startTime = KabNetManager.bytesToInt(Temp1);
                    endTime = KabNetManager.bytesToInt(Temp2);
                }break;
                case 0x02:
                {
                    byte []Temp1 = new byte[4];
                    byte []Temp2 = new byte[4];
                    // Bytes 12 to 15 are not read in this layout; the two 4-byte values go through
                    // bytesToLong.
                    System.arraycopy(Buffer,4,Temp1,0,4);
                    System.arraycopy(Buffer,8,Temp2,0,4);
                    startDateTime = KabNetManager.bytesToLong(Temp1);
                    endDateTime = KabNetManager.bytesToLong(Temp2);
                }break;
                case 0x03:
                {
                    // Four single bytes at 4 to 7, then two 4-byte offsets at 8 and 12.
                    startReference = Buffer[4];
                    sunWeekDays = Buffer[5];
                    endReference = Buffer[6];
                    byte6 = Buffer[7];

                    byte []Temp1 = new byte[4];
                    byte []Temp2 = new byte[4];
                    System.arraycopy(Buffer,8,Temp1,0,4);
                    System.arraycopy(Buffer,12,Temp2,0,4);
                    startOffset = KabNetManager.bytesToInt(Temp1);
                    endOffset = KabNetManager.bytesToInt(Temp2);
                }break;
                case 0x04:
                {
                    byte []Temp0 = new byte[4];
                    byte []Temp1 = new byte[4];
                    byte []Temp2 = new byte[4];
                    System.arraycopy(Buffer,4,Temp0,0,4);
                    System.arraycopy(Buffer,8,Temp1,0,4);
                    System.arraycopy(Buffer,12,Temp2,0,4);
                    // All three values are 4 bytes wide, filling bytes 4 to 15.
                    randomMode = KabNetManager.bytesToInt(Temp0);
                    randomStart = KabNetManager.bytesToLong(Temp1);
                    randomEnd = KabNetManager.bytesToLong(Temp2);
                }break;
            }

        }

        public byte []toBytes(){
            // Always 16 bytes; positions a layout does not write stay zero, as new Java arrays are
            // zero-filled.
            BodyBuffer = new byte[16];
            byte Buffer[] = BodyBuffer;
            // Each cast keeps only the low 8 bits, so a taskId of 300 is sent as 44.
            Buffer[0] = (byte)taskId;
            Buffer[1] = (byte)type;
            Buffer[2] = (byte)Option;
            Buffer[3] = (byte)length;
            switch(type){
                case 0x01:
                {
                    Buffer[4] = (byte)weekDays;
                    Buffer[5] = (byte)param2;
                    byte []Temp = KabNetManager.IntToBytes(startTime);
                    System.arraycopy(Temp,0,Buffer,8,Temp.length);
                    Temp = KabNetManager.IntToBytes(endTime);
                    System.arraycopy(Temp,0,Buffer,12,Temp.length);

                }break;
                case 0x02:
                {
                    // The long values are narrowed to int here, so only their low 32 bits are
                    // encoded; bytes 12 to 15 stay zero.
                    byte []Temp = KabNetManager.IntToBytes((int)startDateTime);
                    System.arraycopy(Temp,0,Buffer,4,Temp.length);

                    Temp = KabNetManager.IntToBytes((int)endDateTime);
                    System.arraycopy(Temp,0,Buffer,8,Temp.length);

                }break;
                case 0x03:
                {
                    Buffer[4] = (byte)startReference;
                    Buffer[5] = (byte)sunWeekDays;
                    Buffer[6] = (byte)endReference;
                    Buffer[7] = (byte)byte6;


                    byte []Temp = KabNetManager.IntToBytes(startOffset);
                    System.arraycopy(Temp,0,Buffer,8,Temp.length);

                    Temp = KabNetManager.IntToBytes(endOffset);
                    System.arraycopy(Temp,0,Buffer,12,Temp.length);
                }break;
                case 0x04:
                {
                    byte []Temp = KabNetManager.IntToBytes(randomMode);
                    System.arraycopy(Temp,0,Buffer,4,Temp.length);
                    // As with type 2, the long values are narrowed to their low 32 bits before
                    // encoding.
                    Temp = KabNetManager.IntToBytes((int)randomStart);
                    System.arraycopy(Temp,0,Buffer,8,Temp.length);
                    Temp = KabNetManager.IntToBytes((int)randomEnd);
                    System.arraycopy(Temp,0,Buffer,12,Temp.length);
                }break;
            }

            return BodyBuffer;
        }


    }


    /**
     * Twenty TextRecord slots are created once and reused by every Parse, so the same objects keep
     * their indexes.
     */
    static public class RecordTable implements Serializable{
        public int count;
        public TextRecord records[] = null;

        public RecordTable(){
            records = new TextRecord[20];
            for(int i = 0;i < 20;i++){
                records[i] = new TextRecord();
            }
        }

        /**
         * Skips the first 4 bytes and then reads 20 records of 36 bytes, so Buffer needs at least
         * 4 + 720 = 724 bytes. Packet passes the 740 bytes starting at frame offset 0x4c, which
         * puts record 0 at frame offset 0x50.
         */
        public void Parse(byte []Buffer){
            count = 0;
            // One scratch array is reused for every record; TextRecord.Parse copies what it keeps
            // out of it.
            byte []Temp = new byte[36];
            // Unlike ItemTable, records keep their position. An invalid record stays at its index
            // with an empty ssid, and count only counts the valid ones.
            for(int i = 0;i < 20;i++){
                System.arraycopy(Buffer,36 * i + 4,Temp,0,36);
                boolean valid = records[i].Parse(Temp);
                if(valid)
                    count ++;
            }
        }
    }

    /**
     * One 36-byte record: four single-byte header fields, then up to 32 bytes of text.
     */
    static public class TextRecord implements Serializable{
        public int ID	;
        public int IndexID;
        public int Option;
        public int length;
        public String ssid = "";

        /**
         * The length byte is signed and only 1 to 32 counts as valid: 40 is rejected, and 0xC8
         * reads as -56 and is rejected too. A length of 32 takes bytes 4 to 35, the whole record.
         */
        public boolean Parse(byte []Buffer){
            ID = Buffer[0];
            IndexID = Buffer[1];
            Option = Buffer[2];
            length = Buffer[3];
            if((length > 0) && (length <= 32)){

                byte []Temp = new byte[length];
                System.arraycopy(Buffer,4,Temp,0,length);
                ssid = KabNetManager.bytesToString(Temp);
            }else{
                // An invalid record clears only length and ssid; ID, IndexID and Option keep the
                // raw bytes just read.
                length = 0;
                ssid = "";
                return false;
            }

            return true;
        }
    }

    /**
     * Thirty-six PacketBody slots are created once and refilled by Parse rather than replaced.
     */
    static public class ItemTable implements Serializable{
        public int ItemCount;
        public int Option;
        public PacketBody []Items = null;

        public ItemTable(){
            Items = new PacketBody[36];
            for(int i = 0;i < 36;i++){
                Items[i] = new PacketBody();
            }
        }
        private byte[] ItemTableBuffer = null;
        /**
         * Option sits at byte 5 and the 36 items of 16 bytes start at byte 8, so Buffer needs 8 +
         * 576 = 584 bytes. Packet passes those 584 bytes from frame offset 0x4c, putting Option at
         * 0x51 and the first item at 0x54.
         */
        public void Parse(byte[] Buffer){
            Option = Buffer[5];
            ItemCount = 0;
            byte []Temp = new byte[16];
            for(int i = 0;i < 36;i++){
                System.arraycopy(Buffer,16 * i + 8,Temp,0,16);
                // Each item is first decoded into a throwaway PacketBody only to test it.
                PacketBody body = new PacketBody();
                body.Parse(Temp);
                // An item is accepted when its length byte is positive and its type is 1 to 4; a
                // length byte of 0x80 or more is negative and rejected.
                boolean check = (body.length > 0) &  (body.type > 0) &  (body.type < 0x05);
                if(check){
                    // Accepted items are packed from index 0 in input order, so Items[0] to
                    // Items[ItemCount-1] are current and later slots keep data from earlier
                    // parses.
                    Items[ItemCount].Parse(Temp);
                    ItemCount ++;
                }
            }
        }
    }
    /**
     * Fixed at 366 values; TotalValue is only brought up to date by toBytes.
     */
    static public class NumberTable implements Serializable{
        public int []values = new int[366];
        public int TotalValue = 0;
        public NumberTable(){
            for(int i = 0;i < 366;i++)
                values[i] = 0;
        }

        private byte[] NumberBuffer = null;
        /**
         * The 736-byte layout is 366 two-byte values at 0 to 731, then the 4-byte total at 732 to
         * 735. Each value goes low byte first, so 0x1234 becomes 0x34 then 0x12; a value above
         * 0xFFFF loses its high bits in its slot but still counts fully in TotalValue.
         */
        public byte[] toBytes(){
            NumberBuffer = new byte[736];
            // Reset before summing so repeated calls do not add up across calls.
            TotalValue = 0;
            for(int i = 0;i < 366;i++){
                int value = values[i] ;

                TotalValue += value;

                byte []Temp = new byte[2];
                Temp[0] = (byte)(value & 0xff);
                Temp[1] = (byte)((value  >> 8) & 0xff);
                System.arraycopy(Temp,0,NumberBuffer,i * 2,Temp.length);
            }
            byte []Temp = KabNetManager.IntToBytes(TotalValue);
            System.arraycopy(Temp,0,NumberBuffer,732,Temp.length);
            return NumberBuffer;
        }
    }

    /**
     * Filled only by Parse; Head and Id are set even when the header or checksum check fails.
     */
    static public class PluginInfo{
        public byte []Head = new byte[20];
        public String Id = "";
        public int Version;
        public int SubVerson;
        public int Time;
        public int Mode;
        public int deviceId;
        public int state;
        public String deviceIdText = "";
        public String Author = "";
        public int Group;
        public String serverHost = "";
        public String CompanyName = "";
        public String ModelName = "";
        public String SecurityNumber = "";
        public String devicePass = "";
        public String deviceName = "";
        public String ACNumberL = "";
        public int port;
        public int dimmableValue;
        public int serverPort;
        public int key;
        public int n7;

        public int CDID;
        public int CDVersion;
        public int l2HASH;
        public int CHECKSUM;

        /**
         * This and the slice helpers below copy the bytes at index first, so index plus length
         * must fit inside the array or arraycopy throws.
         */
        private int getInt(byte []bytes,int index){
            byte []Temp = new byte[4];
            System.arraycopy(bytes,index,Temp,0,4);
            return KabNetManager.bytesToInt(Temp);
        }

        private String getText(byte []bytes,int index,int length){
            byte []Temp = new byte[length];
            System.arraycopy(bytes,index,Temp,0,length);
            return KabNetManager.bytesToText(Temp);
        }

        private String getAscii(byte []bytes,int index,int length){
            byte []Temp = new byte[length];
            System.arraycopy(bytes,index,Temp,0,length);
            return KabNetManager.bytesToAscii(Temp);
        }

        /**
         * The output starts as a full copy of the input and the native routine writes into it,
         * leaving the caller's buffer as the first argument.
         */
        private byte []DecryptionBuffer(byte bytes[]) {

            byte []bytesOutput = new byte[bytes.length];
            System.arraycopy(bytes, 0, bytesOutput, 0, bytes.length);

            KabNetDefine.CPPParseBytesBroadcastEncryption(bytes,bytesOutput);

            return bytesOutput;
        }

        private String getHex(byte []bytes,int index,int length){
            byte []Temp = new byte[length];
            System.arraycopy(bytes,index,Temp,0,length);
            return KabNetManager.bytesToHex(Temp);
        }

        private String getString(byte []bytes,int index,int length){
            byte []Temp = new byte[length];
            System.arraycopy(bytes,index,Temp,0,length);
            return KabNetManager.bytesToString(Temp);
        }

        /**
         * Needs at least 0x110 = 272 bytes, since the last field, the checksum at 0x10c, ends at
         * 0x110. Returns false for null, short input, a failed header check or a checksum
         * mismatch; the data fields are assigned only after the checksum matches, so a failed
         * parse leaves them as before.
         */
        public Boolean Parse(byte []Buffer){
            if(Buffer != null && Buffer.length >= 0x110){
                System.arraycopy(Buffer,0,Head,0,20);
                // Id is taken from the raw, undecrypted bytes 10 to 18, which lie inside the 20
                // bytes just copied into Head.
                Id = getText(Buffer,10,9);
                if(VerifyHead(Head,Id) == true){

                    byte []bytesOutput = DecryptionBuffer(Buffer);

                    // The stored checksum is read from the decrypted bytes and compared with the
                    // native checksum of that same decrypted buffer.
                    CHECKSUM = getInt(bytesOutput,0x10c);
                    int CheckSum = KabNetDefine.CPPCheckSum(bytesOutput);
                    if(CHECKSUM != CheckSum){
                        return false;
                    }

                    // From 0x14 on, the fields follow each other with no gaps: 4-byte ints and
                    // fixed-width text of 16, 64, 12, 32 or 8 bytes.
                    Version = getInt(bytesOutput,0x014);
                    SubVerson = getInt(bytesOutput,0x018);
                    Time = getInt(bytesOutput,0x01c);
                    Mode = getInt(bytesOutput,0x020);
                    deviceId = getInt(bytesOutput,0x024);
                    state = getInt(bytesOutput,0x028);
                    deviceIdText = getText(bytesOutput,0x02c,16);
                    Author = getText(bytesOutput,0x03c,16);
                    Group = getInt(bytesOutput,0x04c);
                    serverHost = getText(bytesOutput,0x050,64);
                    // These two 4-byte fields are rendered as hex strings rather than decoded as
                    // text.
                    CompanyName = getHex(bytesOutput,0x090,4);
                    ModelName = getHex(bytesOutput,0x094,4);
                    SecurityNumber = getText(bytesOutput,0x098,12);
                    devicePass = getText(bytesOutput,0x0a4,32);
                    // deviceName uses the bytesToString decoder, while the other text fields use
                    // bytesToText or bytesToAscii.
                    deviceName = getString(bytesOutput,0x0c4,32);
                    ACNumberL = getAscii(bytesOutput,0x0e4,8);

                    port = getInt(bytesOutput,0x0ec);
                    dimmableValue = getInt(bytesOutput,0x0f0);
                    serverPort = getInt(bytesOutput,0x0f4);
                    key = getInt(bytesOutput,0x0f8);
                    n7 = getInt(bytesOutput,0x0fc);

                    CDID = getInt(bytesOutput,0x100);
                    CDVersion = getInt(bytesOutput,0x104);

                    l2HASH = getInt(bytesOutput,0x108);
                    Integer.toHexString(l2HASH);

                    CHECKSUM = getInt(bytesOutput,0x10c);

                    return true;
                }
            }
            return false;
        }
        /**
         * The starting values are always overwritten. Bytes 5 to 8 must read 0x55, 0xaa, 0x55,
         * 0xaa and Id must equal one fixed name; buffer needs at least 9 bytes.
         */
        public Boolean VerifyHead(byte []buffer,String Id){
            boolean Type = true;
            boolean Cmd1 = true;
            boolean Port = true;
            boolean ID = true;

            Type = (buffer[5] == (byte)0x55);
            Cmd1 = (buffer[6] == (byte)0xaa);
            Port = (buffer[7] == (byte)0x55);
            ID = (buffer[8] == (byte)0xaa);


            if(Type & Cmd1 & Port & ID){
                if(Id.equals("ECO Plugs")){
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * One object serves both directions: Parse overwrites the fields found in a frame, and toBytes
     * reads the public fields to build one, so fields missing from the latest frame keep older
     * values.
     */
    static public class Packet{

        public int setupTimeZone;
        public String setupName;
        public String setupSsid;
        public String setupPass;
        public int setupDst;
        public int settingCommand;
        public int settingReply;
        public String insideHost;
        public int insidePort;
        public int length2;
        private byte []TempBuff = null;

        public String Head = "";
        public int timeMark = 0;
        public int msgCode = 0;
        public int deviceId = 0;
        public String serial = "";
        public int key = 0;
        public int sub2 = 0;
        public String devicePass = "";
        public String SerialName = "";
        public String LevelString = "";
        public int l2datalength = 0;
        public int filesize = 0;
        public int CommandSN = 0;
        public int position = 0;
        public int FileSN = 0;
        public int cmd = 0;
        public int outState = 0;
        public int dimmableValue = 0;
        public int version = 0;
        public int UID = 0;
        public long Stamp = 0L;
        public int timeZone = 0;
        public int dataD = 0;
        public int dstSetting = 0;
        public String deviceName = "";
        public ItemTable schedule = new ItemTable();
        public PacketBody task = new PacketBody();
        public int Command = 0;
        public NumberTable sunTable = new NumberTable();
        public RecordTable networks = new RecordTable();

        Packet(){
        }

        private int getInt(byte []bytes,int index){
            byte []Temp = new byte[4];
            System.arraycopy(bytes,index,Temp,0,4);
            return KabNetManager.bytesToInt(Temp);
        }

        private String getText(byte []bytes,int index,int length){
            byte []Temp = new byte[length];
            System.arraycopy(bytes,index,Temp,0,length);
            return KabNetManager.bytesToText(Temp);
        }

        /**
         * Writes into TempBuff, which is null until toBytes allocates it, so this and the other
         * put helpers only work during toBytes.
         */
        private void putInt(int value,int index){
            byte []Temp = KabNetManager.IntToBytes(value);
            System.arraycopy(Temp,0,TempBuff,index,Temp.length);
        }

        /**
         * Takes value.length(), so a null value throws NullPointerException.
         */
        private void putText(String value,int index){
            byte []Temp = KabNetManager.StringToBytesText(value,value.length());
            System.arraycopy(Temp,0,TempBuff,index,Temp.length);
        }

        // 16-bit value stored with its two bytes swapped
        private int getSwappedShort(byte []bytes,int index){
            // Four bytes are copied, so index + 4 must fit in the array even though only the first
            // two are used; the upper two bytes are zeroed.
            byte []Temp = new byte[4];
            byte []Swapped = new byte[4];
            System.arraycopy(bytes,index,Temp,0,4);
            Swapped[0] = Temp[1];
            Swapped[1] = Temp[0];
            Swapped[3] = 0;
            Swapped[2] = 0;
            return KabNetManager.bytesToInt(Swapped);
        }

        private String getString(byte []bytes,int index,int length){
            byte []Temp = new byte[length];
            System.arraycopy(bytes,index,Temp,0,length);
            return KabNetManager.bytesToString(Temp);
        }

        private void putString(String value,int index){
            byte []Temp = KabNetManager.StringToBytes(value,value.length());
            System.arraycopy(Temp,0,TempBuff,index,Temp.length);
        }

        /**
         * The output starts as a copy of the input, so when decryption is skipped the caller gets
         * the raw bytes unchanged. msgCode is tested on the raw bytes because it decides whether to
         * decrypt at all.
         */
        private byte []Decryption(byte []bytes){
            byte []bytesOutput = new byte[bytes.length];
            System.arraycopy(bytes,0,bytesOutput,0,bytes.length);
            msgCode = getInt(bytes,0x004);
            // Frames shorter than 0x50 bytes, and frames with msgCode 0x69, are returned as the
            // plain copy.
            if(msgCode != 0x69 && bytes.length >= 0x050){
                KabNetDefine.CPPParseBytesEncryption(bytes,bytesOutput);
            }
            return bytesOutput;
        }

        private String getHex(byte []bytes,int index,int length){
            byte []Temp = new byte[length];
            System.arraycopy(bytes,index,Temp,0,length);
            return KabNetManager.bytesToHex(Temp);
        }

        private void encrypt(){
            KabNetDefine.CPPtoBytesEncryption(TempBuff);
        }

        /**
         * Decrypts, reads the common header, then follows the msgCode branch and, for encrypted
         * frames, the cmd branch. Each branch checks its own minimum length and returns early, so
         * a short frame leaves the later fields as an earlier parse set them.
         */
        public void Parse(byte []bytes){
            // 16 bytes is the minimum that holds timeMark, msgCode and deviceId (the last ends at 0x0c + 4
            // = 0x10). Shorter input returns with every field unchanged.
            if(bytes == null || bytes.length < 0x010){
                return;
            }
            byte []bytesOutput = Decryption(bytes);
            timeMark = getInt(bytesOutput,0x000);
            // msgCode is read again from the decrypted output, replacing the raw value Decryption
            // stored.
            msgCode = getInt(bytesOutput,0x004);
            // Bytes 0x08 to 0x0b are not read.
            deviceId = getInt(bytesOutput,0x00c);
            if(msgCode == 0x69){
                // 0x28 = 40 bytes covers length2, the last field, at 0x24 to 0x27.
                if(bytes.length < 0x028){
                    return;
                }
                // this reply is not encrypted, so it is read from the raw buffer
                insideHost = getHex(bytes,0x018,4);
                insidePort = getSwappedShort(bytes,0x01c);
                length2 = getInt(bytes,0x024);
            }else{
                // The decrypted copy has the same length as the input, so this checks the received
                // size.
                if(bytesOutput.length < 0x050){
                    return;
                }
                // Bytes 0x18 to 0x1b between serial and key are not read.
                serial = getText(bytesOutput,0x010,8);
                key = getInt(bytesOutput,0x01c);
                sub2 = getInt(bytesOutput,0x020);
                devicePass = getText(bytesOutput,0x024,8);
                CommandSN = getInt(bytesOutput,0x040);
                position = getInt(bytesOutput,0x044);
                FileSN = getInt(bytesOutput,0x048);
                cmd = getInt(bytesOutput,0x04c);
                switch(cmd){
                    case 0x69:
                    case 0x6A:
                    case 0x6B:
                    case 0x73:
                    case 0x75:
                    {
                        // deviceName at 0x6c with 32 bytes ends at 108 + 32 = 140 = 0x8c.
                        if(bytesOutput.length < 0x08c){
                            return;
                        }
                        outState = getInt(bytesOutput,0x050);
                        dimmableValue = getInt(bytesOutput,0x054);
                        version = getInt(bytesOutput,0x058);
                        UID = getInt(bytesOutput,0x05c);
                        // getInt returns an int that widens to long, so a negative value stays
                        // negative.
                        Stamp = getInt(bytesOutput,0x060);
                        timeZone = getInt(bytesOutput,0x064);
                        // Single signed byte, at the same offset toBytes writes it to for command
                        // 0x75.
                        dstSetting = bytesOutput[0x068];
                        deviceName = getString(bytesOutput,0x06c,32);
                    }break;
                    case 0x6C:
                    {
                        // 0x4c + 584 = 660 bytes; the slice starts at cmd's own offset, which
                        // matches the 584-byte layout ItemTable expects.
                        if(bytesOutput.length < 0x04c + 584){
                            return;
                        }
                        byte []Temp = new byte[584];
                        System.arraycopy(bytesOutput,0x04c,Temp,0,584);
                        schedule.Parse(Temp);
                    }break;
                    case 0x77:
                    case 0x78:
                    case 0x79:
                    {
                        // 0x58 = 88 bytes covers the two ints at 0x50 to 0x57.
                        if(bytesOutput.length < 0x058){
                            return;
                        }
                        settingCommand = getInt(bytesOutput,0x050);
                        settingReply = getInt(bytesOutput,0x054);
                    }break;
                    case 0x7A:
                    {
                        // 0x4c + 740 = 816 bytes. RecordTable skips the 4 cmd bytes, reads 20 × 36
                        // = 720 bytes from 0x50 to 800, and leaves the final 16 bytes unread.
                        if(bytesOutput.length < 0x04c + 740){
                            return;
                        }
                        byte []Temp = new byte[740];
                        System.arraycopy(bytesOutput,0x04c,Temp,0,740);
                        networks.Parse(Temp);
                    }break;
                    // Other cmd values update only the common header fields.
                    default:
                        break;
                }
            }
        }

        /**
         * Builds a fresh frame each call and keeps it in TempBuff until the next call. The header
         * is written, encrypted in place, then cmd and its payload go in as plain bytes; commands
         * 0x76, 0x78 and 0x79 copy that encrypted header into a larger array before adding their
         * data.
         */
        public byte[]toBytes(){
            TempBuff = new byte[152];

            putInt(timeMark,0x000);
            putInt(msgCode,0x004);
            // Bytes 0x08 to 0x0b stay zero.
            putInt(deviceId,0x00c);
            // serial and devicePass get 12 and 28 bytes before the next field. Longer byte output
            // overwrites the following fields.
            putText(serial,0x010);
            putInt(key,0x01c);
            putInt(sub2,0x020);
            putText(devicePass,0x024);
            putInt(CommandSN,0x040);
            putInt(position,0x044);
            putInt(FileSN,0x048);
            // only the header is encrypted; the command and its data follow in plain form
            encrypt();
            // Written after encrypt so the command word stays readable, at the same offset Parse
            // reads it from.
            putInt(cmd,0x04c);

            switch(cmd){
                case 0x6A:{
                    putInt(outState,0x050);
                    putInt(dimmableValue,0x054);
                }break;
                case 0x6D:
                case 0x6E:
                case 0x6F:{
                    // Four zero bytes at 0x50 to 0x53, then the 16-byte task record at 0x54 to
                    // 0x63.
                    TempBuff[0x050] = 0;
                    TempBuff[0x051] = 0;
                    TempBuff[0x052] = 0;
                    TempBuff[0x053] = 0;
                    byte []Temp = task.toBytes();
                    System.arraycopy(Temp,0,TempBuff,0x054,Temp.length);
                }break;
                case 0x70:
                {
                    // Only byte 0x51 is set, so Command goes out as its low 8 bits.
                    TempBuff[0x051] =(byte) Command;
                }break;
                case 0x73:{
                    // There are 152 - 108 = 44 bytes from 0x6c to the end of the frame, and the
                    // deviceName bytes must fit in them.
                    putString(deviceName,0x06c);
                }break;
                case 0x75:{
                    TempBuff[0x068] = (byte)dstSetting;
                }break;
                case 0x76:{
                    // Java arrays cannot grow, so the 152 bytes already built, including the
                    // encrypted header, are copied through a temporary into a zero-filled 228-byte
                    // array.
                    byte temp[] = new byte[152];
                    System.arraycopy(TempBuff,0,temp,0,temp.length);
                    TempBuff = new byte[228];
                    System.arraycopy(temp,0,TempBuff,0,temp.length);
                    // setupName, setupSsid and setupPass start out null and must be set before
                    // building command 0x76. setupDst at 0xd4 ends at 216 of the 228 bytes.
                    putInt(setupTimeZone,0x050);
                    putString(setupName,0x054);
                    putString(setupSsid,0x074);
                    putText(setupPass,0x094);
                    putInt(setupDst,0x0d4);
                }break;
                case 0x78:
                case 0x79:{
                    byte temp[] = new byte[152];
                    System.arraycopy(TempBuff,0,temp,0,temp.length);
                    TempBuff = new byte[816];
                    System.arraycopy(temp,0,TempBuff,0,temp.length);
                    // 0x50 + 736 ends exactly at 816, the size the frame was grown to.
                    byte []Temp = sunTable.toBytes();
                    System.arraycopy(Temp,0,TempBuff,0x050,Temp.length);
                }break;
                default:
                    break;
            }

            return TempBuff;
        }

        public  void Reset(){

        }
    }

    /**
     * Every field is set in the constructor; text fields start as empty strings rather than null,
     * and retryCount 5 and maxRetries 10 are the only non-zero numbers.
     */
    static public class Settings implements Serializable{
        public int dstSetting;
        public int timeZone;
        public int mode;
        public int port;
        public  int protocol;
        public String host;
        public int devicePort;
        public int retryCount;
        public String insideHost;
        public int insidePort;
        public int maxRetries;
        public String serverHost;
        public int serverPort;
        public int bufferSize;

        public int outState;
        public int dimmableValue;
        public int flagO;
        public int flagP;

        public long lastTime;
        public String tag;
        public int deviceId;
        public String deviceIdText;
        public String serial;
        public int levelX;
        public int firmwareVersion;
        public String versionText;
        public String deviceName;
        public String devicePass;
        public int key;

        public Settings(){
            dstSetting = 0;
            timeZone = 0;
            mode = 0;
            port = 0;
            protocol = 0;
            host = "";
            devicePort = 0;
            retryCount = 5;
            insideHost = "";
            insidePort = 0;

            maxRetries = 10;
            serverHost ="";
            serverPort = 0;
            bufferSize = 0;


            outState = 0;
            dimmableValue = 0;
            flagO = 0;
            flagP = 0;

            lastTime = 0;
            tag = "";
            deviceId = 0;
            deviceIdText = "";
            serial = "";

            levelX = 0;
            firmwareVersion = 0;
            versionText = "";
            deviceName = "";
            devicePass = "";

            key = 0;

        }
    }

    /**
     * Pairs a destination host and port with raw bytes and a Packet; message is package-private
     * and starts as a fresh Packet.
     */
    static public class Envelope{
        public String host;
        public int port;
        public byte []data;
        Packet message;
        public Envelope(){
            host = "";
            port = 0;
            // data starts as an empty array, never null.
            data = new byte[0];
            message = new Packet();

        }
    }

}
