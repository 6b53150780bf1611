/*
 * Bukkit plugin entry point that makes sure config.yml and chatfilters.yml exist in the data
 * folder, loads both, copies their settings into public fields, and builds a server-owned default
 * channel. onEnable runs preInit before init, so the settings and the default channel exist before
 * the listener and command executors are registered and the default channel is listed as
 * available. The player-to-channel map, the channel list, and the snooper and muted lists are
 * handed out by getters as the live objects, so other classes change this shared state in place.
 */
package me.callum.chatchannels;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.callum.chatchannels.channels.Channel;
import me.callum.chatchannels.commands.Executor;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ChatChannels extends JavaPlugin {

	// Instance variables
	private HashMap<String, Channel> channels;
	/**
	 * Names of players who also receive messages from every channel.
	 */
	private ArrayList<String> snooper;
	/**
	 * Every channel that exists, searched case-insensitively by name when a player moves.
	 */
	private ArrayList<Channel> channelsAvailable;
	private ArrayList<String> mutedPlayers;
	private Channel defaultChannel;
	private String prefix;
	private File folder;
	private File config;
	private File chatFilters;
	private YamlConfiguration configuration;
	private YamlConfiguration chatFiltersConfig;

	// Globalish variables
	public String PLUGIN_NAME;
	/**
	 * Filled from config.yml by initVariables; a missing key leaves a String field null and a
	 * boolean false.
	 */
	public String DEFAULT_CHANNEL;
	public String CHAT_FORMAT;
	public boolean PERMISSIONS_ENABLED;
	public boolean SNOOPER_ISDEFAULT;
	public boolean CHAT_FILTERS;
	public boolean CHAT_FILTERS_OPS_BYPASS;
	public String PERMISSION_SNOOPER;
	public String PERMISSION_MOVE;
	public String PERMISSION_MOVE_OTHER;
	public String PERMISSION_MOVE_SIGN;
	public boolean OPS_CAN_BE_MUTED;
	public String PERMISSION_MUTE;
	public String PERMISSION_MUTE_EXEMPT;
	public String PERMISSION_PUBLIC_CHAT;
	/**
	 * Text a message must start with to reach all online players; it is matched as a regex when
	 * stripped.
	 */
	public String PUBLIC_CHAT_KEY;
	private List<String> bannedWords;

	/**
	 * preInit must run first, because init adds defaultChannel to channelsAvailable and both are
	 * created in preInit.
	 */
	public void onEnable() {
		preInit();
		init();
	}

	private void init() {

		// Register events.
		getServer().getPluginManager().registerEvents(new GlobalListener(this), this);

		// Set the executors.
		getCommand("chatchannels").setExecutor(new Executor(this));
		getCommand("cc").setExecutor(new Executor(this));

		// Set up default channels
		channelsAvailable.add(defaultChannel);
	}

	/**
	 * Order matters: collections and file handles are set first, checkFiles loads the YAML before
	 * initVariables reads it, and the default channel is built last because its name comes from
	 * DEFAULT_CHANNEL.
	 */
	private void preInit() {

		// Instantiate everything.
		channelsAvailable = new ArrayList<Channel>();
		channels = new HashMap<String, Channel>();
		snooper = new ArrayList<String>();
		mutedPlayers = new ArrayList<String>();
		folder = this.getDataFolder();
		config = new File(folder, "config.yml");
		chatFilters = new File(folder, "chatfilters.yml");
		prefix = ChatColor.GOLD + "[" + ChatColor.RED + "ChatChannels" + ChatColor.GOLD + "] " + ChatColor.RESET;

		// Check files, Initialise variables.
		checkFiles();
		initVariables();

		// Create default channel
		defaultChannel = new Channel(this);
		defaultChannel.setName(DEFAULT_CHANNEL);
		defaultChannel.setPermissionNode(null); // no permission
		defaultChannel.setCreator("SERVER");
	}

	/**
	 * Creates the data folder and any missing file, then writes the bundled resource over the new
	 * empty file (saveResource with replace true), and finally reloads both files from disk. Any
	 * exception is printed and swallowed, so the configurations keep whatever the first two loads
	 * produced.
	 */
	private void checkFiles() {
		configuration = YamlConfiguration.loadConfiguration(getChatFiltersFile());
		chatFiltersConfig = YamlConfiguration.loadConfiguration(getChatFiltersFile());
		try {
			if (!getFolder().exists()) {
				getFolder().mkdirs();
			}
			if (!getConfigFile().exists()) {
				getConfigFile().createNewFile();
				getChatFilters().options().copyDefaults(true);
				this.saveResource("config.yml", true);
			}
			if (!getChatFiltersFile().exists()) {
				getChatFiltersFile().createNewFile();
				getChatFilters().options().copyDefaults(true);
				this.saveResource("chatfilters.yml", true);
			}
			// Reloads after the files are known to exist, so the values read reflect the copied
			// resources.
			configuration = new YamlConfiguration();
			configuration.load(config);
			chatFiltersConfig = new YamlConfiguration();
			chatFiltersConfig.load(getChatFiltersFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each value is read once at enable; later edits to the files take no effect until the next
	 * enable.
	 */
	private void initVariables() {
		PLUGIN_NAME = getConfiguration().getString("plugin-name");
		DEFAULT_CHANNEL = getConfiguration().getString("default-channel");
		CHAT_FORMAT = getConfiguration().getString("chat-format");
		PERMISSIONS_ENABLED = getConfiguration().getBoolean("permissions-isenabled");
		SNOOPER_ISDEFAULT = getConfiguration().getBoolean("snooper.default");
		PERMISSION_SNOOPER = getConfiguration().getString("permissions.snooper");
		PERMISSION_MOVE = getConfiguration().getString("permissions.switch-channel");
		PERMISSION_MOVE_OTHER = getConfiguration().getString("permissions.switch-channel-other");
		PERMISSION_MOVE_SIGN = getConfiguration().getString("permissions.change-sign");
		PERMISSION_MUTE = getConfiguration().getString("permissions.mute-player");
		PERMISSION_MUTE_EXEMPT = getConfiguration().getString("permissions.exempt-mute");
		OPS_CAN_BE_MUTED = getConfiguration().getBoolean("ops-can-be-muted");
		CHAT_FILTERS = getConfiguration().getBoolean("chat-filters");
		CHAT_FILTERS_OPS_BYPASS = getConfiguration().getBoolean("chat-filters-ops-bypass");
		PERMISSION_PUBLIC_CHAT = getConfiguration().getString("permissions.global-chat");
		PUBLIC_CHAT_KEY = getConfiguration().getString("public-chat-key");
		bannedWords = getChatFilters().getStringList("banned-words");
	}

	public YamlConfiguration getConfiguration() {
		return configuration;
	}

	public YamlConfiguration getChatFilters() {
		return chatFiltersConfig;
	}

	public File getConfigFile() {
		return config;
	}

	public File getChatFiltersFile() {
		return chatFilters;
	}

	public File getFolder() {
		return folder;
	}

	/**
	 * Returned without copying, so callers add and remove entries directly in the plugin's state.
	 */
	public HashMap<String, Channel> getChannels() {
		return channels;
	}

	public ArrayList<Channel> getAvailableChannels() {
		return channelsAvailable;
	}

	public ArrayList<String> getSnooper() {
		return snooper;
	}

	public Channel getDefaultChannel() {
		return defaultChannel;
	}

	public String getPrefix() {
		return prefix;
	}

	public List<String> getBannedWords() {
		return bannedWords;
	}

	public ArrayList<String> getMutedPlayers() {
		return mutedPlayers;
	}

}
