/* Stand-in for the Bukkit API (no registry serves it): a clicked block; a sign's state carries its lines. */
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
    private final Material type;
    private final String[] lines;

    public Block(Material type, String[] lines) {
        this.type = type;
        this.lines = lines;
    }

    public Material getType() {
        return type;
    }

    public BlockState getState() {
        return type.name().contains("SIGN") ? new Sign(lines) : new BlockState();
    }
}
