package org.mimefen.chatcontrol.command;

import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.ChatMode;
import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * The /adminchat command: turns the admin chat mode on or off for the sender
 */
public class AdminChatCommand extends SimpleCommand {

	public AdminChatCommand() {
		super(Settings.AdminChat.COMMAND_ALIASES);

		setPermission("chatcontrol.command.adminchat");
	}

	@Override
	protected final void onCommand() {
		checkConsole();

		final SimplePlayerCache data = SimplePlayerCache.getFor(getPlayer());
		final boolean admin = data.getChatMode() == ChatMode.ADMIN;

		// While in admin mode, everything the player types goes to the admin chat.
		data.setChatMode(admin ? ChatMode.DEFAULT : ChatMode.ADMIN);

		tell(admin ? Localization.AdminChat.DISABLED : Localization.AdminChat.ENABLED);
	}
}
