// Stand-in for the game server's API: an online player with an op flag, granted permission nodes,
// an inventory, experience levels and a world. Each message he gets prints as "[NAME] text".
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean op;
	private int level;
	private Location location;

	public Player(String name, World world) {
		this.name = name;
		this.location = new Location(world);
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	// Nodes nobody declared default to ops, as on the server.
	public boolean hasPermission(String name) {
		return op || permissions.contains(name.toLowerCase(Locale.ROOT));
	}

	public void addPermission(String name) {
		permissions.add(name.toLowerCase(Locale.ROOT));
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}
}
