// Stand-in for the game server's API: a world, known by its name, and the items dropped on its ground.
package org.bukkit;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;
	private final Map<Material, Integer> ground = new EnumMap<Material, Integer>(Material.class);

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void dropItem(Location location, ItemStack item) {
		ground.merge(item.getType(), item.getAmount(), Integer::sum);
	}

	public Map<Material, Integer> getGround() {
		return ground;
	}
}
