// Stand-in for the game server's API: the static door to the running server.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	private Bukkit() {
	}

	public static Player getPlayerExact(String name) {
		return server.getPlayerExact(name);
	}
}
