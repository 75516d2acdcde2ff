// Stand-in for the Bukkit API: an op holds every permission; messages go to the console with the player's name.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final CommandSender console;
	public boolean op;

	public Player(String name, CommandSender console) {
		this.name = name;
		this.console = console;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return op;
	}

	public void sendMessage(String message) {
		console.sendMessage("[" + name + "] " + message);
	}
}
