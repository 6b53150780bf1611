/*
 * Stand-in for the Bukkit API (no registry serves it): a YAML file read through snakeyaml, whose
 * dotted paths ("permissions.snooper") read nested keys.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {
    private Object root;

    /** A missing or broken file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // Nothing was read, so the configuration stays empty.
        }
        return configuration;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = new Yaml().load(reader);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<String>();
        Object values = get(path);
        if (values instanceof List) {
            for (Object value : (List<?>) values) {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    public Options options() {
        return new Options();
    }

    public static class Options {
        /** No defaults are ever set on this stand-in's configurations, so there is nothing to copy. */
        public Options copyDefaults(boolean value) {
            return this;
        }
    }
}
