/*
 * Sends a private message to a named player or the console. With no message text, and when
 * allowed, it instead toggles conversation mode with that receiver. The steps run in order:
 * arguments, mute, console permission, self-message rule, receiver format, a cancellable
 * PrePrivateMessageEvent whose message and recipient replace the originals, vanish check, and then
 * local delivery, a bungee lookup or a not-found reply. Local delivery fires
 * PostPrivateMessageEvent and updates the reply targets that ReplyCommand reads from
 * SimplePlayerCache. The static passVanishCheck is shared with ReplyCommand.
 */
package org.mimefen.chatcontrol.command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.event.PostPrivateMessageEvent;
import org.mimefen.chatcontrol.api.event.PrePrivateMessageEvent;
import org.mimefen.chatcontrol.lib.fo.BungeeUtil;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.TabUtil;
import org.mimefen.chatcontrol.lib.fo.bungee.FoBungeeAction;
import org.mimefen.chatcontrol.lib.fo.collection.SerializedMap;
import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;
import org.mimefen.chatcontrol.lib.fo.model.HookManager;
import org.mimefen.chatcontrol.lib.fo.model.Replacer;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.model.FormattedMessage;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

/**
 * The /tell command
 */
public class TellCommand extends SimpleCommand {

	/**
	 * Create new tell command
	 */
	public TellCommand() {
		super(Settings.PrivateMessages.ALIASES_TELL);

		setPermission("chatcontrol.command.tell");
		setAutoHandleHelp(false);
	}

	/**
	 * Tell the sender, if online, that the receiver was not found
	 *
	 * @param senderName the name of the player who sent the message
	 * @param receiver the name of the player who was not found
	 */
	public static void handlePMNotFound(final String senderName, final String receiver) {
		// Only the sender's name is available here, so the player is looked up again; if they have
		// left, nothing is sent.
		final Player sender = Bukkit.getPlayer(senderName);

		if (sender != null && sender.isOnline()) {
			Common.tell(sender, Localization.INVALID_PLAYER.replace("{player}", receiver));
		}
	}

	/**
	 * Return true unless the receiver is vanished for the sender and the sender
	 * may not message vanished players
	 * @param sender
	 * @param receiver
	 * @return
	 */
	static boolean passVanishCheck(final CommandSender sender, final CommandSender receiver) {
		// The check passes when either side is null, when the sender has the vanished permission,
		// or when either side is not a player. Only a player messaging a player who is vanished to
		// them fails, and that failure is shown as an unknown player.
		if (sender != null && receiver != null)
			if (!PlayerUtil.hasPerm(sender, "chatcontrol.command.tell.vanished")) {

				if (sender instanceof Player && receiver instanceof Player) {
					final Player playerSender = (Player) sender;
					final Player playerReceiver = (Player) receiver;

					// Show the player "no such player online" error to be more realistic
					if (PlayerUtil.isVanished(playerReceiver, playerSender)) {
						Common.tell(sender, Localization.INVALID_PLAYER.replace("{player}", Common.resolveSenderName(receiver)));

						return false;
					}
				}
			}

		return true;
	}

