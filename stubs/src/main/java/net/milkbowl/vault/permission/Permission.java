// Stand-in for the economy bridge's API: permission checks, answered from the player's op flag and granted nodes.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public class Permission {
	public boolean playerHas(Player player, String permission) {
		return player.hasPermission(permission);
	}
}
