// Stand-in for the game server: it loads the plug-in that the plugin.yml on its classpath names, gives it its
// data folder plugins/<name>/ under the working folder, offers a "Vault" plug-in with the economy and
// permission stand-ins as services, lets players join and quit, and runs the commands that plugin.yml declares.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File folder;
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private JavaPlugin plugin;

	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
	}

	public void offerVault() {
		pluginManager.addPlugin(() -> "Vault");
		servicesManager.register(Economy.class, new Economy());
		servicesManager.register(Permission.class, new Permission());
	}

	public JavaPlugin load() {
		try (InputStream stream = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			PluginDescriptionFile description = new PluginDescriptionFile(stream);
			plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not load the plug-in", e);
		}
		pluginManager.addPlugin(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		plugin.onDisable();
	}

	public Player join(String name, String world) {
		Player player = new Player(name, getWorld(world));
		players.put(name, player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(String name) {
		pluginManager.callEvent(new PlayerQuitEvent(players.get(name)));
		players.remove(name);
	}

	// Runs "/label args..." for the player, when plugin.yml declares the label as a command or an alias; when the
	// plug-in answers false, the player gets the usage line that plugin.yml gives the command, if any.
	public void dispatch(Player player, String line) {
		String[] words = line.substring(1).trim().split("\\s+");
		String command = plugin.getDescription().findCommand(words[0]);
		if (command == null) {
			player.sendMessage("Unknown command");
		} else if (!plugin.onCommand(player, new Command(command), words[0], Arrays.copyOfRange(words, 1, words.length))) {
			String usage = plugin.getDescription().getUsage(command);
			if (usage != null) {
				player.sendMessage(usage);
			}
		}
	}

	public World getWorld(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	public Player getPlayerExact(String name) {
		return players.get(name);
	}

	public void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}
}
