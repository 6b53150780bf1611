/* Stand-in for the Bukkit API (no registry serves it): a class whose @EventHandler methods take events. */
package org.bukkit.event;

public interface Listener {
}
