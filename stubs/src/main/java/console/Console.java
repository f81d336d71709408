// Stand-in for the game server's console, the host's part and no more: it starts the server with the plug-in
// that the plugin.yml on the classpath names and reads lines from standard input until "stop" or the end:
//   join NAME [WORLD], quit NAME, op NAME, perm NAME NODE, give NAME MATERIAL N, xp NAME LEVELS,
//   money NAME AMOUNT, tp NAME WORLD, look NAME, NAME /command args..., stop
// The working folder is the first argument, else the current one.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Console {
	private final Server server;

	public Console(Server server) {
		this.server = server;
	}

	public static void main(String[] args) throws IOException {
		Server server = new Server(new File(args.length > 0 ? args[0] : "."));
		server.offerVault();
		server.load();
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				console.handle(line);
			} catch (RuntimeException e) {
				System.out.println("Could not do \"" + line + "\": " + e);
			}
		}
		server.stop();
	}

	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		if (words.length >= 2 && words[1].startsWith("/")) {
			server.dispatch(player(words[0]), line.trim().substring(words[0].length()).trim());
			return;
		}
		Economy economy = server.getServicesManager().load(Economy.class);
		switch (words[0]) {
		case "join":
			server.join(words[1], words.length > 2 ? words[2] : "world");
			break;
		case "quit":
			server.quit(player(words[1]).getName());
			break;
		case "op":
			player(words[1]).setOp(true);
			break;
		case "perm":
			player(words[1]).addPermission(words[2]);
			break;
		case "give":
			player(words[1]).getInventory().addItem(new ItemStack(Material.matchMaterial(words[2]), Integer.parseInt(words[3])));
			break;
		case "xp":
			player(words[1]).setLevel(player(words[1]).getLevel() + Integer.parseInt(words[2]));
			break;
		case "money":
			economy.depositPlayer(player(words[1]).getName(), Double.parseDouble(words[2]));
			break;
		case "tp":
			player(words[1]).teleport(new Location(server.getWorld(words[2])));
			break;
		case "look":
			Player player = player(words[1]);
			System.out.println(player.getName() + ": inventory " + player.getInventory() + ", level " + player.getLevel()
					+ ", balance " + (economy == null ? "none" : economy.getBalance(player.getName())) + ", ground " + player.getLocation().getWorld().getGround());
			break;
		default:
			System.out.println("Unknown line: " + line);
		}
	}

	private Player player(String name) {
		Player player = server.getPlayerExact(name);
		if (player == null) {
			throw new IllegalArgumentException("no player " + name + " online");
		}
		return player;
	}
}
