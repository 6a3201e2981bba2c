/*
 * Drives a server with BungeeCord on through scripted actions and checks the proxy traffic in both
 * directions: lines the server sends show up as "[bungee out] TYPE fields", and "bungee lobby TYPE
 * fields" feeds a message in as if it came from a server named lobby, with fields split by "|".
 * The server and the players joined in setUp are shared by every test, so the tests depend on that
 * state: Alex ignores Zed, Carl spies, and Steve may bypass toggled-off PMs and use bungee chat.
 */
package org.mimefen.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Messages to and from the proxy. */
class BungeeTest extends ServerTest {

	@BeforeAll
	static void setUp() throws Exception {
		// Zero delays and the similarity setting loosen anti-spam, so the same commands and
		// messages can be sent again and again across tests, and Zed can rejoin at once.
		configure("settings.yml", "Bungee.Enabled", true, "Private_Messages.Bungee", true, "Spy.Bungee", true, "Bungee_Chat.Enabled", true,
				"Anti_Bot.Delay_Rejoin", 0, "Anti_Spam.Commands.Delay.Time", 0, "Anti_Spam.Commands.Similarity.Percentage", 100,
				"Anti_Spam.Messages.Delay.Time", 0);
		// The global channel must be forwarded, or no CHANNEL message would go out or be accepted.
		configure("channels.yml", "Channels.global.Bungee", true);
		// Both configure calls come before start, so the server loads the changed files.
		start();
		// Zed played here before, so Alex can ignore him
		act("join Zed", "quit Zed", "join Zed", "quit Zed", "join Alex", "join Steve chatcontrol.bypass.togglepm chatcontrol.command.bungeechat",
				"join Carl chatcontrol.command.spy", "join Dan", "cmd Alex /ignore Zed", "cmd Carl /spy", "wait 10");
	}

