package com.lorvelix.util;

import static org.junit.Assert.assertArrayEquals;

import com.lorvelix.protocol.util.Rc4Codec;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Rc4Test {
    // The dispatch reply (Rc4Cipher) and the socket frames (Rc4Codec) use the same RC4 key stream.
    @Test
    public void bothCiphersGiveTheStandardKeyStream() {
        byte[] plain = "Plaintext".getBytes(StandardCharsets.UTF_8);
        byte[] expected = {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3};
        assertArrayEquals(expected, Rc4Cipher.encrypt(plain, "Key"));
        assertArrayEquals(expected, Rc4Codec.encrypt(plain, "Key"));
        assertArrayEquals(plain, Rc4Codec.decrypt(Rc4Cipher.encrypt(plain, "Key"), "Key"));
    }
}
