/*
 * Walks a ten-slot ring buffer through a wrap in which one slot stays empty, so at most nine bytes
 * are held. It also checks that reads and peeks longer than the readable count return null.
 */
package com.elrevex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FtTCPRingBufferTest {

    @Test
    public void readsAcrossTheWrapAndRefusesOverAndUnderflow() {
        FtTCPRingBuffer rb = new FtTCPRingBuffer();
        assertEquals(0, rb.RB_Init(4));
        assertEquals(0, rb.RB_Init(10)); // a larger size after an earlier init
        assertEquals(7, rb.RB_Write_X(new byte[] {1, 2, 3, 4, 5, 6, 7}, 7));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, rb.RB_Read_X(6));
        // The write index is at 7 after seven bytes were written, and six were read, so bytes 8 to
        // 13 fill slots 7, 8, 9 and 0, 1, 2, leaving 7 through 13 readable.
        assertEquals(6, rb.RB_Write_X(new byte[] {8, 9, 10, 11, 12, 13}, 6)); // wraps: 7..9 and 0..2
        assertEquals(7, rb.RB_MaxReadSize());
        assertEquals(-1, rb.RB_Write_X(new byte[3], 3)); // 3 free, one must stay free
        assertArrayEquals(new byte[] {7, 8, 9, 10, 11}, rb.RB_Get_FirstXB(5));
        // The peek above did not consume anything, so the read returns the same five bytes.
        assertArrayEquals(new byte[] {7, 8, 9, 10, 11}, rb.RB_Read_X(5));
        // Only two bytes remain, so a read of three returns null rather than a partial result.
        assertNull(rb.RB_Read_X(3));
        assertArrayEquals(new byte[] {12, 13}, rb.RB_Read_X(2));
        assertEquals(0, rb.RB_MaxReadSize());
        assertNull(rb.RB_Get_FirstXB(1));
        assertNull(rb.RB_Read_X(1));
    }
}
