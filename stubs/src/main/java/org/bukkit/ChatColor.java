/* Stand-in for the Bukkit API (no registry serves it): the colours the plug-in uses, as § codes. */
package org.bukkit;

public enum ChatColor {
    GOLD('6'), RED('c'), GREEN('a'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
