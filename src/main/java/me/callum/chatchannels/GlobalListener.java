/*
 * Routes chat so each message reaches the sender's channel members and snoopers, and all online
 * players when a permitted sender starts it with the public chat key. It keeps the plugin's
 * player-to-channel map and each channel's member list in step: join and plugin enable place
 * players in the default channel, quit removes them, and clicking a sign whose first line is
 * "[ChatChannels]" calls movePlayer. movePlayer finds or creates the named channel through
 * createChatChannel before switching the player over.
 */
package me.callum.chatchannels;

import java.util.HashSet;
import java.util.regex.Matcher;

import me.callum.chatchannels.channels.Channel;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;

public class GlobalListener implements Listener {

	// Instance variables
	private ChatChannels plugin;

	public GlobalListener(ChatChannels plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		// The event is cancelled so the server sends nothing itself; the formatted message is
		// delivered by hand below.
		event.setCancelled(true);
		Player player = event.getPlayer();
		String message = event.getMessage();
		String format = plugin.CHAT_FORMAT;
		boolean chatFilters = plugin.CHAT_FILTERS;
		boolean opsBypassFilters = plugin.CHAT_FILTERS_OPS_BYPASS;
		boolean shout = false;
		Channel c = plugin.getChannels().get(player.getName());
		// Copy so that snoopers and shout recipients are not added to the channel itself.
		HashSet<String> playersToSend = new HashSet<String>(c.getPlayers());
		// The mute check comes after the channel lookup, so a muted player's message is dropped
		// with only a notice to them.
		if (plugin.getMutedPlayers().contains(player.getName())) {
			player.sendMessage(plugin.getPrefix() + ChatColor.RED + "You are muted!");
			return;
		}
		for (String s : plugin.getSnooper()) {
			if (!playersToSend.contains(s.toLowerCase())) {
				playersToSend.add(s.toLowerCase());
			}
		}
		// Public chat is allowed with the permission, when permissions are off, or for ops; for
		// example, with key "!" the message "!hi" becomes "hi" and is sent to everyone online.
		if (player.hasPermission(plugin.PERMISSION_PUBLIC_CHAT) || !plugin.PERMISSIONS_ENABLED || player.isOp()) {
			if (message.startsWith(plugin.PUBLIC_CHAT_KEY)) {
				message = message.replaceFirst(plugin.PUBLIC_CHAT_KEY, "");
				shout = true;
				for (Player p : plugin.getServer().getOnlinePlayers()) {
					if (!playersToSend.contains(p.getName().toLowerCase())) {
						playersToSend.add(p.getName().toLowerCase());
					}
				}
			}
		}
		// Filters apply to everyone unless ops bypass is on and the sender is an op.
		if (chatFilters) { // If chatFilters are enabled
			if (!opsBypassFilters) { // Filters
				message = formatMessage(message);
			} else {
				if (!player.isOp()) {
					message = formatMessage(message);
				}
			} // Filters
		} // Chatfilters
		// %C, %S and %T become channel, sender and text; quoteReplacement keeps $ and \ literal.
		// Since & turns into § after substitution, & typed by players also becomes a colour code.
		// For example, "[%C] %S: %T" with channel "global", sender Steve and text "hi" gives
		// "[global] Steve: hi".
		message = format.replaceAll("%C", Matcher.quoteReplacement(c.getName())).replaceAll("%S", player.getName()).replaceAll("%T", Matcher.quoteReplacement(message)).replaceAll("&", "§");
		for (String s : playersToSend) {
			// Recipients are looked up by name at send time, so a snooper who has gone offline is
			// skipped.
			Player loopPlayer = plugin.getServer().getPlayer(s);
			if (loopPlayer != null) {
				loopPlayer.sendMessage(message);
			}
		}
		// Echoes the final formatted line to the console.
		System.out.println(player.getName() + ": " + message);
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// Every joiner starts in the default channel, replacing any earlier map entry for that
		// name.
		plugin.getChannels().put(player.getName(), plugin.getDefaultChannel());
		plugin.getDefaultChannel().addPlayer(player.getName(), null);
	}

	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		// The channel is fetched before the map entry is removed so the player can still be taken
		// out of its member list.
		Channel channel = plugin.getChannels().get(player.getName());
		plugin.getChannels().remove(player.getName());
		channel.removePlayer(player.getName());
	}

	@EventHandler
	public void onEnable(PluginEnableEvent event) {
		// Covers players already online when this plugin starts, such as after a reload, since no
		// join event fires for them. Other plugins' enables are ignored.
		if (event.getPlugin() != plugin) {
			return;
		}
		for (Player p : plugin.getServer().getOnlinePlayers()) {
			plugin.getChannels().put(p.getName(), plugin.getDefaultChannel());
			plugin.getChannels().get(p.getName()).addPlayer(p.getName(), null);
			if (plugin.SNOOPER_ISDEFAULT && (p.hasPermission(plugin.PERMISSION_SNOOPER) || p.isOp())) {
				if (!plugin.getSnooper().contains(p.getName())) {
					plugin.getSnooper().add(p.getName());
					p.sendMessage(plugin.getPrefix() + ChatColor.GOLD + "Snooper enabled!");
				}
			}
		}
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Block b = event.getClickedBlock();
		// Only block clicks are handled, so the clicked block is present for the type check below.
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.LEFT_CLICK_BLOCK) {
			return;
		}
		if ((b.getType() != Material.SIGN) && (b.getType() != Material.SIGN_POST) && (b.getType() != Material.WALL_SIGN)) {
			return;
		}
		Sign sign = (Sign) b.getState();
		String line1 = sign.getLine(0);
		String line2 = sign.getLine(1);
		line1 = ChatColor.stripColor(line1);
		line2 = ChatColor.stripColor(line2);
		// Colours are stripped and case ignored, so a coloured "[chatchannels]" still matches; the
		// second line names the target channel.
		if (line1.equalsIgnoreCase("[ChatChannels]")) {
			if (line2 == null || line2.isEmpty()) {
				return;
			} else {
				movePlayer(line2, event.getPlayer());
				return;
			}
		}
	}

	/**
	 * Each entry has the form "word:replacement", and word is used as a regex; a word with no
	 * colon is removed. The whole message is lowercased on every pass, and then only the first
	 * character is capitalised. For example, "HELLO there" becomes "Hello there".
	 */
	private String formatMessage(String message) {
		for (String s : plugin.getBannedWords()) {
			// The -1 limit keeps a trailing empty part, so "word:" replaces with an empty string
			// just as a bare "word" does.
			String[] word = s.split(":", -1);
			message = message.toLowerCase().replaceAll(word[0].toLowerCase(), (word.length > 1 ? word[1] : "").toLowerCase());
		}
		// Needed because charAt(0) below would throw on an empty message, which a filter can
		// produce.
		if (message.isEmpty()) {
			return message;
		}
		// Rebuilds the text with the uppercased first character followed by every character after
		// index 0.
		char[] messageCharArray = message.toCharArray();
		String firstLetter = message.charAt(0) + "";
		firstLetter = firstLetter.toUpperCase();
		StringBuilder sb = new StringBuilder();
		sb.append(firstLetter);
		int count = 0;
		for (char a : messageCharArray) {
			if (count != 0) {
				sb.append(a);
			}
			count += 1;
		}
		message = sb.toString();
		return message;
	}

	public boolean movePlayer(String channel, Player player) {
		// The sign permission is checked only while permissions are enabled.
		if (!player.hasPermission(plugin.PERMISSION_MOVE_SIGN) && plugin.PERMISSIONS_ENABLED) {
			player.sendMessage(plugin.getPrefix() + ChatColor.RED + "You don't have permission to perform this command!");
			return false;
		}
		Channel ch = createChatChannel(channel, player.getName());
		// Membership is tested with the lowercased name.
		if (!ch.getPlayers().contains(player.getName().toLowerCase())) {
			if (ch.addPlayer(player.getName(), ch.getPermissionNode())) {
				// The old channel is left only after the new one accepts the player, so a refused
				// add keeps them where they were.
				plugin.getChannels().get(player.getName()).removePlayer(player.getName());
				plugin.getChannels().put(player.getName(), ch);
				player.sendMessage(plugin.getPrefix() + ChatColor.GOLD + "You joined the chat channel: " + channel);
				return true;
			} else {
				player.sendMessage(plugin.getPrefix() + ChatColor.RED + "Failed to join the chat channel! Are you already in it?");
				return false;
			}
		} else {
			player.sendMessage(plugin.getPrefix() + ChatColor.RED + "You are already in that chat channel!");
			return false;
		}
	}

	/**
	 * Names match case-insensitively, so "Trade" and "trade" give the same channel; because the
	 * default channel is in the list, a sign naming it returns that channel. A new channel has no
	 * permission node, records the creator and is added to the available list.
	 */
	public Channel createChatChannel(String name, String creator) {
		for (Channel c : plugin.getAvailableChannels()) {
			if (c.getName().equalsIgnoreCase(name)) {
				// Reuse the existing channel with this name.
				return c;
			}
		}
		Channel channel = new Channel(plugin);
		channel.setName(name);
		channel.setPermissionNode(null);
		channel.setCreator(creator);
		plugin.getAvailableChannels().add(channel);
		return channel;
	}

}
