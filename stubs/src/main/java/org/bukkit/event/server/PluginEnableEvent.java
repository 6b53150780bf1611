/* Stand-in for the Bukkit API (no registry serves it): fired once a plug-in is enabled. */
package org.bukkit.event.server;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginEnableEvent {
    private final JavaPlugin plugin;

    public PluginEnableEvent(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }
}