	@Override
	protected final void onCommand() {
		// With START_FOR_EMPTY_TELL on, "/tell <player>" alone is accepted and leads to the
		// conversation toggle below; otherwise both a player and a message are required.
		if (Settings.PrivateMessages.AutoStart.START_FOR_EMPTY_TELL)
			checkArgs(1, Localization.Parts.USAGE + "/{label} <" + Localization.Parts.PLAYER + "> [" + Localization.Parts.MESSAGE + "]");
		else
			checkArgs(2, Localization.Parts.USAGE + "/{label} <" + Localization.Parts.PLAYER + "> <" + Localization.Parts.MESSAGE + ">");

		final String receiverName = Common.stripColors(args[0]);
		// For example, "/tell Alex hi there" gives receiverName "Alex" and message "hi there";
		// "/tell Alex" gives an empty message.
		String message = args.length > 1 ? Common.joinRange(1, args) : "";
		// Colours were stripped above, so a coloured "console" still maps to the console sender;
		// an unknown player name leaves receiver null.
		CommandSender receiver = receiverName.equalsIgnoreCase("console") ? Bukkit.getConsoleSender() : Bukkit.getPlayer(receiverName);

		if (this.isPlayer()) {
			checkBoolean(!Utils.isMuteApplied(this.getPlayer(), true), Localization.CANNOT_COMMAND_WHILE_MUTED);
		}
		if (receiver instanceof ConsoleCommandSender)
			checkPerm("chatcontrol.command.tell.console");

		// Names are compared case-sensitively, and returnTell ends the command here.
		if (Settings.PrivateMessages.DENY_MSG_SELF && receiver != null && receiver.getName().equals(sender.getName()))
			returnTell(Localization.PM.CANNOT_MSG_SELF);

		// The receiver's copy is built before the event fires, from the text and receiver at that
		// point. With no receiver found, the {receiver} key maps to itself and stays unfilled.
		// This JSON is also what the bungee branch forwards.
		FormattedMessage receiverMsg = FormattedMessage.createFormattedMessage(message, Settings.PrivateMessages.FORMAT_RECEIVER, sender, sender, SerializedMap.ofArray("{sender}", sender.getName(), "{receiver}", receiver != null ? receiver.getName() : "{receiver}").asMap());

		Debugger.debug("pm", "Tell // " + sender.getName() + " -> '" + receiverName + "' (unchecked yet): " + message);

		// The event fires only when there is message text, so the conversation toggle never raises
		// it.
		if (!message.isEmpty()) {
			final PrePrivateMessageEvent event = new PrePrivateMessageEvent(sender, receiver, message);

			if (!Common.callEvent(event))
				return;

			message = event.getMessage();
			// A listener may change the text and the recipient; every later check and delivery
			// uses these new values.
			receiver = event.getRecipient();
		}

		if (receiver != null)
			if (!passVanishCheck(sender, receiver))
				return;

		// Only the console or an online player is handled on this server; anything else goes to
		// bungee or the not-found message.
		if (receiver instanceof ConsoleCommandSender || receiver instanceof Player && ((Player) receiver).isOnline()) {
			final SimplePlayerCache data = receiver instanceof Player ? SimplePlayerCache.getFor((Player) receiver) : null;

			if (data != null && data.isIgnoringPMs() && !PlayerUtil.hasPerm(sender, "chatcontrol.bypass.togglepm")) {

				Common.tellTimed(4, sender, Localization.PM.TOGGLE_PM_WARNING.replace("{player}", receiver.getName()));

			} else {

				// Toggle conversation mode when no message is given
				if (sender instanceof Player && message.isEmpty()) {
					final SimplePlayerCache senderData = SimplePlayerCache.getFor(getPlayer());

					// Disable
					if (senderData.getConversingWith() != null) {
						// Any active conversation is cleared, whichever player it was with; the
						// reply names the receiver given in this command.
						senderData.setConversingWith(null);

						Replacer.of(Localization.PM.CONVERSING_DISABLED).find("conversable").replace(receiver.getName()).tell(sender);
					}

					// Enable
					else {
						if (Settings.PrivateMessages.DENY_MSG_SELF && sender.getName().equals(receiver.getName()))
							returnTell(Localization.PM.CANNOT_MSG_SELF);

						senderData.setConversingWith(receiver.getName());

						// The conversable and end keys are filled with the receiver's name and the
						// configured END value.
						Replacer.of(Localization.PM.CONVERSING_ENABLED).find("conversable", "end").replace(receiver.getName(), Settings.PrivateMessages.AutoStart.END).tell(sender);
					}

				} else {

					// The sender's copy is built after the event, so it reflects any text or
					// recipient a listener changed.
					final FormattedMessage senderMsg = FormattedMessage.createFormattedMessage(message, Settings.PrivateMessages.FORMAT_SENDER, sender, receiver, SerializedMap.ofArray("{sender}", sender.getName(), "{receiver}", receiver != null ? receiver.getName() : "{receiver}").asMap());

					// The sender's copy goes out before the ignore check, so the sender always
					// sees their own message.
					Remain.sendJson(sender, senderMsg.toJson());

					if (Settings.Ignore.ENABLED && Settings.Ignore.PRIVATE_MESSAGES && data != null && sender instanceof Player && data.isIgnoring(getPlayer()) && !PlayerUtil.hasPerm(sender, "chatcontrol.bypass.ignore"))
						Common.tellTimed(7, sender, Localization.PM.IGNORE_WARNING.replace("{player}", receiver.getName()));
					else {
						// The receiver gets the format built before the event fired.
						Remain.sendJson(receiver, receiverMsg.toJson());

						// Fire the post-tell API only after the message was sent
						Common.callEvent(new PostPrivateMessageEvent(sender, receiver, message));

						if (receiver instanceof Player) {
							Utils.sendToast((Player) receiver, sender, message);
						}

						Debugger.debug("pm", "Tell // Assigned " + sender.getName() + " as " + receiver.getName() + "'s reply");

						if (receiver instanceof Player) {
							final SimplePlayerCache receiverCache = SimplePlayerCache.getFor((Player) receiver);

							// The stored reply target is replaced when REGISTER_REPLY_TO_RECEIVER
							// is on or when the receiver has none yet. isEmpty is called on it
							// directly, so a non-null stored name is expected.
							if (Settings.PrivateMessages.REGISTER_REPLY_TO_RECEIVER || receiverCache.getReplyPlayer().isEmpty())
								receiverCache.setReplyPlayer(sender.getName());

							if (HookManager.isAfk((Player) receiver))
								Common.tellTimed(6, sender, Localization.PM.AFK_WARNING.replace("{player}", receiver.getName()));

							// The sound plays only when the receiver can be sound-notified and
							// also holds the mention-notify permission.
							if (Utils.canSoundNotify((Player) receiver))
								if (PlayerUtil.hasPerm(receiver, "chatcontrol.notify.whenmentioned"))
									Settings.SoundNotify.SOUND.play((Player) receiver);
						}

						// With REGISTER_REPLY_TO_SELF, the sender's own reply target becomes this
						// receiver.
						if (sender instanceof Player && Settings.PrivateMessages.REGISTER_REPLY_TO_SELF)
							SimplePlayerCache.getFor(getPlayer()).setReplyPlayer(receiver.getName());
					}
				}
			}

		} else if (Settings.Bungee.ENABLED && Settings.PrivateMessages.BUNGEE)
			BungeeUtil.tellBungee(FoBungeeAction.PM_LOOKUP, new Serializable[] { sender.getName(), receiverName, message, receiverMsg.toJson(), PlayerUtil.hasPerm(sender, "chatcontrol.bypass.ignore"), PlayerUtil.hasPerm(sender, "chatcontrol.bypass.togglepm"), PlayerUtil.hasPerm(sender, "chatcontrol.command.tell.vanished") });

		else
			tell(Localization.INVALID_PLAYER.replace("{player}", receiverName));
	}

	/*
	 * @see org.mimefen.chatcontrol.lib.fo.command.SimpleCommand#tabComplete()
	 */
	@Override
	public List<String> tabComplete() {
		// Only the first argument is completed; vanished players' names are offered only to
		// senders with the vanished permission.
		return args.length == 1 && PlayerUtil.hasPerm(sender, "chatcontrol.command.tell") ? TabUtil.complete(args[0], Common.getPlayerNames(PlayerUtil.hasPerm(sender, "chatcontrol.command.tell.vanished"))) : new ArrayList<>();
	}
}
