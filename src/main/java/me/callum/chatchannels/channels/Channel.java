/*
 * Holds one chat channel's membership as a set of lower-cased player names, together with its
 * name, its creator and an optional permission node that joining can be checked against.
 */
package me.callum.chatchannels.channels;

import java.util.HashSet;

import me.callum.chatchannels.ChatChannels;

import org.bukkit.entity.Player;

public class Channel {

    /**
     * Entries are always lower-cased by addPlayer and removePlayer, so lookups must lower-case the
     * name first.
     */
    private HashSet<String> players;

    private String name;
    private String node;
    private ChatChannels plugin;
    private String creator;

    public Channel(ChatChannels plugin) {
        this.plugin = plugin;
        this.node = null;
        this.name = null;
        this.players = new HashSet<String>();
    }

    /**
     * Returns false without adding when the lower-cased name is already present, or when a
     * non-null node is passed, permissions are enabled and the online player lacks it; the node
     * checked is this argument, not the channel's own field.
     */
    public boolean addPlayer(String player, String node) {
        if (players == null) {
            return false;
        }

        // Names are stored lower-case
        if (players.contains(player.toLowerCase())) {
            return false; //fail
        } else {
            Player ply = plugin.getServer().getPlayer(player);
            if (node != null) {
                if (plugin.PERMISSIONS_ENABLED && !ply.hasPermission(node)) {
                    return false;
                }
            }

            players.add(player.toLowerCase());
            return true;
        }
    }

    public boolean removePlayer(String player) {
        players.remove(player.toLowerCase());
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermissionNode(String node) {
        this.node = node;
    }

    public void setCreator(String name) {
        this.creator = name;
    }

    public String getName() {
        return name;
    }

    public String getCreator() {
        return creator;
    }

    public String getPermissionNode() {
        return node;
    }

    public HashSet<String> getPlayers() {
        return players;
    }
}
