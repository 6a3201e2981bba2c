// Stand-in for the host's API.
package org.bukkit.event.inventory;

public enum InventoryType {
	ANVIL;

	public enum SlotType {
		RESULT
	}
}
