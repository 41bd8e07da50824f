package com.lorvelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input checks of the sign-up and profile screens. */
public class CharUtilTest {

    @Test
    public void mobileIsElevenDigitsStartingWithOne() {
        assertTrue(CharUtil.isMobile("13800138000"));
        assertFalse(CharUtil.isMobile("23800138000"));
        assertFalse(CharUtil.isMobile("1380013800"));
        assertFalse(CharUtil.isMobile("138001380001"));
        assertFalse(CharUtil.isMobile(null));
    }

    @Test
    public void passwordIsSixOrMoreLettersAndDigits() {
        assertTrue(CharUtil.isValidPassword("abC123"));
        assertFalse(CharUtil.isValidPassword("abc12"));
        assertFalse(CharUtil.isValidPassword("abc 123"));
        assertFalse(CharUtil.isValidPassword("abc12!"));
        assertFalse(CharUtil.isValidPassword(null));
    }

    @Test
    public void phoneIsFiveToThirteenDigits() {
        assertTrue(CharUtil.isValidPhone("12345"));
        assertTrue(CharUtil.isValidPhone("1234567890123"));
        assertFalse(CharUtil.isValidPhone("1234"));
        assertFalse(CharUtil.isValidPhone("12345678901234"));
        assertFalse(CharUtil.isValidPhone("12a45"));
    }

    @Test
    public void countryCodeIsFourDigits() {
        assertEquals("0086", CharUtil.formatCountryCode("86"));
        assertEquals("0852", CharUtil.formatCountryCode(" +852"));
        assertEquals("1246", CharUtil.toRegionCode("1246"));
        assertEquals("0000", CharUtil.formatCountryCode(null));
    }

    @Test
    public void yearBecomesJanuaryFirstAndKeysBecomeFileNames() {
        assertEquals("1997-01-01", CharUtil.parseYear("1997"));
        assertNull(CharUtil.parseYear(""));
        assertEquals("other_1_a_b_c_2.x-y", CharUtil.toFileName("other_1_a@b/c_2.x-y"));
    }

    @Test
    public void chineseAndAlphabeticRanges() {
        assertTrue(CharUtil.isChineseChar('\u4e00'));
        assertTrue(CharUtil.isChineseChar('\u9fa5'));
        assertFalse(CharUtil.isChineseChar('\u9fa6'));
        assertFalse(CharUtil.isChineseChar('a'));
        assertTrue(CharUtil.isAlphabetic('z') && CharUtil.isAlphabetic('A'));
        assertFalse(CharUtil.isAlphabetic('1') || CharUtil.isAlphabetic('\u00e9') || CharUtil.isAlphabetic('\u4e2d'));
    }
}
