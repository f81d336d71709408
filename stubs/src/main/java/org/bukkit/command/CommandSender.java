// Stand-in for the game server's API: whoever sends a command.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	boolean isOp();

	boolean hasPermission(String name);

	void sendMessage(String message);
}
