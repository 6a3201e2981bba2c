package org.mimefen.chatcontrol.filter;

import java.io.PrintStream;

import org.mimefen.chatcontrol.util.Utils;

/**
 * A custom system out filter that hides filtered messages
 */
public class FilterSystem extends PrintStream {

	private FilterSystem() {
		// Wraps the stream that is System.out at construction, so lines that are not filtered
		// still reach it.
		super(System.out);
	}

	@Override
	public void println(final Object x) {
		if (x == null || !Utils.isMessageFiltered(x.toString()))
			super.println(x);
	}

	@Override
	public void println(final String x) {
		if (x == null || !Utils.isMessageFiltered(x))
			super.println(x);
	}

	/**
	 * Initiates our system filter
	 */
	public final static void init() {
		// Replaces System.out for the whole JVM; only println of String and Object is filtered.
		System.setOut(new FilterSystem());
	}
}
