/*
 * Holds one process-wide RC4 key, created lazily under the class lock and starting as
 * Protocol.getDefaultKey(); compostToMsg reads curKey on every decode.
 */
package com.lorvelix.protocol.base;

/**
 * 当前使用的RC4密钥，默认为Protocol.getDefaultKey()
 */
public class RC4Key {

    private static RC4Key instance;

    public String curKey;

    private RC4Key() {
        curKey = Protocol.getDefaultKey();
    }


    public static synchronized RC4Key getInstance() {
        if (instance == null) {
            instance = new RC4Key();
        }

        return instance;
    }
}
