/*
 * Sends typed chat through the checks and confirms what other players see: the message delay, the
 * rate limit, duplicates, anti-caps, starting a PM conversation with @name, and admin chat.
 * Command checks are turned off, so /adminchat is never delayed or refused. The vip group skips
 * the message delay, which lets spamChecks reach the later checks.
 */
package org.mimefen.chatcontrol;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Typed chat through ListenerChecker: delay, limit, similarity, caps, PM auto-start and admin chat. */
class ChatCheckTest extends ServerTest {

	@BeforeAll
	static void startServer() throws Exception {
		// Players in group vip (permission chatcontrol.group.vip) have no message delay; commands are not checked here
		configure("settings.yml", "Anti_Spam.Commands.Delay.Time", 0, "Anti_Spam.Commands.Similarity.Percentage", 0);
		start();
		// Mod has both vip and admin chat, while Mod2 has only admin chat, so Mod2 acts as the
		// admin who receives.
		act("join Steve", "join Alex", "join Mod chatcontrol.command.adminchat chatcontrol.group.vip", "join Mod2 chatcontrol.command.adminchat");
	}

	@Test
	void secondMessageWithinDelayIsRefused() {
		// The first line arrives capitalised and punctuated; the identical second line falls
		// within the delay.
		final List<String> lines = act("chat Steve hello there", "chat Steve hello there");

		assertReceived(lines, "Alex", "Steve&f&7: &fHello there.");
		assertReceived(lines, "Steve", "before your next message.");
	}

	@Test
	void spamChecks() {
		// Vip players have no message delay, so only the limit, duplicate and caps rules can
		// refuse them.
		act("join Limit chatcontrol.group.vip", "join Dupe chatcontrol.group.vip", "join Caps chatcontrol.group.vip");

		// Six lines in a row: the fifth still passes, and the sixth goes over the limit of five in
		// ten seconds.
		final List<String> limit = act("chat Limit one apple", "chat Limit two bikes", "chat Limit three cars", "chat Limit four dogs", "chat Limit five eggs",
				"chat Limit six figs");
		assertReceived(limit, "Alex", "Five eggs.");
		assertNotReceived(limit, "Alex", "Six figs");
		assertReceived(limit, "Limit", "At most 5 messages in 10 seconds.");

		// An added "!" does not stop the second line from counting as a repeat.
		final List<String> dupe = act("chat Dupe good morning all", "chat Dupe good morning all!");
		assertReceived(dupe, "Dupe", "Do not repeat the same message.");

		// The first word and the one after a full stop keep their capital, the rest is lowercased
		assertReceived(act("chat Caps HELLO EVERYONE. HOW ARE YOU"), "Alex", "&fHello everyone. How are you.");
		// Only a doubled capital loses its second one
		assertReceived(act("chat Caps @Notch is back online"), "Alex", "&f@Notch is back online.");
	}

	@Test
	void autoStartSendsTheRestAsTyped() {
		act("join Pm chatcontrol.group.vip");

		// "@Alex" starts a conversation, and each following line goes privately to Alex as typed,
		// without grammar changes, until "exit" ends it.
		final List<String> lines = act("chat Pm @Alex Hi There", "chat Pm Second Line", "chat Pm exit", "chat Pm back in public");
		assertReceived(lines, "Pm", "You now talk to Alex.");
		assertReceived(lines, "Alex", "[&7Pm &8-> &7me&8] &fHi There");
		assertReceived(lines, "Alex", "[&7Pm &8-> &7me&8] &fSecond Line");
		assertNotReceived(lines, "Steve", "Hi There");
		assertReceived(lines, "Pm", "You no longer talk to Alex.");
		assertReceived(lines, "Steve", "Pm&f&7: &fBack in public.");
	}

	@Test
	void adminChatReachesOnlyAdmins() {
		// A leading "#" sends one line to admin chat without switching mode.
		final List<String> shortcut = act("chat Mod #plan for tonight");
		assertReceived(shortcut, "Mod2", "[Admin] &fMod&7: &cplan for tonight");
		assertNotReceived(shortcut, "Alex", "plan for tonight");

		final List<String> mode = act("cmd Mod /adminchat", "chat Mod in admin mode now");
		assertReceived(mode, "Mod2", "[Admin] &fMod&7: &cIn admin mode now.");
		assertNotReceived(mode, "Alex", "admin mode now");
		// A second /adminchat turns the mode off again, so chat goes back to public.
		assertReceived(act("cmd Mod /adminchat", "chat Mod public again"), "Alex", "Mod&f&7: &fPublic again.");
	}
}