	/**
	 * Passes when any output line starts with "[bungee out] " plus start and ends with end; an
	 * empty end therefore accepts any tail.
	 */
	private static void assertOut(final List<String> lines, final String start, final String end) {
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("[bungee out] " + start) && line.endsWith(end)), start + "…" + end + " not sent in " + lines);
	}

	@Test
	void pmLookupIsDeliveredAndAnswered() {
		// Fields: sender, a partial receiver name, message, JSON format with {receiver}, then
		// three flags; "Al" must resolve to Alex.
		final List<String> lines = act("bungee lobby PM_LOOKUP Yan|Al|hello|{\"text\":\"Yan to {receiver}: hello\"}|false|false|false");

		assertReceived(lines, "Alex", "Yan to Alex: hello");
		assertOut(lines, "PM_PLAYER_FOUND Yan|Alex|", "\"text\":\"hello\"}],\"text\":\"\"}],\"text\":\"\"}");
		// The reply goes back through the proxy as a fresh lookup with all flags false.
		assertOut(act("cmd Alex /reply back"), "PM_LOOKUP Alex|Yan|back|", "|false|false|false");
	}

	@Test
	void pmLookupChecksReadTheFlagsInOrder() {
		final String pm = "bungee lobby PM_LOOKUP Zed|";

		// Messaging yourself is refused with a TELL_PLAYER line back to the sender.
		assertOut(act("bungee lobby PM_LOOKUP Alex|Alex|x|{\"text\":\"x\"}|false|false|false"), "TELL_PLAYER Alex|", "You cannot message yourself.");
		// vanish toggles, so the second vanish at the next act makes Steve visible again.
		act("vanish Steve");
		// Each case sets one flag while a different check blocks, which shows that the first flag
		// passes an ignore, the second passes toggled-off PMs and the third reaches vanished
		// players.
		assertOut(act(pm + "Steve|x|{\"text\":\"x\"}|false|false|false"), "PM_PLAYER_NOT_FOUND Zed|Steve", "");
		assertReceived(act(pm + "Steve|x|{\"text\":\"seen vanished\"}|false|false|true"), "Steve", "seen vanished");
		act("vanish Steve", "cmd Steve /togglepm");
		assertOut(act(pm + "Steve|x|{\"text\":\"x\"}|true|false|false"), "TELL_PLAYER Zed|", "Steve does not accept private messages.");
		assertReceived(act(pm + "Steve|x|{\"text\":\"past togglepm\"}|false|true|false"), "Steve", "past togglepm");
		act("cmd Steve /togglepm");
		assertOut(act(pm + "Alex|x|{\"text\":\"x\"}|false|true|false"), "TELL_PLAYER Zed|", "Alex ignores you.");
		assertReceived(act(pm + "Alex|x|{\"text\":\"past ignore\"}|true|false|false"), "Alex", "past ignore");
	}

	@Test
	void tellAndReplyWriteTheFlagsInTheReadersOrder() {
		// Steve holds chatcontrol.bypass.togglepm, so his outgoing lookups carry that as the
		// second flag.
		assertOut(act("cmd Steve /tell Zed hi"), "PM_LOOKUP Steve|Zed|hi|", "|false|true|false");
		// The lobby's answer shows Steve his copy, with {receiver} filled in as Zed.
		assertReceived(act("bungee lobby PM_PLAYER_FOUND Steve|Zed|{\"text\":\"me to {receiver}\"}"), "Steve", "me to Zed");
		assertOut(act("cmd Steve /reply again"), "PM_LOOKUP Steve|Zed|again|", "|false|true|false");
		// A not-found answer is shown to the original sender.
		assertReceived(act("bungee lobby PM_PLAYER_NOT_FOUND Steve|Zed"), "Steve", "Player Zed is not online");
	}

	@Test
	void chatAndSpyGoOut() {
		// The text leaves already capitalised and punctuated ("Hello network."), followed by two
		// false flags.
		assertOut(act("chat Steve hello network"), "CHANNEL Steve|global|", "Hello network.\"}],\"text\":\"\"}],\"text\":\"\"}|false|false");
		// A "$" prefix sends bungee chat; it goes out without the prefix, limited to
		// chatcontrol.chat.read.
		assertOut(act("chat Steve $net wide"), "BROADCAST_JSON_WITH_PERMISSION_AS Steve|chatcontrol.chat.read|", "net wide.\"}],\"text\":\"\"}],\"text\":\"\"}|false");
		assertOut(act("cmd Alex /tell Zed psst"), "SPY ", "/tell Zed psst\"}],\"text\":\"\"}");
		// The quit message is broadcast with an empty permission field, so it is not limited to
		// any permission.
		assertOut(act("quit Dan"), "BROADCAST_JSON_WITH_PERMISSION_AS Dan||", "Dan left the game.\"}|false");
	}

	@Test
	void incomingReachTheRightPlayers() {
		// The second field is shown to players; the first is logged on the console with the server
		// prefix.
		List<String> lines = act("bungee lobby ANNOUNCEMENT logged|&eNews");
		assertReceived(lines, "Alex", "&eNews");
		assertTrue(lines.contains("[INFO] [ChatControl] &8[&7lobby&8] &rlogged"), lines.toString());

		// The permission field limits delivery: Carl has the spy permission and Steve does not.
		lines = act("bungee lobby BROADCAST_JSON_WITH_PERMISSION_AS Zed|chatcontrol.command.spy|{\"text\":\"for spies\"}|false");
		assertReceived(lines, "Carl", "&8[&7lobby&8] &r&f&ffor spies");
		assertNotReceived(lines, "Steve", "for spies");
		// Alex ignores Zed, so only the last flag set to true gets the broadcast past the ignore.
		assertNotReceived(act("bungee lobby BROADCAST_JSON_WITH_PERMISSION_AS Zed||{\"text\":\"to all\"}|false"), "Alex", "to all");
		assertReceived(act("bungee lobby BROADCAST_JSON_WITH_PERMISSION_AS Zed||{\"text\":\"to all\"}|true"), "Alex", "to all");

		// The same holds for channel messages: Steve gets it, and Alex only when the last flag is
		// true.
		lines = act("bungee lobby CHANNEL Zed|global|{\"text\":\"in global\"}|false|false");
		assertReceived(lines, "Steve", "&8[&7lobby&8] &r&f&fin global");
		assertNotReceived(lines, "Alex", "in global");
		assertReceived(act("bungee lobby CHANNEL Zed|global|{\"text\":\"in global\"}|false|true"), "Alex", "in global");
		act("bungee lobby CHANNEL Zed|local|{\"text\":\"in local\"}|false|false");
		// The local channel's Log_Format is none, so an incoming local message must create no log
		// file.
		assertTrue(!new File(folder, "logs/channel-local.log").exists(), "Log_Format none wrote logs/channel-local.log");

		lines = act("bungee lobby SPY {\"text\":\"spied\"}");
		assertReceived(lines, "Carl", "&8[&7lobby&8] &r&f&fspied");
		assertNotReceived(lines, "Steve", "spied");
	}
}
