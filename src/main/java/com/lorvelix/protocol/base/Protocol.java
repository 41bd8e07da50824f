/*
 * Shared wire constants and helpers: the "qd" and "gp" frame flags, the protocol version and the
 * six reserved bytes that MsgPacket's framing writes, builders for qd_mailer and gp_mailer
 * messages, and decoding of incoming bytes. compostToMsg RC4-decodes with RC4Key's current key
 * and, if that fails, with getDefaultKey(). Ping traffic is four zero bytes.
 */
package com.lorvelix.protocol.base;

import campus.protocol.messages.gp_mailer;
import campus.protocol.messages.gp_request;
import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_request;

import com.lorvelix.protocol.util.DebugLog;
import com.lorvelix.protocol.util.Rc4Codec;

import java.util.Arrays;

/**
 * 协议应用层处理type类。
 */
public class Protocol {

    private static final String TAG = Protocol.class.getSimpleName();

    private static final String SALT_DEBUG = "YOUR_RC4_DEBUG_KEY";
    /**
     * Returned by getDefaultKey, so it is both RC4Key's starting key and compostToMsg's fallback
     * key.
     */
    private static final String SALT_RELEASE = "YOUR_RC4_RELEASE_KEY";
    /**
     * ShortEncoder turns it into bytes 2–3 of both the "qd" and "gp" headers.
     */
    private static final short VERSION_ID = 0x1;
    public static final String FLAG = "qd";
    public static final String GROUP_FLAG = "gp";
    /**
     * A public, mutable array; addMagic copies its six bytes into header bytes 4–9, so changing it
     * alters every outgoing "qd" frame.
     */
    public static final byte[] reserved = new byte[]{0,0,0,0,0,0};

    public static short getPVersion() {
        return VERSION_ID;
    }

    public static qd_mailer composeQdMailer(long mailerSerial, qd_request request, int mailerType) {
        return composeQdMailer(mailerSerial, request, mailerType, null);
    }

    /**
     * sender_jid is set only for a non-null jid, and the three-argument overload passes null.
     */
    public static qd_mailer composeQdMailer(long mailerSerial, qd_request request, int mailerType, String jid) {
        qd_mailer.Builder qdmailerBuilder = new qd_mailer.Builder().mailer_serial(mailerSerial)
                .mailer_type(mailerType)
                .request_set(request);
        if(jid != null) qdmailerBuilder.sender_jid(jid);
        return qdmailerBuilder.build();
    }

    /**
     * app_id is always "1003", and sender_jid is optional, as in composeQdMailer.
     */
    public static gp_mailer composeGpMailer(long mailerSerial, int mailerType, String jid, gp_request request) {
        gp_mailer.Builder gpMailerBuilder = new gp_mailer.Builder().mailer_serial(mailerSerial)
                .mailer_type(mailerType)
                .app_id("1003");
        if(jid != null) {
            gpMailerBuilder.sender_jid(jid);
        }
        gpMailerBuilder.request(request);
        return gpMailerBuilder.build();
    }

    public static String getDefaultKey() {
        return SALT_RELEASE;
    }

    /**
     * Matches only an array exactly as long as FLAG's bytes and equal byte for byte: a three-byte
     * array starting with "qd" returns false, and a null array throws NullPointerException.
     */
    public static boolean isFlag(byte[] data) {
        boolean equal = false;
        byte[] flag = Protocol.FLAG.getBytes();
        if (data.length == flag.length) {
            for (int i = 0; i < flag.length; ++i) {
                if (data[i] != flag[i])
                    return equal;
            }
            equal = true;
        }

        return equal;
    }

    /**
     * RC4 is symmetric, so Rc4Codec.encrypt with the same key undoes the encryption before the
     * qd_mailer decoder runs. The method returns null when both the current key and the default
     * key fail, and it logs the raw bytes after the first failure.
     */
    public static qd_mailer compostToMsg(byte[] data){
        qd_mailer mailer;
        try {
            mailer = qd_mailer.ADAPTER.decode(Rc4Codec.encrypt(data, RC4Key.getInstance().curKey));
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG,"invalid qdmailer error, check data:"+ Arrays.toString(data));
            // 当前密钥解码失败时，改用默认密钥重试
            try {
                mailer = qd_mailer.ADAPTER.decode(Rc4Codec.encrypt(data, getDefaultKey()));
            } catch (Exception e1) {
                e1.printStackTrace();
                mailer = null;
            }
        }
        return mailer;
    }

    /**
     * Gives a new four-byte zero array on each call; isPingData accepts exactly this shape, and
     * null or any other length is false.
     */
    public static byte[] getPingData(){
        return new byte[]{0,0,0,0};
    }

    public static boolean isPingData(byte[] data) {
        return data != null && data.length == 4 && data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 0;
    }

}
