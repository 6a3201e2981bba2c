/*
 * Checks sign text when a player changes a sign, applying mute, duplicate and chat-rule checks and
 * then notifying spying players. The four lines are joined and compared with the last sign text
 * kept on the player's cache, so the same sign twice in a row is refused. The new text is stored
 * before the rules run. The rules are tried on several joinings of the lines to catch words split
 * across them, and a rewritten result is written back over the sign's lines.
 */
package org.mimefen.chatcontrol.listener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.WordUtils;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.SignChangeEvent;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.RuleType;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.debug.LagCatcher;
import org.mimefen.chatcontrol.lib.fo.event.SimpleListener;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.rules.ChatCeaser;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

public class ListenerSigns extends SimpleListener<SignChangeEvent> {

	public ListenerSigns() {
		// Registers for SignChangeEvent at the priority taken from settings.
		super(SignChangeEvent.class, Settings.ListenerPriority.SIGNS);
	}

	@Override
	public void execute(SignChangeEvent event) {
		LagCatcher.start("Sign event");

		final Player player = event.getPlayer();
		final SimplePlayerCache plData = SimplePlayerCache.getFor(player);

		// Example: lines "hi", "", "", "" give "hi\n\n\n", which trims to "hi".
		String msg = (event.getLine(0) + "\n" + event.getLine(1) + "\n" + event.getLine(2) + "\n" + event.getLine(3)).trim();

		if (msg.replace("\n", "").isEmpty())
			return;

		if (Utils.isMuteApplied(player, Settings.Mute.STOP_SIGNS)) {
			Common.tell(player, Localization.CANNOT_SIGNS_WHILE_MUTED);

			// A muted player's sign is removed by turning its block to air, as well as cancelling
			// the event.
			event.getBlock().setType(Material.AIR);
			event.setCancelled(true);

			return;
		}

		// The comparison ignores case, so "Hello" after "hello" counts as a duplicate. Staff with
		// the notify permission are told, except the writer.
		if (Settings.AntiBot.SIGNS_BLOCK_DUPLICATION && plData.lastSignText.equalsIgnoreCase(msg) && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.signduplication")) {

			for (final Player online : Remain.getOnlinePlayers())
				if (!online.getName().equals(player.getName()) && PlayerUtil.hasPerm(online, "chatcontrol.notify.signduplication"))
					Common.tell(online, Localization.SIGNS_DUPLICATION_STAFF.replace("{message}", msg).replace("{player}", player.getName()));

			Common.tell(player, Localization.SIGNS_DUPLICATION);
			event.setCancelled(true);

			if (Settings.Rules.SIGNS_DROP)
				event.getBlock().breakNaturally();

			LagCatcher.end("Sign event");
			return;
		}

		// Stored before the rules run, so the next sign is compared with this text even if the
		// rules refuse it.
		plData.lastSignText = msg;

		if (Settings.Rules.SIGNS && !PlayerUtil.hasPerm(event.getPlayer(), "chatcontrol.bypass.rules.signs")) {
			ChatCeaser.RuleResult ruleResult = ChatCeaser.getInstance().parseRules(RuleType.SIGN, player, msg);
			String newMessage = ruleResult.getMessage();

			// Check lines joined without spaces in between
			if (!ruleResult.isCancelled() && !ruleResult.hasMessageChanged()) {
				// If the newline-joined text passes unchanged, the lines are tried glued together,
				// then reversed, then reversed with spaces. Each pass runs only while nothing has
				// cancelled or changed the text, so the last pass run decides the result.
				msg = (event.getLine(0) + event.getLine(1) + event.getLine(2) + event.getLine(3)).trim();

				ruleResult = ChatCeaser.getInstance().parseRules(RuleType.SIGN, player, msg);
				newMessage = ruleResult.getMessage();
			}

			// Check again with lines in reverse order
			if (!ruleResult.isCancelled() && !ruleResult.hasMessageChanged()) {
				msg = (event.getLine(3) + event.getLine(2) + event.getLine(1) + event.getLine(0)).trim();

				ruleResult = ChatCeaser.getInstance().parseRules(RuleType.SIGN, player, msg);
				newMessage = ruleResult.getMessage();
			}

			if (!ruleResult.isCancelled() && !ruleResult.hasMessageChanged()) {
				// Example: lines "ba", "d", "", "" give "  d ba", which trims to "d ba".
				msg = (event.getLine(3) + " " + event.getLine(2) + " " + event.getLine(1) + " " + event.getLine(0)).trim();

				ruleResult = ChatCeaser.getInstance().parseRules(RuleType.SIGN, player, msg);
				newMessage = ruleResult.getMessage();
			}

			// A cancelled result whose text also changed still has its lines rewritten below.
			if (ruleResult.isCancelled()) {
				Common.tellLater(2, player, Localization.SIGNS_BROKE);
				event.setCancelled(true);

				if (Settings.Rules.SIGNS_DROP)
					event.getBlock().breakNaturally();
			}

			if (ruleResult.hasMessageChanged()) {

				// Break the new message into the sign's lines
				final String replaced = newMessage.contains("\n") ? newMessage.replace("\n", SystemUtils.LINE_SEPARATOR) : WordUtils.wrap(Common.stripColors(newMessage),
						15);

				// Rewritten text keeps its own line breaks. Otherwise colors are stripped and the
				// text is wrapped at 15 characters. Only as many pieces as the sign has lines are
				// written, so extra text is dropped; lines past the new text are cleared.
				String[] split = replaced.split(SystemUtils.LINE_SEPARATOR);

				for (int i = 0; i < event.getLines().length; i++)
					event.setLine(i, i < split.length ? split[i].replace("\n", "") : "");
			}
		}

		// Spy notices run later, so they show the sign's lines after any rewrite. Empty lines are
		// left out of {text}.
		Common.runLater(
				() -> {
					if (Settings.Spy.SIGNS && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.spy.signs"))
						for (final Player receiver : Remain.getOnlinePlayers())
							if (!receiver.getName().equals(player.getName()) && SimplePlayerCache.getFor(receiver).isSpying())
								Common.tellTimed(
										2,
										receiver,
										Settings.Spy.FORMAT_SIGN.replace("{location}", Common.shortLocation(event.getBlock().getLocation())).replace(
												"{player}",
												player.getName()).replace("{text}", StringUtils.join(Common.removeNullAndEmpty(event.getLines()), "&8, ")));
				});

		LagCatcher.end("Sign event");
	}
}
