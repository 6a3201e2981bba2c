/*
 * Keeps the last warning and broadcast text in package-wide static fields; reset() clears both
 * together.
 */
package org.mimefen.chatcontrol.rules;

class HandlerCache {

	static String lastWarning = "";
	static String lastBroadcast = "";

	static void reset() {
		lastWarning = "";
		lastBroadcast = "";
	}
}
