package com.lorvelix.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** The age shown on a profile, from the stored birthday. */
public class DateUtilTest {

    private static String yearsAgo(int years, int plusDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -years);
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    @Test
    public void ageCountsWholeYears() {
        assertEquals(20, DateUtil.getAge(yearsAgo(20, 0)));
        assertEquals(19, DateUtil.getAge(yearsAgo(20, 1)));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(10, DateUtil.getAge(String.valueOf(year - 10)));
    }

    @Test
    public void emptyUnreadableOrFutureBirthdayIsZero() {
        assertEquals(0, DateUtil.getAge(""));
        assertEquals(0, DateUtil.getAge(null));
        assertEquals(0, DateUtil.getAge("abc"));
        assertEquals(0, DateUtil.getAge("2000-13-01"));
        assertEquals(0, DateUtil.getAge(yearsAgo(-1, 0)));
    }
}
