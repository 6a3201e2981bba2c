// Stand-in for the host's API.
package org.bukkit.advancement;

public interface Advancement {
}
