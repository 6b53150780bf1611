/* Stand-in for the Bukkit API (no registry serves it): a file that is no valid YAML. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
