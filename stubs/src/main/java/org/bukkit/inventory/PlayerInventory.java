// Stand-in for the game server's API: a player's items, counted by material, in 36 slots of stacks of 64.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class PlayerInventory {
	private static final int SLOTS = 36;
	private static final int STACK = 64;
	private final Map<Material, Integer> contents = new EnumMap<Material, Integer>(Material.class);

	public boolean contains(Material material, int amount) {
		return material != null && contents.getOrDefault(material, 0) >= amount;
	}

	// Adds what fits, and hands back what does not, under the index of its stack.
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			int free = SLOTS;
			for (int count : contents.values()) {
				free -= (count + STACK - 1) / STACK;
			}
			int count = contents.getOrDefault(items[i].getType(), 0);
			int added = Math.min(items[i].getAmount(), free * STACK + (STACK - count % STACK) % STACK);
			if (added > 0) {
				contents.put(items[i].getType(), count + added);
			}
			if (added < items[i].getAmount()) {
				left.put(i, new ItemStack(items[i].getType(), items[i].getAmount() - added));
			}
		}
		return left;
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
