package com.elbenor.solar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolarCalculatorTest {

    private static void assertMinutes(int expectedHour, int expectedMinute, int seconds) {
        assertEquals(expectedHour * 60 + expectedMinute, seconds / 60.0, 4.0);
    }

    @Test
    public void newYorkAtMidsummer() {
        // Published: sunrise 05:25, sunset 20:31 local daylight time (UTC-4) on 21 June 2024
        SolarCalculator calc = new SolarCalculator();
        calc.computeSunTimes(2024, 6, 21, 40.7128, -74.0060, -4);
        assertMinutes(5, 25, calc.sunriseSeconds);
        assertMinutes(20, 31, calc.sunsetSeconds);
    }

    @Test
    public void londonAtNewYear() {
        // Published: sunrise 08:06, sunset 16:02 GMT on 1 January 2024
        SolarCalculator calc = new SolarCalculator();
        calc.computeSunTimes(2024, 1, 1, 51.5074, -0.1278, 0);
        assertMinutes(8, 6, calc.sunriseSeconds);
        assertMinutes(16, 2, calc.sunsetSeconds);
    }

    @Test
    public void polarNightGivesNoDaylight() {
        // Tromso (69.65N, 18.96E) on 21 December 2024: the sun stays below the horizon; sunrise
        // and sunset meet at solar noon, 11:42 (UTC+1)
        SolarCalculator calc = new SolarCalculator();
        calc.computeSunTimes(2024, 12, 21, 69.65, 18.96, 1);
        assertMinutes(11, 42, calc.sunriseSeconds);
        assertMinutes(11, 42, calc.sunsetSeconds);
    }
}
