package org.mimefen.chatcontrol.hook;

import fr.xephi.authme.events.LoginEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.listener.ListenerPlayer;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.MessageSettings;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

/**
 * Integration with AuthMe
 */
public class AuthMeHook implements Listener {

	/*
	 * When the player logins using AuthMe
	 */
	@EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
	public final void onLogin(final LoginEvent e) {
		final Player player = e.getPlayer();

		// Only when the join message waits for the login, else onJoin has sent it already. A mute
		// that silences joins also suppresses this message.
		if (!Settings.AntiBot.QUIT_JOIN_ONLY_WHEN_LOGGED || MessageSettings.GLOBALLY_DISABLED || Utils.isMuteApplied(player, Settings.Mute.SILENT_JOIN))
			return;

		if (MessageSettings.JOIN_ENABLED)
			Common.runLater(MessageSettings.JOIN_DELAY, () -> {
				if (MessageSettings.JOIN_IGNORE_VANISHED && PlayerUtil.isVanished(player))
					return;

				if (PlayerUtil.hasPerm(player, "chatcontrol.messages.join"))
					ListenerPlayer.handlePlayerMessage(player, Localization.FALLBACK_JOIN_MSG, MessageSettings.JOIN_MESSAGE.get(e, player));
			});
	}
}
