/*
 * Stores bytes in a fixed-size circular array: writes append at writePos, reads consume from
 * readPos, and both wrap to index 0 at totalSize. RB_Init must run before the other methods
 * because it sets totalSize and allocates the array. RB_MaxReadSize and RB_MaxWriteSize work out
 * fill and free space from the two positions, and the read, peek and write methods check against
 * them before copying. Equal positions mean empty, and a write is refused unless it leaves at
 * least one byte free, so a full buffer never looks empty. Failures return -1 or null and leave a
 * message in logMsg.
 */
package com.elrevex.net;

import android.util.Log;

public class FtTCPRingBuffer
{
	/**
	 * Only the first totalSize bytes are used; an array kept from an earlier, larger RB_Init may
	 * be longer.
	 */
	private byte[] buffer = null;
	private int totalSize = 0;
	private int writePos = 0;
	private int readPos = 0;
	/**
	 * Holds the last error message; each failure overwrites it, and a success never clears it.
	 */
	public String logMsg = "";

	//-------------------------------------------------------------------
	public void RB_Clear()
	{
		// Drops all unread bytes by making the buffer empty, without touching the array contents.
		writePos = readPos;
	}
	//-------------------------------------------------------------------
	public void RB_Destroy()
	{
		// After this the size queries return -1, and reads and writes fail until RB_Init allocates
		// again.
		if (buffer != null) {
			buffer = null;
		}
	}
	//-------------------------------------------------------------------
	public int RB_GetMaxReadPercent() {
		// Gives the truncated integer percentage of totalSize holding unread data; totalSize stays
		// 0 until RB_Init succeeds.
		return RB_MaxReadSize() * 100 / totalSize;
	}
	//-------------------------------------------------------------------
	public int RB_GetMaxWritePercent() {
		return RB_MaxWriteSize() * 100 / totalSize;
	}
	//-------------------------------------------------------------------
	public int RB_Init(int totalSize)
	{
		if (totalSize <= 0) {
			return -1;
		}
		this.totalSize =  totalSize;
		// Allocates when no array exists yet or it is too small; both positions are reset either way.
		if (this.buffer == null || this.buffer.length < this.totalSize) {
			this.buffer = new byte[this.totalSize];
		}
		this.writePos = 0;
		this.readPos = 0;
		return 0;
	}
	//-------------------------------------------------------------------
	public int RB_MAXSize() {
		return totalSize;
	}
	//-------------------------------------------------------------------
	public int RB_MaxReadSize()
	{
		//写指针大，读指针小，为累加；
		//一般情况下为头指针累加尾指针；=0表示空；
		if (buffer == null) {
			logMsg = "RB_MaxReadSize err, RB is null!";
			Log.d("TCPRingBuffer", logMsg);
			return -1;
		}
		// Equal positions always mean empty, because RB_Write_X never lets the buffer fill
		// completely.
		if (this.readPos == this.writePos) {
			return 0;
		}
		if (this.readPos < this.writePos) {
			return (this.writePos - this.readPos);
		} else {
			// The data wraps here: for example, totalSize 10, readPos 6 and writePos 2 give 10 - 4
			// = 6 bytes, at indices 6–9 and then 0–1.
			return totalSize - (this.readPos - this.writePos);
		}
	}
	//-------------------------------------------------------------------
	public int RB_MaxWriteSize()
	{
		//写指针大，读指针小，为累减；
		// 一般情况为尾指针累减头指针；
		if (buffer == null) {
			logMsg = "RB_MaxWriteSize err, RB is null!";
			Log.d("TCPRingBuffer", logMsg);
			return -1;
		}
		if (this.readPos == this.writePos) {
			// An empty buffer reports totalSize free, but RB_Write_X accepts only sizes strictly
			// below this value.
			return totalSize;
		}
		if (this.readPos > this.writePos) {
			return (this.readPos - this.writePos);
		} else {
			// For example, totalSize 10, readPos 3 and writePos 7 give 10 - 4 = 6 free bytes.
			return totalSize - (this.writePos - this.readPos);
		}
	}
	//-------------------------------------------------------------------
	public byte[] RB_Get_FirstXB(int dataLen)
	{
		// Peeks at the next dataLen unread bytes without moving readPos, so a later RB_Read_X
		// returns the same bytes.
		if (dataLen <=0  || (dataLen > totalSize)) {
			logMsg = "RB_Read_X err, read size error!";
			Log.d("TCPRingBuffer", logMsg);
			return null;
		}
		int maxReadSize = RB_MaxReadSize();
		// This covers both an empty buffer (0) and a missing array (-1).
		if (maxReadSize <= 0) {
			logMsg = "RB_Read_X err, buffer is empty or null!";
			Log.d("TCPRingBuffer", logMsg);
			return null;
		}
		// There is no partial result: asking for more than is stored returns null without logging.
		if (dataLen > maxReadSize) {
			return null;
		}
		byte[] retBuf = new byte[dataLen];
		//可以一次读取
		if ( (this.readPos + dataLen)<totalSize)
		{
			System.arraycopy(this.buffer, this.readPos, retBuf, 0, dataLen);
		} else {
			//分两次读取；
			int thisDataLen1 = totalSize -this.readPos;
			// For example, totalSize 10, readPos 8 and dataLen 4 copy 2 bytes from indices 8–9,
			// then 2 from 0–1; when readPos + dataLen equals totalSize, this second length is 0.
			int thisDataLen2 = dataLen -thisDataLen1;
			System.arraycopy(this.buffer, this.readPos, retBuf, 0, thisDataLen1);
			System.arraycopy(this.buffer, 0, retBuf, thisDataLen1, thisDataLen2);
		}

		return retBuf;
	}
	//-------------------------------------------------------------------
	public byte[] RB_Read_X(int dataLen)
	{
		if (dataLen <=0  || (dataLen > totalSize)) {
			logMsg = "RB_Read_X err, read size error!";
			Log.d("TCPRingBuffer", logMsg);
			return null;
		}
		int maxReadSize = RB_MaxReadSize();
		if (maxReadSize <= 0) {
			logMsg = "RB_Read_X err1, buffer is empty or null!";
			System.out.println("RB_Read_X --read data len -----------" + dataLen + "maxRead len -----"+maxReadSize);
			Log.d("TCPRingBuffer", logMsg);
			return null;
		}
		if (dataLen > maxReadSize) {
			return null;
		}
		byte[] retBuf = new byte[dataLen];
		//可以一次读取
		if ( (this.readPos + dataLen)<totalSize)
		{
			System.arraycopy(this.buffer, this.readPos, retBuf, 0, dataLen);
			// The position stays below totalSize because this branch runs only when readPos +
			// dataLen < totalSize.
			this.readPos += dataLen;
		} else {
			//分两次读取；
			int thisDataLen1 = totalSize -this.readPos;
			int thisDataLen2 = dataLen -thisDataLen1;
			System.arraycopy(this.buffer, this.readPos, retBuf, 0, thisDataLen1);
			System.arraycopy(this.buffer, 0, retBuf, thisDataLen1, thisDataLen2);
			// The read position lands just past the bytes taken from the start of the array, or at
			// 0 when the read ends exactly at the array end.
			this.readPos = thisDataLen2;
		}

		return retBuf;
	}
	//-------------------------------------------------------------------
	public int RB_Write_X(byte[] buferData, int bufDataLen)
	{
		// buferData must hold at least bufDataLen bytes; they are copied from its index 0.
		if (bufDataLen <= 0) {
			logMsg = "RB_Write_X err, write data len = 0!";
			Log.d("TCPRingBuffer", logMsg);
			return -1;
		}
		int needWriteSize = bufDataLen;
		int MaxWriteSize = RB_MaxWriteSize();

		// Rejecting equal sizes keeps one byte free, so an empty buffer of 10 accepts at most 9
		// bytes. With no array, MaxWriteSize is -1 and every write fails here.
		if (needWriteSize >= MaxWriteSize) {
			logMsg = "RB_Write_X err, buffer is full,can not write any more!";
			System.out.println("MaxWriteSize = " + MaxWriteSize);
			System.out.println("needWriteSize = " + needWriteSize);
			Log.d("TCPRingBuffer", logMsg);
			return -1;
		}
		//开始写数据；
		//第一次可以直接写完；
		if ((this.writePos + needWriteSize) < totalSize)
		{
			System.arraycopy(buferData, 0, this.buffer, this.writePos, needWriteSize);
			this.writePos += needWriteSize;
		} else {
			//分两次写
			int size1 = totalSize - this.writePos;
			int size2 = needWriteSize - size1;
			System.arraycopy(buferData, 0, this.buffer, this.writePos, size1);
			System.arraycopy(buferData, size1, this.buffer, 0, size2);
			// For example, totalSize 10, readPos 3, writePos 7 and 5 bytes put 3 bytes at 7–9 and
			// 2 at 0–1, and writePos becomes 2.
			this.writePos = size2;
		}

		// A write is all or nothing: on success it returns the full count.
		return needWriteSize;
	}
}
