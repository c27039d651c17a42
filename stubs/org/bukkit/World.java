// Stand-in for Bukkit's World: it holds the players, and a dropped stack is picked up by the player standing there.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class World {
	final List<Player> players = new ArrayList<Player>();

	/** The first player at that location takes the stack into an empty slot; with none free it stays on the ground. */
	public void dropItem(Location location, ItemStack item) {
		for (Player player : players) {
			Location at = player.getLocation();
			Inventory inventory = player.getInventory();
			if (at.x == location.x && at.y == location.y && at.z == location.z && inventory.firstEmpty() >= 0) {
				inventory.setItem(inventory.firstEmpty(), item);
				return;
			}
		}
	}
}
