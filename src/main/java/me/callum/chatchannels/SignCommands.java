/*
 * Turns sign clicks into chat commands: a left or right click on a sign whose first line reads
 * [ChatChannels] makes the player run "chat" with the sign's second line.
 */
package me.callum.chatchannels;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class SignCommands implements Listener {

	@EventHandler
	public void onSignClick(PlayerInteractEvent e) {
		// Clicks on air have no block, so the type checks below need this guard.
		if (e.getClickedBlock() != null) {
			if ((e.getClickedBlock().getType() == Material.SIGN
					|| e.getClickedBlock().getType() == Material.SIGN_POST
					|| e.getClickedBlock().getType() == Material.WALL_SIGN)
					&& (e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
				Sign s = (Sign) e.getClickedBlock().getState();
				// Cancels the click on every sign, with or without the header.
				e.setCancelled(true);
				// Spaces go before colour codes are stripped, so "[Chat Channels]" also matches
				// and "my chan" dispatches "chat mychan".
				String line1 = s.getLine(0).replace(" ", "");
				String line2 = s.getLine(1).replace(" ", "");
				String line1cc = ChatColor.stripColor(line1);
				String line2cc = ChatColor.stripColor(line2);
				if ((line1cc.equalsIgnoreCase("[ChatChannels]")) && (!line2cc.isEmpty())) {
					Bukkit.getServer().dispatchCommand(e.getPlayer(), ("chat " + line2cc));
				}

			}
		}
	}
}
