/*
 * Flips the spying flag in the running player's SimplePlayerCache each time the command is used,
 * and tells the player the new state. Console senders are rejected.
 */
package org.mimefen.chatcontrol.command;

import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * The /spy command
 */
public class SpyCommand extends SimpleCommand {

	public SpyCommand() {
		super(Settings.Spy.COMMAND_ALIASES);

		setPermission("chatcontrol.command.spy");
	}

	@Override
	protected final void onCommand() {
		checkConsole();
		checkArgs(0, Localization.Parts.USAGE + "/{label}");

		final SimplePlayerCache data = SimplePlayerCache.getFor(getPlayer());
		final boolean spy = data.isSpying();

		data.setSpying(!spy);

		// spy holds the value from before the flip, so true means spying has just been turned off.
		tell(spy ? Localization.Spy.DISABLED : Localization.Spy.ENABLED);
	}
}
