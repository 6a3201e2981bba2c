/*
 * Handles messages arriving from other servers over the Bungee network and replays them here:
 * announcements, permission-gated JSON broadcasts, channel messages, spy copies and cross-server
 * private messages. Each incoming message carries an action and its origin server name. The action
 * selects a case, which reads its string and boolean fields in order and delivers to online
 * players, applying ignore, permission and vanish rules with bypass flags supplied by the origin.
 * Private messages take two hops: PM_LOOKUP on the receiver's server delivers the message and
 * answers with PM_PLAYER_FOUND, PM_PLAYER_NOT_FOUND or a TELL_PLAYER warning, and PM_PLAYER_FOUND
 * then shows the confirmation where the sender is online.
 */
package org.mimefen.chatcontrol.hook;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.channel.Channel;
import org.mimefen.chatcontrol.api.event.PostPrivateMessageEvent;
import org.mimefen.chatcontrol.command.TellCommand;
import org.mimefen.chatcontrol.lib.fo.BungeeUtil;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.Valid;
import org.mimefen.chatcontrol.lib.fo.bungee.BungeeListener;
import org.mimefen.chatcontrol.lib.fo.bungee.FoBungeeAction;
import org.mimefen.chatcontrol.lib.fo.bungee.message.IncomingMessage;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;
import org.mimefen.chatcontrol.lib.fo.exception.FoException;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.model.FormattedMessage;
import org.mimefen.chatcontrol.settings.ChannelSettings;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

/**
 * Hooks into BungeeControl and loads Bungee networking events.
 */
public class BungeeHookListener extends BungeeListener {

	// Makes sure Bungee is enabled
	public BungeeHookListener() {
		Valid.checkBoolean(Settings.Bungee.ENABLED, "[REPORT ME] Co sebe nezapol bumeranga, ha?");
	}

