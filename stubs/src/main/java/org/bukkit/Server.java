/*
 * Stand-in for a Minecraft server running the Bukkit API (none runs here). It loads one plug-in
 * jar or classes folder through its plugin.yml, with its data folder at plugins/NAME/, enables it
 * and fires PluginEnableEvent. Then it reads player actions, one a line:
 *   join NAME [op] [PERMISSION ...]   quit NAME   say NAME TEXT (a TEXT that starts with / is a command)
 *   click NAME MATERIAL [LINE ...]    console COMMAND   reload
 * Usage: java -jar standin-server.jar PLUGIN.jar < actions
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final File pluginFile;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    /** Online players, keyed by lower-cased name. */
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final CommandSender console = message -> System.out.println("[console] " + message);

    public Server(File folder, File pluginFile) {
        this.folder = folder;
        this.pluginFile = pluginFile;
        // Each new server replaces the static handle, whereas Bukkit's setServer refuses a second
        // server.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        new Server(new File("."), new File(args[0])).run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /** Enables the plug-in, then takes each line; a line that fails is reported and the next one read. */
    public void run(Reader input) throws Exception {
        enable();
        BufferedReader reader = new BufferedReader(input);
        for (String line; (line = reader.readLine()) != null;) {
            try {
                handle(line);
            } catch (Exception e) {
                System.err.println("Could not run \"" + line + "\": " + e);
            }
        }
    }

    private void enable() throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        commands.clear();
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString(), new PluginCommand(name.toString()));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.initialize(this, new File(folder, "plugins/" + description.get("name")), loader, commands);
        plugin.onEnable();
        pluginManager.callEvent(new PluginEnableEvent(plugin));
    }

    private void handle(String line) throws Exception {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "join":
                Set<String> permissions = new HashSet<String>(Arrays.asList(words).subList(2, words.length));
                Player joining = new Player(words[1], permissions.remove("op"), permissions);
                players.put(words[1].toLowerCase(), joining);
                pluginManager.callEvent(new PlayerJoinEvent(joining));
                break;
            case "quit":
                pluginManager.callEvent(new PlayerQuitEvent(getPlayer(words[1])));
                players.remove(words[1].toLowerCase());
                break;
            case "say":
                String text = line.trim().replaceFirst("^\\S+ +\\S+ ?", "");
                if (text.startsWith("/")) {
                    dispatchCommand(getPlayer(words[1]), text.substring(1));
                    break;
                }
                AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(getPlayer(words[1]), text);
                pluginManager.callEvent(chat);
                // Unlike a Bukkit server, which formats the line with the event's format and sends
                // it only to the event's recipients, this stub sends "<name> text" to every online
                // player whenever the event is not cancelled.
                if (!chat.isCancelled()) {
                    for (Player player : getOnlinePlayers()) {
                        player.sendMessage("<" + chat.getPlayer().getDisplayName() + "> " + text);
                    }
                }
                break;
            case "click":
                Block block = new Block(Material.valueOf(words[2]), Arrays.copyOfRange(words, 3, words.length));
                pluginManager.callEvent(new PlayerInteractEvent(getPlayer(words[1]), Action.RIGHT_CLICK_BLOCK, block));
                break;
            case "console":
                dispatchCommand(console, line.trim().replaceFirst("^\\S+ +", ""));
                break;
            case "reload":
                // Unlike a Bukkit reload, no onDisable is called here: listeners are dropped, and
                // the plug-in is loaded and enabled again while the players stay online.
                pluginManager.unregisterAll();
                enable();
                break;
            default:
                throw new IllegalArgumentException("unknown action");
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player[] getOnlinePlayers() {
        return players.values().toArray(new Player[0]);
    }

    /** Finds an online player whatever the case of the name, or null. */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
