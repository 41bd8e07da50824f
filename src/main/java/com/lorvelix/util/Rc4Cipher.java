/*
 * Implements the RC4 stream cipher with the UTF-8 bytes of a string as the key. encrypt and
 * decrypt run the same process, since XORing with the same keystream twice restores the input.
 * Each call rebuilds the state, so every message starts at the beginning of the keystream. Null
 * data or a null key returns null.
 */
package com.lorvelix.util;

import java.io.UnsupportedEncodingException;

public class Rc4Cipher {
	public static byte[] decrypt(byte[] data, String key) {
		if (data == null || key == null)
			return null;

		return process(data, key);
	}

	public static byte[] encrypt(byte[] data, String key) {
		if (data == null || key == null)
			return null;

		return process(data, key);
	}

	private static byte[] initState(String key) {
		byte[] bKey = null;
		try {
			bKey = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] state = new byte[256];

		for (int i = 0; i < 256; i++)
			state[i] = (byte) i;

		// A key with no bytes makes initState return null.
		if (bKey == null || bKey.length == 0)
			return null;

		int index1 = 0;
		int index2 = 0;

		for (int i = 0; i < 256; i++) {
			// Key scheduling: each state byte is swapped with one chosen by a running sum over the
			// key bytes, which repeat cyclically.
			index2 = ((bKey[index1] & 0xFF) + (state[i] & 0xFF) + index2) & 0xFF;
			byte temp = state[i];
			state[i] = state[index2];
			state[index2] = temp;

			index1 = (index1 + 1) % bKey.length;
		}

		return state;
	}

	private static byte[] process(byte[] bData, String key) {

		byte[] state = initState(key);
		byte[] output = new byte[bData.length];

		int index1 = 0;
		int index2 = 0;

		for (int i = 0; i < bData.length; i++) {
			index1 = (index1 + 1) & 0xFF;
			index2 = ((state[index1] & 0xFF) + index2) & 0xFF;

			byte temp = state[index1];
			state[index1] = state[index2];
			state[index2] = temp;

			// Each output byte is the input byte XORed with the state byte at the sum of the two
			// swapped entries.
			int t = ((state[index1] & 0xFF) + (state[index2] & 0xFF)) & 0xFF;
			byte k = state[t];

			output[i] = (byte) (k ^ bData[i]);
		}

		return output;
	}

}
