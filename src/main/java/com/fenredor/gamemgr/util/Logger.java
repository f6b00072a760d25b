/*
 * Offers a static log method taking a tag and a message.
 */
package com.fenredor.gamemgr.util;

public class Logger {
	public static void log(String tag, String msg) {
	}
}
