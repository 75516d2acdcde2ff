// Stand-in for the Bukkit API: an op holds every permission.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public record Player(String getName, boolean op, CommandSender console) implements CommandSender {
	public boolean hasPermission(String permission) {
		return op;
	}

	/**
	 * Goes to the console with a name prefix; Bukkit sends it to the player.
	 */
	public void sendMessage(String message) {
		console.sendMessage("[" + getName + "] " + message);
	}
}
