// Stand-in for the host's API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
	private final String name;
	private String permission;
	private List<String> aliases = new ArrayList<>();

	protected Command(final String name) {
		this.name = name;
	}

	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

	/**
	 * Always throws here, unlike Bukkit, whose default suggests matching online player names.
	 */
	public List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) throws IllegalArgumentException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getName() {
		return name;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public Command setAliases(final List<String> aliases) {
		this.aliases = aliases;
		return this;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(final String permission) {
		this.permission = permission;
	}
}
