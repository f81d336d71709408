package me.brivelix.commandtrades;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.java.JavaPlugin;

//Hooks the economy and the permission handler that the server offers as services, through the Vault plug-in.
public class Vault
{
	public static Economy economy = null;
	public static Permission permission = null;
	private static JavaPlugin plugin;
	
	public static void load(JavaPlugin plugin)
	{
		Vault.plugin = plugin;
	}
	
	public static boolean setupEconomy()
	{
		economy = plugin.getServer().getServicesManager().load(Economy.class);
		return economy != null;
	}
	
	public static boolean setupPermissions()
	{
		permission = plugin.getServer().getServicesManager().load(Permission.class);
		return permission != null;
	}
}
