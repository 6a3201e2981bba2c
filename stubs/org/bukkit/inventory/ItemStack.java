// Stand-in for the host's API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private ItemMeta meta;

	/**
	 * This stub drops the type, which Bukkit's ItemStack keeps for getType.
	 */
	public ItemStack(final Material type) {
	}

	public ItemMeta getItemMeta() {
		return meta == null ? new Meta() : meta;
	}

	public boolean hasItemMeta() {
		return meta != null && meta.hasDisplayName();
	}

	public boolean setItemMeta(final ItemMeta itemMeta) {
		meta = itemMeta;
		return true;
	}

	/** The meta behind the stand-in: a display name. */
	private static final class Meta implements ItemMeta {
		private String displayName;

		@Override
		public boolean hasDisplayName() {
			return displayName != null && !displayName.isEmpty();
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}

		@Override
		public void setDisplayName(final String name) {
			displayName = name;
		}
	}
}
