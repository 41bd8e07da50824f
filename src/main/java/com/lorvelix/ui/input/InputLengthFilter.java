/*
 * Length rule for text fields that weighs the text kept around an edit together with the inserted
 * text before accepting the edit.
 */
package com.lorvelix.ui.input;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rejects input whose length, with each Chinese character counted twice, would exceed the limit.
 */
public class InputLengthFilter implements InputFilter {

    String chinesePattern = "[\\u4e00-\\u9fa5]";
    int maxLength;

    public InputLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }


    /**
     * 筛选
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Kept text is the field's content with the replaced range dstart..dend cut out, so a
        // replacement is measured without the characters it overwrites.
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
        // Returning an empty string drops the whole insertion rather than trimming it; e.g. limit
        // 10, kept "ab中" weighs 3+1=4 and source "中文ab" weighs 4+2=6, and the total of 10 is not
        // over the limit, so the source is kept.
        return kept.length()+countChars(kept)+(source.toString().length()+countChars(source.toString())) > maxLength ? "" : source;
    }

    private int countChars(String str) {
        int count = 0;
        Pattern p = Pattern.compile(chinesePattern); //创建表达式
        Matcher m = p.matcher(str);//创建匹配对象
        while (m.find()) {
            // The pattern has no groups, so groupCount() is 0 and each match adds exactly one.
            for (int i = 0; i <= m.groupCount(); i++) {
                count++;
            }
        }
        return count;
    }
}
