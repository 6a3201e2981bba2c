package org.mimefen.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/**
 * Runs the plug-in as the stand-in server starts it, in a fresh data folder. Surefire gives each test class its
 * own JVM, since the plug-in keeps static state.
 */
public abstract class ServerTest {

	@TempDir
	static File plugins;

	/** The plug-in's data folder, beside the stand-in's own files and the fake plug-ins' folders. */
	protected static File folder;

	protected static StandinServer server;

	@BeforeAll
	static void dataFolder() {
		folder = new File(plugins, "ChatControl");
	}

	/** Writes the default file into the data folder with the given keys (path, value, path, value...) changed. */
	protected static void configure(final String file, final Object... pathsAndValues) throws Exception {
		final File target = new File(folder, file);
		final YamlConfiguration config = new YamlConfiguration();

		if (target.exists())
			config.load(target);
		else
			config.loadFromString(new String(ServerTest.class.getResourceAsStream("/" + file).readAllBytes(), StandardCharsets.UTF_8));

		for (int i = 0; i < pathsAndValues.length; i += 2)
			config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);

		target.getParentFile().mkdirs();
		config.save(target);
	}

	protected static void start(final String... fakePlugins) {
		server = StandinServer.start(folder, fakePlugins);
	}

	@AfterAll
	static void stopServer() {
		if (server != null)
			server.stop();
	}

	/** Runs the actions in order and returns every line they printed. */
	protected static List<String> act(final String... actions) {
		final List<String> lines = new ArrayList<>();

		for (final String action : actions)
			lines.addAll(server.act(action));

		return lines;
	}

	/** Asserts that some line starts with the receiver's tag, e.g. "[Alex]", and contains the text. */
	protected static void assertReceived(final List<String> lines, final String receiver, final String text) {
		assertTrue(received(lines, receiver, text), receiver + " did not receive '" + text + "' in " + lines);
	}

	protected static void assertNotReceived(final List<String> lines, final String receiver, final String text) {
		assertTrue(!received(lines, receiver, text), receiver + " received '" + text + "' in " + lines);
	}

	private static boolean received(final List<String> lines, final String receiver, final String text) {
		return lines.stream().anyMatch(line -> line.startsWith("[" + receiver + "]") && line.contains(text));
	}
}
