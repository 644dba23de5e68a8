/*
 * Builds the country table and checks that it has 34 names. It then collects, in list order, the
 * cities whose area equals one region, and expects seven of them, with the first two fixed.
 */
package com.elrevex.net;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CountryDefTest {

    @Test
    public void listsTheCitiesOfARegion() {
        CountryDef def = new CountryDef();
        assertEquals(34, def.mCountryNameList.size());
        List<String> cities = new ArrayList<String>();
        for (CountryDef.COUNTRIES_DATA d : def.mCountryDataList) {
            if (d.countryArea.equals("中国西藏自治区")) {
                cities.add(d.city);
            }
        }
        assertEquals(7, cities.size());
        assertEquals("拉萨市", cities.get(0));
        assertEquals("昌都地区", cities.get(1));
    }
}
