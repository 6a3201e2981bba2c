package org.mimefen.chatcontrol.listener;

import java.util.Iterator;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.event.SimpleListener;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

/**
 * Removes newcomers and players ignoring the sender from the chat recipients,
 * and applies sound notify to the message.
 *
 */
public class ListenerFallbackChat extends SimpleListener<AsyncPlayerChatEvent> {

	public ListenerFallbackChat() {
		// Runs at the priority configured for the formatter.
		super(AsyncPlayerChatEvent.class, Settings.ListenerPriority.FORMATTER);
	}

	@Override
	public void execute(AsyncPlayerChatEvent event) {
		final Set<Player> recipients = event.getRecipients();

		final Player player = event.getPlayer();
		final boolean ignoreBypass = PlayerUtil.hasPerm(player, "chatcontrol.bypass.ignore");

		// Removal goes through the iterator so the recipient set can be changed while looping over
		// it.
		for (final Iterator<Player> it = recipients.iterator(); it.hasNext();) {
			final Player recipient = it.next();

			// Hide chat from newcomers
			if (Settings.Newcomer.SeeChat.ENABLED && Utils.isNewcomer(recipient)) {
				it.remove();

				// A newcomer is already removed, so the ignore check is skipped for them.
				continue;
			}

			// The sender's bypass permission is read once before the loop, and it stops every
			// recipient's ignore from applying.
			if (Settings.Ignore.ENABLED && SimplePlayerCache.getFor(recipient).isIgnoring(player) && !ignoreBypass)
				it.remove();
		}

		// Done after the loop so only the remaining recipients are notified
		if (Settings.SoundNotify.ENABLED)
			event.setMessage(Utils.soundNotifyMsg(player, recipients, null, event.getMessage(), String.format(event.getFormat(), player.getName(), event.getMessage())));
	}
}
