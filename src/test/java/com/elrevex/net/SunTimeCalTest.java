package com.elrevex.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SunTimeCalTest {

    // Beijing (116E, 40N in CountryDef) on 21 June 2024: published sunrise 04:46, sunset 19:46
    // (UTC+8). Whole degrees (116.4E, 39.9N rounded) move both by up to 2 minutes.
    @Test
    public void sunTimesOfBeijingAndGuangyuan() {
        SunTimeCal.RetTime t = new SunTimeCal.RetTime();
        new SunTimeCal().FtAstromicTime(2024, 6, 21, 40, 116, t);
        assertEquals(4 * 60 + 46, t.riseH * 60 + t.riseM, 3);
        assertEquals(19 * 60 + 46, t.setH * 60 + t.setM, 3);
        // 广元市 (106E, 32N) on 26 October 2024: sunrise 07:07:47 (UTC+8, NOAA formulas). One
        // refinement step alone gives 07:09.
        new SunTimeCal().FtAstromicTime(2024, 10, 26, 32, 106, t);
        assertEquals(7 * 60 + 8, t.riseH * 60 + t.riseM);
    }
}
