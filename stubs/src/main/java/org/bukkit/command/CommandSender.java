/* Stand-in for the Bukkit API (no registry serves it): a player or the console. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
