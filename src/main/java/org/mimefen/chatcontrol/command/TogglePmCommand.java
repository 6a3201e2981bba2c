/*
 * Flips whether a player refuses private messages, stored in SimplePlayerCache. The /tell and
 * /reply commands read this flag before delivering a message. With no arguments it acts on the
 * running player. With exactly one argument and the others permission, it acts on that named
 * player, who must be online or have played before.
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
 * The /togglepm command
 */
public class TogglePmCommand extends SimpleCommand {

	public TogglePmCommand() {
		super(Settings.PrivateMessages.ALIASES_TOGGLEPM);

		setPermission("chatcontrol.command.togglepm");
		setAutoHandleHelp(false);
	}

	@Override
	protected final void onCommand() {
		SimplePlayerCache data = null;

		// Only a single argument names another player; other argument counts toggle the sender.
		if (args.length == 1) {
			// A lone "?" fails the two-argument check, which prints usage instead of treating "?"
			// as a name.
			if ("?".equals(args[0]))
				checkArgs(2, Localization.Parts.USAGE + "/{label} [" + Localization.Parts.PLAYER + "]");

			checkPerm("chatcontrol.command.togglepm.others");

			// A nickname is resolved to the real name before the cache lookup. A name that is not
			// online and never played is reported, not toggled.
			final String name = HookManager.getNameFromNick(args[0]);

			// A name that is neither online nor known from a previous join stops the command with
			// the never-played message.
			checkBoolean(Bukkit.getPlayerExact(name) != null || Bukkit.getOfflinePlayer(name).hasPlayedBefore(), Localization.Player.NEVER_PLAYED.replace("{player}", name));
			data = SimplePlayerCache.fromName(name);
		}

		// Console senders must name a player, because checkConsole rejects them here.
		if (data == null) {
			checkConsole();

			data = SimplePlayerCache.getFor(getPlayer());
		}

		final boolean wasIgnoring = data.isIgnoringPMs();

		data.setIgnorePM(!wasIgnoring);
		// wasIgnoring true means messages are accepted again, so the ON text is sent with the
		// target's name.
		tell((wasIgnoring ? Localization.TogglePM.ON : Localization.TogglePM.OFF).replace("{player}", data.getPlayerName()) + ".");
	}

	/*
	 * @see org.mimefen.chatcontrol.lib.fo.command.SimpleCommand#tabComplete()
	 */
	@Override
	public List<String> tabComplete() {
		if (args.length == 0 || !PlayerUtil.hasPerm(sender, "chatcontrol.command.togglepm.others"))
			return null;

		final List<String> tab = Common.getPlayerNames(PlayerUtil.hasPerm(sender, "chatcontrol.command.tell.vanished"));

		// The sender is removed from the suggestions, because running the command with no argument
		// already targets them.
		if (tab.contains(sender.getName()))
			tab.remove(sender.getName());

		return TabUtil.complete(args[0], tab);
	}
}
