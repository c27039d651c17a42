// Stand-in for Bukkit's Material: a few materials with their Minecraft 1.12 ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAND(12), GRAVEL(13), GOLD_ORE(14), IRON_ORE(15),
	COAL_ORE(16), LOG(17), GLASS(20), TNT(46), TORCH(50), CHEST(54), COAL(263), DIAMOND(264), IRON_INGOT(265),
	GOLD_INGOT(266), STICK(280), BREAD(297);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** The material with this id, or null. */
	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	/** The material named so in any case, spaces standing for underscores, or with this numeric id; else null. */
	public static Material matchMaterial(String name) {
		String wanted = name.trim().replace(' ', '_');
		for (Material m : values()) {
			if (m.name().equalsIgnoreCase(wanted) || String.valueOf(m.id).equals(wanted)) {
				return m;
			}
		}
		return null;
	}
}
