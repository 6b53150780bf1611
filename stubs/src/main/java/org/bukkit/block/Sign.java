/* Stand-in for the Bukkit API (no registry serves it): a sign's four lines; those not written are empty. */
package org.bukkit.block;

public class Sign extends BlockState {
    private final String[] lines;

    public Sign(String[] lines) {
        this.lines = lines;
    }

    public String getLine(int index) {
        return index < lines.length ? lines[index] : "";
    }
}
