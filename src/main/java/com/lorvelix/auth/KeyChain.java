/*
 * Holds the app's signing secrets and exposes the native func_crypt routine. Class initialization
 * loads the native library, then replaces the stored hex ciphertexts with their decrypted values.
 * The signers read the result through getSecretKey.
 */
package com.lorvelix.auth;

import android.text.TextUtils;

import com.lorvelix.campus.QDApplication;

public class KeyChain {
    static{
        // This block must run before the decrypting block below, because DesDecryptor calls the
        // native func_crypt. Static blocks run in textual order.
        System.loadLibrary("keychain");
    }

    private static KeyChain instance ;

    private static String secretKey = "54831454dd0e1745b30249905f8c02de174cbabaf449721dd24f9542dfab081b9f8099e5043274c2";

    @Deprecated
    private static String legacySecretKey = "54835ea1ebfce7c5e6d64332ac5be11bedbe0ba7f48bd19bd21e9ee8df808f424e3ffe2f841d9f35";

    static {
        // The stored keys are DES-encrypted with a password derived from the package name.
        DesDecryptor desDecryptor = new DesDecryptor(QDApplication.getAppContext().getPackageName());
        secretKey = parseKey(desDecryptor.decrypt(secretKey));
        legacySecretKey = parseKey(desDecryptor.decrypt(legacySecretKey));
    }

    private KeyChain(){
    }

    public static KeyChain getInstance(){
        // This is a lazy singleton with no synchronization.
        if(instance == null)
            instance = new KeyChain();
        return instance;
    }


    public String getSecretKey(){
        return secretKey;
    }

    private static final String parseKey(String key){
        // Decrypted text is expected as "<part>|<key>", and the trimmed part after the first pipe
        // is kept. A failed decrypt returns empty text, so the result here is empty.
        return TextUtils.isEmpty(key)? "": key.split("\\|")[1].trim();
    }
    public native String  func_crypt(String value);
}
