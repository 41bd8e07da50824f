/*
 * Turns hex-encoded DES ciphertext back into text, using a key it builds from a password on first
 * use. The constructor gets a pipe-separated string from the native KeyChain routine and places
 * the given name between its two halves to form the password. decrypt parses the hex, and
 * desDecrypt calls ensureKey so the key is built only once before the cipher runs. Failures are
 * printed, not thrown, so callers get an empty string back.
 */
package com.lorvelix.auth;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesDecryptor {

    private String password;
    private Key desKey;

    public DesDecryptor(String name){
        // This fallback is used when the native call throws, and it must contain a pipe because
        // both halves are read below.
        String p = "123|456";
        try {
            p = KeyChain.getInstance().func_crypt("c6kmo|" + name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String[] ps = p.split("\\|");
        // With the fallback "123|456" and name "abc", the password is "123abc456".
        password = ps[0] + name + ps[1];
    }

    protected void initKey(String p) {
        try {
            KeyGenerator _generator = KeyGenerator.getInstance("DES");
            _generator.init(new SecureRandom(p.getBytes()));
            // DESKeySpec reads only the first eight bytes of the password and throws if there are
            // fewer.
            DESKeySpec _dks = new DESKeySpec(p.getBytes());
            SecretKeyFactory _keyFactory = SecretKeyFactory.getInstance("DES");
            desKey = _keyFactory.generateSecret(_dks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String decrypt(String input){
        String s = "";
        try {
            // If desDecrypt returns null, new String(null) throws; the catch below then leaves the
            // result as the empty string.
            s = new String(desDecrypt(hexToBytes(input.getBytes())));
        }catch (Exception e){
            e.printStackTrace();
        }
        return s;
    }

    private void ensureKey(){
        if(desKey == null){
            initKey(password);
        }
    }

    private byte[] desDecrypt(byte[] data) {
        byte[] _out = (byte[]) null;

        try {
            ensureKey();
            Cipher _cp = Cipher.getInstance("DES");
            _cp.init(Cipher.DECRYPT_MODE, desKey);
            _out = _cp.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _out;
    }

    public static byte[] hexToBytes(byte[] src) {
        // Each byte needs two hex digits; "0aff" gives {0x0a, (byte)0xff}, where parseInt returns
        // 255 and the cast wraps it to -1.
        if (src.length % 2 != 0) {
            throw new IllegalArgumentException("length error");
        }
        byte[] des = new byte[src.length / 2];
        for (int i = 0; i < src.length; i += 2) {
            String str = new String(src, i, 2);
            byte v = (byte) Integer.parseInt(str, 16);
            des[i / 2] = v;
        }
        return des;
    }
}
