// Stand-in for the host's API.
package org.bukkit.permissions;

public interface Permissible {
	boolean hasPermission(String name);
}
