// Stand-in for the host's API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.conversations.Conversable;

import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity, Conversable, OfflinePlayer {
	String getDisplayName();

	boolean performCommand(String command);

	void playSound(Location location, Sound sound, float volume, float pitch);

	AdvancementProgress getAdvancementProgress(Advancement advancement);

	Spigot spigot();

	class Spigot {
		public void sendMessage(final BaseComponent... components) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}
}
