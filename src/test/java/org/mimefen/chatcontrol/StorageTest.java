/*
 * Checks the player data in data.db, the one-time updates that DataGeneral runs at start, and the
 * console filter. setUp seeds data.db with mixed-case names, a long-inactive entry, entries
 * holding nothing to keep and one with no Last_Active, and adds an Essentials userdata file with
 * an ignore list, then starts the server with Essentials installed. The tests read the data both
 * through what players receive and from data.db after quits, which save it. One test stops the
 * server and starts a new one on the same folder, which replaces the shared server field that act
 * uses.
 */
package org.mimefen.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mimefen.chatcontrol.data.DataGeneral;

import standin.StandinServer;

/** Player data in data.db, the one-time updates of DataGeneral, and the console filter. */
class StorageTest extends ServerTest {

	@BeforeAll
	static void setUp() throws Exception {
		// Entries that must be kept get the current time as Last_Active; Old's 1000 puts it long
		// in the past.
		final long now = System.currentTimeMillis();

		// The second pattern is a regular expression, matching for example "secret 42";
		// Log_Filtered writes the hidden lines to logs/console.log.
		configure("settings.yml", "Anti_Bot.Delay_Rejoin", 0, "Anti_Spam.Messages.Delay.Time", 0, "Anti_Spam.Commands.Delay.Time", 0,
				"Console.Filter_Messages", List.of("quiet words", "secret [0-9]+"), "Console.Log_Filtered", true);
		// Expected after the start: Alex is moved to "alex" with his ignore list and points, bea
		// stays, and Old, Empty, Plain and NoTime are removed under both spellings.
		Files.writeString(new File(folder, "data.db").toPath(), "Players:\n  Alex: {Last_Active: " + now + ", Ignored_Players: [steve], Points: {spam: 3}}\n"
				+ "  bea: {Last_Active: " + now + ", Points: {spam: 5}}\n"
				+ "  Old: {Last_Active: 1000, Spying: true}\n  Empty: {Last_Active: " + now + "}\n  Plain: {Last_Active: " + now + ", Chat_Mode: DEFAULT}\n"
				+ "  NoTime: {Spying: true}\n");
		// The Essentials folder lies beside the plug-in's data folder, in the same plugins folder.
		final File userdata = new File(folder.getParentFile(), "Essentials/userdata");
		userdata.mkdirs();
		// This ignore list is imported under "notch", with the name lowercased to "steve".
		Files.writeString(new File(userdata, "notch.yml").toPath(), "lastAccountName: Notch\nignore: [Steve]\n");

		start("Essentials");
	}

	@Test
	void ignoreListSurvivesQuitAndRestart() throws Exception {
		// Carl joins, quits and rejoins first so that /ignore accepts him as someone who has
		// played before.
		assertReceived(act("join Carl", "quit Carl", "join Carl", "join Bob", "cmd Bob /ignore Carl"), "Bob", "You now ignore Carl");
		act("quit Bob");
		// Quitting saves Bob's data under the lower-case key "bob".
		assertEquals(List.of("carl"), YamlConfiguration.loadConfiguration(new File(folder, "data.db")).getStringList("Players.bob.Ignored_Players"));
		act("stop");

		// The new server reads the data folder that the stopped one saved.
		server = StandinServer.start(folder);
		final List<String> lines = act("join Bob", "join Carl", "chat Carl hello everyone");
		assertReceived(lines, "Carl", "Hello everyone");
		// After the restart, the ignore list is loaded again, so Carl's chat still skips Bob.
		assertNotReceived(lines, "Bob", "Hello everyone");
		act("quit Bob", "quit Carl");
	}

	@Test
	void dataGeneralLowercasesImportsAndClears() throws Exception {
		final List<String> lines = act("join Alex", "join Notch", "join Dave", "join Steve", "chat Steve good morning");
		assertReceived(lines, "Dave", "Good morning");
		assertNotReceived(lines, "Alex", "Good morning"); // "Alex" lowercased, so his list is found
		assertNotReceived(lines, "Notch", "Good morning"); // imported from Essentials under "notch"
		act("quit Alex", "quit Notch", "quit Dave", "quit Steve");

		final YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(folder, "data.db"));
		assertEquals(List.of("steve"), data.getStringList("Players.notch.Ignored_Players"));
		for (final String gone : new String[] { "Alex", "Old", "old", "Empty", "empty", "Plain", "plain", "NoTime", "notime" })
			assertFalse(data.isSet("Players." + gone), gone + " is still in data.db");
		// Both markers are saved in data.db.
		assertTrue(data.isSet("Updates.Lowercase") && data.isSet("Updates.Essentials_Ignore_Import"));

		// The lookup is by any case: "ALEX" finds the entry stored as "alex".
		assertEquals(Map.of("spam", 3), DataGeneral.getInstance().listPoints("ALEX"));
		// The keys of all points have the form "name.category", for example "bea.spam" = 5.
		assertEquals(Map.of("alex.spam", 3, "bea.spam", 5), DataGeneral.getInstance().listAllPoints());
		// clearPoints returns how many it cleared, which is more than zero here, and leaves no
		// points behind.
		assertTrue(DataGeneral.getInstance().clearPoints() > 0);
		assertTrue(DataGeneral.getInstance().listAllPoints().isEmpty());
	}

	@Test
	void consoleFilterHidesAndLogsMatchingLines() throws Exception {
		final List<String> lines = act("join Erin", "chat Erin my secret 42 is safe", "console tell Erin quiet words", "chat Erin nothing to hide");
		assertReceived(lines, "Erin", "My secret 42 is safe");
		// Erin still gets her line, but the logger line matching "secret [0-9]+" is hidden.
		assertTrue(lines.stream().noneMatch(line -> line.startsWith("[INFO]") && line.contains("secret 42")), "logger line not hidden: " + lines);
		assertReceived(lines, "Erin", "quiet words");
		// Text the console sends is matched against the filter too, so the "[console]" line is
		// hidden while Erin still receives it.
		assertTrue(lines.stream().noneMatch(line -> line.startsWith("[console]") && line.contains("quiet words")), "System.out line not hidden: " + lines);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("[INFO]") && line.contains("Nothing to hide")), "other line hidden: " + lines);

		final String log = Files.readString(new File(folder, "logs/console.log").toPath());
		// The log holds the two hidden lines and not the line that was shown.
		assertTrue(log.contains("secret 42") && log.contains("quiet words") && !log.contains("Nothing to hide"), log);
		act("quit Erin");
	}
}
