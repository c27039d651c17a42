// Stand-in for Bukkit's Inventory: a player's 36 slots, null where a slot is empty.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.ListIterator;

import org.bukkit.Material;

public class Inventory implements Iterable<ItemStack> {
	private final ItemStack[] slots = new ItemStack[36];

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item;
	}

	/** The first empty slot, or -1. */
	public int firstEmpty() {
		return Arrays.asList(slots).indexOf(null);
	}

	/** The live stacks, slot by slot, so that changing one, or setting its slot, changes the inventory. */
	@Override
	public ListIterator<ItemStack> iterator() {
		return Arrays.asList(slots).listIterator();
	}

	/** True when the stacks of this material hold at least this amount between them. */
	public boolean contains(Material material, int amount) {
		int held = 0;
		for (ItemStack item : slots) {
			if (item != null && item.getType() == material) {
				held += item.getAmount();
			}
		}
		return held >= amount;
	}
}
