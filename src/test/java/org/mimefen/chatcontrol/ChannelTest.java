/*
 * Checks chat channels: joining, leaving, spying, muting, logging, the read limit, cancellable
 * channel events and Discord messages. setUp caps reading at one channel and joins three players;
 * all of them auto-join global for writing. Every player joins with BYPASS, so anti-spam and
 * grammar leave lines as typed and let them repeat. State from setUp is shared by all tests, and
 * tests needing a fresh player join their own (Carl, Dan).
 */
package org.mimefen.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mimefen.chatcontrol.api.event.ChannelJoinEvent;
import org.mimefen.chatcontrol.api.event.ChannelLeaveEvent;
import org.mimefen.chatcontrol.api.event.ChatChannelEvent;
import org.mimefen.chatcontrol.lib.fo.model.DiscordSender;
import org.mimefen.chatcontrol.lib.fo.plugin.SimplePlugin;
import org.mimefen.chatcontrol.settings.ChannelSettings;

/** Channels, /channel and chat in a channel. */
class ChannelTest extends ServerTest {

	/**
	 * The leading space lets the list be appended straight after "join Name".
	 */
	private static final String BYPASS = " chatcontrol.bypass.time.chat chatcontrol.bypass.dupe.chat chatcontrol.bypass.limit.chat"
			+ " chatcontrol.bypass.capitalize chatcontrol.bypass.punctuate chatcontrol.bypass.rejoin";

	@BeforeAll
	static void setUp() throws Exception {
		// A limit of one makes a second read-only channel a refusal, which
		// readerAtTheLimitKeepsHisChannelsAcrossARejoin checks.
		configure("channels.yml", "Channel_Limits.Read", 1);
		start();
		// Everyone auto-joins global for writing
		act("join Steve" + BYPASS, "join Alex" + BYPASS, "join Bob" + BYPASS);
	}

	@Test
	void chatReachesChannelMembersOnly() {
		// Steve writes in local and Alex only reads it, so Alex sees Steve's line with the local
		// prefix while Bob, who is only in global, does not; global lines carry no channel prefix.
		final List<String> lines = act("cmd Steve /ch join local", "cmd Alex /ch join local read", "chat Steve hello local", "chat Alex hello global");

		assertReceived(lines, "Alex", "&8[&elocal&8] &fSteve&7: &fhello local");
		assertNotReceived(lines, "Bob", "hello local");
		assertReceived(lines, "Bob", "&fAlex&f&7: &fhello global");
	}

	@Test
	void subCommandsAndTheirRefusals() throws Exception {
		// Each command trips a different refusal: unknown channel, unknown mode, already a member,
		// not a member, missing spy permission; the tab lines ask for completions of the
		// subcommand and the mode.
		List<String> lines = act("cmd Bob /ch join nowhere", "cmd Bob /ch join local bogus", "cmd Bob /ch join global",
				"cmd Bob /ch leave local", "cmd Bob /ch spy local", "cmd Bob /ch switch local spy", "tab Bob /ch j", "tab Bob /ch join local r");
		assertReceived(lines, "Bob", "No channel nowhere. Available: global, local");
		assertReceived(lines, "Bob", "Unknown mode. Available: write, read, spy");
		assertReceived(lines, "Bob", "You are already in channel global.");
		assertReceived(lines, "Bob", "You are not in channel local.");
		assertReceived(lines, "Bob", "You lack the permission chatcontrol.command.channels.spy.");
		assertNotReceived(lines, "Bob", "You now spy");
		assertTrue(lines.contains("[Bob tab] join") && lines.contains("[Bob tab] read"), lines::toString);

		// The console puts Bob in local as a spy, so he gets Steve's line marked [SPY]; "ch set"
		// with no mode then removes him, leaving only global in his /ch list.
		lines = act("cmd Steve /ch join local", "console ch set Bob local spy", "chat Steve spied", "console ch list local", "console ch set Bob local", "cmd Bob /ch");
		assertReceived(lines, "Bob", "&7[SPY] &f&8[&elocal&8] &fSteve&7: &fspied");
		assertReceived(lines, "console", "Bob (spy)");
		assertReceived(lines, "Bob", "&7- &fglobal &7(write)");
		assertNotReceived(lines, "Bob", "&flocal &7(");

		lines = act("console ch mute global", "chat Bob muted words");
		assertReceived(lines, "Bob", "Channel global is muted.");
		assertNotReceived(lines, "Alex", "muted words");
		// Muting is written back to channels.yml, not only kept in memory.
		assertTrue(Files.readString(new File(folder, "channels.yml").toPath()).contains("Muted: true"), "mute not saved");
		// Unmuting again restores global for the rest of the run.
		act("console ch mute global");

		lines = act("chat Bob logged line", "chat Steve not logged");
		// Everything up to the first "] " is cut from each log line, and only lines ending in
		// "line" are kept, so Bob's global line must appear there exactly once; Steve now writes
		// in local.
		assertEquals(List.of("Bob: logged line"), Files.readAllLines(new File(folder, "logs/channel-global.log").toPath()).stream()
				.map(line -> line.substring(line.indexOf("] ") + 2)).filter(line -> line.endsWith("line")).toList());
		assertTrue(!new File(folder, "logs/channel-local.log").exists(), "Log_Format none wrote logs/channel-local.log");
	}

	@Test
	void readerAtTheLimitKeepsHisChannelsAcrossARejoin() {
		// Carl joins local as a reader first, so a second read-only channel would go over the
		// limit of 1.
		act("join Carl" + BYPASS, "cmd Carl /ch join local read");

		List<String> lines = act("cmd Carl /ch join global read");
		assertReceived(lines, "Carl", "You may read at most 1 channels.");

		lines = act("quit Carl", "join Carl" + BYPASS, "cmd Carl /ch");
		// The read membership survives a quit and rejoin, even with the reader at the limit.
		assertReceived(lines, "Carl", "&7- &flocal &7(read)");
	}

	@Test
	void cancelledChannelEventsStopTheAction() {
		// The listener stays registered for the rest of the run but cancels events only for Dan,
		// so other players are not affected.
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onJoin(final ChannelJoinEvent event) {
				event.setCancelled(event.getPlayer().getName().equals("Dan"));
			}

			@EventHandler
			public void onLeave(final ChannelLeaveEvent event) {
				event.setCancelled(event.getPlayer().getName().equals("Dan"));
			}

			@EventHandler
			public void onChat(final ChatChannelEvent event) {
				event.setCancelled(event.getSender().getName().equals("Dan"));
			}
		}, SimplePlugin.getInstance());

		final List<String> lines = act("join Dan" + BYPASS, "cmd Dan /ch join local read", "cmd Dan /ch leave global", "chat Dan unheard", "cmd Dan /ch");
		assertNotReceived(lines, "Dan", "You joined");
		assertNotReceived(lines, "Dan", "You left");
		assertNotReceived(lines, "Bob", "unheard");
		// Dan is still only in global, which he auto-joined before any event was cancelled.
		assertReceived(lines, "Dan", "Channels (1)");
	}

	@Test
	void discordMessageReachesMembersInDiscordFormat() {
		// The Discord message is handed over on the server's main thread through runTask, and
		// "wait 1" gives that task time to run before the output is read.
		Bukkit.getScheduler().runTask(SimplePlugin.getInstance(), () -> ChannelSettings.getChannel("global").onDiscordMessage(new DiscordSender("Dave"), "from discord"));

		final List<String> lines = act("wait 1");
		assertReceived(lines, "Bob", "&9[Discord] &fDave&7: from discord");
	}
}
