/*
 * Holds four URL-encoded share strings plus a button type, and decodes the strings in place, once,
 * as UTF-8.
 */
package com.lorvelix.entity;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class H5ShareData {
    public String sharetitle; // 分享标题
    public String sharedesc; // 分享描述
    public String shareurl; //跳转链接
    public String shareimage; // 分享图片
    public int navibtntype;

    private boolean hasDecode; // 是否已经解码

    @Override
    public String toString(){
        // Joins the fields with fixed markers, and a null field prints as null; for example, title
        // A with the rest null gives Adesnullurlnullimgnull.
        return sharetitle + "des" + sharedesc + "url" + shareurl + "img" + shareimage;
    }

    /**
     * Empty or null fields are skipped. URLDecoder turns + into a space and throws
     * IllegalArgumentException on a bad % escape; that exception is not caught, so earlier fields
     * stay decoded while hasDecode stays false. navibtntype is never touched.
     */
    public void decode() { // 防止两次解码
        if (hasDecode) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(sharetitle)) {
                sharetitle = URLDecoder.decode(sharetitle,
                            "utf-8");
            }

            if (!TextUtils.isEmpty(sharedesc)) {
                sharedesc = URLDecoder.decode(sharedesc, "utf-8");
            }

            if (!TextUtils.isEmpty(shareurl)) {
                shareurl = URLDecoder.decode(shareurl, "utf-8");
            }

            if (!TextUtils.isEmpty(shareimage)) {
                shareimage = URLDecoder.decode(shareimage, "utf-8");
            }

            // Set only after all four fields succeed, so a run that fails leaves the flag false.
            hasDecode = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
