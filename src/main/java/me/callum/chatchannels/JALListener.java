/*
 * Keeps the channel map in step with who is online. A join puts the player in the default channel,
 * and a quit removes their entry, so ChatListener finds an entry for each online player.
 */
package me.callum.chatchannels;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JALListener implements Listener {

	public ChatChannels plugin;

	public JALListener(ChatChannels plugin) {

		this.plugin = plugin;

	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {

		plugin.getChannels().put(event.getPlayer().getName(), plugin.getDefaultChannel());

	}

	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent event) {

		plugin.getChannels().remove(event.getPlayer().getName());

	}

}