	@Override
	public void onMessageReceived(final Player player, final IncomingMessage input) {
		final String server = input.getServerName();
		final FoBungeeAction action = input.getAction();
		// The origin server's name fills the prefix, so a prefix of "[{server_name}] " from server
		// "lobby" becomes "[lobby] ".
		final String prefix = Settings.Bungee.PREFIX.replace("{server_name}", server);

		switch (action) {

			// This listener never accepts BUNGEE_COMMAND; receiving it throws.
			case BUNGEE_COMMAND:
				throw new FoException("Illegal action: " + action);

			case ANNOUNCEMENT:
				// The console text is read separately from the player text, so the log line can
				// differ from what players see.
				final String logMessage = input.readString();

				final String message = input.readString();

				for (final Player online : Remain.getOnlinePlayers())
					if (PlayerUtil.hasPerm(online, "chatcontrol.notify.announcements")) {
						Common.tell(online, Common.splitNewline(message));

						Settings.Announcer.SOUND.play(online);
					}

				if (Settings.Announcer.LOG_CONSOLE)
					Common.log(prefix + logMessage);

				break;

			case BROADCAST_JSON_WITH_PERMISSION_AS:
				final String broadcastingSenderName = input.readString();
				final String showPermission = input.readString();
				final String jsonMessage = input.readString();
				final boolean hasIgnoreBypassPermission = input.readBoolean();

				final TextComponent json = this.joinPrefix(prefix, jsonMessage);
				final String legacy = json.toLegacyText();

				Debugger.debug("bungee", "Broadcasting message sent by " + broadcastingSenderName + " for players with " + showPermission + " perm. Message: " + legacy);

				// The broadcast is skipped only when the whole legacy text, prefix included,
				// equals "none".
				if (!legacy.equals("none")) { // Legacy is the message we're broadcasting
					for (final Player target : Remain.getOnlinePlayers()) {
						final SimplePlayerCache cache = SimplePlayerCache.getFor(target);

						// A null sender name skips the ignore check; otherwise ignoring the sender
						// blocks delivery unless the sender held the bypass permission.
						if (broadcastingSenderName != null && cache.isIgnoring(broadcastingSenderName) && !hasIgnoreBypassPermission) {
							Debugger.debug("bungee", "\t" + target.getName() + " ignores " + broadcastingSenderName + ", no message..");

							continue;
						}

						// An empty permission string means every player who is not ignoring the
						// sender receives it.
						if (showPermission.isEmpty() || PlayerUtil.hasPerm(target, showPermission)) {
							Debugger.debug("bungee", "\t" + target.getName() + " just got the message.");

							Remain.sendComponent(target, json);
						} else
							Debugger.debug("bungee", "\t" + target.getName() + " lacks permisssion to view the message, ignoring..");
					}

					// Logged once after the loop, no matter how many players received it.
					Common.logNoPrefix(legacy);

				} else
					Debugger.debug("bungee", "\tNothing broadcasted.");

				break;

			case CHANNEL:
				final String senderName = input.readString();
				final String channelName = input.readString();
				final String channelMessage = input.readString();
				final boolean hasBungeeChannelMuteBypass = input.readBoolean();
				final boolean hasBungeeChannelIgnoreBypass = input.readBoolean();

				// With channels disabled or the channel missing on this server, the message is
				// dropped, leaving at most a debug line.
				if (!ChannelSettings.ENABLED)
					break;

				final Channel channel = ChannelSettings.getChannel(channelName);

				if (channel == null) {
					Debugger.debug("bungee", "Received channel message from bungee, but this server lacks channel " + channelName + "! Ignoring..");
					break;
				}

				// Mute and ignore rules are left to the channel, which gets the sender's bypass
				// flags from the origin server.
				channel.onBungeeMessage(senderName, this.joinPrefix(prefix, channelMessage), hasBungeeChannelMuteBypass, hasBungeeChannelIgnoreBypass);
				break;

			case SPY:
				final String plainSpyMessage = input.readString();
				final TextComponent finalMessage = this.joinPrefix(prefix, plainSpyMessage);

				// Spy copies need both the spy and Bungee spy settings on, and go only to players
				// whose cache marks them as spying.
				if (Settings.Spy.ENABLED && Settings.Spy.BUNGEE)
					for (final Player pl : Remain.getOnlinePlayers())
						if (SimplePlayerCache.getFor(pl).isSpying())
							Remain.sendComponent(pl, finalMessage);

				break;

			case PM_LOOKUP:
				final String senderPlayerName = input.readString();
				final String receiverPlayerName = input.readString();
				final String senderRawMessage = input.readString();
				final String receiverMessage = input.readString();
				final boolean hasSenderIgnoreBypassPermission = input.readBoolean();
				final boolean hasSenderBypassTogglePMPermission = input.readBoolean();
				final boolean hasSenderVanishBypassPermission = input.readBoolean();

				// The receiver is matched by partial name; when no online player matches, this
				// server sends nothing back.
				final Player foundReceiver = Utils.lookupPlayerPartial(receiverPlayerName);

				if (foundReceiver != null && foundReceiver.isOnline()) {
					final SimplePlayerCache receiverCache = SimplePlayerCache.getFor(foundReceiver);

					// The checks run in order: self-message, vanish, PM toggle, ignore. The first
					// one that applies answers the sender's server and ends the case.
					if (Settings.PrivateMessages.DENY_MSG_SELF && foundReceiver.getName().equals(senderPlayerName)) {
						BungeeUtil.tellBungee(FoBungeeAction.TELL_PLAYER, new String[] {
								senderPlayerName,
								Localization.PM.CANNOT_MSG_SELF
						});

						break;

					} else if (PlayerUtil.isVanished(foundReceiver) && !hasSenderVanishBypassPermission) {
						// A vanished receiver is reported as not found unless the sender may see
						// vanished players; returning here has the same effect as breaking.
						BungeeUtil.tellBungee(FoBungeeAction.PM_PLAYER_NOT_FOUND, new String[] { senderPlayerName, receiverPlayerName });

						return;

					} else if (receiverCache.isIgnoringPMs() && !hasSenderBypassTogglePMPermission) {
						BungeeUtil.tellBungee(FoBungeeAction.TELL_PLAYER, new String[] {
								senderPlayerName,
								Localization.PM.TOGGLE_PM_WARNING.replace("{player}", receiverPlayerName)
						});

						break;

					} else if (receiverCache.isIgnoring(senderPlayerName) && !hasSenderIgnoreBypassPermission) {
						BungeeUtil.tellBungee(FoBungeeAction.TELL_PLAYER, new String[] {
								senderPlayerName,
								Localization.PM.IGNORE_WARNING.replace("{player}", receiverPlayerName)
						});

						break;
					}

					try {
						// The placeholders are filled with the receiver's full name, not the
						// partial name the sender typed.
						Remain.sendJson(foundReceiver, receiverMessage.replace("{sender}", senderPlayerName).replace("{receiver}", foundReceiver.getName()));
					} catch (final Throwable t) {
						// A message that fails to be sent is not confirmed to the sender
						Common.error(t, "Failed to deliver a private message from " + senderPlayerName + " to " + foundReceiver.getName());

						break;
					}

					// Send sender message
					final FormattedMessage formattedSenderMessage = FormattedMessage.createFormattedMessage(
							senderRawMessage, Settings.PrivateMessages.FORMAT_SENDER, null, foundReceiver);

					// The sender's copy is formatted on this server and sent back as JSON, to be
					// displayed by the PM_PLAYER_FOUND case.
					BungeeUtil.tellBungee(FoBungeeAction.PM_PLAYER_FOUND, new String[] {
							senderPlayerName,
							foundReceiver.getName(),
							formattedSenderMessage.toJson().replace("{sender}", senderPlayerName).replace("{receiver}", foundReceiver.getName())
					});

					// The receiver's reply target is stored as the sender's name, even though the
					// sender is on another server.
					SimplePlayerCache.getFor(foundReceiver).setReplyPlayer(senderPlayerName);
				}

				break;

			case PM_PLAYER_FOUND:
				final String sender = input.readString();
				final String receiver = input.readString();
				final String senderMessage = input.readString();

				final Player senderPlayer = Bukkit.getPlayer(sender);

				// If the sender has gone offline, the confirmation, the event and the reply target
				// are all skipped.
				if (senderPlayer != null && senderPlayer.isOnline()) {
					Remain.sendJson(senderPlayer, senderMessage.replace("{sender}", sender).replace("{receiver}", receiver));

					Common.callEvent(new PostPrivateMessageEvent(senderPlayer, receiver, senderMessage));

					SimplePlayerCache.getFor(senderPlayer).setReplyPlayer(receiver);
				}

				break;

			case PM_PLAYER_NOT_FOUND:
				final String originalSender = input.readString();
				final String originalReceiver = input.readString();

				TellCommand.handlePMNotFound(originalSender, originalReceiver);

				break;

			// Any action without a case throws, so each new action needs its own case here.
			default:
				throw new FoException("Unhandled action from BungeeControl: " + action);
		}
	}

	/*
	 * Utility method to join the colorized prefix with the json message
	 */
	private TextComponent joinPrefix(String prefix, final String rawMessage) {
		// The colorized prefix becomes the parent component and the parsed message is added as its
		// child; if parsing throws, only the prefix is returned.
		prefix = Common.colorize(prefix);
		final TextComponent main = new TextComponent(prefix);

		try {
			main.addExtra(new TextComponent(Remain.toComponent(rawMessage)));
		} catch (final Exception e) {
			// Not json
		}

		return main;
	}
}
