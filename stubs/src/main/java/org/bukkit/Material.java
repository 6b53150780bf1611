/* Stand-in for the Bukkit API (no registry serves it): the sign blocks, and one block that is no sign. */
package org.bukkit;

public enum Material {
    SIGN, SIGN_POST, WALL_SIGN, STONE
}
