// Stand-in for the game server's API: a few item materials, looked up by name.
package org.bukkit;

import java.util.Locale;

public enum Material {
	STONE, COBBLESTONE, DIRT, SAND, WOOD, COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, WHEAT, BREAD;

	public static Material matchMaterial(String name) {
		try {
			return valueOf(name.toUpperCase(Locale.ROOT).replaceAll("[ -]", "_"));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
