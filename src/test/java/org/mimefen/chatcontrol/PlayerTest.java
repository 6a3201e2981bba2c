/*
 * Checks, with AuthMe installed, which lines each player receives when others join, log in, quit,
 * get kicked, die, tab complete and write signs. setUp edits settings.yml and messages.yml, starts
 * the server and has Steve join and log in, so that every test can read what Steve received from
 * the lines tagged "[Steve]". All tests share that one server, so players and states from one test
 * stay for the next. Any state a test switches, such as the chat mute or the static Settings flag,
 * is switched back within that test.
 */
package org.mimefen.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mimefen.chatcontrol.lib.fo.plugin.SimplePlugin;
import org.mimefen.chatcontrol.settings.Settings;

/** Login, join, quit, kick, death, world, tab completion and signs, with AuthMe installed. */
class PlayerTest extends ServerTest {

	@BeforeAll
	static void setUp() throws Exception {
		// With this on, a join message waits for the AuthMe login rather than the join itself,
		// which the first test checks for Alex.
		configure("settings.yml", "Anti_Bot.Quit_Join_Only_When_Logged", true);
		// The expected results: Ned (test.none) and Hid (test.hide) give Steve no line naming
		// them, Val (vip) gives the VIP line, and a player who is new gets the first_join text;
		// the last entry has no condition.
		configure("messages.yml", "Death.Hide_By_Gamerule", true, "Join.Message", List.of(
				Map.of("Condition", "permission test.none", "Message", "none"),
				Map.of("Condition", "permission test.hide", "Message", "hide"),
				Map.of("Condition", "permission chatcontrol.group.vip", "Message", "Join_Vip"),
				Map.of("Condition", "first_join", "Message", "&d{player} joined for the first time, welcome!"),
				Map.of("Message", "default")));

		// Naming AuthMe as an installed plug-in makes the join message wait for a "login" action.
		start("AuthMe");
		act("join Steve", "login Steve");
	}

	@Test
	void joinMessageAfterLoginAndRejoinRefused() {
		List<String> lines = act("join Alex");
		// Alex has joined but not logged in, so no line naming him may reach Steve yet.
		assertNotReceived(lines, "Steve", "Alex");

		lines = act("login Alex", "wait 6");
		assertReceived(lines, "Steve", "Alex joined for the first time, welcome!");
		assertReceived(lines, "Alex", "Welcome to the server, Alex!");

		// The rejoin comes right after the quit, with no wait between them, so it must be kicked
		// as too soon.
		lines = act("quit Alex", "join Alex");
		assertTrue(lines.contains("[Steve] &eAlex left the game."), lines.toString());
		assertTrue(lines.contains("[kick Alex] &cYou joined too soon."), lines.toString());
		// The same kind of name gets no kick line at all when the player holds
		// chatcontrol.bypass.nicknames.
		assertTrue(act("join TheAdmin").contains("[kick TheAdmin] &cYour nickname is not allowed here."));
		assertTrue(act("join TheOwner chatcontrol.bypass.nicknames").stream().noneMatch(line -> line.startsWith("[kick")));
	}

	@Test
	void messageConditionsAndSilence() {
		// Ray holds chatcontrol.bypass.rejoin, so his quick rejoin is not kicked as Alex's was.
		List<String> lines = act("join Val chatcontrol.group.vip", "login Val", "join Ned test.none", "login Ned", "join Hid test.hide", "login Hid",
				"join Ray chatcontrol.bypass.rejoin", "login Ray", "quit Ray", "join Ray", "login Ray", "wait 6");
		assertReceived(lines, "Steve", "VIP Val joined the game!");
		assertNotReceived(lines, "Steve", "Ned");
		assertNotReceived(lines, "Steve", "Hid");
		assertTrue(lines.contains("[Steve] &eRay joined the game."), lines.toString());
		// contains compares whole list entries, so this rules out a line that differs only by the
		// missing full stop.
		assertFalse(lines.contains("[Steve] &eRay joined the game"));
		assertReceived(lines, "Ray", "You are new here");

		// "console mute" is sent twice, the second time to turn the mute back off, so the
		// following tests run unmuted.
		lines = act("console mute", "join Mia", "login Mia", "death Mia", "kick Mia bye", "console mute");
		assertNotReceived(lines, "Steve", "Mia");

		lines = act("join Kim", "login Kim", "kick Kim go away", "join Sam chatcontrol.bypass.spamkick", "kick Sam disconnect.spam");
		assertTrue(lines.contains("[Steve] &eKim was kicked."), lines.toString());
		assertFalse(lines.contains("[kick Sam] disconnect.spam"));

		// not waiting for the login: sent at join, not again at the login
		Settings.AntiBot.QUIT_JOIN_ONLY_WHEN_LOGGED = false;
		// The static field is read at run time, so changing it takes effect without a reload.
		lines = act("join Zed", "login Zed");
		// The flag is restored before the assert, so a failing assert cannot leave it off for the
		// next tests.
		Settings.AntiBot.QUIT_JOIN_ONLY_WHEN_LOGGED = true;
		// Exactly one line must reach Steve: the one sent at "join Zed", and none at "login Zed".
		assertEquals(1, lines.stream().filter(line -> line.startsWith("[Steve]") && line.contains("Zed joined")).count(), lines.toString());
	}

	@Test
	void deathsAndTab() {
		act("join Dan", "login Dan", "join Npc", "login Npc");
		// The metadata is set on the live player after the login, so only the death of Npc is
		// affected.
		Bukkit.getPlayer("Npc").setMetadata("NPC", new FixedMetadataValue(SimplePlugin.getInstance(), true));

		final List<String> lines = act("death Dan Steve", "death Npc", "vanish Dan", "death Dan", "vanish Dan", "move Dan 0 0 0 nether", "death Dan");
		assertTrue(lines.contains("[Steve] &cDan &7was slain by &cSteve"), lines.toString());
		assertTrue(lines.contains("[Steve] Npc died"), lines.toString());
		// Only the first death of Dan reaches Steve: the one while vanished and the one in the
		// nether after unvanishing are both hidden (Death.Hide_By_Gamerule is on in setUp).
		assertEquals(1, lines.stream().filter(line -> line.startsWith("[Steve]") && line.contains("Dan")).count(), lines.toString());

		assertTrue(act("tab Steve @Ste").contains("[Steve tab] @Steve"));
	}

	@Test
	void signs() {
		// Mod turns spying on with /spy and holds the sign duplication permission, so both sign
		// notices reach him.
		act("join Mod chatcontrol.command.spy chatcontrol.notify.signduplication", "login Mod", "cmd Mod /spy", "join Sid", "login Sid");

		// The "|" separates the four sign lines, two of them empty; in the expected text the empty
		// lines are dropped and the rest are joined with "&8, ".
		List<String> lines = act("sign Sid hello|there||", "wait 3");
		assertReceived(lines, "Mod", "&fSid &7wrote a sign at world [0, 64, 0]: &fhello&8, there");

		// Only the case of the first letter differs from the earlier sign, yet the text counts as
		// the same: the sign is broken, Sid is warned and Mod is told.
		lines = act("sign Sid Hello|there||");
		assertTrue(lines.contains("[sign Sid] broke"));
		assertReceived(lines, "Sid", "Do not write the same text on signs.");
		assertReceived(lines, "Mod", "Sid wrote the same sign again");

		lines = act("console mute", "sign Sid muted|sign||", "console mute");
		assertTrue(lines.contains("[sign Sid] broke"));
		assertReceived(lines, "Sid", "You cannot write signs while the chat is muted.");
	}
}
