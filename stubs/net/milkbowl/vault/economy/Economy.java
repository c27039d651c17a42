// Stand-in for Vault's Economy: the money calls that the plug-in makes; the host's economy implements it.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
	boolean has(OfflinePlayer player, double amount);

	void withdrawPlayer(OfflinePlayer player, double amount);

	void depositPlayer(OfflinePlayer player, double amount);
}
