/*
 * Stand-in for the Bukkit API (no registry serves it): a player of the stand-in server. What it
 * receives is printed as "[NAME] text"; it has a permission when it is an op or was granted it.
 */
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final boolean op;
    private final Set<String> permissions;

    public Player(String name, boolean op, Set<String> permissions) {
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public boolean isOp() {
        return op;
    }

    public boolean isOnline() {
        return Bukkit.getServer().getPlayer(name) == this;
    }
}
