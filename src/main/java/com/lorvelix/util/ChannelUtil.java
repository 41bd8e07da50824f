package com.lorvelix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ChannelUtil {
    private static final String META_CHANNEL = "CHANNEL";
    private static final String DEFAULT_CHANNEL = "1003";
    private static String channel;

    /**
     * The distribution channel from the application meta-data "CHANNEL"; "1003", the id the
     * login sends, when the manifest names none. Read once and kept.
     */
    public static String getChannel(Context context) {
        if (channel == null) {
            String value = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    Object meta = info.metaData.get(META_CHANNEL);
                    value = meta != null ? String.valueOf(meta) : null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logException(e);
            }
            channel = TextUtils.isEmpty(value) ? DEFAULT_CHANNEL : value;
        }
        return channel;
    }
}
