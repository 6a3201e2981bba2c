package org.mimefen.chatcontrol.command;

import org.mimefen.chatcontrol.ChatControl;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * The /mute command: mutes or unmutes the whole chat
 */
public class MuteCommand extends SimpleCommand {

	public MuteCommand() {
		super(Settings.Mute.COMMAND_ALIASES);

		setPermission("chatcontrol.command.mute");
	}

	@Override
	protected final void onCommand() {
		ChatControl.muted = !ChatControl.muted;

		// Everyone is told the new state and who changed it.
		Common.broadcast((ChatControl.muted ? Localization.Mute.MUTED : Localization.Mute.UNMUTED).replace("{player}", Common.resolveSenderName(sender)));
	}
}
