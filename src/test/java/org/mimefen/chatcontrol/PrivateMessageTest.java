/*
 * Checks /tell, /reply, /ignore, /togglepm, /spy and the console as sender and receiver of private
 * messages. setUp turns Bungee on, sets the anti-spam delays to 0 and similarity to 100, and
 * raises the command limit, so that the many commands sent in a row are not blocked as spam. The
 * players join, quit and rejoin so that they count as having played before. Every test that
 * switches ignore, togglepm or spy switches it back before ending, so the tests can run in any
 * order on the shared server.
 */
package org.mimefen.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Private messages: /tell, /reply, /ignore, /togglepm, /spy. */
class PrivateMessageTest extends ServerTest {

	@BeforeAll
	static void setUp() throws Exception {
		// Bungee on with Spy.Bungee off: no spy line may reach the proxy
		configure("settings.yml", "Bungee.Enabled", true, "Anti_Bot.Delay_Rejoin", 0, "Anti_Spam.Commands.Delay.Time", 0, "Anti_Spam.Commands.Limit.Max", 1000,
				"Anti_Spam.Commands.Similarity.Percentage", 100, "Anti_Spam.Messages.Delay.Time", 0, "Anti_Spam.Messages.Similarity.Percentage", 100);
		// No plug-in is named here, so the players can chat and send commands without any login
		// action.
		start();
		// Joined before, so /ignore accepts them
		act("join Steve", "join Alex", "quit Steve", "quit Alex", "join Steve", "join Alex", "join Bob chatcontrol.bypass.togglepm", "join Carl chatcontrol.command.spy", "wait 10");
	}

	@Test
	void tellReachesTheReceiverAndReplyGoesBack() {
		final List<String> lines = act("cmd Steve /tell Alex hi there");

		// The sender sees himself as "me" on the left and the receiver sees himself as "me" on the
		// right.
		assertReceived(lines, "Steve", "[&7me &8-> &7Alex&8] &fhi there");
		assertReceived(lines, "Alex", "[&7Steve &8-> &7me&8] &fhi there");
		// /reply needs no name: Alex's reply goes to Steve, the last one who messaged him.
		assertReceived(act("cmd Alex /reply back"), "Steve", "[&7Alex &8-> &7me&8] &fback");
	}

	@Test
	void ignoreStopsChatAndPms() {
		assertReceived(act("cmd Steve /ignore Alex"), "Steve", "You now ignore Alex");
		// The list shows the name in lower case, as "alex", even though it was given as "Alex".
		assertReceived(act("cmd Steve /ignore ?"), "Steve", "You ignore 1 players: &falex");
		// The first letter is left out of the text because chat capitalises it, as the spy test
		// shows with "Conversation line".
		assertNotReceived(act("chat Alex ignored words"), "Steve", "gnored words");

		final List<String> lines = act("cmd Alex /tell Steve ignored pm");
		assertReceived(lines, "Alex", "Steve ignores you");
		assertNotReceived(lines, "Steve", "ignored pm");

		// A second /ignore of the same name lifts the ignore.
		assertReceived(act("cmd Steve /ignore Alex"), "Steve", "You no longer ignore Alex");
		assertReceived(act("chat Alex heard words"), "Steve", "eard words");
		// /ignore only accepts names that have played before.
		assertReceived(act("cmd Steve /ignore Nobody"), "Steve", "Nobody has never played here");
	}

	@Test
	void togglePmRefusesPmsUnlessBypassed() {
		assertReceived(act("cmd Steve /togglepm"), "Steve", "Private messages are now refused by Steve");
		assertReceived(act("cmd Alex /tell Steve refused"), "Alex", "Steve does not accept private messages");
		// Bob holds chatcontrol.bypass.togglepm, so his message gets through to Steve even though
		// Steve refuses private messages.
		assertReceived(act("cmd Bob /tell Steve bypassed"), "Steve", "&fbypassed");
		assertReceived(act("cmd Alex /togglepm Steve"), "Alex", "You lack the permission chatcontrol.command.togglepm.others");
		// The console may toggle another player's setting; this turns Steve's back on.
		assertReceived(act("console togglepm Steve"), "console", "Private messages are now received by Steve");
		assertReceived(act("cmd Alex /tell Steve accepted"), "Steve", "&faccepted");
		assertReceived(act("console togglepm Nobody"), "console", "Nobody has never played here");
		// /togglebroadcast refuses an unknown name in the same way as /togglepm.
		assertReceived(act("console togglebroadcast Nobody"), "console", "Nobody has never played here");
	}

	@Test
	void spyReadsOthersCommandsAndPms() {
		assertReceived(act("cmd Carl /spy"), "Carl", "Spying is now on");
		assertReceived(act("cmd Steve /tell Alex secret"), "Carl", "SPY: &fSteve&7: /tell Alex secret");
		// For /reply, the spy line also names the resolved receiver, here Steve.
		assertReceived(act("cmd Alex /reply secret back"), "Carl", "SPY: &fAlex &7-> &fSteve&7: /reply secret back");

		// /tell with no message opens a conversation, so the next plain chat from Steve goes to
		// Alex as a capitalised private message.
		act("cmd Steve /tell Alex");
		final List<String> lines = act("chat Steve conversation line");
		assertReceived(lines, "Carl", "SPY: &fSteve &7-> &fAlex&7: Conversation line");
		assertReceived(lines, "Alex", "[&7Steve &8-> &7me&8] &fConversation line");
		// Spy lines must not be sent to the proxy, even though Bungee is on.
		assertTrue(lines.stream().noneMatch(line -> line.startsWith("[bungee out] SPY")), lines.toString());
		act("chat Steve exit");

		// A spy does not see his own commands.
		assertNotReceived(act("cmd Carl /tell Alex own"), "Carl", "SPY");
		assertReceived(act("cmd Carl /spy"), "Carl", "Spying is now off");
		assertNotReceived(act("cmd Steve /tell Alex unseen"), "Carl", "SPY");
	}

	@Test
	void consoleReceiverNeedsThePermission() {
		// A player needs chatcontrol.command.tell.console to message the console.
		assertReceived(act("cmd Steve /tell console hi"), "Steve", "You lack the permission chatcontrol.command.tell.console");
		assertReceived(act("console tell Steve from console"), "Steve", "[&7CONSOLE &8-> &7me&8] &ffrom console");
		act("perm Steve chatcontrol.command.tell.console");
		// After the permission is granted, /reply goes to the console, which was the last to
		// message Steve.
		assertReceived(act("cmd Steve /reply to console"), "console", "[&7Steve &8-> &7me&8] &fto console");
	}
}
