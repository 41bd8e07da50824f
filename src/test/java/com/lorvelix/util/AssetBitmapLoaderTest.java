package com.lorvelix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvelix.entity.City;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped country list and city tree as the pickers read them. */
@RunWith(RobolectricTestRunner.class)
public class AssetBitmapLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void countryRowsHaveNameCodeAndLength() {
        List<String[]> rows = AssetBitmapLoader.readCsv(context, "country/country.csv");
        assertEquals(25, rows.size());
        assertArrayEquals(new String[]{"China", "中国", "86", "CN", "11"}, rows.get(0));
        for (String[] row : rows) {
            assertEquals(5, row.length);
            assertTrue(row[2], row[2].matches("\\d+") && row[4].matches("\\d*"));
        }
        assertTrue(AssetBitmapLoader.readCsv(context, "country/none.csv").isEmpty());
    }

    @Test
    public void cityTreeGivesProvincesThenTheirCities() {
        List<City> provinces = AssetBitmapLoader.loadCityList(context, "city.plist", null);
        assertEquals(8, provinces.size());
        assertEquals("北京", provinces.get(0).name);
        assertTrue(provinces.get(2).hasSub);
        List<City> cities = AssetBitmapLoader.loadCityList(context, "city.plist", "广东");
        assertEquals(5, cities.size());
        assertEquals("广州", cities.get(0).name);
        assertFalse(cities.get(0).hasSub);
        assertTrue(AssetBitmapLoader.loadCityList(context, "city.plist", "广州").isEmpty());
        assertTrue(AssetBitmapLoader.loadCityList(context, "none.plist", null).isEmpty());
    }
}
