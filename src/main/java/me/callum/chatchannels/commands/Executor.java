/*
 * Handles the cc and chatchannels commands for in-game players and sends the first argument to the
 * move, snooper or mute subcommand. A move finds or creates a channel in the plugin's
 * available-channel list and adds the player to it. It then removes them from the channel the
 * plugin's per-player map records for them, and stores the new channel in that map. Mute and
 * snooper toggle a player's name in collections the plugin owns. Each subcommand checks its
 * permission only when permissions are enabled, and onCommand returns true once a subcommand
 * has run.
 */
package me.callum.chatchannels.commands;

import me.callum.chatchannels.ChatChannels;
import me.callum.chatchannels.channels.Channel;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Executor implements CommandExecutor {
    public ChatChannels plugin;

    public Executor(ChatChannels instance) { // Constructor
        this.plugin = instance;
    }

    /**
     * Self-move for /cc move <channel>, where args[1] is the channel name; the channel's own
     * permission node is passed to addPlayer, so a node set on the channel can block the join.
     */
    public boolean movePlayer(String[] args, Player player) {
        if (!player.hasPermission(plugin.PERMISSION_MOVE) && plugin.PERMISSIONS_ENABLED) {
            player.sendMessage(plugin.getPrefix()+ChatColor.RED+"You don't have permission to perform this command!");
            return false;
        }
        // A channel that does not exist yet is created with this player as creator, and it stays
        // registered even if the join below fails.
        Channel ch = createChatChannel(args[1], player.getName());
        if (!ch.getPlayers().contains(player.getName().toLowerCase())) {

            if (ch.addPlayer(player.getName(), ch.getPermissionNode())) {
                // The old channel is left before the map entry is replaced, because after put it
                // could no longer be reached through the map; map keys are the player's name as
                // returned, not lower-cased.
                plugin.getChannels().get(player.getName()).removePlayer(player.getName());
                plugin.getChannels().put(player.getName(), ch);
                player.sendMessage(plugin.getPrefix()+ChatColor.GOLD+"You joined the chat channel: "+args[1]);
                return true;
            } else {
                player.sendMessage(plugin.getPrefix()+ChatColor.RED+"Failed to join the chat channel! Are you already in it?");
                return false;
            }

        } else {
            player.sendMessage(plugin.getPrefix()+ChatColor.RED+"You are already in that chat channel!");
            return false;
        }
    }

    /**
     * Move-other for /cc move <player> <channel>, where args[1] is the target and args[2] is the
     * channel. The node parameter is not read, and addPlayer gets null, so no channel permission
     * is checked for the target.
     */
    public boolean movePlayer(String[] args, Player player, String node) {
        if (!player.hasPermission(plugin.PERMISSION_MOVE_OTHER) && plugin.PERMISSIONS_ENABLED) {
            player.sendMessage(plugin.getPrefix()+ChatColor.RED+"You don't have permission to perform this command!");
            return false;
        }

        if (plugin.getServer().getPlayer(args[1]) == null) {
            player.sendMessage(plugin.getPrefix()+ChatColor.RED+"That player is not online!");
            return false;
        }

        Player ply = plugin.getServer().getPlayer(args[1]);

        // The sender, not the target, becomes the creator of a newly made channel.
        Channel ch = createChatChannel(args[2], player.getName());
        System.out.println(ch.getPlayers());
        if (!ch.getPlayers().contains(ply.getName().toLowerCase())) {

            if (ch.addPlayer(ply.getName(), null)) {
                plugin.getChannels().get(ply.getName()).removePlayer(ply.getName());
                plugin.getChannels().put(ply.getName(), ch);
                ply.sendMessage(plugin.getPrefix()+ChatColor.GOLD+"You joined the chat channel: "+args[2]);
                player.sendMessage(plugin.getPrefix()+ChatColor.GOLD+"You moved the player to the chat channel: "+args[2]);
                return true;
            } else {
                player.sendMessage(plugin.getPrefix()+ChatColor.RED+"Failed to move the player to the chat channel! Are they already in it?");
                return false;
            }

        } else {
            player.sendMessage(plugin.getPrefix()+ChatColor.RED+"That player is already in that chat channel!");
            return false;
        }
    }

    /**
     * The match ignores case, so asking for "Staff" returns an existing "staff" channel unchanged,
     * keeping its original creator and node.
     */
    public Channel createChatChannel(String name, String creator) { // Returns the existing channel with this name, or creates it.
        for (Channel c : plugin.getAvailableChannels()) {
            if (c.getName().equalsIgnoreCase(name)) {
                return c;
            }
        }
        // Make a new channel
        Channel channel = new Channel(plugin);
        // Assign the channel a name
        channel.setName(name);
        // New channels carry no node, so addPlayer checks no permission for joins to them unless a
        // node is set later.
        channel.setPermissionNode(null);
        channel.setCreator(creator);
        plugin.getAvailableChannels().add(channel);
        return channel;
    }

    /**
     * /cc mute <player> [reason...] toggles the mute. Calling it on a player who is already muted
     * unmutes them, and any reason given is ignored.
     */
    private void mute(Player sender, String[] args) {
        if (!sender.hasPermission(plugin.PERMISSION_MUTE) && plugin.PERMISSIONS_ENABLED) {
            sender.sendMessage(plugin.getPrefix()+ChatColor.RED+"You don't have permission to perform this command!");
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(plugin.getPrefix()+ChatColor.RED+"Usage: /Cc Mute <Player> [Reason]");
            return;
        }

        if (plugin.getServer().getPlayer(args[1]) == null) {
            sender.sendMessage(plugin.getPrefix()+ChatColor.RED+"That player is not online!");
            return;
        }

        Player player = plugin.getServer().getPlayer(args[1]);

        if ((player.hasPermission(plugin.PERMISSION_MUTE_EXEMPT) && plugin.PERMISSIONS_ENABLED) || (!plugin.OPS_CAN_BE_MUTED && player.isOp())) {
            sender.sendMessage(plugin.getPrefix()+ChatColor.RED+"That player cannot be muted!");
            return;
        }

        StringBuilder sb = new StringBuilder();

        int counter = 0;

        // Everything after the player name is the reason
        for (String a : args) {
            // Example: args = [mute, Bob, spam, links] appends "spam " and "links ", giving "spam
            // links " with a trailing space; with only two args the builder stays empty.
            if (counter >= 2) {
                sb.append(args[counter]+" ");
            }
            counter++;
        }

        if (sb.length() == 0) {
            sb.append("[Unspecified reason]");
        }

        // Names are stored exactly as the server returns them, so this check matches only that
        // spelling.
        if (!plugin.getMutedPlayers().contains(player.getName())) {
            plugin.getMutedPlayers().add(player.getName());
            player.sendMessage(plugin.getPrefix()+ChatColor.RED+"You have been muted for: "+sb.toString());
            sender.sendMessage(plugin.getPrefix()+ChatColor.GOLD+"You muted "+player.getName()+"!");
            return;
        } else {
            plugin.getMutedPlayers().remove(player.getName());
            player.sendMessage(plugin.getPrefix()+ChatColor.GREEN+"You have been unmuted!");
            sender.sendMessage(plugin.getPrefix()+ChatColor.GOLD+"You unmuted "+player.getName()+"!");
            return;
        }

    }

    /**
     * Toggles the sender's own name in the plugin's snooper collection; args is not read.
     */
    private void snooper(Player player, String[] args) {

        if (!player.hasPermission(plugin.PERMISSION_SNOOPER) && plugin.PERMISSIONS_ENABLED) {
            player.sendMessage(plugin.getPrefix()+ChatColor.RED+"You don't have permission to perform this command!");
            return;
        }

        if (!plugin.getSnooper().contains(player.getName())) {
            plugin.getSnooper().add(player.getName());
            player.sendMessage(plugin.getPrefix()+ChatColor.GOLD+"Snooper enabled!");
            return;
        } else {
            plugin.getSnooper().remove(player.getName());
            player.sendMessage(plugin.getPrefix()+ChatColor.GOLD+"Snooper disabled!");
            return;
        }

    }

    /**
     * The argument count picks the form: 2 means [move, channel] for the sender, 3 means [move,
     * player, channel], and any other count prints usage.
     */
    private void decideMovePlayer(Player player, String[] args) {

        if (args.length == 2) {
            movePlayer(args, player);
        } else if (args.length == 3) {
            movePlayer(args, player, null);
        } else {
            player.sendMessage(plugin.getPrefix()+ChatColor.RED+"Usage: /Cc Move [Player] <Channel>");
        }

    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd,String label, String[] args) {

        if (cmd.getName().equalsIgnoreCase("cc")|| cmd.getName().equalsIgnoreCase("chatchannels")) {

            // Console and other non-player senders only get a refusal, since every subcommand
            // needs a Player.
            if (sender instanceof Player) {
                Player player = (Player) sender;

                if (args.length == 0) {
                    player.sendMessage(plugin.getPrefix()+ChatColor.RED+"Commands: ");
                    player.sendMessage(plugin.getPrefix()+ChatColor.RED+"/Cc move [player] <channel> ");
                    player.sendMessage(plugin.getPrefix()+ChatColor.RED+"/Cc snooper ");
                    return false;
                } else {
                    // Subcommand names match without regard to case. An unknown one reprints the
                    // help list, which does not mention mute.
                    if (args[0].equalsIgnoreCase("move")) {
                        decideMovePlayer(player, args);
                        return true;
                    } else if (args[0].equalsIgnoreCase("snooper")) {
                        snooper(player, args);
                        return true;
                    } else if (args[0].equalsIgnoreCase("mute")) {
                        mute(player, args);
                        return true;
                    } else {
                        player.sendMessage(plugin.getPrefix()+ChatColor.RED+"Commands: ");
                        player.sendMessage(plugin.getPrefix()+ChatColor.RED+"/Cc move [player] <channel> ");
                        player.sendMessage(plugin.getPrefix()+ChatColor.RED+"/Cc snooper ");
                        return false;
                    }


                }

            } else {
                sender.sendMessage("You must be an ingame player to use this plugin");
            }

        }
        return false;

    }
}
