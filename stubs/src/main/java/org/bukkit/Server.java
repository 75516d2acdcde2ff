// Stand-in for the Minecraft server: loads one plugin jar from its argument into plugins/ and reads console lines:
// a command of the plugin, "chat <player> <message...>", "op <player>", "quit <player>", and "stop".
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Set<String> ops = new HashSet<String>();
	private JavaPlugin plugin;
	private YamlConfiguration description;

	public static void main(String[] args) throws Exception {
		File plugins = new File("plugins");
		plugins.mkdirs();
		Server server = new Server();
		server.load(plugins, new File(args[0]));
		Scanner in = new Scanner(System.in);
		String line;
		while(in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop")){
			server.dispatch(System.out::println, line);
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void load(File plugins, File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		description = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml")));
		plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getConstructor().newInstance();
		plugin.init(this, new File(plugins, description.getString("name")));
		plugin.onEnable();
	}

	public void dispatch(CommandSender console, String line) {
		String[] words = line.split(" +");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		// A new Player is built for each line, with op looked up by name, unlike a real server,
		// which keeps one Player object per online player.
		Player player = args.length == 0 ? null : new Player(args[0], ops.contains(args[0]), console);
		try {
			if(words[0].equals("chat")){
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
				pluginManager.callEvent(event);
				if(!event.cancelled){
					console.sendMessage("<" + args[0] + "> " + String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
				}
			}else if(words[0].equals("op")){
				ops.add(args[0]);
			}else if(words[0].equals("quit")){
				pluginManager.callEvent(new PlayerQuitEvent(player));
			}else {
				// Only this single plugin's commands from plugin.yml are searched.
				for(String name : description.getConfigurationSection("commands").getKeys(false)){
					if(name.equalsIgnoreCase(words[0]) || description.getStringList("commands." + name + ".aliases").contains(words[0])){
						plugin.onCommand(console, new Command(name), words[0], args);
						return;
					}
				}
				console.sendMessage("Unknown command.");
			}
		} catch(Exception e) {
			console.sendMessage("An internal error occurred.");
		}
	}
}
