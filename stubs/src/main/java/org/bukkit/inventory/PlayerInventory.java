// Stand-in for the game server's API: a player's items, counted by material (no slots or stack sizes).
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

public class PlayerInventory {
	private final Map<Material, Integer> contents = new EnumMap<Material, Integer>(Material.class);

	public boolean contains(Material material, int amount) {
		return material != null && contents.getOrDefault(material, 0) >= amount;
	}

	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			contents.merge(item.getType(), item.getAmount(), Integer::sum);
		}
	}

	// Takes what there is of each stack, and drops a material once none is left.
	public void removeItem(ItemStack... items) {
		for (ItemStack item : items) {
			contents.computeIfPresent(item.getType(), (material, count) -> count > item.getAmount() ? count - item.getAmount() : null);
		}
	}

	@Override
	public String toString() {
		return contents.toString();
	}
}
