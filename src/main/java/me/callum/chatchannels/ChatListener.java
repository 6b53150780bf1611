/*
 * Routes each chat message to the sender's channel and to snoopers instead of the normal
 * broadcast. On every message it reloads the config, looks up the sender's channel name in the
 * plugin's name-keyed channel map, and collects recipients by comparing each online player's
 * channel name. It then sends each recipient the line, with a coloured channel tag when
 * defaults.prefix is true.
 */
package me.callum.chatchannels;

import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

	public ChatChannels plugin;

	public ChatListener(ChatChannels plugin) {

		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) {

		try {
			// Reloading here lets edits to the config file take effect from the next message; a
			// read or parse failure only prints the stack trace.
			plugin.getConfiguration().load(plugin.getConfigFile());
		} catch (IOException | InvalidConfigurationException e1) {
			e1.printStackTrace();
		}

		// Messages are delivered only to players in the same channel and to snoopers
		event.setCancelled(true);
		Player player = event.getPlayer();
		String chat = plugin.getChannels().get(player.getName()).getName();
		boolean prefixEnabled = plugin.getConfiguration().getBoolean("defaults.prefix");
		ArrayList<String> playersinchat = new ArrayList<String>();

		for (Player p : plugin.getServer().getOnlinePlayers()) {

			// Every online player needs an entry in the map, which the join listener adds; the
			// else means a snooper already in the same channel is listed only once.
			if (plugin.getChannels().get(p.getName()).getName()
					.equals(chat)) {
				playersinchat.add(p.getName());
			} else {
				if (plugin.getSnooper().contains(p.getName())) {
					playersinchat.add(p.getName());
				}
			}
		}
		for (String s : playersinchat) {
			Player pl = plugin.getServer().getPlayer(s);
			if (prefixEnabled == true) {
				pl.sendMessage(ChatColor.GOLD + "[" + ChatColor.RED + chat + ChatColor.GOLD + "] " + ChatColor.RESET + "<"
						+ player.getDisplayName() + "> " + event.getMessage());
			} else {
				pl.sendMessage(ChatColor.RESET + "<" + player.getDisplayName() + "> " + event.getMessage());
			}
		}

	}

}
