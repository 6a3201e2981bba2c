/*
 * Sends a private message to whoever is stored as the sender's reply target in SimplePlayerCache.
 * The message is delivered on this server when the target is the console or an online player;
 * otherwise it goes over bungee when that is enabled, or an invalid-player error is shown. Checks
 * run in this order: arguments, mute, reply target, console permission, vanish (through
 * TellCommand.passVanishCheck), then the cancellable PrePrivateMessageEvent. A local delivery
 * stores the sender as the receiver's reply target, so the receiver can answer with this same
 * command.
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
import org.mimefen.chatcontrol.api.event.PrePrivateMessageEvent;
import org.mimefen.chatcontrol.lib.fo.BungeeUtil;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.bungee.FoBungeeAction;
import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;
import org.mimefen.chatcontrol.lib.fo.model.HookManager;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.model.FormattedMessage;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

/**
 * The /reply command
 */
public class ReplyCommand extends SimpleCommand {

	public ReplyCommand() {
		super(Settings.PrivateMessages.ALIASES_REPLY);

		setPermission("chatcontrol.command.reply");
		setAutoHandleHelp(false);
	}

	@Override
	protected final void onCommand() {
		checkArgs(1, Localization.Parts.USAGE + "/{label} <" + Localization.Parts.MESSAGE + ">");

		final String message = Common.joinRange(0, args);
		// Only players have a cache entry, so replyName is null for console senders and the
		// NO_REPLY check below always stops them.
		final String replyName = sender instanceof Player ? SimplePlayerCache.getFor(getPlayer()).getReplyPlayer() : null;

		Debugger.debug("pm", "Reply // " + sender.getName() + " with '" + replyName + "' as a replyer: /r " + message);

		if (isPlayer())
			checkBoolean(!Utils.isMuteApplied(getPlayer(), true), Localization.CANNOT_COMMAND_WHILE_MUTED);

		// An empty stored name counts as no target, the same as null.
		checkBoolean(replyName != null && !replyName.isEmpty(), Localization.PM.NO_REPLY);

		// The name "console" in any case maps to the console sender; any other name goes to
		// Bukkit.getPlayer, and a null result falls through to the bungee branch or the
		// invalid-player message.
		final CommandSender receiver = "console".equalsIgnoreCase(replyName) ? Bukkit.getConsoleSender() : Bukkit.getPlayer(replyName);
		// The message text is not read back from the event afterwards, so listeners can cancel
		// this reply but the original text is what gets formatted.
		final FormattedMessage receiverMsg = FormattedMessage.createFormattedMessage(message, Settings.PrivateMessages.FORMAT_RECEIVER, sender);

		if (receiver instanceof ConsoleCommandSender)
			checkPerm("chatcontrol.command.tell.console");

		// Check for vanish
		if (!TellCommand.passVanishCheck(sender, receiver))
			return;

		// Fire API
		final PrePrivateMessageEvent e = new PrePrivateMessageEvent(sender, receiver, message);

		// A cancelled event ends the command without telling the sender anything.
		if (!Common.callEvent(e))
			return;

		if (receiver instanceof ConsoleCommandSender || receiver instanceof Player && ((Player) receiver).isOnline()) {
			final SimplePlayerCache data = receiver instanceof Player ? SimplePlayerCache.getFor((Player) receiver) : null;

			// The receiver has turned private messages off and the sender lacks the bypass, so the
			// sender gets a rate-limited warning and nothing is delivered.
			if (data != null && data.isIgnoringPMs() && !PlayerUtil.hasPerm(sender, "chatcontrol.bypass.togglepm")) {
				Common.tellTimed(4, sender, Localization.PM.TOGGLE_PM_WARNING.replace("{player}", receiver.getName()));

				return;
			}

			final FormattedMessage senderMsg = FormattedMessage.createFormattedMessage(message, Settings.PrivateMessages.FORMAT_SENDER, sender, receiver);
			final String senderFinalMsg = senderMsg.toJson();
			final String receiverFinalMsg = receiverMsg.toJson();

			// The sender's copy goes out before the ignore check, so the sender sees it even when
			// the receiver ignores them. The placeholders are filled by plain string replacement
			// on the JSON.
			Remain.sendJson(sender, senderFinalMsg.replace("{receiver}", receiver.getName()).replace("{sender}", sender.getName()));

			// If the receiver ignores this player, only a warning returns to the sender; the
			// receiver gets no message and no new reply target.
			if (Settings.Ignore.ENABLED && Settings.Ignore.PRIVATE_MESSAGES && data != null && sender instanceof Player && data.isIgnoring(getPlayer()) && !PlayerUtil.hasPerm(sender, "chatcontrol.bypass.ignore"))
				Common.tellTimed(7, sender, Localization.PM.IGNORE_WARNING.replace("{player}", receiver.getName()));
			else {
				Remain.sendJson(receiver, receiverFinalMsg.replace("{receiver}", receiver.getName()).replace("{sender}", sender.getName()));

				Debugger.debug("pm", "Reply // Assigned " + sender.getName() + " to " + receiver.getName() + "'s reply");

				if (receiver instanceof Player) {
					final Player playerReceiver = (Player) receiver;

					Utils.sendToast(playerReceiver, sender, message);

					// Storing the sender's name here makes the receiver's next reply come back to
					// this sender.
					SimplePlayerCache.getFor(playerReceiver).setReplyPlayer(sender.getName());

					if (HookManager.isAfk((Player) receiver))
						Common.tellTimed(7, sender, Localization.PM.AFK_WARNING.replace("{player}", receiver.getName()));
				}
			}

		} else if (Settings.Bungee.ENABLED && Settings.PrivateMessages.BUNGEE) {
			// Payload order: sender, target name, raw message, receiver JSON with {sender} filled
			// in, then ignore bypass, togglepm bypass and vanished-message permission.
			BungeeUtil.tellBungee(FoBungeeAction.PM_LOOKUP, new Serializable[] { sender.getName(), replyName, message, receiverMsg.toJson().replace("{sender}", sender.getName()), PlayerUtil.hasPerm(sender, "chatcontrol.bypass.ignore"), PlayerUtil.hasPerm(sender, "chatcontrol.bypass.togglepm"), PlayerUtil.hasPerm(sender, "chatcontrol.command.tell.vanished") });

		} else
			returnTell(Localization.INVALID_PLAYER.replace("{player}", replyName));
	}

	/*
	 * @see org.mimefen.chatcontrol.lib.fo.command.SimpleCommand#tabComplete()
	 */
	@Override
	public List<String> tabComplete() {
		// Players with the reply permission get null, others an empty list; what null produces is
		// decided by SimpleCommand.
		return PlayerUtil.hasPerm(sender, "chatcontrol.command.reply") ? null : new ArrayList<>();
	}
}
