package com.elrevex.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SunTimeCalTest {

    // Beijing (116E, 40N in CountryDef) on 21 June 2024: published sunrise 04:46, sunset 19:46
    // (UTC+8). Whole degrees (116.4E, 39.9N rounded) move both by up to 2 minutes.
    @Test
    public void sunTimesOfBeijing() {
        SunTimeCal.RetTime t = new SunTimeCal.RetTime();
        new SunTimeCal().FtAstromicTime(2024, 6, 21, 40, 116, t);
        assertEquals(4 * 60 + 46, t.riseH * 60 + t.riseM, 3);
        assertEquals(19 * 60 + 46, t.setH * 60 + t.setM, 3);
    }
}
