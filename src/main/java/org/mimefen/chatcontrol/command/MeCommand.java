/*
 * Broadcasts a player's action line through the me chat format after rejecting console senders,
 * empty input and muted players. All arguments are joined into the message. Two fixed message
 * prefixes get a canned private reply instead, and nothing is broadcast for them.
 */
package org.mimefen.chatcontrol.command;

import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.RandomUtil;
import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.model.FormattedMessage;
import org.mimefen.chatcontrol.settings.FormatSettings;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

/**
 * The /me command
 */
public class MeCommand extends SimpleCommand {

	public MeCommand() {
		super(Settings.Me.COMMAND_ALIASES);

		setPermission("chatcontrol.command.me");
		setAutoHandleHelp(false);
	}

	@Override
	protected final void onCommand() {
		checkConsole();
		// At least one argument is required, so the joined message below never comes from an empty
		// args array.
		checkArgs(1, Localization.Parts.USAGE + "/{label} <" + Localization.Parts.MESSAGE + ">");

		final String message = Common.joinRange(0, args);

		// These prefix checks run before the mute check, so a muted player still gets the canned
		// reply.
		if (message.startsWith("is the best")) {
			tell("&k | &rYou are not the best. Quillbrook is the best. Our trained personal has been sent to help you understand. Expected arrival: "+(5+RandomUtil.nextInt(10)) + " minutes.");
			return;
		}
		if (message.startsWith("loves ExampleStudio")) {
			tell("&cThank you, we appreciate it <3");
			return;
		}
		checkBoolean(!Utils.isMuteApplied(getPlayer(), true), Localization.CANNOT_COMMAND_WHILE_MUTED);
		
		final FormattedMessage format = FormattedMessage.createFormattedMessage(message, FormatSettings.Formatting.ME, getPlayer());

		// The bungee setting and the notify permission are handed to broadcastAs, which decides
		// how they are used.
		format.broadcastAs(getPlayer(), Settings.Me.BUNGEE, "chatcontrol.notify.me");
	}
}
