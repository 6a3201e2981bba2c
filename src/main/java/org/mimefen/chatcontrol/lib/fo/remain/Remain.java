package org.mimefen.chatcontrol.lib.fo.remain;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.lib.fo.Common;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

/**
 * Server calls and chat component conversions.
 */
public final class Remain {

	private Remain() {
	}

	/**
	 * @return the online players
	 */
	public static Collection<? extends Player> getOnlinePlayers() {
		return Bukkit.getOnlinePlayers();
	}

	/**
	 * Send the component to the player
	 *
	 * @param to
	 * @param component
	 */
	public static void sendComponent(final Player to, final TextComponent component) {
		to.spigot().sendMessage(component);
	}

	/**
	 * Send a JSON chat message: as components to a player, as legacy text to anyone else
	 *
	 * @param to
	 * @param json
	 */
	public static void sendJson(final CommandSender to, final String json) {
		final BaseComponent[] components = toComponent(json);

		if (to instanceof Player)
			((Player) to).spigot().sendMessage(components);
		else
			to.sendMessage(BaseComponent.toLegacyText(components));
	}

	/**
	 * @param legacyText text with § or &amp; colour codes (the join/quit proxy copy comes uncolorized)
	 * @return the text as JSON, read back by {@link #toComponent(String)}
	 */
	public static String toJson(final String legacyText) {
		return ComponentSerializer.toString(TextComponent.fromLegacyText(Common.colorize(legacyText)));
	}

	/**
	 * @param json
	 * @return the components parsed from the JSON
	 */
	public static BaseComponent[] toComponent(final String json) {
		return ComponentSerializer.parse(json);
	}
}
