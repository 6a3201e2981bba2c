/*
 * Lets a player toggle ignoring another player by name, or list the names they ignore with '?'.
 * The toggle looks the target up as an offline player asynchronously and runs all checks and
 * changes in the callback, reading and writing the sender's SimplePlayerCache. Tab completion
 * offers visible online players, names already ignored, and '?'.
 */
package org.mimefen.chatcontrol.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.TabUtil;
import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * Tell player you are ignoring or unignoring, or list your ignored people
 */
public class IgnoreCommand extends SimpleCommand {

	/**
	 * Create new instance
	 */
	public IgnoreCommand() {
		super(Settings.Ignore.COMMAND_ALIASES);

		// The base permission is set here, and tab completion checks the same node.
		setPermission("chatcontrol.command.ignore");
		setAutoHandleHelp(false);
	}

	/*
	 * @see org.mimefen.chatcontrol.lib.fo.command.SimpleCommand#onCommand()
	 */
	@Override
	protected final void onCommand() {
		checkConsole();
		// Exactly one argument is accepted: a player name or '?'.
		checkBoolean(args.length == 1, Localization.Parts.USAGE + "/{label} <" + Localization.Parts.PLAYER + "> or ?");

		final SimplePlayerCache data = SimplePlayerCache.getFor(getPlayer());
		final String name = args[0];

		// '?' prints the count and the comma-joined names, and then returnTell ends the command
		// before any lookup.
		if ("?".equals(name)) {
			final Collection<String> ignored = data.getIgnoredPlayers();

			returnTell(Localization.Ignore.LIST
					.replace("{size}", ignored.size() + "")
					.replace("{players}", StringUtils.join(ignored, ", ")));
		}

		// Start time for the debug message that reports how long the lookup took.
		final long now = System.currentTimeMillis();

		PlayerUtil.lookupOfflinePlayerAsync(name, offline -> {
			try {

				final SimplePlayerCache otherData = SimplePlayerCache.fromName(name);
				// The current state is read from the sender's cache by the typed name. An ignored
				// name is removed without checking whether that player ever joined.
				final boolean has = data.isIgnoring(name);

				if (has)
					data.setIgnoring(otherData.getPlayerName(), false);

				else {

					// Ignoring requires a player who has played before; a null lookup result
					// counts as unknown.
					if (offline == null || !offline.hasPlayedBefore()) {
						tell(Localization.Player.NEVER_PLAYED.replace("{player}", name));

						return;
					}

					// Self is detected by comparing the cached name with the sender's name.
					if (otherData.getPlayerName().equals(getPlayer().getName())) {
						tell(Localization.Ignore.CANNOT_YOURSELF);

						return;
					}

					data.setIgnoring(otherData.getPlayerName(), true);
				}

				tell((has ? Localization.Ignore.UNIGNORE : Localization.Ignore.IGNORE).replace("{player}", otherData.getPlayerName()));

			} finally {
				// Placed in finally, so the timing is also logged after the early returns.
				Debugger.debug("ignore", "Running '/ignore " + name + "' lookup took " + (System.currentTimeMillis() - now) + " ms.");
			}
		});
	}

	/*
	 * @see org.mimefen.chatcontrol.lib.fo.command.SimpleCommand#tabComplete()
	 */
	@Override
	public List<String> tabComplete() {
		if (args.length != 0 && sender instanceof Player && PlayerUtil.hasPerm(sender, "chatcontrol.command.ignore")) {
			final List<String> tab = new ArrayList<>();

			for (final Player online : Remain.getOnlinePlayers()) {
				// Vanished players are skipped unless the sender may see them.
				if (PlayerUtil.isVanished(online, getPlayer()) && !PlayerUtil.hasPerm(sender, "chatcontrol.command.tell.vanished"))
					continue;

				final String name = online.getName();

				if (name.equals(sender.getName()))
					continue;

				tab.add(name);
			}

			// Add all currently ignored names to the list
			for (final String ignored : SimplePlayerCache.getFor(getPlayer()).getIgnoredPlayers())
				if (!tab.contains(ignored))
					tab.add(ignored);

			// Removes the sender's own name if the ignored list supplied it.
			if (tab.contains(sender.getName())) // Remove self
				tab.remove(sender.getName());

			// '?' is always suggested, for listing.
			tab.add("?");
			return TabUtil.complete(args[0], tab);
		}

		return new ArrayList<>();
	}
}
