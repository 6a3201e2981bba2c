// Stand-in for the host's API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class SignChangeEvent extends Event implements Cancellable {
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

	private final Block block;
	private final Player player;
	private final String[] lines;

	public SignChangeEvent(final Block theBlock, final Player thePlayer, final String[] theLines) {
		this.block = theBlock;
		this.player = thePlayer;
		this.lines = theLines;
	}

	public final Block getBlock() {
		return block;
	}

	public final Player getPlayer() {
		return player;
	}

	public String[] getLines() {
		return lines;
	}

	public String getLine(final int index) {
		return lines[index];
	}

	public void setLine(final int index, final String line) {
		lines[index] = line;
	}
}
