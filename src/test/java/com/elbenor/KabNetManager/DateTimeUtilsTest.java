/*
 * Checks DateTimeUtils in GMT: a leap day built from a zero-based month is read back field by
 * field and formatted as MM/dd/yyyy with a 12-hour clock.
 */
package com.elbenor.KabNetManager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeUtilsTest {

    @Test
    public void convertsDatesAndTimesInGmt() {
        long t = DateTimeUtils.toEpochSeconds(2024, 1, 29); // zero-based month: 29 February
        // 2024-01-01 is 1704067200; adding 59 days of 86400 seconds gives 1709164800 for 29
        // February.
        assertEquals(1709164800L, t);
        assertEquals(2024, DateTimeUtils.getYear(t));
        assertEquals(1, DateTimeUtils.getMonth(t));
        assertEquals(29, DateTimeUtils.getDayOfMonth(t));
        assertEquals("02/29/2024", DateTimeUtils.formatDate(t));
        assertEquals("02/29/2024 01:05 PM", DateTimeUtils.formatDateTime(t + 13 * 3600 + 5 * 60));
        assertEquals("02/29/2024 12:00 AM", DateTimeUtils.formatDateTime(t));
    }

    @Test
    public void formatsSecondsOfDayOnTwelveHourClock() {
        // Second 0 of the day, midnight, shows as 12 AM rather than 00.
        assertEquals("12:00 AM", DateTimeUtils.formatTimeOfDay(0));
        assertEquals("11:59 AM", DateTimeUtils.formatTimeOfDay(11 * 3600 + 59 * 60));
        // 45000 = 12 * 3600 + 30 * 60, so noon-thirty is shown as 12:30 PM.
        assertEquals("12:30 PM", DateTimeUtils.formatTimeOfDay(45000));
        assertEquals("01:05 PM", DateTimeUtils.formatTimeOfDay(13 * 3600 + 5 * 60));
    }
}
