package org.mimefen.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Typed commands through ListenerCommand, and command names kept from tab completion. */
class CommandCheckTest extends ServerTest {

	@BeforeAll
	static void startServer() throws Exception {
		// Players in group vip (permission chatcontrol.group.vip) have no command or message delay
		configure("settings.yml", "Anti_Spam.Commands.Delay.Time", 5, "Groups.vip.Command_Delay", 0);
		start();
		act("join Steve", "join Alex", "join Vip chatcontrol.group.vip");
	}

	@Test
	void secondCommandWithinDelayIsRefused() {
		final List<String> lines = act("cmd Steve /togglebroadcast", "cmd Steve /togglebroadcast", "cmd Steve /tell Alex see you", "cmd Steve /msg Alex bye");

		assertReceived(lines, "Steve", "Broadcasts are now hidden from Steve.");
		assertNotReceived(lines, "Steve", "Broadcasts are now shown");
		assertReceived(lines, "Steve", "before your next command.");
		assertReceived(lines, "Alex", "&fsee you");
		assertReceived(lines, "Alex", "&fbye");
	}

	@Test
	void checks() {
		// Handle as chat: the arguments go through the chat rules and grammar, and the changed command runs
		assertReceived(act("cmd Vip /me idk really"), "Alex", "* Vip I don't know really.");

		assertReceived(act("cmd Vip /motd", "cmd Vip /motd"), "Vip", "Do not repeat the same command.");

		// Anti-caps in /tell: the name is kept, the words after it are lowercased
		assertReceived(act("cmd Vip /tell Alex WHERE ARE YOU NOW"), "Alex", "[&7Vip &8-> &7me&8] &fwhere are you now");
	}

	@Test
	void commandNamesAreNotSentForTabCompletion() {
		assertTrue(act("tab Steve /mo").contains("[Steve tab] "));
	}
}
