package org.mimefen.chatcontrol.lib.fo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.mimefen.chatcontrol.lib.fo.plugin.SimplePlugin;

/**
 * Files in the plug-in's data folder.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Append one log line: "[date] prefix: message" (no prefix when null), colours stripped
	 *
	 * @param path relative to the data folder
	 * @param prefix
	 * @param message
	 */
	public static void writeFormatted(final String path, final String prefix, final String message) {
		write(path, "[" + TimeUtil.getFormattedDate() + "] " + (prefix != null ? prefix + ": " : "") + Common.stripColors(message));
	}

	/**
	 * Append each line to the file, creating it and its folders
	 *
	 * @param path relative to the data folder
	 * @param lines
	 */
	public static synchronized void write(final String path, final String... lines) {
		final File file = new File(SimplePlugin.getInstance().getDataFolder(), path);

		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (final IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
