// Stand-in for the game server's API: a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
	String getName();
}
