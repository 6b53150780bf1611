/*
 * Handles /chat. With one argument it toggles the sender's snooper status or moves the sender to
 * the named channel; with two it moves another online player; otherwise it prints usage. A channel
 * change overwrites the player's entry in the plugin's channel map with the object
 * createChatChannel returns, and ChatListener reads that entry on the next message.
 */
package me.callum.chatchannels;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

	public ChatChannels plugin;

	public Commands(ChatChannels plugin) {

		this.plugin = plugin;

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		// The console or a command block gets a refusal, since every subcommand needs a Player.
		if (!(sender instanceof Player)) {
			sender.sendMessage("You must be an ingame player to use this plugin");
			return true;
		}
		Player player = (Player) sender;

		if (cmd.getName().equalsIgnoreCase("chat")) {

			if (args.length == 1) {

				// The word snooper is checked first, so no channel by that name can be joined with
				// one argument.
				if (args[0].equalsIgnoreCase("snooper")) {

					if (player.hasPermission("chatchannels.snooper")) {

						if (plugin.getSnooper().contains(player.getName())) {

							player.sendMessage(ChatColor.GOLD
									+ "You disabled chat snooper!");
							plugin.getSnooper().remove(player.getName());

						} else {

							player.sendMessage(ChatColor.GOLD
									+ "You enabled chat snooper!");
							plugin.getSnooper().add(player.getName());

						}

					} else {

						player.sendMessage(ChatColor.RED
								+ "You do not have permission enable chat snooper!");

					}

				} else {

					if (player.hasPermission("chatchannels.switch")) {

						// A new GlobalListener is built on each switch only to call
						// createChatChannel.
						plugin.getChannels().put(player.getName(), new GlobalListener(plugin).createChatChannel(args[0], player.getName()));
						player.sendMessage(ChatColor.GOLD
								+ "You moved to the chat channel " + args[0]
								+ "!");

					} else {

						player.sendMessage(ChatColor.RED
								+ "You do not have permission to change chat channels!");

					}

				}

			} else if (args.length == 2) {

				if (player.hasPermission("chatchannels.switch.others")) {

					Player tplayer = plugin.getServer().getPlayer(args[0]);

					// getPlayer returns null when no online player matches args[0].
					if (tplayer != null && tplayer.isOnline()) {

						// The map key is the target's name, but the second argument to
						// createChatChannel is the sender's name.
						plugin.getChannels().put(tplayer.getName(), new GlobalListener(plugin).createChatChannel(args[1], player.getName()));
						player.sendMessage(ChatColor.GOLD + "You moved "
								+ tplayer.getName()
								+ " to the chat channel " + args[1]);
						tplayer.sendMessage(ChatColor.GOLD
								+ "You was moved to the chat channel " + args[1] + "!");

					} else {

						player.sendMessage(ChatColor.RED
								+ "That player is not online!");

					}

				} else {

					player.sendMessage(ChatColor.RED
							+ "You do not have permission to change chat channels!");

				}

			} else {

				player.sendMessage(ChatColor.RED + "Commands: ");
				player.sendMessage(ChatColor.RED + "/Chat snooper [Enables chat snooper]");
				player.sendMessage(ChatColor.RED + "/Chat [Optional <player>] <channelname>");

			}

		}

		// Returning true in every case stops Bukkit from also printing the command's usage text.
		return true;
	}

}
