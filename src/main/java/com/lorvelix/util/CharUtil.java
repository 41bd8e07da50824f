package com.lorvelix.util;

import android.text.TextUtils;

public class CharUtil {

    /**
     * A calling code as four digits with leading zeros, the form the server keeps before a mobile
     * number: "86" gives "0086", "852" gives "0852". A leading "+" is dropped; null counts as "".
     */
    public static String formatCountryCode(String code) {
        String digits = code == null ? "" : code.trim();
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = digits.length(); i < 4; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    /**
     * Same four-digit form as formatCountryCode, for a region picked from the country list.
     */
    public static String toRegionCode(String region) {
        return formatCountryCode(region);
    }

    /**
     * ASCII letters only: 'a'..'z' and 'A'..'Z'.
     */
    public static boolean isAlphabetic(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * CJK unified ideographs, U+4E00 to U+9FA5.
     */
    public static boolean isChineseChar(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobile(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * At least 6 characters, letters and digits only.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[0-9A-Za-z]{6,}");
    }

    /**
     * A phone number of any region: 5 to 13 digits.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("\\d{5,13}");
    }

    /**
     * A picked year as a birthday date, "1997" gives "1997-01-01"; null when no year is given.
     */
    public static String parseYear(String year) {
        if (TextUtils.isEmpty(year)) {
            return null;
        }
        return year.trim() + "-01-01";
    }

    /**
     * A key made safe as a file name: every character other than letters, digits, '.', '_' and
     * '-' becomes '_', e.g. "other_1_a@b/c_2" gives "other_1_a_b_c_2".
     */
    public static String toFileName(String key) {
        if (key == null) {
            return null;
        }
        return key.replaceAll("[^0-9A-Za-z._-]", "_");
    }
}
