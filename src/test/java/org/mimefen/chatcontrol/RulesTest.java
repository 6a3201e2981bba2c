/*
 * Checks the rules on chat, private messages, commands, signs and anvil names, the bypass
 * permissions, the warn points and the rule creator. Before the start, setUp seeds data.db with 2
 * swear points for "wes" and writes rules/global.txt as the default rules plus two appended rules,
 * one of them with an operator that does not exist. badLine, computed from the default file, is
 * the line that the error report for that operator must name. Each test reads the lines of its own
 * actions, while the players, rules and points stay on the shared server for the tests that
 * follow.
 */
package org.mimefen.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rules on chat, commands, signs and anvil names; handlers; warn points; the rule creator. */
class RulesTest extends ServerTest {

	/** The line of the malformed operator appended to rules/global.txt */
	private static int badLine;

	@BeforeAll
	static void setUp() throws Exception {
		// /rulecreator is whitelisted from the similarity check, so that repeating "/rulecreator
		// swear" is not blocked as spam.
		configure("settings.yml", "Anti_Spam.Messages.Delay.Time", 0, "Anti_Spam.Commands.Delay.Time", 0, "Anti_Spam.Messages.Limit.Max", 100,
				"Anti_Spam.Commands.Similarity.Whitelist", List.of("/rulecreator"));
		// The key is the lower-case "wes", and Last_Active is now, so the entry is kept and loaded
		// for the player Wes.
		Files.writeString(new File(folder, "data.db").toPath(), "Players:\n  wes:\n    Last_Active: " + System.currentTimeMillis() + "\n    Points:\n      swear: 2\n");

		final String global = new String(RulesTest.class.getResourceAsStream("/rules/global.txt").readAllBytes(), StandardCharsets.UTF_8);
		badLine = global.split("\n", -1).length + 2;
		new File(folder, "rules").mkdirs();
		// The rule with the bad operator comes first, so the "worse" rule after it shows that
		// loading goes on past the error.
		Files.writeString(new File(folder, "rules/global.txt").toPath(), global + "\nmatch (?i)bad\nthen frobnicate\nmatch (?i)\\bworse\\b\nthen deny\n");

		start();
		act("join Steve", "join Alex", "wait 10");
	}

	@Test
	void swearReplacedAdvertDenied() {
		final List<String> lines = act("chat Steve you are a fucker", "chat Steve join 1.2.3.4 now", "chat Steve idk man");

		assertReceived(lines, "Steve", "Please do not swear, Steve.");
		// The swear word is masked for the other players, while the sender gets the warning.
		assertReceived(lines, "Alex", "You are a ****");
		assertReceived(lines, "Steve", "Please do not advertise other servers.");
		assertNotReceived(lines, "Alex", "1.2.3.4");
		assertReceived(lines, "Alex", "I don't know man");
	}

	@Test
	void operatorsOnChatCommandsSignsAndAnvils() {
		List<String> lines = act("join Bob chatcontrol.bypass.swear", "chat Bob shit happens");
		// Bob holds chatcontrol.bypass.swear, so his swear word reaches Alex unmasked.
		assertReceived(lines, "Alex", "Shit happens");

		lines = act("join Shitface", "chat Steve hi Shitface", "chat Steve join 127.0.0.1 now", "chat Steve see http://a.b ok");
		// Shitface is the name of a player who has just joined, so the word is not masked.
		assertNotReceived(lines, "Alex", "****");
		// This address is let through, while the link in the next line is replaced with "[link
		// removed]".
		assertReceived(lines, "Alex", "127.0.0.1");
		assertReceived(lines, "Alex", "See [link removed] ok");

		// strip and before replace turn it into an address
		lines = act("chat Steve on 10 dot 0 dot 0 dot 1");
		assertNotReceived(lines, "Alex", "dot");

		lines = act("cmd Steve /tell Alex http://a.b", "cmd Steve /tell Alex fuck off", "cmd Steve /plugins", "move Steve 0 0 0 hardcore", "cmd Steve /home",
				"move Steve 0 0 0 world");
		assertReceived(lines, "Alex", "http://a.b");
		// In /tell the link passes but the swear word is still masked.
		assertReceived(lines, "Alex", "**** off");
		assertReceived(lines, "Steve", "The plug-ins of this server are a secret.");
		// /home in the hardcore world must not end in "Unknown command".
		assertNotReceived(lines, "Steve", "Unknown command");

		// the joined line variants count: a word split over two lines is caught
		// an empty anvil result slot passes
		lines = act("sign Steve 1.2.3|.4||", "sign Steve fu|ck||", "anvil Steve the admin sword", "anvil Steve shit sword", "anvil Steve");
		// The filter also keeps any [SEVERE] lines, so an error logged during these actions would
		// break the equality. The expected results: the split address breaks the sign, the split
		// swear is masked on the first line, "admin" cancels the anvil and the empty result slot
		// gives "empty".
		assertEquals(List.of("[sign Steve] broke", "[sign Steve] ****|||", "[anvil Steve] cancelled", "[anvil Steve] **** sword", "[anvil Steve] empty"),
				lines.stream().filter(line -> line.startsWith("[sign") || line.startsWith("[anvil") || line.startsWith("[SEVERE]")).toList());

		lines = act("cmd Bob /channel join local", "chat Bob see http://a.b ok");
		// In the local channel, Bob's own line keeps the link.
		assertReceived(lines, "Bob", "http://a.b");
	}

	@Test
	void warnPointsCrossThresholdOnceAndAreSaved() throws Exception {
		final List<String> lines = act("join Wes", "chat Wes shit one", "chat Wes shit two");

		// The two swears push the seeded 2 points past the warning threshold only once, so the
		// warning is sent once.
		assertEquals(1, lines.stream().filter(line -> line.equals("[Wes] &cMind your language, Wes!")).count(), lines.toString());
		act("quit Wes");
		// The points are written on quit: the seeded 2 plus these two swears give 4.
		assertTrue(Files.readString(new File(folder, "data.db").toPath()).contains("swear: 4"));
	}

	@Test
	void ruleCreatorAndLoader() throws Exception {
		// Rita answers the rule creator by chat: "blorp" is the pattern and "yes" confirms it.
		List<String> lines = act("join Rita chatcontrol.command.rulecreator", "cmd Rita /rulecreator swear", "chat Rita blorp", "chat Rita yes");
		assertReceived(lines, "Rita", "Rule created: &fmatch blorp");
		// The error report names rules/global.txt and the line computed in setUp.
		assertTrue(lines.stream().anyMatch(line -> line.contains("rules/global.txt line " + badLine + ": Unknown operator")), lines.toString());

		lines = act("chat Alex a blorp", "chat Alex worse");
		// The new rule works at once: "blorp" is masked, and "worse" is denied by the rule placed
		// after the bad one.
		assertReceived(lines, "Steve", "A ****");
		assertNotReceived(lines, "Steve", "orse");

		lines = act("cmd Rita /rulecreator swear", "chat Rita blorp", "chat Rita yes", "cmd Rita /rulecreator swear", "chat Rita quit", "chat Rita after quit");
		// Creating the same pattern again is refused, and "quit" abandons the creator, so Rita's
		// next chat goes out as normal chat.
		assertReceived(lines, "Rita", "already exists, no rule created.");
		assertReceived(lines, "Rita", "RuleCreator has been &cabandoned");
		assertReceived(lines, "Steve", "After quit");
		// The file holds "match blorp" once, since the second attempt wrote nothing.
		assertEquals(1, Files.readAllLines(new File(folder, "rules/global.txt").toPath()).stream().filter("match blorp"::equals).count());
	}
}
