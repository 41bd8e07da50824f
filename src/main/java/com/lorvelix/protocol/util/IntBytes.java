/*
 * Reads and writes 32-bit ints as four big-endian bytes at a given offset in a byte array. The
 * offset plus four must not exceed the array length, or indexing throws.
 */
package com.lorvelix.protocol.util;

public class IntBytes {

    public static int readInt(byte[] buffer, int beginPosition) {
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            int shift = (4 - 1 - i) * 8;
            int b = buffer[i+beginPosition];
            // Adding 256 turns a signed byte into 0..255. The top byte's shift into bit 31 gives
            // negative values in two's complement, so FF FF FF FE reads as -2.
            if (b<0)
                b+=256;
            value += (b << shift);
        }
        return value;
    }

    public static void writeInt(byte[] buffer, int beginPosition, int value) {
        for (int i = 0; i < 4; ++i) {
            int shift = (4 - 1 - i) * 8;
            // The cast keeps only the low 8 bits, so the shift by 24 stores the most significant
            // byte first.
            buffer[i+beginPosition] = (byte) (value >>> shift);
        }
    }
}
