/*
 * Sends debug text to Logger.error under the tag "TCLog".
 */
package com.lorvelix.util;

public class TcLogger {
	public static void logDebug(String msg) {
		Logger.error("TCLog", msg);
	}
}
