/*
 * Defines the fixed-size binary records exchanged with a device on the network, together with port
 * numbers, command codes, result codes and UI message codes. Each record class pairs ParseBytes,
 * which copies fields out of a byte array at fixed offsets, with toBytes, which writes the same
 * fields back at the same offsets, so the two methods must always agree. Multi-byte integers and
 * strings pass through the FtFormatTransfer converters, and skipped pad bytes keep later fields on
 * 4-byte boundaries. Composite records such as BoxSetting, ScheduleTask, TodayTask, WIFI_INFOR and
 * DvsSearchRespond cut their input into slices and hand each slice to a nested record, so changing
 * one nested record's size shifts every later offset. No ParseBytes method checks the array
 * length, so input shorter than a record's layout makes System.arraycopy or an index throw.
 */
package com.elrevex.net;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class FtSmartDefine {
	/**
	 * Six characters long, the same width as the version slot in SmartCtrlHead (bytes 10 to 15)
	 * and in BoxidInfo (bytes 0 to 5), so it fits either slot.
	 */
	public static final String SMARTDEFINE_VERSION				= "FSD1.0";
    public static final int SMARTCTRL_DEFAULT_PORT				= 6000; 				//<连接端口号
    
    public static final int SMARTCTRL_BROADCAST_PORT			= 5888;					//<局域网广播端口号
    public static final int SMARTCTRL_BROADCAST_PORT2			= 25;					//<局域网广播端口号
    public static final int SMARTCTRL_UPGRADE_PORT				= 1932;					//<升级端口号
    
    /**
     * Values for DvsSearchRequest.req_type, which toBytes writes to byte 0 of the request and
     * ParseBytes reads back from there.
     */
    public static final int DVS_SEARCH_REQ_ONE					= 0;					//查找一个
    public static final int DVS_SEARCH_REQ_ALL					= 1;					//查找全部
    
    /**
     * Matches the 20-byte sn field that DvsSearchRequest.ParseBytes reads.
     */
    public static final int DEVICE_SMART_SN_LENGTH				= 20;
    /**
     * Sizes WIFI_INFOR.items and sets how many entries WIFI_INFOR.ParseBytes reads.
     */
    public static final int MAX_WIFINUMS						= 10;
    /**
     * Sizes TodayTask.taskwindow and fixes its wire length at 1 + 20 * 7 = 141 bytes; ScheduleTask
     * does not use this constant and keeps its own fixed table of 12 rows.
     */
    public static final int MAX_TASKNUMS						= 20;
    
    /**
     * This group and the CMD_RESPONSE_ group reuse values with different meanings: 1 is failure
     * here but success in CMD_RESPONSE_SUCCESS, and success here is CMD_SUCCEDED = 0, so compare a
     * code only against constants of the group it came from.
     */
    public static final int CMD_FAILED							= 1;		//执行失败
	public static final int CMD_REDO							= 2;		//需要重做
	
	public static final int CMD_NOPERMIT						= 3;		//没有权限
	
	public static final int CMD_RESPONSE_SUCCESS				= 1;		//成功
	public static final int CMD_RESPONSE_FAILED					= 2;		//执行失败
	public static final int CMD_RESPONSE_NOPERMIT				= 3;		//没有权限
	public static final int CMD_RESPONSE_TIMEOUT				= 4;		//超时
	public static final int CMD_RESPONSE_WAIT					= 5;		//等待执行完成
	public static final int CMD_WAIT							= 6;		//等待
	public static final int CMD_SUCCEDED						= 0;		//成功
	
	/*************界面处理消息*******************/
	public static final int UM_MESSAGE_DEVUPDATE				= 1605633;
	public static final int UM_MESSAGE_WIFIUPDATE				= 1605634;
	public static final int UM_MESSAGE_DEVUPDATESTATUS			= 1605636;		//更新状态处理
	public static final int UM_MESSAGE_GETRDMSETTING			= 1605639;
	public static final int UM_MESSAGE_GETFIRMWARELIST			= 1605640;
	public static final int UM_MESSAGE_GETSETTINGSUCCESS		= 1605641;
	public static final int UM_MESSAGE_GETSETTINGFAILED			= 1605648;
	public static final int UM_MESSAGE_STARTUPDATEFIRMWARE		= 1605649;
	public static final int UM_MESSAGE_STARTUPDATESUCCESS		= 1605650;
	public static final int UM_MESSAGE_STARTUPDATEFAILED		= 1605651;
	public static final int UM_MESSAGE_UPDATEFIRMWAREEND		= 1605652;
	public static final int UM_MESSAGE_GETPOWERINFOSUCCESS		= 1605653;
	public static final int UM_MESSAGE_GETPOWERINFOFAILED		= 1605654;
	public static final int UM_MESSAGE_TODAYSCHEUPDATE			= 1605655;
	
    /*************网络包头命令类型定义********************/
    public static final int CMD_BASCI_HEART_PAKG		= 0x00040000;			//心跳包	

    /**
     * The delete code 0x00050102 lies numerically between edit and get-all, so these codes do not
     * follow their declaration order.
     */
    public static final int CMD_SCHEDULE_ADD			= 0x00050100;			//增加定时任务
    public static final int CMD_SCHEDULE_EDIT			= 0x00050101;			//修改定时任务
    public static final int CMD_SCHEDULE_GETALL			= 0x00050103;			//查询全部任务
    public static final int CMD_SCHEDULE_DELETE			= 0x00050102;			//删除定时任务
    public static final int CMD_GET_TODAY_TASKTAB		= 0x00050104;			//获得今天的任务列表
    public static final int CMD_GET_SETTING_STATU		= 0x00050105;			//状态与配置
    
    public static final int CMD_BASCI_START_UPGRADE	    = 0x00050201;			//开始升级
   	public static final int CMD_BASCI_END_UPGRADE	    = 0x00050203;			//结束升级
    
    public static final int CMD_BASCI_RESTART			= 0x00050002;			//重启设备
  	public static final int CMD_BASCI_RESTORE			= 0x00050003;			//恢复出厂设置
       
    public static final int CMD_BASCI_POST_SETTING		= 0x00050004;			//写入配置
    public static final int CMD_BASCI_GET_SETTING		= 0x00050005;			//读出配置
    
    public static final int CMD_BASCI_CONNECT_ROUTER	= 0x00050011;			//连接WIFI
    public static final int CMD_BASCI_GET_WIFI_HOT		= 0x00050012;			//获取WIFI信息
    public static final int CMD_BASCI_MODIFY_ALIAS_PSW	= 0x00050013;			//重新设置设备别名
    public static final int CMD_BASCI_MODIFY_IP_PORT	= 0x00050014;			//修改IP、PORT
    public static final int CMD_BASCI_MODIFY_TIMEZONE	= 0x00050015;			//重新设置时区 
    public static final int CMD_BASCI_MODIFY_SWITCH		= 0x00050016;			//修改开关状态
    public static final int CMD_BASCI_GET_SWITCH_STATUS	= 0x00050017;			//获取开关状态
    public static final int CMD_BASCI_POST_ASTROMICTABLE= 0x00050018;			//写入天文时间表
    
    public static final int CMD_BASCI_SET_RDM_STATUS	= 0x00050020;			//写入RDM状态
    public static final int CMD_BASCI_GET_RDM_STATUS	= 0x00050021;			//读取RDM状态
    public static final int CMD_BASCI_SCHEDULE_RANDON	= 0x00050022;			//是否允许RDM计划任务
    public static final int CMD_BASCI_NIGHTLAMP_SETTING	= 0x00050023;			//是否允许夜间灯
    public static final int CMD_BASCI_MODIFY_AREAINFOR	= 0x00050024;			//城市地区 国家
    public static final int CMD_BASCI_REDA_PWR_OFFSET	= 0x00050032;			//读电源
    public static final int CMD_BASCI_WRITE_PWR_OFFSET	= 0x00050033;			//写电源
    
    /************网络包头数据结构定义********************/
    /*
    	基本包头数据结构定义
    */
    public static class SmartCtrlHead
    {
        /**
         * The header is a 128-byte record: nCmdType at bytes 0 to 3, nCmdMark 4 to 5, nCmdSequence
         * 6 to 7, externLen 8 to 9, then string slots version 10 to 15, name 16 to 47, alias 48 to
         * 79 and password 80 to 111, followed by date at 112 to 115 and sendtime at 116 to 119.
         */
        public int		nCmdType;									//<命令类ID
        public short	nCmdMark;									//<命令标记ID
        public short	nCmdSequence;								//<序列标记ID
        public short	externLen;									//<扩展数据包包长
        public String	version = "";									//<上位机版本号
        public String	name = "";									//<设备名称
        public String	alias = "";
        public String	password = "";
        public int		date;										//<当前日期
        public int		sendtime = 0;								//<发包时间
        /**
         * The four single-byte fields fill bytes 120 to 123 and nCmdRandId takes the last four,
         * 124 to 127, so the record ends exactly at 128.
         */
        public byte		nLedVersion = 0;							//<电路板版本号
        public byte		nReserve1 = 0;
        public byte		nReserve2 = 0;
        public byte		datatype = 0;								//字节对齐 这里用做包数据源标示区分
        public int		nCmdRandId = 0;								//标识返回唯一的命令包
        /**
         * Created once per header and returned by every toBytes call, so a caller that keeps an
         * earlier result sees it rewritten by the next toBytes on the same header.
         */
        private byte[] 	mByteArray = new byte[128];
        
    	public SmartCtrlHead()
    	{
    		this.nCmdType =0;
    		this.nCmdMark =0;
    		this.nCmdSequence =0;
    		this.externLen =0;
    		this.version ="";
    		this.name = "";
    		this.alias = "";
    		this.password = "";
    		this.sendtime = 0;
    		this.nLedVersion = 0;
    		this.nReserve1 =0;
    		this.nReserve2 =0;
    		this.datatype=0;
    		this.nCmdRandId = 0;
    	}
        
        /**
         * Needs at least 128 bytes; each slice is copied into a scratch array and converted in
         * order, so a shorter array makes System.arraycopy throw IndexOutOfBoundsException after
         * the earlier fields have already been updated.
         */
        public void ParseBytes(byte[] Recvdata)
        {
        	byte[] m_data2Deal4= new byte[4];
        	byte[] m_data2Deal2= new byte[2];
        	// The 32-byte scratch array is refilled for name, alias and password in turn; each
        	// conversion finishes before the next copy overwrites it.
        	byte[] m_data2Deal32= new byte[32];
        	byte[] m_data2Deal6= new byte[6];
        	
        	System.arraycopy(Recvdata, 0, m_data2Deal4, 0, 4);
        	nCmdType = FtFormatTransfer.byteToint_LH(m_data2Deal4);
        	
        	System.arraycopy(Recvdata, 4, m_data2Deal2, 0, 2);
        	nCmdMark = FtFormatTransfer.lBytesToShort(m_data2Deal2);
        	
        	System.arraycopy(Recvdata, 6, m_data2Deal2, 0, 2);
        	nCmdSequence = FtFormatTransfer.lBytesToShort(m_data2Deal2);
        	
        	System.arraycopy(Recvdata, 8, m_data2Deal2, 0, 2);
        	externLen = FtFormatTransfer.lBytesToShort(m_data2Deal2);
        	
        	System.arraycopy(Recvdata, 10, m_data2Deal6, 0, 6);
        	version = FtFormatTransfer.bytesToString(m_data2Deal6);
        	
        	System.arraycopy(Recvdata, 16, m_data2Deal32, 0, 32);
        	name = FtFormatTransfer.bytesToString(m_data2Deal32);
        	
        	System.arraycopy(Recvdata, 48, m_data2Deal32, 0, 32);
        	alias = FtFormatTransfer.bytesToString(m_data2Deal32);
        	
        	System.arraycopy(Recvdata, 80, m_data2Deal32, 0, 32);
        	password = FtFormatTransfer.bytesToString(m_data2Deal32);
        	
        	System.arraycopy(Recvdata, 112, m_data2Deal4, 0, 4);
        	date = FtFormatTransfer.byteToint_LH(m_data2Deal4);
        	
        	System.arraycopy(Recvdata, 116, m_data2Deal4, 0, 4);
        	sendtime = FtFormatTransfer.byteToint_LH(m_data2Deal4);
        	
        	// Bytes 120 to 123 are taken as raw signed Java bytes with no conversion, so a wire
        	// value of 200 reads back as -56.
        	nLedVersion = Recvdata[120];
        	nReserve1 = Recvdata[121];
        	nReserve2 = Recvdata[122];
        	
        	datatype = Recvdata[123];
        	
        	System.arraycopy(Recvdata, 124, m_data2Deal4, 0, 4);
        	nCmdRandId = FtFormatTransfer.byteToint_LH(m_data2Deal4);
        }
        
        /**
         * Writes every field at the offset ParseBytes reads it from. Each string is copied for as
         * many bytes as it has characters, starting at its slot, so it must fit the slot width: 6
         * bytes for version and 32 for name, alias and password.
         */
        public byte[] toBytes()
        {
        	byte[] nSrc1= FtFormatTransfer.intTobyte_LH(nCmdType);
        	System.arraycopy(nSrc1, 0, mByteArray, 0, nSrc1.length);//nCmdType
        	
        	nSrc1= FtFormatTransfer.shortTobyte_LH(nCmdMark);
        	System.arraycopy(nSrc1, 0, mByteArray, 4, nSrc1.length);//nCmdMark
        	
        	nSrc1= FtFormatTransfer.shortTobyte_LH(nCmdSequence);
        	System.arraycopy(nSrc1, 0, mByteArray, 6, nSrc1.length);//nCmdSequence
        	
        	nSrc1= FtFormatTransfer.shortTobyte_LH(externLen);
        	System.arraycopy(nSrc1, 0, mByteArray, 8, nSrc1.length);//externLen
        	
        	nSrc1= FtFormatTransfer.stringToBytes(this.version,this.version.length());
        	System.arraycopy(nSrc1, 0, mByteArray, 10, this.version.length());
        	
        	nSrc1 = FtFormatTransfer.stringToBytes(this.name,this.name.length());
        	System.arraycopy(nSrc1, 0, mByteArray, 16, this.name.length());
        	
        	nSrc1 = FtFormatTransfer.stringToBytes(this.alias,this.alias.length());
        	System.arraycopy(nSrc1, 0, mByteArray, 48, this.alias.length());
        	
        	nSrc1 = FtFormatTransfer.stringToBytes(this.password,this.password.length());
        	System.arraycopy(nSrc1, 0, mByteArray, 80, this.password.length());
        	
        	nSrc1 = FtFormatTransfer.intTobyte_LH(date);
        	System.arraycopy(nSrc1, 0, mByteArray, 112, nSrc1.length);
        	
        	nSrc1 = FtFormatTransfer.intTobyte_LH(sendtime);
        	System.arraycopy(nSrc1, 0, mByteArray, 116, nSrc1.length);
        	
        	mByteArray[120] = nLedVersion;
        	mByteArray[121] = nReserve1;
        	mByteArray[122] = nReserve2;
        	
        	mByteArray[123] = datatype;
        	
        	nSrc1 = FtFormatTransfer.intTobyte_LH(nCmdRandId);
        	System.arraycopy(nSrc1, 0, mByteArray, 124,nSrc1.length);
        	
        	return mByteArray;
        }
    }

    /**
     * A 12-byte date and time record: iYear in bytes 0 to 1, iMonth at 2, iDay at 3, iTimes in 4
     * to 7 and offsetSeconds in 8 to 11. BoxSetting embeds it at offset 104 and RDMSetting embeds
     * it twice, and both size their slices with getLength.
     */
    public static class TimeZone
    {
        public short  iYear;
        public byte	  iMonth;
        public byte	  iDay;
        public int	  iTimes;
        public int	  offsetSeconds;
        private byte[] mByteArray= null;
        
        public TimeZone()
    	{
    		this.iYear =0;
    		this.iMonth =0;
    		this.iDay=0;
    		this.iTimes = 0;
    		this.offsetSeconds =0;
    	}
        /**
         * Every layout that embeds this record steps over it by this value, so it must match the
         * 12 bytes that ParseBytes reads and toBytes writes.
         */
        static public int getLength()
        {
        	return 12;
        }
        /**
         * Reads from index 0 of Recvdata; parents pass a slice already cut to getLength bytes, and
         * fewer than 12 bytes makes the copy throw.
         */
        public void ParseBytes(byte[] Recvdata)
        {
        	byte[] m_data2Deal2= new byte[2];
        	byte[] m_data2Deal4= new byte[4];
        	
        	System.arraycopy(Recvdata, 0, m_data2Deal2, 0, 2);
        	iYear = FtFormatTransfer.lBytesToShort(m_data2Deal2);
        	
        	iMonth = Recvdata[2];
        	iDay = Recvdata[3];
           	
           	System.arraycopy(Recvdata, 4, m_data2Deal4, 0, 4);
        	iTimes = FtFormatTransfer.byteToint_LH(m_data2Deal4);
        	
        	System.arraycopy(Recvdata, 8, m_data2Deal4, 0, 4);
        	offsetSeconds = FtFormatTransfer.byteToint_LH(m_data2Deal4);
        }
        
        /**
         * Allocates a fresh 12-byte array per call, so returned arrays are independent of one
         * another.
         */
        public byte[] toBytes()
        {
        	mByteArray = new byte[TimeZone.getLength()];
        	
        	byte[] nSrc= FtFormatTransfer.shortTobyte_LH(this.iYear);
        	System.arraycopy(nSrc, 0, mByteArray, 0, nSrc.length);//iYear
        	mByteArray[2] = this.iMonth;
        	mByteArray[3] = iDay;
        	nSrc = FtFormatTransfer.intTobyte_LH(this.iTimes);
        	System.arraycopy(nSrc, 0, mByteArray, 4, nSrc.length);
        	
        	nSrc = FtFormatTransfer.intTobyte_LH(this.offsetSeconds);
        	System.arraycopy(nSrc, 0, mByteArray, 8, nSrc.length);
        	return mByteArray;
        }
    }

    /*
    	DVS 搜索报文的数据结构定义
     	实际数据长度 128
    */
    public static class DvsSearchRequest
    {
        /**
         * Request layout inside a 128-byte array: req_type at byte 0, bytes 1 to 3 unused, sn in 4
         * to 23, iYear 24 to 25, iMonth 26, iDay 27, iTimes 28 to 31, offsetSeconds 32 to 35 and
         * reserve 36 to 43; toBytes leaves bytes 44 to 127 zero.
         */
        public byte	    req_type = 0;
        public String   sn = "";
        public short	iYear = 0;
        public byte	    iMonth = 0;
        public byte	    iDay = 0;				//用来确认日期
        public int	    iTimes = 0;
        public int	    offsetSeconds = 0;		//设备端时区
        String			reserve = "";
        private		byte[] mByteArray = null;
        
        /**
         * Package-private, so only code in com.elrevex.net can create a request.
         */
        DvsSearchRequest()
        {
        	req_type = 0;
	        sn = "";
	        iYear = 0;
	        iMonth = 0;
	        iDay = 0;				//用来确认日期
	        iTimes = 0;
	        offsetSeconds = 0;		//设备端时区
	        reserve = "";
        }
        
        /**
         * Needs at least 44 bytes. The date fields at 24 to 35 follow TimeZone's field order but
         * are read one by one here rather than through a TimeZone instance.
         */
        public void ParseBytes(byte[] Recvdata)
        {
        	byte[] m_data2Deal2= new byte[2];
        	byte[] m_data2Deal4= new byte[4];
        	byte[] m_cData2Deal= new byte[DEVICE_SMART_SN_LENGTH];
        	byte[] m_data2Deal8= new byte[8];
        	
        	req_type = Recvdata[0];
        	
        	System.arraycopy(Recvdata, 4, m_cData2Deal, 0, DEVICE_SMART_SN_LENGTH);
        	sn = FtFormatTransfer.bytesToString(m_cData2Deal);
        	
        	System.arraycopy(Recvdata, 24, m_data2Deal2, 0, 2);
        	iYear = FtFormatTransfer.lBytesToShort(m_data2Deal2);
        	
        	iMonth = Recvdata[26];
        	iDay = Recvdata[27];
           	
           	System.arraycopy(Recvdata, 28, m_data2Deal4, 0, 4);
        	iTimes = FtFormatTransfer.byteToint_LH(m_data2Deal4);
        	
        	System.arraycopy(Recvdata, 32, m_data2Deal4, 0, 4);
        	offsetSeconds = FtFormatTransfer.byteToint_LH(m_data2Deal4);
        	
        	System.arraycopy(Recvdata, 36, m_data2Deal8, 0, 8);
        	reserve = FtFormatTransfer.bytesToString(m_data2Deal8);
        }
        
        /**
         * Builds a new zero-filled 128-byte array per call. sn must fit its 20-byte slot and
         * reserve its 8-byte slot, since each is copied for its character count.
         */
        public byte[] toBytes()
        {
        	mByteArray = new byte[128];
        	mByteArray[0] = this.req_type;
        	
        	byte[] nSrc1 = FtFormatTransfer.stringToBytes(this.sn, this.sn.length());
        	System.arraycopy(nSrc1, 0, mByteArray, 4, this.sn.length());
        	
        	nSrc1 = FtFormatTransfer.shortTobyte_LH(this.iYear);
        	System.arraycopy(nSrc1, 0, mByteArray, 24, nSrc1.length);//iYear
    	
        	mByteArray[26] = this.iMonth;
        	mByteArray[27] = this.iDay;
	        
        	nSrc1 = FtFormatTransfer.intTobyte_LH(this.iTimes);
        	System.arraycopy(nSrc1, 0, mByteArray, 28, nSrc1.length);
        	nSrc1 = FtFormatTransfer.intTobyte_LH(this.offsetSeconds);
        	System.arraycopy(nSrc1, 0, mByteArray, 32, nSrc1.length);
        	
        	nSrc1 = FtFormatTransfer.stringToBytes(this.reserve, this.reserve.length());
        	System.arraycopy(nSrc1, 0, mByteArray, 36, this.reserve.length());
        	return mByteArray;
        }
    }
    
    /**
     * Two-byte switch record: switchId at byte 0 and switchStatus at byte 1, with getLength
     * reporting the same 2.
     */
    public static class SwitchStatus
    {
   		 public byte switchId=0;
   		 public byte switchStatus=0;	//1-开状态 127状态开和关表示 0关
         /**
          * Allocated once in the constructor and returned by every toBytes call, so successive
          * results from one instance share storage.
          */
         private		byte[] mByteArray= null;
    	
         public SwitchStatus()
         {
         	mByteArray= new byte[2];
        	this.switchId = 0;
       		this.switchStatus = 0;
         }
         
         public static int getLength()
         {
        	return 2;
         }
    	
         /**
          * Reads only bytes 0 and 1; any further bytes in Recvdata are ignored, and fewer than 2
          * bytes throws.
          */
         public void ParseBytes(byte[] Recvdata)
         {
        	 switchId	= Recvdata[0];
        	 switchStatus= Recvdata[1];
         }
         
         public byte[] toBytes()
         {
        	 mByteArray[0] = switchId;
        	 mByteArray[1] = switchStatus;
         	return mByteArray;
         }
         
    }
    
    /**
     * Three bytes held in iTimes and copied verbatim in both directions, with no conversion or
     * padding.
     */
    public static class CmdAstromicTable {
    	public byte[] iTimes = null;
        private byte[] mByteArray = null;
        
        public CmdAstromicTable(){
        	iTimes = new byte[3];
        	iTimes[0] = 0;
        	iTimes[1] = 0;
        	iTimes[2] = 0;
        }
        
        public static int getLength() {
        	return 3;
        }
        
        /**
         * Overwrites the existing iTimes array in place, so a reference to iTimes taken earlier
         * sees the new values; Recvdata and iTimes each need at least 3 bytes.
         */
        public void ParseBytes(byte[] Recvdata) {
        	iTimes[0] = Recvdata[0];
        	iTimes[1] = Recvdata[1];
        	iTimes[2] = Recvdata[2];
        }
        
        /**
         * Copies into a new array each time, so later changes to iTimes do not alter an array
         * returned earlier.
         */
        public byte[] toBytes(){
        	mByteArray = new byte[3];
        	mByteArray[0] = iTimes[0];
        	mByteArray[1] = iTimes[1];
        	mByteArray[2] = iTimes[2];
        	
        	return mByteArray;
        }
    }
    
  //基本配置
    public static class BoxidInfo
    {
    	/**
    	 * A 102-byte record: version at bytes 0 to 5, name 6 to 37, alias 38 to 69 and password 70
    	 * to 101. It has no getLength, so BoxSetting writes 102 out when slicing it.
    	 */
    	public String    version = "";
    	public String	 name = "";			//box名称
    	public String	 alias = "";		//user帐号
    	public String	 password = "";		//user密码
        private byte[] mByteArray= null;
         
        /**
         * The local array named version shadows the field, which is why the result is assigned
         * through this.version. alias alone is decoded with bytesToUTF8String, matching the UTF-8
         * encoding toBytes uses for it; the other slots go through bytesToString.
         */
        public void ParseBytes(byte[] Recvdata)
        {
        	byte[] cha = new byte[32];
        	byte[] version = new byte[6];
        	
        	System.arraycopy(Recvdata, 0, version, 0, 6);
        	this.version = FtFormatTransfer.bytesToString(version);
        	
        	System.arraycopy(Recvdata, 6, cha, 0, 32);
        	this.name = FtFormatTransfer.bytesToString(cha);
        	
        	System.arraycopy(Recvdata, 38, cha, 0, 32);
        	this.alias = FtFormatTransfer.bytesToUTF8String(cha);
        	
        	System.arraycopy(Recvdata, 70, cha, 0, 32);
        	this.password = FtFormatTransfer.bytesToString(cha);
        }
        
        public byte[] toBytes()
        {
        	// Builds a new 102-byte array per call. version, name and password are copied for
        	// their character counts, while alias is measured in UTF-8 bytes: an alias of two CJK
        	// characters has length 2 but takes 6 bytes, and those bytes must fit in the 32-byte
        	// slot at 38.
        	mByteArray = new byte[102];
        	int length = version.length();
        	byte[] nSrc= FtFormatTransfer.stringToBytes(this.version, length);
        	System.arraycopy(nSrc, 0, mByteArray, 0, length);
        	
        	String name = this.name;
        	length = name.length();
        	nSrc= FtFormatTransfer.stringToBytes(name, length);
        	System.arraycopy(nSrc, 0, mByteArray, 6, length);
        	// UTF-8 support is required on every Java platform, so the catch is not expected to
        	// run; if it did, the alias slot would stay zero and the password would still be
        	// written.
        	try{
	        	String alias = this.alias;
	        	length = alias.getBytes("UTF-8").length;
	        	nSrc= FtFormatTransfer.stringToUTF8Bytes(alias, length);
	        	System.arraycopy(nSrc, 0, mByteArray, 38, length);
        	
        	}catch(UnsupportedEncodingException e){
        		e.printStackTrace();
        	}
        	
        	String password = this.password;
        	length = password.length();
        	nSrc= FtFormatTransfer.stringToBytes(password, length);
        	System.arraycopy(nSrc, 0, mByteArray, 70, length);
        	
        	return mByteArray;
        }
    }
    
    //地区信息
    public static class AreaInfor
    {
    	/**
    	 * Two 10-byte text slots, ncountrycode at bytes 0 to 9 and ncitycode at 10 to 19, 20 bytes
    	 * in all.
    	 */
    	public String	 ncountrycode = "";
    	public String	 ncitycode = "";
        private byte[] mByteArray= null;
        
        AreaInfor()
        {
        }
        
        static public int getLength()
        {
        	return 20;
        }
        
        /**
         * The scratch array cha is reused for both slots; the first conversion finishes before the
         * second copy overwrites it.
         */
        public void ParseBytes(byte[] Recvdata)
        {
        	byte[] cha = new byte[10];
        	
        	System.arraycopy(Recvdata, 0, cha, 0, 10);
        	ncountrycode = FtFormatTransfer.bytesToString(cha);
        	
        	System.arraycopy(Recvdata, 10, cha, 0, 10);
        	ncitycode = FtFormatTransfer.bytesToString(cha);
        }
        
        /**
         * Each code must be at most 10 characters, since it is copied for its character count into
         * a 10-byte slot of a fresh 20-byte array.
         */
        public byte[] toBytes()
        {
        	mByteArray = new byte[20];
            
        	int length = this.ncountrycode.length();
        	byte[] nSrc= FtFormatTransfer.stringToBytes(this.ncountrycode, length);
        	System.arraycopy(nSrc, 0, mByteArray, 0, length);
        	
        	length = this.ncitycode.length();
        	nSrc= FtFormatTransfer.stringToBytes(this.ncitycode, length);
        	System.arraycopy(nSrc, 0, mByteArray, 10, length);
        	
        	return mByteArray;
        }
    }
    
  //box的网络配置
    public static class P2PInfor
    {
    	/**
    	 * 60 bytes: three 16-byte text slots, mainP2P at 0 to 15, secondP2P at 16 to 31 and CmsP2P
    	 * at 32 to 47, then the three 4-byte integers nPort0, nPort1 and nPort2 at 48, 52 and 56.
    	 */
    	public String    mainP2P = "";
    	public String	 secondP2P = "";
    	public String	 CmsP2P = "";
    	public int		 nPort0 = 0;
    	public int		 nPort1 = 0;
    	public int		 nPort2 = 0;
        private byte[] mByteArray= null;
        
        P2PInfor()
        {
        }
        
        static public int getLength()
        {
        	return 60;
        }
        
        public void ParseBytes(byte[] Recvdata)
        {
        	// cha is reused for all three strings and data for all three integers; each conversion
        	// completes before the next copy.
        	byte[] cha= new byte[16];
        	byte[] data= new byte[4];
        	
        	System.arraycopy(Recvdata, 0, cha, 0, 16);
        	this.mainP2P = FtFormatTransfer.bytesToString(cha);
        	
        	System.arraycopy(Recvdata, 16, cha, 0, 16);
        	this.secondP2P = FtFormatTransfer.bytesToString(cha);
        	
        	System.arraycopy(Recvdata, 32, cha, 0, 16);
        	this.CmsP2P = FtFormatTransfer.bytesToString(cha);
        	
        	System.arraycopy(Recvdata, 48, data, 0, 4);
        	this.nPort0 = FtFormatTransfer.byteToint_LH(data);
        	
        	System.arraycopy(Recvdata, 52, data, 0, 4);
        	this.nPort1 = FtFormatTransfer.byteToint_LH(data);
        	
        	System.arraycopy(Recvdata, 56, data, 0, 4);
        	this.nPort2 = FtFormatTransfer.byteToint_LH(data);
        }
        
        /**
         * Each string must fit its 16-byte slot; the integers are written with intTobyte_LH at the
         * offsets ParseBytes reads them from, into a fresh 60-byte array.
         */
        public byte[] toBytes()
        {
        	mByteArray = new byte[60];
            
        	int length = mainP2P.length();
        	byte[] nSrc= FtFormatTransfer.stringToBytes(this.mainP2P, length);
        	System.arraycopy(nSrc, 0, mByteArray, 0, length);
        	
        	length = secondP2P.length();
        	nSrc= FtFormatTransfer.stringToBytes(this.secondP2P, length);
        	System.arraycopy(nSrc, 0, mByteArray, 16, length);
        	
        	length = CmsP2P.length();
        	nSrc= FtFormatTransfer.stringToBytes(this.CmsP2P, length);
        	System.arraycopy(nSrc, 0, mByteArray, 32, length);
        	
        	nSrc= FtFormatTransfer.intTobyte_LH(this.nPort0);
        	System.arraycopy(nSrc, 0, mByteArray, 48, nSrc.length);
        	
        	nSrc= FtFormatTransfer.intTobyte_LH(this.nPort1);
        	System.arraycopy(nSrc, 0, mByteArray, 52, nSrc.length);
        	
        	nSrc= FtFormatTransfer.intTobyte_LH(this.nPort2);
        	System.arraycopy(nSrc, 0, mByteArray, 56, nSrc.length);
        	
        	return mByteArray;
        }
    }
    
   //box的配置
    public static class BoxConfig
    {
    	   /**
    	    * 36 bytes: four single-byte flags at 0 to 3 followed by the 32-byte exconfig block at
    	    * 4 to 35.
    	    */
    	   public byte		bSetting = 0;
    	   public byte		softMode = 0;
    	   public byte		isOnRouter = 0;
    	   public byte 		nConnetType = 0;
    	   /**
    	    * ParseBytes fills this array in place and toBytes copies its first 32 bytes, so any
    	    * replacement array must hold at least 32.
    	    */
    	   public byte[] 	exconfig = new byte[32];
    	   private byte[] mByteArray= null;
    	   
    	   BoxConfig(){
    		   this.bSetting = 0;
    		   this.softMode = 0;
    		   this.isOnRouter = 0;
    		   this.nConnetType = 0;
    	   }
    	   
    	   public static int getLength(){
    		   return 4 + 32;
    	   }
    	   
    	   /**
    	    * Overwrites exconfig's contents rather than replacing the array, so references to
    	    * exconfig held elsewhere see the new block.
    	    */
    	   public void ParseBytes(byte[] Recvdata){
    		   bSetting = Recvdata[0];
    		   softMode = Recvdata[1];
    		   isOnRouter = Recvdata[2];
    		   nConnetType = Recvdata[3];
    		   
    		   System.arraycopy(Recvdata, 4, exconfig, 0, 32);
    	   }
    	   
    	   public byte[] toBytes(){
    		   mByteArray = new byte[4 + 32];
    		   mByteArray[0] = bSetting;
    		   mByteArray[1] = softMode;
    		   mByteArray[2] = isOnRouter;
    		   mByteArray[3] = nConnetType;
    		   
    		   System.arraycopy(exconfig, 0, mByteArray, 4, 32);
    		   return mByteArray;
    	   }
    }
   
    /*
    	设备配置的数据结构定义
     	实际数据长度 364
    */
    public static class BoxSetting
    {
    	/**
    	 * The six sub-records that make up the 364-byte device setting; ParseBytes and toBytes
    	 * walk them with identical offsets.
    	 */
    	public BoxidInfo		boxInfor = new BoxidInfo();
    	public TimeZone			timeZone = new TimeZone();
    	public ConnetWifiInfor	wifiInfor = new ConnetWifiInfor();
    	public AreaInfor		areainfor = new AreaInfor();		//城市信息
    	public P2PInfor			p2pInfor  = new P2PInfor();			//局域网模式、p2p配置
    	public BoxConfig		config    = new BoxConfig();		//box配置
    	private byte[]			mByteArray= null;
    	
    	public BoxSetting()
    	{
    	}
    	
    	/**
    	 * Cuts Recvdata into consecutive slices and passes each to its sub-record. Offsets worked
    	 * through: boxInfor 0 to 101, pad 102 to 103, timeZone 104 to 115, wifiInfor 116 to 245,
    	 * areainfor 246 to 265, pad 266 to 267, p2pInfor 268 to 327 and config 328 to 363. Needs
    	 * at least 364 bytes.
    	 */
    	public void ParseBytes(byte[] Recvdata)
    	{
    		int index = 0;
    		byte[] data_1;
    		
    		//<BOXSIDINFOR>	//基本配置
    		index = 0;
    		data_1 = new byte[102];
    		System.arraycopy(Recvdata, index, data_1, 0, 102);
    		boxInfor.ParseBytes(data_1);
    		
    		//<TIMEZONE>	//前一项按4字节对齐
    		index = 104;
    		// index advances by each slice's size after it is read, so a change to
    		// TimeZone.getLength moves every later sub-record.
    		data_1 = new byte[TimeZone.getLength()];
    		System.arraycopy(Recvdata, index, data_1, 0, TimeZone.getLength());
    		timeZone.ParseBytes(data_1);
    		
    		//<ConnetWifiInfor>
    		index += TimeZone.getLength();
    		// ConnetWifiInfor has no getLength, so its size of 64 + 64 + 2 = 130 is written out
    		// here and again in toBytes.
    		data_1 = new byte[130];
    		System.arraycopy(Recvdata, index, data_1, 0, 130);
    		wifiInfor.ParseBytes(data_1);
    		
    		//<AreaInfor>
    		index += 130;
    		data_1 = new byte[AreaInfor.getLength()];
    		System.arraycopy(Recvdata, index, data_1, 0, AreaInfor.getLength());
    		areainfor.ParseBytes(data_1);
    		
    		//<P2PInfor >	//局域网模式、p2p配置 前一项按4字节对齐
    		index += AreaInfor.getLength() + 2;
    		// The + 2 above skips the pad after the 20-byte AreaInfor so P2PInfor starts at 268, a
    		// multiple of 4.
    		data_1 = new byte[P2PInfor.getLength()];
    		System.arraycopy(Recvdata, index, data_1, 0, P2PInfor.getLength());
    		p2pInfor.ParseBytes(data_1);

    		//<BoxConfig>	//box配置
    		index += P2PInfor.getLength();
    		data_1 = new byte[BoxConfig.getLength()];
    		System.arraycopy(Recvdata, index, data_1, 0, BoxConfig.getLength());
    		config.ParseBytes(data_1);
    	}
    	/**
    	 * Lays the sub-records into a fresh 364-byte array at the offsets ParseBytes reads,
    	 * leaving the pad bytes zero. Each copy uses the returned array's length, so each
    	 * sub-record's toBytes must return exactly its slot size.
    	 */
    	public byte[] toBytes()
    	{
    		int index = 0;
            mByteArray = new byte[364];
            
            byte[] nSrc = null;
            //<BOXSIDINFOR>	//基本配置
    		index = 0;
    		nSrc = boxInfor.toBytes();
    		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);
    		
    		//<TIMEZONE>	//前一项按4字节对齐
    		index = 104;
    		nSrc = timeZone.toBytes();
    		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);
    		
    		//<ConnetWifiInfor>
    		index += TimeZone.getLength();
    		nSrc = wifiInfor.toBytes();
    		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);
    		
    		//<AreaInfor>
    		index += 130;
    		nSrc = areainfor.toBytes();
    		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);
    		
    		//<P2PInfor >	//局域网模式、p2p配置 前一项按4字节对齐
    		index += AreaInfor.getLength() + 2;
    		nSrc = p2pInfor.toBytes();
    		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);

    		//<BoxConfig>	//box配置
    		index += P2PInfor.getLength();
    		nSrc = config.toBytes();
    		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);
    		
    		return mByteArray;
    	}
    }

    /**
     * 130 bytes: wifissid in 0 to 63, wifipsw in 64 to 127 and nflag as a 2-byte short in 128 to
     * 129. It sits inside BoxSetting at offset 116 and inside WIFI_INFOR at offset 1.
     */
    public static class ConnetWifiInfor
    {
    	public String	wifissid = "";
    	public String	wifipsw = "";
    	public short	nflag = 0;
    	private byte[] mByteArray= null;
    	
    	/**
    	 * Needs at least 130 bytes; the 64-byte scratch array is reused for both strings, the
    	 * first conversion finishing before the refill.
    	 */
    	public void ParseBytes(byte[] Recvdata)
    	{
    		byte[] data2Deal2 = new byte[2];
    		byte[] data = new byte[64];
    		System.arraycopy(Recvdata, 0, data, 0, 64);
    		this.wifissid = FtFormatTransfer.bytesToString(data);
    		
    		System.arraycopy(Recvdata, 64, data, 0, 64);
    		this.wifipsw = FtFormatTransfer.bytesToString(data);
    		
    		System.arraycopy(Recvdata, 128, data2Deal2, 0, 2);
    		this.nflag = FtFormatTransfer.lBytesToShort(data2Deal2);
    	}
    	
    	/**
    	 * Both strings must be at most 64 characters, since each is copied for its character count
    	 * into a fresh 130-byte array.
    	 */
    	public byte[] toBytes()
    	{
    		mByteArray = new byte[64 + 64 + 2];
    		int nlength;
    		nlength = wifissid.length();
    		byte[] nSrc= FtFormatTransfer.stringToBytes(this.wifissid, nlength);
    		System.arraycopy(nSrc, 0, mByteArray, 0, nlength);
    		
    		nlength = wifipsw.length();
    		nSrc= FtFormatTransfer.stringToBytes(this.wifipsw, nlength);
    		System.arraycopy(nSrc, 0, mByteArray, 64, nlength);
    		
    		nSrc= FtFormatTransfer.shortTobyte_LH(this.nflag);
    		System.arraycopy(nSrc, 0, mByteArray, 64 + 64, nSrc.length);
    		
    		return mByteArray;
    	}
    }
    
    
    /**
     * 44-byte record: nRdmStatus at 0, nRandonStatus at 1, two pad bytes, startTime at 4 to 15,
     * endTime at 16 to 27, nActionType at 28, Randon at 29 to 40 and three trailing pad bytes at
     * 41 to 43.
     */
    public static class RDMSetting
    {
       	public byte	      nRdmStatus;
       	public byte       nRandonStatus;
       	public TimeZone      startTime;
       	public TimeZone      endTime;
       	public byte       nActionType;		//RDM功能类型 多种RDM功能类型 用相同的数据结构 通过这个类型区分相应的功能
       	/**
       	 * toBytes copies all of Randon into bytes 29 to 40 and ParseBytes fills 12 bytes of it, so
       	 * it must stay exactly 12 long.
       	 */
       	public byte[]     Randon;
       	private byte[] mByteArray= null;
       	
       	public RDMSetting()
       	{
       		nRdmStatus = 0;
       		nRandonStatus = 0;
       		startTime = new TimeZone();
       		endTime = new TimeZone();
       		nActionType = 0;
   			Randon = new byte[12];
       	}
       	/**
       	 * Sums to 1 + 1 + 2 + 12 + 12 + 1 + 12 + 3 = 44, where the 2 and the 3 are pad bytes
       	 * placing the TimeZone pair and the total on 4-byte boundaries.
       	 */
       	public static int getLength()
   		{
       		//末尾按4字节对齐
       		return 1+1+2+TimeZone.getLength()+TimeZone.getLength()+1+12+3;
   		}
       	
   		/**
   		 * One 12-byte scratch array serves both times, since startTime.ParseBytes has copied its
   		 * fields out before the array is refilled for endTime. Needs at least 41 bytes.
   		 */
   		public void ParseBytes(byte[] Recvdata)
   		{
   			nRdmStatus = Recvdata[0];
   			nRandonStatus = Recvdata[1];
   			//起始时间
   			byte[] cData = new byte[TimeZone.getLength()];
   			System.arraycopy(Recvdata, 4, cData, 0, TimeZone.getLength());
   			startTime.ParseBytes(cData);
   			//end时间
   			System.arraycopy(Recvdata, 4+TimeZone.getLength(), cData, 0, TimeZone.getLength());
   			endTime.ParseBytes(cData);
   			nActionType = Recvdata[4+TimeZone.getLength()+TimeZone.getLength()];
   			System.arraycopy(Recvdata, 5+TimeZone.getLength()+TimeZone.getLength(), Randon, 0, 12);
   		}
   		
   		/**
   		 * Writes at the same offsets ParseBytes reads, spelled as 2 + 2 to step past the pad, into
   		 * a fresh 44-byte array whose pad bytes stay zero.
   		 */
   		public byte[] toBytes()
   		{
   			mByteArray = new byte[RDMSetting.getLength()];
            
   			mByteArray[0] = nRdmStatus;
   			mByteArray[1] = nRandonStatus;
   			
   			byte[] nSrc = startTime.toBytes();
   			System.arraycopy(nSrc, 0, mByteArray, 2+2, nSrc.length);
   			
   			nSrc = endTime.toBytes();
   			System.arraycopy(nSrc, 0, mByteArray, 2+2+TimeZone.getLength(), nSrc.length);
   			
   			mByteArray[2+2+TimeZone.getLength()+TimeZone.getLength()] = nActionType;
   			System.arraycopy(Randon, 0, mByteArray, 2+2+TimeZone.getLength()+TimeZone.getLength()+1, Randon.length);
   			
   			return mByteArray;
   		}
    }
    
    /**
     * A task count followed by a fixed table of 12 TaskTable rows of 32 bytes each, 388 bytes in
     * all; nTaskCount is carried separately, so rows beyond the count are still parsed and
     * written.
     */
    public static class ScheduleTask
    {
    	public short			nTaskCount = 0;
    	/**
    	 * Filled with 12 rows in the constructor; ParseBytes, clearTask and toBytes index all 12
    	 * without null checks.
    	 */
    	public TaskTable[]		sTasktbl = null;
    	
    	private byte[]			mByteArray= null;
    	
    	public ScheduleTask()
    	{
    		sTasktbl = new TaskTable[12];
			for(int k=0; k < 12; k++)
			{
				sTasktbl[k] = new TaskTable(); 
			}
    	}
    	
    	/**
    	 * Gives 4 + 12 * 32 = 388, the same size toBytes allocates.
    	 */
    	static public int Getlength()
    	{
    		return 4+12*32;
    	}
    	
    	/**
    	 * nTaskCount comes from bytes 0 to 1, bytes 2 to 3 are skipped, then row i is read from 4
    	 * + 32 * i, so the last row starts at 356. Each row gets its own fresh 32-byte slice.
    	 * Needs 388 bytes.
    	 */
    	public void ParseBytes(byte[] Recvdata)
    	{
    		int index = 0,i=0;
    		byte[] data_1;
    		byte[] data_2;
    		
    		//任务数 按4字节对齐
    		data_2 = new byte[2];
    		System.arraycopy(Recvdata, index, data_2, 0, 2);
    		this.nTaskCount = FtFormatTransfer.lBytesToShort(data_2);
    		index += 4;
    		for(i = 0; i < 12; i++)
    		{
	    		data_1 = new byte[32];
	    		System.arraycopy(Recvdata, index, data_1, 0, 32);
	    		
	    		sTasktbl[i].ParseBytes(data_1);
	    		index += 32;
    		}
		}
    	
    	/**
    	 * Zeroes the count and every row in place, keeping the same TaskTable objects so
    	 * references held elsewhere see the cleared values.
    	 */
    	public void clearTask()
    	{
    		this.nTaskCount = 0;
    		for(int k=0; k < 12; k++)
			{
    			sTasktbl[k].clearTaskTable();
			}
    	}
    	
    	/**
    	 * Builds a fresh 388-byte array: the count fills bytes 0 to 1, bytes 2 to 3 stay zero, and
    	 * row i lands at 4 + 32 * i, for example row 11 at 356.
    	 */
    	public byte[] toBytes()
    	{
    		int index = 0,i=0;
            mByteArray = new byte[388];
            
            byte[] nSrc;
            
            //任务数 按4字节对齐
            nSrc = FtFormatTransfer.shortTobyte_LH(nTaskCount);
    		System.arraycopy(nSrc, 0, mByteArray, 0, nSrc.length);
    		index += 4;
            for(i=0; i < 12; i++)
            {
	    		nSrc = sTasktbl[i].toBytes();
	    		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);
	    		index += 32;
            }
    		
    		return mByteArray;
    	}
    }

    
    /**
     * 56-byte record: flag at byte 0, a start date with a 4-byte year at 4 to 7 and month and day
     * at 8 and 9, an end date with its year at 12 to 15 and month and day at 16 and 17, then nine
     * 4-byte integers from 20 to 55. Bytes 1 to 3, 10 to 11 and 18 to 19 are padding, and the
     * years are 4 bytes wide here, unlike TimeZone's 2.
     */
    public static class BoxPowerDetect
    {
       	//电压检测相关
       	public byte		  flag = 0;                    //!< 是否使能电表
       	//起始日期
       	public int		  Start_Year = 0;
       	public byte 	  Start_Month = 0;
   	    public byte       Start_Day = 0;
   	    //结束日期
       	public int		  End_Year = 0;
   	    public byte       End_Month = 0;
   	    public byte       End_Day = 0;
   	    
   	    public int	      HW_TotalVal = 0;            //!< 累计用电量
       	public int	 	  A_CurVal = 0;    			  //!< 电流值
       	public int      W_CurVal = 0;   			  //!< 功率值
       	public int 	      V_CurVal = 0;       		  //!< 电压值
       	
       	public int        HW_Offset = 0;      		  //!< 电量的配置校正值
       	public int 	      A_Offset = 0;       		  //!< 电流的配置校正值
       	public int 	      W_Offset = 0;       		  //!< 功率的配置校正值
       	public int 	      V_Offset = 0;       		  //!< 电压的配置校正值
       	public int	      HW_CurVal = 0;              //!< 电平
       	private byte[] mByteArray= null;
       	
       	/**
       	 * Reuses one 4-byte scratch array for every integer; each conversion completes before the
       	 * next copy. Needs at least 56 bytes.
       	 */
       	public void ParseBytes(byte[] Recvdata)
   		{
   			flag = Recvdata[0];
   			byte[] cData = new byte[4];
   			System.arraycopy(Recvdata, 4, cData, 0, 4);
   			Start_Year = FtFormatTransfer.byteToint_LH(cData);
   			Start_Month = Recvdata[8];
   			Start_Day = Recvdata[9];
   			System.arraycopy(Recvdata, 12, cData, 0, 4);
   			End_Year = FtFormatTransfer.byteToint_LH(cData);
   			End_Month = Recvdata[16];
   			End_Day= Recvdata[17];
   			
   			System.arraycopy(Recvdata, 20, cData, 0, 4);
   			HW_TotalVal = FtFormatTransfer.byteToint_LH(cData);
   			
   			System.arraycopy(Recvdata, 24, cData, 0, 4);
   			A_CurVal= FtFormatTransfer.byteToint_LH(cData);
   			
   			System.arraycopy(Recvdata, 28, cData, 0, 4);
   			W_CurVal= FtFormatTransfer.byteToint_LH(cData);
   			
   			System.arraycopy(Recvdata, 32, cData, 0, 4);
   			V_CurVal= FtFormatTransfer.byteToint_LH(cData);
   			
   			System.arraycopy(Recvdata, 36, cData, 0, 4);
   			HW_Offset= FtFormatTransfer.byteToint_LH(cData);
   			
   			System.arraycopy(Recvdata, 40, cData, 0, 4);
   			A_Offset= FtFormatTransfer.byteToint_LH(cData);
   			
   			System.arraycopy(Recvdata, 44, cData, 0, 4);
   			W_Offset= FtFormatTransfer.byteToint_LH(cData);
   			
   			System.arraycopy(Recvdata, 48, cData, 0, 4);
   			V_Offset= FtFormatTransfer.byteToint_LH(cData);
   			
   			System.arraycopy(Recvdata, 52, cData, 0, 4);
   			HW_CurVal= FtFormatTransfer.byteToint_LH(cData);
   		}
       	
       	public void ClearStu()
   		{
       		
   		}
       	
   		/**
   		 * Fresh 56-byte array per call, so the pad bytes are zero; each offset mirrors the one
   		 * ParseBytes reads.
   		 */
   		public byte[] toBytes()
   		{
   			mByteArray = new byte[56];
            
   			mByteArray[0] = flag;
   			byte[] nSrc = FtFormatTransfer.intTobyte_LH(this.Start_Year);
   			System.arraycopy(nSrc, 0, mByteArray, 4, nSrc.length);
   			
   			mByteArray[8] = Start_Month;
   			mByteArray[9] = Start_Day;
   			nSrc = FtFormatTransfer.intTobyte_LH(this.End_Year);
   			System.arraycopy(nSrc, 0, mByteArray, 12, nSrc.length);
   			mByteArray[16] = End_Month;
   			mByteArray[17] = End_Day;
   			
   			nSrc = FtFormatTransfer.intTobyte_LH(this.HW_TotalVal);
   			System.arraycopy(nSrc, 0, mByteArray, 20, nSrc.length);
   			
   			nSrc = FtFormatTransfer.intTobyte_LH(this.A_CurVal);
   			System.arraycopy(nSrc, 0, mByteArray, 24, nSrc.length);
   			
   			nSrc = FtFormatTransfer.intTobyte_LH(this.W_CurVal);
   			System.arraycopy(nSrc, 0, mByteArray, 28, nSrc.length);
   			
   			nSrc = FtFormatTransfer.intTobyte_LH(this.V_CurVal);
   			System.arraycopy(nSrc, 0, mByteArray, 32, nSrc.length);
   			
   			nSrc = FtFormatTransfer.intTobyte_LH(this.HW_Offset);
   			System.arraycopy(nSrc, 0, mByteArray, 36, nSrc.length);
   			
   			nSrc = FtFormatTransfer.intTobyte_LH(this.A_Offset);
   			System.arraycopy(nSrc, 0, mByteArray, 40, nSrc.length);
   			
   			nSrc = FtFormatTransfer.intTobyte_LH(this.W_Offset);
   			System.arraycopy(nSrc, 0, mByteArray, 44, nSrc.length);
   			
   			nSrc = FtFormatTransfer.intTobyte_LH(this.V_Offset);
   			System.arraycopy(nSrc, 0, mByteArray, 48, nSrc.length);
   			
   			nSrc = FtFormatTransfer.intTobyte_LH(this.HW_CurVal);
   			System.arraycopy(nSrc, 0, mByteArray, 52, nSrc.length);
   			
   			return mByteArray;
   		}
    }
    
    /**
     * 8 bytes: nBinFlag at byte 0, three pad bytes, and nBinLen at 4 to 7.
     */
    public static class UpgradeHead
    {
       	public byte	      nBinFlag;
       	public int	 	  nBinLen;
       	private byte[] mByteArray= null;
       	
       	public UpgradeHead()
       	{
       		// Allocated once here and returned by every toBytes call, so results from one instance
       		// share storage; bytes 1 to 3 are never written and stay zero.
       		mByteArray = new byte[8];
       		nBinFlag = 0;
       		nBinLen = 0;
       	}

       	/**
       	 * Reads byte 0 and bytes 4 to 7 only; fewer than 8 bytes makes the copy throw.
       	 */
       	public void ParseBytes(byte[] Recvdata)
   		{
   			nBinFlag = Recvdata[0];
   			byte[] cData = new byte[4];
   			System.arraycopy(Recvdata, 4, cData, 0, 4);
   			nBinLen = FtFormatTransfer.byteToint_LH(cData);
   		}
       	
		public byte[] toBytes()
   		{
   			mByteArray[0] = nBinFlag;
   			byte[] nSrc = FtFormatTransfer.intTobyte_LH(this.nBinLen);
   			System.arraycopy(nSrc, 0, mByteArray, 4, nSrc.length);

   			return mByteArray;
   		}
    }

    public static class TaskTable
    {
    	/**
    	 * A 32-byte schedule row: nTaskId, nTaskType, nTaskMode, nDate, nDevicesId and iStartAfter
    	 * at bytes 0 to 5, iStartAfterSecond at 6 to 7, iEndAfter at 8, iEndAfterSecond at 10 to
    	 * 11, the start date, time and status at 12 to 20 and the end date, status and time at 22
    	 * to 31; bytes 9, 21 and 27 are padding.
    	 */
    	private byte[] 	mByteArray= null;
    	public byte		nTaskId = 0;
    	public byte		nTaskType = 0;
    	public byte		nTaskMode = 0;
    	public byte 	nDate = 0;
    	public byte 	nDevicesId = 0;
		public byte     iStartAfter;			///< 是否从日出(0xff)／日落(0xfe)后起动
		public short    iStartAfterSecond;		///< 起动后延时时间
		public byte		iEndAfter;				///< 是否从日出(0xff)／日落(0xfe)后关闭
		public short	iEndAfterSecond;		///< 关闭后延时时间
        //开始时间
        public short  	iStartYear;
        public byte		iStartMonths;
        public byte		iStartDay;
        public int		iStartTimes;
        public byte		iStartStatus;
        
        //结束时间
        public short	iEndYear;
        public byte		iEndMonths;
        public byte		iEndDay; 
        public byte		iEndStatus;
        public int		iEndTimes;
        
        /**
         * Needs at least 32 bytes. Byte 9 is skipped so iEndAfterSecond is read from 10, byte 21
         * before iEndYear, and byte 27 before iEndTimes.
         */
        public void ParseBytes(byte[] Recvdata)
        {
        	byte[] data_2 = new byte[2];
        	byte[] data_4 = new byte[4];
   			this.nTaskId = Recvdata[0];
   			this.nTaskType = Recvdata[1];
   			this.nTaskMode = Recvdata[2];
   			this.nDate= Recvdata[3];
   			this.nDevicesId= Recvdata[4];
    		this.iStartAfter = Recvdata[5];
    		
    		System.arraycopy(Recvdata, 6, data_2, 0, 2);
    		this.iStartAfterSecond = FtFormatTransfer.lBytesToShort(data_2);
    		
    		this.iEndAfter = Recvdata[8];
    		System.arraycopy(Recvdata, 10, data_2, 0, 2);
    		this.iEndAfterSecond = FtFormatTransfer.lBytesToShort(data_2);
            
    		System.arraycopy(Recvdata, 12, data_2, 0, 2);
    		this.iStartYear = FtFormatTransfer.lBytesToShort(data_2);
    		
    		this.iStartMonths = Recvdata[14];
    		this.iStartDay = Recvdata[15];
    		
    		System.arraycopy(Recvdata, 16, data_4, 0, 4);
    		this.iStartTimes = FtFormatTransfer.byteToint_LH(data_4);
    		this.iStartStatus = Recvdata[20];
    		
    		System.arraycopy(Recvdata, 22, data_2, 0, 2);
    		this.iEndYear = FtFormatTransfer.lBytesToShort(data_2);
    		this.iEndMonths = Recvdata[24];
    		this.iEndDay = Recvdata[25];
    		this.iEndStatus = Recvdata[26];
    		
    		System.arraycopy(Recvdata, 28, data_4, 0, 4);
    		this.iEndTimes = FtFormatTransfer.byteToint_LH(data_4);
        }
        
        /**
         * Zeroes every wire field, so toBytes afterwards yields 32 zero bytes;
         * ScheduleTask.clearTask runs this on each of its rows.
         */
        public void clearTaskTable()
        {
        	this.nTaskId = 0;
   			this.nTaskType = 0;
   			this.nTaskMode = 0;
   			this.nDate= 0;
   			this.nDevicesId= 0;
    		this.iStartAfter = 0;
    		this.iStartAfterSecond = 0;
    		this.iEndAfter = 0;
    		this.iEndAfterSecond = 0;
            
    		this.iStartYear = 0;
    		this.iStartMonths = 0;
    		this.iStartDay = 0;
    		this.iStartTimes = 0;
    		this.iStartStatus = 0;
    		
    		this.iEndYear = 0;
    		this.iEndMonths = 0;
    		this.iEndDay = 0;
    		this.iEndStatus = 0;
    		
    		this.iEndTimes = 0;
        }
        /**
         * Copies every wire field from item one by one; since all are primitives the two rows stay
         * independent afterwards. A null item throws NullPointerException on the first read.
         */
        public void copyTaskTable(TaskTable item)
        {
        	this.nTaskId = item.nTaskId;
   			this.nTaskType = item.nTaskType;
   			this.nTaskMode = item.nTaskMode;
   			this.nDate= item.nDate;
   			this.nDevicesId= item.nDevicesId;
    		this.iStartAfter = item.iStartAfter;
    		this.iStartAfterSecond = item.iStartAfterSecond;
    		this.iEndAfter = item.iEndAfter;
    		this.iEndAfterSecond = item.iEndAfterSecond;
            
    		this.iStartYear = item.iStartYear;
    		this.iStartMonths = item.iStartMonths;
    		this.iStartDay = item.iStartDay;
    		this.iStartTimes = item.iStartTimes;
    		this.iStartStatus = item.iStartStatus;
    		
    		this.iEndYear = item.iEndYear;
    		this.iEndMonths = item.iEndMonths;
    		this.iEndDay = item.iEndDay;
    		this.iEndStatus = item.iEndStatus;
    		
    		this.iEndTimes = item.iEndTimes;
        }
        
        /**
         * Fresh 32-byte array per call; pad bytes 9, 21 and 27 stay zero.
         */
        public byte[] toBytes()
        {
        	mByteArray = new byte[32];
   			mByteArray[0] = this.nTaskId;
   			mByteArray[1] = this.nTaskType;
   			mByteArray[2] = this.nTaskMode;
   			mByteArray[3] = this.nDate;
   			mByteArray[4] = this.nDevicesId;
   			mByteArray[5] = this.iStartAfter;
   			
   			byte[] nSrc= FtFormatTransfer.shortTobyte_LH(this.iStartAfterSecond);
        	System.arraycopy(nSrc, 0, mByteArray, 6, nSrc.length);
        	
        	mByteArray[8] = this.iEndAfter;
   			
   			nSrc= FtFormatTransfer.shortTobyte_LH(this.iEndAfterSecond);
        	System.arraycopy(nSrc, 0, mByteArray, 10, nSrc.length);
        	
        	nSrc= FtFormatTransfer.shortTobyte_LH(this.iStartYear);
        	System.arraycopy(nSrc, 0, mByteArray, 12, nSrc.length);
        	
        	mByteArray[14] = this.iStartMonths;
   			mByteArray[15] = this.iStartDay;
   			
   			nSrc= FtFormatTransfer.intTobyte_LH(this.iStartTimes);
        	System.arraycopy(nSrc, 0, mByteArray, 16, nSrc.length);
        	
        	mByteArray[20] = this.iStartStatus;
        	
        	nSrc= FtFormatTransfer.shortTobyte_LH(this.iEndYear);
        	System.arraycopy(nSrc, 0, mByteArray, 22, nSrc.length);
        	
        	mByteArray[24] = this.iEndMonths;
   			mByteArray[25] = this.iEndDay;
   			mByteArray[26] = this.iEndStatus;
   			
   			nSrc= FtFormatTransfer.intTobyte_LH(this.iEndTimes);
        	System.arraycopy(nSrc, 0, mByteArray, 28, nSrc.length);
   			
        	return mByteArray;
        }
    }
    
    public static class TaskWindow
    {
    	//全局任务
        private byte[] mByteArray= null;
        
    	/**
    	 * Seven single bytes in this order with no padding: TaskMark, then OnHour, OnMin and
    	 * OnStatus, then OffHour, OffMin and OffStatus.
    	 */
    	public byte		TaskMark;
        
    	public byte		OnHour;
        
    	public byte		OnMin;
        
    	public byte		OnStatus; 
 
    	public byte		OffHour;
        
    	public byte		OffMin;
        
    	public byte		OffStatus;
    	
    	/**
    	 * TodayTask multiplies this by MAX_TASKNUMS, so it must equal the 7 bytes that ParseBytes
    	 * reads and toBytes writes.
    	 */
    	public static int getLength()
    	{
    		return 7;
    	}
    	public void ParseBytes(byte[] Recvdata)
        {
    		this.TaskMark = Recvdata[0];
    		this.OnHour = Recvdata[1];
    		this.OnMin = Recvdata[2];
    		this.OnStatus = Recvdata[3];
    		
    		this.OffHour = Recvdata[4];
    		this.OffMin = Recvdata[5];
    		this.OffStatus = Recvdata[6];
    	}
    	
    	public byte[] toBytes()
    	{
    		mByteArray = new byte[TaskWindow.getLength()];
    		mByteArray[0] = this.TaskMark;
    		mByteArray[1] = this.OnHour;
    		mByteArray[2] = this.OnMin;
    		mByteArray[3] = this.OnStatus;
    		
    		mByteArray[4] = this.OffHour;
    		mByteArray[5] = this.OffMin;
    		mByteArray[6] = this.OffStatus;
    		
    		return mByteArray;
    	}
    }
    
    public static class TodayTask {
    	/**
    	 * Stored on its own at byte 0; ParseBytes and toBytes always process all MAX_TASKNUMS
    	 * windows regardless of this count.
    	 */
    	public  byte 		win_count;
        public  TaskWindow[] 	taskwindow = null;
        
        private byte[] mByteArray= null;
        
        public TodayTask(){
        	this.win_count = 0;
        	
        	taskwindow = new TaskWindow[MAX_TASKNUMS];
        	for(int k = 0; k < MAX_TASKNUMS; k++){
        		taskwindow[k] = new TaskWindow();
        	}
        }
        
        /**
         * Gives 1 + 20 * 7 = 141 bytes, with no alignment padding after the count byte.
         */
        public static int Getlength()
    	{
        	return 1+MAX_TASKNUMS*TaskWindow.getLength();
    	}
        
        /**
         * Windows start at offset 1 and advance by 7, so window 0 spans 1 to 7 and window 19 spans
         * 134 to 140. One scratch array is reused because each TaskWindow.ParseBytes copies its
         * values out before the refill. Needs 141 bytes.
         */
        public void ParseBytes(byte[] Recvdata)
        {
        	this.win_count = Recvdata[0];
        	
        	byte[] data_ = new byte[TaskWindow.getLength()];
        	int index = 1;
        	int i=0;
        	for(i=0; i < MAX_TASKNUMS; i++)
            {
	    		System.arraycopy(Recvdata, index, data_, 0, data_.length);
	    		taskwindow[i].ParseBytes(data_);
	    		index += data_.length;
            }
        }
        
        /**
         * Writes win_count and then every window's 7 bytes back to back into a fresh 141-byte
         * array, advancing by each returned length.
         */
        public byte[] toBytes()
        {
        	mByteArray = new byte[TodayTask.Getlength()];
        	
        	mByteArray[0] = this.win_count;
        	
        	int index = 1;
        	int i=0;
        	for(i=0; i < MAX_TASKNUMS; i++)
            {
        		byte[] nSrc = taskwindow[i].toBytes();
        		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);
	    		index += nSrc.length;
            }
        	
        	return mByteArray;
        }
    }

    
    public static class WIFIITEM
    {   
    	/**
    	 * 84-byte scan entry: rssi in bytes 0 to 3, ssid in 4 to 67 and auth in 68 to 83.
    	 */
    	public int		rssi;
    	public String	ssid;
    	public String	auth;
    	private byte[] mByteArray= null;
    	
    	/**
    	 * Package-private, so entries are created by WIFI_INFOR's constructor or other code in
    	 * com.elrevex.net.
    	 */
    	WIFIITEM()
    	{
    		rssi = 0;
    		ssid = "";
    		auth = "";
    	}
    	
    	public void ParseBytes(byte[] Recvdata)
    	{
    		byte[] data2Deal4 = new byte[4];
    		byte[] data = new byte[64];
    		byte[] data2Deal = new byte[16];
    		
    		System.arraycopy(Recvdata, 0, data2Deal4, 0, 4);
    		this.rssi = FtFormatTransfer.byteToint_LH(data2Deal4);
    		
    		System.arraycopy(Recvdata, 4, data, 0, 64);
    		this.ssid = FtFormatTransfer.bytesToString(data);
    		
    		System.arraycopy(Recvdata, 4+64, data2Deal, 0, 16);
    		this.auth = FtFormatTransfer.bytesToString(data2Deal);
    	}
    	
    	/**
    	 * ssid must fit 64 bytes and auth 16, since each is copied for its character count into a
    	 * fresh 84-byte array.
    	 */
    	public byte[] toBytes()
    	{
    		mByteArray = new byte[4+64+16];
    		byte[] nSrc = FtFormatTransfer.intTobyte_LH(this.rssi);
    		System.arraycopy(nSrc, 0, mByteArray, 0, nSrc.length);//rssi
    		
    		nSrc = FtFormatTransfer.stringToBytes(this.ssid, this.ssid.length());
    		System.arraycopy(nSrc, 0, mByteArray, 4, this.ssid.length());
    		
    		nSrc = FtFormatTransfer.stringToBytes(this.auth, this.auth.length());
    		System.arraycopy(nSrc, 0, mByteArray, 4+64, this.auth.length());
    		
    		return mByteArray;
        }
    }
    
    public static class WIFI_INFOR
    {   
    	/**
    	 * Layout: wifi_nums at byte 0, currentWifi at 1 to 130, one pad byte at 131, ten 84-byte
    	 * WIFIITEM entries from 132 to 971, then ntotal at 972 and nSequence at 973.
    	 */
    	public byte		wifi_nums;
    	public ConnetWifiInfor  currentWifi = new ConnetWifiInfor();
    	public WIFIITEM[]   items = new WIFIITEM[MAX_WIFINUMS];
    	public byte		nSequence;
    	public byte		ntotal;
    	private byte[] mByteArray= null;
    	WIFI_INFOR()
    	{
    		for(int ks = 0; ks < items.length; ks++)
    		{
    			items[ks] = new WIFIITEM();
    		}
    		this.ntotal = 0;
    		this.nSequence = 0;
    	}
    	
    	/**
    	 * Needs at least 974 bytes. The 84-byte scratch array is reused for each entry, and all
    	 * ten entries are read whatever wifi_nums holds.
    	 */
    	public void ParseBytes(byte[] Recvdata)
    	{
    		int index = 0,k=0;
    		byte[]data2Deal130 = new byte[130];
    		byte[] cData = new byte[84];
    		
    		wifi_nums = Recvdata[index];
    		index += 1;
    		System.arraycopy(Recvdata, index, data2Deal130, 0, data2Deal130.length);
    		currentWifi.ParseBytes(data2Deal130);
    		//按4字节对齐
    		index += data2Deal130.length + 1;
    		// The + 1 above skips the pad byte at 131, so the first entry starts at 132 and entry
    		// k at 132 + 84 * k.
    		for(k=0; k < MAX_WIFINUMS; k++)
    		{
    			System.arraycopy(Recvdata, index, cData, 0, 84);
    			items[k].ParseBytes(cData);
    			index += 84;
    		}
    		ntotal = Recvdata[index];
    		nSequence = Recvdata[index+1];
    	}
    	
    	/**
    	 * Allocates 976 bytes and fills 974, so bytes 974 and 975 stay zero. Positions come from
    	 * returned lengths: 1 + 130 + 1 = 132 for the first entry, then 84 per entry, putting
    	 * ntotal at 972.
    	 */
    	public byte[] toBytes()
    	{
    		int index = 0,k=0;
    		mByteArray = new byte[976];
    		mByteArray[0] = wifi_nums;
    		byte[] nSrc = this.currentWifi.toBytes();
    		System.arraycopy(nSrc, 0, mByteArray, 1, nSrc.length);
    		
    		index = 1+nSrc.length + 1;
    		// Loops over items.length where ParseBytes uses MAX_WIFINUMS; both are 10 while items
    		// keeps the array it was created with.
    		for(k=0; k < this.items.length; k++)
    		{
    			nSrc = this.items[k].toBytes();
        		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);
        		
        		index += nSrc.length;
    		}
    		mByteArray[index] = ntotal;
    		mByteArray[index+1] = nSequence;
    		
    		return mByteArray;
	    }
    }
    
    /*
    	回应报文的基本数据结构定义
     	实际数据长度 408
    */
    public static class DvsSearchRespond
    {
    	/**
    	 * Only req_type, setting, mac_addr, local_ip and port travel in the 408-byte record;
    	 * rdmSetting and the remaining fields are left untouched by ParseBytes and toBytes.
    	 */
    	public byte				req_type;
    	public BoxSetting		setting;
    	public RDMSetting		rdmSetting;
    	public String			mac_addr;
    	public String			local_ip;
    	public int				port;
    	public String			p2p_ip;
    	public String			cms_ip;
    	public String			p2p_sec_ip;
    	private byte[] mByteArray= null;
    	public int getSettingFlag;
    	public int sendtime;			//开始发包时间
    	public int internetType;		//外网 内网 切换
    	public int manualScan;			//手动扫描 
    	public int fixTransfer;
    	
    	public int devLink;					//多种设备的联接方式 P2p CMS Local
    	public int needPaw;					//本地设备是不是要输入密码
    	public int status;				//电闸的状态
    	public int light;				//底座的状态
    	public int directlinkflag;
    	public String devIP;
    	public int devPort;
    	public int responeFlag;
    	public int boxDate;
    	
    	public DvsSearchRespond()
    	{
    		req_type =0;
    		setting = new BoxSetting();
    		mac_addr = "";
    		local_ip ="";
    		port = 0;
    		devLink = 0;
    		needPaw = 0;
    		status = 0;
    		light = 0;
    		rdmSetting = new RDMSetting();
    		getSettingFlag = 0;
    		sendtime = 0;
    		manualScan = 0;
    		fixTransfer = 0;
    		
    		directlinkflag = 0;
    		devIP = "";
    		devPort = 0;
    		responeFlag = 0;
    		boxDate = 0;
    	}
    	
    	/**
    	 * Resets only the address and link fields; setting, rdmSetting, needPaw, getSettingFlag
    	 * and the other flags keep their values.
    	 */
    	public void ClearStu(){
    		req_type = 0;
    		mac_addr = "";
    		local_ip ="";
    		port = 0;
    		devLink = 0;
    	    status = 0;
    	    light = 0;
		}
    	
    	//将相同mac_addr设备的IP 端口等信息拷贝过来
    	public void CopyStu(DvsSearchRespond cmd){
    		// Copies only the fields listed here; devLink, status, rdmSetting and the rest keep
    		// this object's own values.
    		this.req_type = cmd.req_type;
	   		// After this assignment both objects share one BoxSetting instance, so a later change
	   		// to either one's setting is seen by the other.
	   		this.setting = cmd.setting;
	   		this.mac_addr = cmd.mac_addr;
	   		// local_ip is trimmed on copy and cmd.local_ip must not be null; the other strings are
	   		// copied as references.
	   		this.local_ip = cmd.local_ip.trim();
	   		this.port = cmd.port;
	   		this.setting.boxInfor.password = cmd.setting.boxInfor.password;
	   		this.p2p_ip = cmd.p2p_ip;
	   		this.cms_ip = cmd.cms_ip;
	   		this.p2p_sec_ip = cmd.p2p_sec_ip;
    	}
    	
    	/**
    	 * A null array is ignored and leaves every field as it was. Otherwise needs 408 bytes:
    	 * req_type at 0 with 1 to 3 skipped, setting at 4 to 367, mac_addr 368 to 385, local_ip
    	 * 386 to 401, two pad bytes, then port at 404 to 407.
    	 */
    	public void ParseBytes(byte[] Recvdata)
        {
    		if(Recvdata == null)
    			return;
    		
    		byte[] data2Deal4 = new byte[4];
    		byte[] data2Deal18 = new byte[18];
    		byte[] data2Deal16 = new byte[16];
    		byte[] data2Deal364 = new byte[364];
    		
    		int index = 0;
    		this.req_type = Recvdata[index];
    		index += 4;
    		System.arraycopy(Recvdata, index, data2Deal364, 0, 364);
    		// Updates the existing BoxSetting in place, which CopyStu may have made shared with
    		// another response.
    		this.setting.ParseBytes(data2Deal364);
    		index = 4+364;
    		System.arraycopy(Recvdata, index, data2Deal18, 0, data2Deal18.length);
    		this.mac_addr = FtFormatTransfer.bytesToString(data2Deal18);
    		index += data2Deal18.length;
    		
    		System.arraycopy(Recvdata, index, data2Deal16, 0, data2Deal16.length);
    		this.local_ip = FtFormatTransfer.bytesToString(data2Deal16);
    		//按4字节对齐
    		index += data2Deal16.length + 2;
    		
    		System.arraycopy(Recvdata, index, data2Deal4, 0, data2Deal4.length);
    		this.port = FtFormatTransfer.byteToint_LH(data2Deal4);
    	}
    	/**
    	 * Builds a fresh 408-byte array. The setting's 364 bytes place mac_addr at 4 + 364 = 368;
    	 * mac_addr must fit 18 bytes and local_ip 16, each copied for its character count, and
    	 * port lands at 404.
    	 */
    	public byte[] toBytes()
        {
    		mByteArray = new byte[408];
    		int index = 0;
    		
    		mByteArray[index] = this.req_type;
    		index += 4;
    		byte[] nSrc = this.setting.toBytes();
    		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);
    		index = 4 + nSrc.length;
    		
    		nSrc = FtFormatTransfer.stringToBytes(this.mac_addr, this.mac_addr.length());
    		System.arraycopy(nSrc, 0, mByteArray, index, this.mac_addr.length());
    		index += 18;
    		
    		nSrc = FtFormatTransfer.stringToBytes(this.local_ip, this.local_ip.length());
    		System.arraycopy(nSrc, 0, mByteArray, index, this.local_ip.length());
    		//按4字节对齐
    		index += 16 + 2;
    		
    		nSrc = FtFormatTransfer.intTobyte_LH(this.port);
    		System.arraycopy(nSrc, 0, mByteArray, index, nSrc.length);
    		
    		return mByteArray;
    	}
    }
    public static class SDKProperty{
    	public Calendar localTime;
    	public boolean broadcastFlag;
    	
    	public SDKProperty(){
    		// Calendar.getInstance gives the current time in the default time zone and locale when
    		// the property is built.
    		localTime = Calendar.getInstance();
    		broadcastFlag = false;
    	}
    	
    	/**
    	 * Shares the Calendar reference rather than cloning it, so a later set on either object's
    	 * localTime changes both.
    	 */
    	public void copyStu(SDKProperty sdkProperty){
    		this.localTime = sdkProperty.localTime;
    		this.broadcastFlag = sdkProperty.broadcastFlag;
    	}
    }
    /*****网络包头数据结构定义 结束*****/
}
