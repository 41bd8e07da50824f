package com.lorvelix.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a name into tokens for sorting and indexing by pinyin.
 */
public class PinyinUtil {
    private static PinyinUtil instance;
    private final HanyuPinyinOutputFormat format;

    public static class PinyinToken {
        /** One Chinese character; pinyin is its reading, or the character when none is known. */
        public static final int PINYIN = 1;
        /** A run of Latin-1 characters (letters, digits, signs); pinyin is the same text. */
        public static final int LATIN = 2;
        /** Any other character; pinyin is the same text. */
        public static final int UNKNOWN = 3;

        public int type;
        public String text;
        public String pinyin;

        public PinyinToken(int type, String text, String pinyin) {
            this.type = type;
            this.text = text;
            this.pinyin = pinyin;
        }

        @Override
        public String toString() {
            return type + ":" + text + ":" + pinyin;
        }
    }

    private PinyinUtil() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinUtil getInstance() {
        if (instance == null) {
            instance = new PinyinUtil();
        }
        return instance;
    }

    /**
     * Spaces separate tokens and are dropped. Every Chinese character is a token of its own with
     * its first reading in upper case and without tone ("张三" gives ZHANG, SAN); consecutive
     * Latin-1 characters form one LATIN token ("Tom2" stays one token); any other character is
     * an UNKNOWN token.
     */
    public ArrayList<PinyinToken> getTokens(String input) {
        ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c < 256) {
                latin.append(c);
                continue;
            }
            flushLatin(latin, tokens);
            if (c == ' ') {
                continue;
            }
            String text = String.valueOf(c);
            if (CharUtil.isChineseChar(c)) {
                String reading = reading(c);
                tokens.add(new PinyinToken(PinyinToken.PINYIN, text, reading != null ? reading : text));
            } else {
                tokens.add(new PinyinToken(PinyinToken.UNKNOWN, text, text));
            }
        }
        flushLatin(latin, tokens);
        return tokens;
    }

    private void flushLatin(StringBuilder latin, ArrayList<PinyinToken> tokens) {
        if (latin.length() > 0) {
            String text = latin.toString();
            tokens.add(new PinyinToken(PinyinToken.LATIN, text, text));
            latin.setLength(0);
        }
    }

    private String reading(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            Logger.logException(e);
            return null;
        }
    }
}
