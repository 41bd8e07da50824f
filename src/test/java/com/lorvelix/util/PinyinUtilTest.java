package com.lorvelix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tokens names are sorted and searched by. */
public class PinyinUtilTest {

    @Test
    public void chineseCharsAreSingleTokensAndLatinRunsStayWhole() {
        assertEquals("[1:张:ZHANG, 1:三:SAN, 2:Tom2!:Tom2!, 1:绿:LV, 3:—:—, 2:a:a]",
                PinyinUtil.getInstance().getTokens("张三 Tom2!绿—a ").toString());
        assertEquals("[]", PinyinUtil.getInstance().getTokens(null).toString());
    }
}
