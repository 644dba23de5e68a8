/*
 * Checks the byte-order helpers through round trips in both orders, plus fixed byte layouts for
 * int and long.
 */
package com.elrevex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FtFormatTransferTest {

    @Test
    public void convertsBothByteOrders() {
        // Low byte first, so 0x92345678 is laid out 78 56 34 92; 0x92 needs a cast because it
        // exceeds the signed byte range.
        byte[] lh = {0x78, 0x56, 0x34, (byte) 0x92};
        assertArrayEquals(lh, FtFormatTransfer.intTobyte_LH(0x92345678));
        assertEquals(0x92345678, FtFormatTransfer.byteToint_LH(lh));
        assertEquals(0x92345678, FtFormatTransfer.hBytesToInt(FtFormatTransfer.intTobyte_HL(0x92345678)));
        // Reversing 92 34 56 78 gives 78 56 34 92, that is 0x78563492.
        assertEquals(0x78563492, FtFormatTransfer.reverseInt(0x92345678));
        assertEquals((short) 0xC1F0, FtFormatTransfer.lBytesToShort(FtFormatTransfer.shortTobyte_LH((short) 0xC1F0)));
        assertEquals((short) 0xC1F0, FtFormatTransfer.hBytesToShort(FtFormatTransfer.shortTobyte_HL((short) 0xC1F0)));
        assertEquals((short) 0xF0C1, FtFormatTransfer.reverseShort((short) 0xC1F0));
        assertEquals(-1.5f, FtFormatTransfer.lBytesToFloat(FtFormatTransfer.floatTobyte_LH(-1.5f)), 0f);
        assertEquals(-1.5f, FtFormatTransfer.hBytesToFloat(FtFormatTransfer.floatTobyte_HL(-1.5f)), 0f);
        // The first byte is least significant, so 0x88 must not sign-extend into the higher bytes
        // 07 down to 01.
        assertEquals(0x0102030405060788L, FtFormatTransfer.byteTolong_LH(new byte[] {(byte) 0x88, 7, 6, 5, 4, 3, 2, 1}));
    }

    @Test
    public void ipStringSurvivesBytes() {
        // The 255 octet checks that a value above 127 survives the trip through a signed byte.
        byte[] ip = FtFormatTransfer.ipStrToByte("192.168.0.255");
        assertEquals(4, ip.length);
        assertEquals("192.168.0.255", FtFormatTransfer.ipByteToStr(ip));
    }
}
