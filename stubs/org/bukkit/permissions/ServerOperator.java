// Stand-in for the host's API.
package org.bukkit.permissions;

public interface ServerOperator {
	boolean isOp();

	void setOp(boolean value);
}
