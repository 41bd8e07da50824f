/*
 * Implements the RC4 stream cipher, keyed by a string's UTF-8 bytes. encrypt and decrypt both call
 * crypt, because XOR with the same keystream undoes itself. Each call builds a fresh state from
 * the key, so the keystream always restarts at its first byte. A null input or key returns null.
 */
package com.lorvelix.protocol.util;

import java.io.UnsupportedEncodingException;

public class Rc4Codec {

    public static byte[] encrypt(byte[] input, String key) {
        if (null == input || null == key)
            return null;

        return crypt(input, key);
    }

    public static byte[] decrypt(byte[] input, String key) {
        if (null == input || null == key)
            return null;

        return crypt(input, key);
    }

    private static byte[] initState(String key) {
        byte[] state = null;

        // Get Key bytes
        byte[] kbytes = null;
        try {
            kbytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Init S
        byte S[] = new byte[256];
        for (int i = 0; i < 256; ++i)
            S[i] = (byte) i;

        // The key-scheduling loop runs only for a non-empty key. An empty key returns null, and
        // crypt then throws NullPointerException on the first input byte. Empty input gives an
        // empty array.
        if ((kbytes != null) && (kbytes.length != 0)) {
            int k = 0;

            for (int i = 0, j = 0; i < 256; ++i) {
                // Masking with 0xff reads bytes as 0..255, so indices never go negative.
                j = (j + ((kbytes[k] & 0xff) + (S[i] & 0xff))) & 0xff;

                byte temp = S[i];
                S[i] = S[j];
                S[j] = temp;
                k = (k + 1) % kbytes.length;
            }

            // Set
            state = S;
        }
        return state;
    }

    private static byte[] crypt(byte[] input, String key) {
        // Init State First ...
        byte[] S = initState(key);

        // Output Data
        byte output[] = new byte[input.length];

        // i steps by one and j adds in S[i], with a swap each time, so every output byte depends
        // on all earlier steps.
        for (int n = 0, i = 0, j = 0; n < input.length; ++n) {
            i = (i + 1) & 0xff;
            j = (j + (S[i] & 0xff)) & 0xff;

            byte temp = S[i];
            S[i] = S[j];
            S[j] = temp;

            // Compute KeyStream Byte
            byte k = S[((S[i] & 0xff) + (S[j] & 0xff)) & 0xff];

            // Update
            output[n] = (byte) (input[n] ^ k);
        }

        return output;
    }

}
