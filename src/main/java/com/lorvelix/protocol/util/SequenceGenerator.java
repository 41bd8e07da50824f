/*
 * Hands out two independent increasing long sequences, ids and serials. Each is seeded with the
 * class-load time in milliseconds and guarded by its own lock, so calls to one never block the
 * other.
 */
package com.lorvelix.protocol.util;

public class SequenceGenerator {
	
	private static byte[] lockA = new byte[0];
	
	private static byte[] lockB =new byte[0];

	private static long counterA = System.currentTimeMillis();
	
	private static long counterB = System.currentTimeMillis();
	
	public static long nextId() {
		synchronized (lockA) {
		    // The modulo wraps Long.MAX_VALUE to 0 instead of overflowing to a negative number.
		    counterA = (counterA + 1L) % Long.MAX_VALUE;
		    return counterA;
		}
	}

	public static long nextSerial() {
		synchronized (lockB) {
		    counterB = (counterB + 1L) % Long.MAX_VALUE;
		    return counterB;
		}
	}
}
