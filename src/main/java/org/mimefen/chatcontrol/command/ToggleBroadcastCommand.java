/*
 * Flips whether a player ignores timed broadcast messages, stored in SimplePlayerCache. With no
 * arguments it acts on the running player. With exactly one argument and the others permission, it
 * acts on that named player, who must be online or have played before. The reply names the target
 * and states the new setting.
 */
package org.mimefen.chatcontrol.command;

import java.util.List;

import org.bukkit.Bukkit;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.TabUtil;
import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.lib.fo.model.HookManager;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * The /togglebroadcast command
 */
public class ToggleBroadcastCommand extends SimpleCommand {

	public ToggleBroadcastCommand() {
		super(Settings.ToggleBroadcast.COMMAND_ALIASES);

		setPermission("chatcontrol.command.togglebroadcast");
		setAutoHandleHelp(false);
	}

	@Override
	protected final void onCommand() {
		SimplePlayerCache data = null;

		// Exactly one argument selects another player; any other count falls through to toggling
		// the sender.
		if (args.length == 1) {
			// "?" is the only argument here, so requiring two fails and shows the usage line
			// instead of looking up a player called "?".
			if ("?".equals(args[0]))
				checkArgs(2, Localization.Parts.USAGE + "/{label} [" + Localization.Parts.PLAYER + "]");

			checkPerm("chatcontrol.command.togglebroadcast.others");

			// A nickname is resolved to the real name before the cache lookup. A name that is not
			// online and never played is reported, not toggled.
			final String name = HookManager.getNameFromNick(args[0]);

			checkBoolean(Bukkit.getPlayerExact(name) != null || Bukkit.getOfflinePlayer(name).hasPlayedBefore(), Localization.Player.NEVER_PLAYED.replace("{player}", name));
			data = SimplePlayerCache.fromName(name);
		}

		// data is still null only when no player was named, and the console has no setting of its
		// own to toggle.
		if (data == null) {
			checkConsole();

			data = SimplePlayerCache.getFor(getPlayer());
		}

		final boolean wasIgnoring = data.isIgnoringTimedMessages();

		data.setIgnoreTimedMessages(!wasIgnoring);
		// For example, if wasIgnoring is true the flag becomes false, broadcasts are back on, and
		// the ON message is sent.
		tell((wasIgnoring ? Localization.ToggleBC.ON : Localization.ToggleBC.OFF).replace("{player}", data.getPlayerName()) + ".");
	}

	/*
	 * @see org.mimefen.chatcontrol.lib.fo.command.SimpleCommand#tabComplete()
	 */
	@Override
	public List<String> tabComplete() {
		// No arguments or no others permission returns null, leaving the result to SimpleCommand.
		if (args.length == 0 || !PlayerUtil.hasPerm(sender, "chatcontrol.command.togglebroadcast.others"))
			return null;

		final List<String> tab = Common.getPlayerNames(PlayerUtil.hasPerm(sender, "chatcontrol.command.tell.vanished"));

		// The sender's own name is dropped, since toggling oneself needs no argument.
		if (tab.contains(sender.getName()))
			tab.remove(sender.getName());

		return TabUtil.complete(args[0], tab);
	}
}
