// Stand-in for Bukkit's OfflinePlayer: a player known by name, as Vault's Economy takes it.
package org.bukkit;

public interface OfflinePlayer {
	String getName();
}
