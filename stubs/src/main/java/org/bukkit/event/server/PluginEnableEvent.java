/* Stand-in for the Bukkit API (no registry serves it): fired once the plug-in is enabled. */
package org.bukkit.event.server;

public class PluginEnableEvent {
}
