/*
 * Shows the configured message-of-the-day lines to the player who runs the command; console
 * senders are rejected before any line is sent.
 */
package org.mimefen.chatcontrol.command;

import java.util.ArrayList;
import java.util.List;

import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

/**
 * The /motd command
 */
public class MotdCommand extends SimpleCommand {

	/**
	 * Create new command
	 */
	public MotdCommand() {
		super(Settings.Motd.COMMAND_ALIASES);

		setPermission("chatcontrol.command.motd");
	}

	@Override
	protected final void onCommand() {
		checkConsole();

		Utils.tellMotd(getPlayer(), Settings.Motd.LINES);
	}

	@Override
	public List<String> tabComplete() {
		// A fresh empty list offers no argument suggestions for this command.
		return new ArrayList<>();
	}
}
