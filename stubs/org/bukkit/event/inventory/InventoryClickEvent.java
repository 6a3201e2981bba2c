// Stand-in for the host's API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Returns the inventory and item given at construction; Bukkit's reads them from an inventory
 * view, getInventory being its top inventory.
 */
public class InventoryClickEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	private boolean cancel;

	@Override
	public boolean isCancelled() {
		return cancel;
	}

	@Override
	public void setCancelled(final boolean cancel) {
		this.cancel = cancel;
	}

	private final Inventory inventory;
	private final HumanEntity whoClicked;
	private final InventoryType.SlotType slotType;
	private final ItemStack current;

	public InventoryClickEvent(final HumanEntity whoClicked, final Inventory inventory, final InventoryType.SlotType slotType, final ItemStack current) {
		this.inventory = inventory;
		this.whoClicked = whoClicked;
		this.slotType = slotType;
		this.current = current;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public HumanEntity getWhoClicked() {
		return whoClicked;
	}

	public InventoryType.SlotType getSlotType() {
		return slotType;
	}

	public ItemStack getCurrentItem() {
		return current;
	}
}
