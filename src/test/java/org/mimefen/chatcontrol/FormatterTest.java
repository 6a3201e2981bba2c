package org.mimefen.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Chat is formatted, ranged and sound-notified; unformatted worlds fall back to ListenerFallbackChat. */
class FormatterTest extends ServerTest {

	private static final String STEVE = "join Steve chatcontrol.bypass.time.chat chatcontrol.bypass.dupe.chat chatcontrol.bypass.limit.chat "
			+ "chatcontrol.bypass.capitalize chatcontrol.bypass.punctuate chatcontrol.bypass.rejoin";

	@BeforeAll
	static void setUp() throws Exception {
		configure("channels.yml", "Enabled", false);
		// Only "plain" is listed, and fallbackHidesFromNewcomersAndIgnorers moves Steve there to
		// get unformatted chat.
		configure("formatting.yml", "Range.Enabled", true, "World_Settings.Worlds", List.of("plain"));
		// With a 1-second threshold, the sleep at the end of setUp ages every player joined there
		// past it, so only Nick, who joins later, is a newcomer.
		configure("settings.yml", "Newcomer.Threshold", "1 second", "Newcomer.See_Chat.Enabled", true);
		start();
		// Steve has played before once he rejoins, so he can be ignored
		act(STEVE, "quit Steve", STEVE, "join Alex", "join Bob chatcontrol.command.spy", "cmd Bob /spy");
		Thread.sleep(1100);
	}

	@Test
	void formattedLineReachesOnlyPlayersInRange() {
		// At x 500 Alex is out of range, while Bob, who stayed near, gets the formatted line with
		// its hover text.
		final List<String> lines = act("move Alex 500 64 0", "chat Steve hello", "move Alex 0 64 0");

		assertReceived(lines, "Bob", "Steve (hover: &7Click to message Steve)&f&7: &fhello");
		assertNotReceived(lines, "Alex", "hello");
	}

	@Test
	void globalSpyWorldsColourAndMention() {
		// "!" reaches Bob even out of range; a normal line does not, but he spies and gets the SPY
		// copy.
		List<String> lines = act("move Bob 500 64 0", "chat Steve !to all", "chat Steve far spy", "move Bob 0 64 0");
		assertReceived(lines, "Bob", "&8[&aG&8] &fSteve&7: &fto all");
		assertReceived(lines, "Bob", "&7SPY: Steve: far spy");
		assertReceived(lines, "Alex", "&7: &ffar spy");

		// The nether shares chat with "world"; "other" does not.
		lines = act("move Alex 0 64 0 world_nether", "chat Steve linked", "move Alex 0 64 0 other", "chat Steve unlinked", "move Alex 0 64 0 world");
		assertReceived(lines, "Alex", ": &flinked");
		assertNotReceived(lines, "Alex", "unlinked");

		// Colour codes are dropped until Steve gets chatcontrol.chat.format.color.
		lines = act("chat Steve &cplain", "perm Steve chatcontrol.chat.format.color", "chat Steve &cred");
		assertReceived(lines, "Alex", "&7: &fplain");
		assertReceived(lines, "Alex", "&7: &cred");

		// A mention plays the notify sound to Alex and highlights his name.
		lines = act("chat Steve hi Alex");
		assertTrue(lines.contains("[Alex sound] ENTITY_CHICKEN_EGG"), lines::toString);
		assertReceived(lines, "Alex", "hi &eAlex");
	}

	@Test
	void fallbackHidesFromNewcomersAndIgnorers() {
		List<String> lines = act("join Nick", "move Steve 0 64 0 plain", "chat Steve unformatted");
		assertReceived(lines, "Alex", "<Steve> unformatted");
		assertNotReceived(lines, "Nick", "unformatted");

		// Alex ignores Steve and then stops, and Steve returns to "world", so the other tests see
		// the state they started with.
		lines = act("cmd Alex /ignore Steve", "chat Steve secret", "cmd Alex /ignore Steve", "move Steve 0 64 0 world");
		assertReceived(lines, "Bob", "<Steve> secret");
		assertNotReceived(lines, "Alex", "secret");
	}
}
