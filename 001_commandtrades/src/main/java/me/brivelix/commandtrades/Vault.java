package me.brivelix.commandtrades;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;

// Hooks the economy that the server offers as a service, through the Vault plug-in.
public class Vault {
	
	public static Economy economy = null;
	private static JavaPlugin plugin;
	
	public static void load(JavaPlugin plugin) {
		Vault.plugin = plugin;
	}
	
	public static boolean setupEconomy() {
		economy = plugin.getServer().getServicesManager().load(Economy.class);
		return economy != null;
	}
}
