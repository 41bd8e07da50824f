/*
 * Builds a string of length random decimal digits, using one digit when length is zero or
 * negative; leading zeros such as "007" can occur.
 */
package com.lorvelix.util;

import java.util.Random;

public class RandomUtil {
	public static String randomDigits(int length) {
		if (length <= 0) {
			length = 1;
		}

		StringBuilder seq = new StringBuilder();

		Random rd = new Random();
		int digit = 0;
		for (int i = 0; i < length; i++) {
			digit = rd.nextInt(10);
			seq.append(digit);
		}
		return seq.toString();
	}
}
