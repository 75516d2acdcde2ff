/*
 * Rate-limits player chat on a Bukkit server. onEnable creates the data folder and default config,
 * then registers the plugin as its own listener. onChat compares each player's last accepted
 * message time in the cooldowns map against the configured seconds and cancels messages sent too
 * soon, and onPlayerQuit drops that player's entry. onCommand edits the three config keys under
 * cooldownsoption and saves them. The chat and quit handlers are synchronized on the plugin
 * because chat events can arrive off the main thread while quits arrive on it.
 */
package fr.obrivan.chatcooldown;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Keyed by player name; each value is the System.currentTimeMillis() of the last message let
	 * through. Entries are added in onChat and removed in onPlayerQuit.
	 */
	private Map<String, Long> cooldowns = new HashMap<String, Long>();
	private File configFile;
	
	@Override
	public void onEnable() {
		if(!getDataFolder().exists()) {
			getDataFolder().mkdir();
		}
		
		this.configFile = new File(getDataFolder() + File.separator + "config.yml");
		if(!configFile.exists()) {
			this.saveDefaultConfig();
		}
		
		this.getServer().getPluginManager().registerEvents(this, this);
		System.out.println("[ChatCooldown] For reset the configuration, you must delete configuration's file");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(command.getName().equalsIgnoreCase("chatcooldown") || command.getName().equalsIgnoreCase("ccd")){
			if(args.length == 0){
				sender.sendMessage("ChatCooldown: Help");
				sender.sendMessage("");
				sender.sendMessage("/ccd reload");
				sender.sendMessage("/ccd cooldownop <true/false>");
				sender.sendMessage("/ccd time <Number>");
				sender.sendMessage("/ccd message <Message>");
			}else {
				if(args[0].equalsIgnoreCase("reload")){
					this.reloadConfig();
					sender.sendMessage("ChatCooldown: The config has been reload successfully.");
				}else if(args[0].equalsIgnoreCase("cooldownop")){
					if(args.length == 2){
						// The value is stored as a lowercase string, which onChat reads with
						// getString and compares ignoring case.
						if(args[1].equalsIgnoreCase("false") || args[1].equalsIgnoreCase("true")){
							String value = args[1].toLowerCase();
							
							this.getConfig().set("cooldownsoption."+"nocooldownop", value);
							sender.sendMessage("ChatCooldown: The config has been modified successfully.");
							this.saveConfig();
						}else {
							sender.sendMessage("/ccd cooldownop <true/false>");
						}
					}else {
						sender.sendMessage("/ccd cooldownop <true/false>");
					}
				}else if(args[0].equalsIgnoreCase("time")){
					if(args.length == 2){
						String value = args[1].toLowerCase();
						// Double.valueOf means the stored value is a double, so "10" is saved as
						// 10.0 even though onChat reads it back with getInt.
						Number number = stringToNumber(value);
						
						this.getConfig().set("cooldownsoption."+"cooldowntime", number);
						sender.sendMessage("ChatCooldown: The config has been modified successfully.");
						this.saveConfig();
					}else {
						sender.sendMessage("/ccd time <Number>");
					}
				}else if(args[0].equalsIgnoreCase("message")){
					if(args.length >= 2){
						StringBuilder message = new StringBuilder();
						
						// Joins every argument after the sub-command, each followed by a space
						for(String arg : args){
							if(arg != args[0]){
								message.append(arg+" ");
							}
						}
						
						// Each word keeps a trailing space, so "/ccd message Slow down" stores
						// "Slow down " with a space at the end.
						this.getConfig().set("cooldownsoption."+"msgplayerincooldown", message.toString());
						sender.sendMessage("ChatCooldown: The config has been modified successfully.");
						this.saveConfig();
						
						return true;
					}else {
						sender.sendMessage("/ccd message <Message>");
					}
				}else {
					sender.sendMessage("ChatCooldown: Help");
					sender.sendMessage("");
					sender.sendMessage("/ccd reload");
					sender.sendMessage("/ccd cooldownop <true/false>");
					sender.sendMessage("/ccd time <Number>");
					sender.sendMessage("/ccd message <Message>");
				}
			}
		}
		
		// Returning true stops Bukkit from also printing the command's usage text.
		return true;
	}
	
	private Number stringToNumber(String text){
		return Double.valueOf(text);
	}
	
	@EventHandler
    public synchronized void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String nocooldown = getConfig().getString("cooldownsoption."+"nocooldownop");
        
        // Bypass needs both the config flag set to "true" and the permission. When the flag is
        // false, every player is limited.
        if(nocooldown.equalsIgnoreCase("true") && player.hasPermission("ccd.bypasscooldown")){
        	// Operators with the bypass permission are not limited
        }else {
	        if(cooldowns.containsKey(player.getName())){
		        int seconds = getConfig().getInt("cooldownsoption."+"cooldowntime");
		        // Milliseconds are compared, so the full wait is kept.
		        long timeleft = cooldowns.get(player.getName()) + seconds * 1000L - System.currentTimeMillis();
		        if(timeleft > 0){
			        // '&' is turned into the section sign so colour codes in the configured
			        // message render.
			        player.sendMessage(getConfig().getString("cooldownsoption."+"msgplayerincooldown").replace("&", "\u00a7"));
			        event.setCancelled(true);
		        	// Returning before the put means a blocked attempt does not restart the timer,
		        	// so the wait counts from the last accepted message.
		        	return;
		        }   	
	        }
		        
	        cooldowns.put(player.getName(), System.currentTimeMillis());
        }
	}
	
	@EventHandler(priority=EventPriority.LOWEST)
	public synchronized void onPlayerQuit(PlayerQuitEvent e){
		Player player = e.getPlayer();
		// Without this the map would keep every departed player. A player who rejoins starts with
		// no cooldown.
		this.cooldowns.remove(player.getName());
	}
}
