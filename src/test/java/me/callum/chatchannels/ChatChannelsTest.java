package me.callum.chatchannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job: the stand-in server loads the built plug-in through its plugin.yml and takes the
 * lines a user types; each test reads what the players and the console were sent.
 */
public class ChatChannelsTest {

	/**
	 * Start of each plug-in message to a player, in § colour codes: gold brackets round a red
	 * plug-in name, then a colour reset.
	 */
	private static final String PREFIX = "§6[§cChatChannels§6] §r";

	/**
	 * A new empty folder for each test, so no settings files carry over from another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Starts a server on the test's folder and feeds it the lines, joined by newlines, then
	 * returns what it printed as UTF-8 text. Lines the server cannot run are reported on
	 * System.err, so they never appear in the result.
	 */
	private String run(String... lines) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// Each call builds a new server, and its enable loads the plug-in through a new class
			// loader, so online players and channels do not carry over between runs while files in
			// the folder do.
			new Server(folder.getRoot(), new File("target/classes")).run(new StringReader(String.join("\n", lines)));
		} finally {
			// Restored in finally, so a failing run does not leave System.out captured for the
			// next run.
			System.setOut(console);
		}
		return out.toString("UTF-8");
	}

	/** Edits the config.yml that a first start writes, as a server owner would. */
	private void set(String from, String to) throws Exception {
		Path config = folder.getRoot().toPath().resolve("plugins/ChatChannels/config.yml");
		// A run with no lines is a bare start, which makes the plug-in write its settings files
		// before one is edited.
		if (!Files.exists(config)) {
			run();
		}
		// This is a plain text replacement of every occurrence, so from must match the file's text
		// exactly; otherwise the file is written back unchanged and the test runs with the
		// default.
		Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Counts the output lines equal to line in full, so a line with other colour codes or a
	 * missing trailing space is not counted.
	 */
	private static int count(String out, String line) {
		return Collections.frequency(Arrays.asList(out.split("\n")), line);
	}

	/**
	 * The default chat format: chat("Bob", "global", "Alice", "Hi") gives "[Bob] §6[§cglobal§6]
	 * §r<Alice> Hi", which is Bob's copy of Alice's line in global.
	 */
	private static String chat(String receiver, String channel, String sender, String text) {
		return "[" + receiver + "] §6[§c" + channel + "§6] §r<" + sender + "> " + text;
	}

	@Test
	public void startWritesTheSettingsFilesAndReadsThem() throws Exception {
		set("'&6[&c%C&6] &r<%S> %T'", "'%C|%S|%T'");
		assertTrue(new File(folder.getRoot(), "plugins/ChatChannels/chatfilters.yml").exists());
		// With the format set to '%C|%S|%T', Alice's "hi" arrives as "global|Alice|Hi": channel,
		// sender and text fill the placeholders, and the text's first letter is capitalised.
		assertEquals(1, count(run("join Alice", "say Alice hi"), "[Alice] global|Alice|Hi"));
	}

	@Test
	public void joinPutsThePlayerInTheDefaultChannel() throws Exception {
		// Alice may switch channels, so her refused move to global shows that joining already put
		// her there.
		String out = run("join Alice chatchannels.switch", "say Alice /cc move global");
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§cYou are already in that chat channel!"));
	}

	@Test
	public void chatReachesTheSendersChannelOnlyAndIsLogged() throws Exception {
		String out = run("join Alice", "join Bob", "join Carol chatchannels.switch", "say Carol /cc move trade", "say Alice hi", "say Carol deal");
		assertEquals(1, count(out, chat("Alice", "global", "Alice", "Hi")));
		assertEquals(1, count(out, chat("Bob", "global", "Alice", "Hi")));
		// This line has no "[NAME]" receiver tag, so it is the log of Alice's chat, printed once.
		assertEquals(1, count(out, "Alice: §6[§cglobal§6] §r<Alice> Hi"));
		assertEquals(1, count(out, chat("Carol", "trade", "Carol", "Deal")));
		// Carol moved to trade, so she gets nothing from global, and Bob in global gets nothing
		// from trade.
		assertFalse(out.contains("[Carol] §6[§cglobal"));
		assertFalse(out.contains("[Bob] §6[§ctrade"));
	}

	@Test
	public void shoutReachesEveryoneOnceWithPermissionOpOrPermissionsOff() throws Exception {
		// Alice may shout as an op and Carol through chatchannels.global, while Dave has neither.
		String out = run("join Alice op", "join Bob", "join Carol chatchannels.switch chatchannels.global", "join Dave",
				"say Carol /cc move trade", "say Alice !hello", "say Carol !deal", "say Dave !nope");
		for (String player : new String[] {"Alice", "Bob", "Carol", "Dave"}) {
			// A line starting with "!" reaches all four players once each, in whatever channel
			// they are, without its "!".
			assertEquals(1, count(out, chat(player, "global", "Alice", "hello")));
			assertEquals(1, count(out, chat(player, "trade", "Carol", "Deal")));
		}
		// Dave's "!nope" stays ordinary chat with its "!" kept, so only Bob in global gets it and
		// Carol in trade does not.
		assertEquals(1, count(out, chat("Bob", "global", "Dave", "!nope")));
		assertFalse(out.contains("[Carol] §6[§cglobal§6] §r<Dave>"));

		set("permissions-isenabled: true", "permissions-isenabled: false");
		// With permissions off, Carol moves without chatchannels.switch and Bob shouts without
		// chatchannels.global.
		out = run("join Bob", "join Carol", "say Carol /cc move trade", "say Bob !hey");
		assertEquals(1, count(out, chat("Carol", "global", "Bob", "Hey")));
	}

	@Test
	public void chatFiltersReplaceWordsAndLetOpsPassWhenSet() throws Exception {
		// Filters are on by default and ops pass them: Bob's STUPID becomes silly whatever its
		// case, while Alice's stays as typed.
		String out = run("join Alice op", "join Bob", "say Bob You are STUPID", "say Alice STUPID idea");
		assertEquals(1, count(out, chat("Alice", "global", "Bob", "You are silly")));
		assertEquals(1, count(out, chat("Bob", "global", "Alice", "STUPID idea")));
		// Overwrites the filter list with three forms: a word with a replacement, a word with an
		// empty replacement and a bare word. The next run reads the list at start.
		Files.write(folder.getRoot().toPath().resolve("plugins/ChatChannels/chatfilters.yml"), "banned-words: ['stupid:silly', 'darn:', 'heck']".getBytes(StandardCharsets.UTF_8));
		out = run("join Bob", "say Bob darn it", "say Bob heck no");
		// The last two forms both delete the word and keep the space after it, so "darn it"
		// becomes " it".
		assertEquals(1, count(out, chat("Bob", "global", "Bob", " it")));
		assertEquals(1, count(out, chat("Bob", "global", "Bob", " no")));

		set("chat-filters-ops-bypass: true", "chat-filters-ops-bypass: false");
		// With the ops bypass off, Alice is filtered even though she is an op.
		assertEquals(1, count(run("join Alice op", "say Alice STUPID idea"), chat("Alice", "global", "Alice", "Silly idea")));

		set("chat-filters: true", "chat-filters: false");
		// With chat-filters off, nothing is replaced.
		assertEquals(1, count(run("join Bob", "say Bob STUPID idea"), chat("Bob", "global", "Bob", "STUPID idea")));
	}

	@Test
	public void quitLeavesTheChannel() throws Exception {
		String out = run("join Alice chatchannels.switch", "join Bob chatchannels.switch", "say Bob /cc move trade", "quit Bob",
				"join Bob", "say Alice /cc move trade", "say Alice deal", "say Bob back");
		// Bob quit while in trade and is back in global after joining again, so Alice's trade line
		// reaches only her and Bob's line goes to global.
		assertEquals(1, count(out, chat("Alice", "trade", "Alice", "Deal")));
		assertFalse(out.contains(chat("Bob", "trade", "Alice", "Deal")));
		assertEquals(1, count(out, chat("Bob", "global", "Bob", "Back")));
		// After a snooping op quits, Alice's chat still comes out exactly once on her own line.
		assertEquals(1, count(run("join Alice", "join Bob op", "say Bob /cc snooper", "quit Bob", "say Alice hi"), chat("Alice", "global", "Alice", "Hi")));
	}

	@Test
	public void reloadPutsOnlinePlayersInTheDefaultChannelAndSnoopersOn() throws Exception {
		set("default: false", "default: true");
		// Flipping the setting written as "default: false" makes the reload turn snooper on for
		// Alice, an op, but not for Carol. The reload also puts Bob back in global from trade.
		String out = run("join Alice op", "join Bob chatchannels.switch", "join Carol", "say Bob /cc move trade", "reload", "say Bob hi");
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§6Snooper enabled!"));
		assertFalse(out.contains("[Carol] " + PREFIX + "§6Snooper enabled!"));
		assertEquals(1, count(out, chat("Carol", "global", "Bob", "Hi")));
		// Alice is both in global and a snooper, yet she gets Bob's line only once.
		assertEquals(1, count(out, chat("Alice", "global", "Bob", "Hi")));
	}

	@Test
	public void moveTakesTheSenderToAChannelMadeIfNew() throws Exception {
		// Alice's second move into trade is refused, and Bob's "Trade" joins the same channel, so
		// channel names ignore case. Carol lacks chatchannels.switch.
		String out = run("join Alice chatchannels.switch", "join Bob chatchannels.switch", "join Carol",
				"say Alice /cc move trade", "say Alice /cc move trade", "say Bob /cc move Trade", "say Carol /cc move trade", "say Bob deal");
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§6You joined the chat channel: trade"));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§cYou are already in that chat channel!"));
		assertEquals(1, count(out, "[Carol] " + PREFIX + "§cYou don't have permission to perform this command!"));
		assertEquals(1, count(out, chat("Alice", "trade", "Bob", "Deal")));
		assertFalse(out.contains("[Carol] §6[§ctrade"));
	}

	@Test
	public void moveTakesAnotherOnlinePlayer() throws Exception {
		// Alice moves Bob using his name in lower case, then again with it capitalised, which
		// gives the "already in" reply. Zed is not online. Bob may move only himself.
		String out = run("join Alice op", "join Bob chatchannels.switch", "say Alice /cc move bob trade", "say Alice /cc move Bob trade",
				"say Alice /cc move Zed trade", "say Bob /cc move Alice trade", "say Bob deal");
		assertEquals(1, count(out, "[Bob] " + PREFIX + "§6You joined the chat channel: trade"));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§6You moved the player to the chat channel: trade"));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§cThat player is already in that chat channel!"));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§cThat player is not online!"));
		assertEquals(1, count(out, "[Bob] " + PREFIX + "§cYou don't have permission to perform this command!"));
		assertEquals(1, count(out, chat("Bob", "trade", "Bob", "Deal")));
		// Bob's move of Alice was refused, so she is still in global and misses his trade line.
		assertFalse(out.contains(chat("Alice", "trade", "Bob", "Deal")));
	}

	@Test
	public void snooperGetsEveryChannelOnceUntilToggledOff() throws Exception {
		// Alice turns snooper on, hears trade and global, then turns it off. Carol lacks the
		// permission and is refused.
		String out = run("join Alice op", "join Bob chatchannels.switch", "join Carol", "say Bob /cc move trade", "say Alice /cc snooper",
				"say Bob deal", "say Carol hi", "say Alice /cc snooper", "say Bob later", "say Carol /cc snooper");
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§6Snooper enabled!"));
		assertEquals(1, count(out, chat("Alice", "trade", "Bob", "Deal")));
		assertEquals(1, count(out, chat("Alice", "global", "Carol", "Hi")));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§6Snooper disabled!"));
		assertFalse(out.contains(chat("Alice", "trade", "Bob", "Later")));
		assertEquals(1, count(out, "[Carol] " + PREFIX + "§cYou don't have permission to perform this command!"));
	}

	@Test
	public void muteTogglesAndRefusesExemptOfflineAndUnpermitted() throws Exception {
		// The first mute carries a reason, and the second, on "bob", unmutes. Carol as an op and
		// Dave through chatchannels.mute.exempt cannot be muted. Zed is offline, Bob lacks
		// permission, and a mute with no player shows the usage.
		String out = run("join Alice op", "join Bob", "join Carol op", "join Dave chatchannels.mute.exempt",
				"say Alice /cc mute Bob spam links", "say Bob hi", "say Alice /cc mute bob", "say Bob back",
				"say Alice /cc mute Carol", "say Alice /cc mute Dave", "say Alice /cc mute Zed", "say Bob /cc mute Alice", "say Alice /cc mute");
		// Each reason word is followed by one space, so the line ends in one.
		assertEquals(1, count(out, "[Bob] " + PREFIX + "§cYou have been muted for: spam links "));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§6You muted Bob!"));
		assertEquals(1, count(out, "[Bob] " + PREFIX + "§cYou are muted!"));
		// A muted player's line reaches no one.
		assertFalse(out.contains("<Bob> Hi"));
		assertEquals(1, count(out, "[Bob] " + PREFIX + "§aYou have been unmuted!"));
		assertEquals(1, count(out, chat("Alice", "global", "Bob", "Back")));
		assertEquals(2, count(out, "[Alice] " + PREFIX + "§cThat player cannot be muted!"));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§cThat player is not online!"));
		assertEquals(1, count(out, "[Bob] " + PREFIX + "§cYou don't have permission to perform this command!"));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§cUsage: /Cc Mute <Player> [Reason]"));
	}

	@Test
	public void opsCanBeMutedOnlyWhenSet() throws Exception {
		set("permissions-isenabled: true", "permissions-isenabled: false");
		// With permissions off Bob may run mute at all, but an op is still protected by default.
		assertEquals(1, count(run("join Alice op", "join Bob", "say Bob /cc mute Alice"), "[Bob] " + PREFIX + "§cThat player cannot be muted!"));

		set("ops-can-be-muted: false", "ops-can-be-muted: true");
		// Once ops-can-be-muted is true, the same mute goes through and Alice's chat is refused.
		String out = run("join Alice op", "join Bob", "say Bob /cc mute Alice", "say Alice hi");
		assertEquals(1, count(out, "[Bob] " + PREFIX + "§6You muted Alice!"));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§cYou are muted!"));
	}

	@Test
	public void helpUsageAndConsoleRefusalOnBothCommands() throws Exception {
		// A bare "/cc" and an unknown subcommand under the other command name both print the help.
		// Three words after move are too many. The console is refused under both names.
		String out = run("join Alice", "say Alice /cc", "say Alice /chatchannels nothing", "say Alice /cc move a b c",
				"console chatchannels move trade", "console cc");
		assertEquals(2, count(out, "[Alice] " + PREFIX + "§cCommands: "));
		assertEquals(2, count(out, "[Alice] " + PREFIX + "§c/Cc snooper "));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§cUsage: /Cc Move [Player] <Channel>"));
		assertEquals(2, count(out, "[console] You must be an ingame player to use this plugin"));
	}

	@Test
	public void signMovesThePlayerToItsSecondLine() throws Exception {
		// The colour code on the sign's first line is ignored, and the wall sign names the channel
		// Alice is already in. Bob lacks chatchannels.sign.
		String out = run("join Alice chatchannels.sign", "join Bob", "click Alice SIGN §1[ChatChannels] trade",
				"click Alice WALL_SIGN [ChatChannels] trade", "click Alice SIGN_POST [ChatChannels]", "click Alice STONE [ChatChannels] global",
				"click Bob SIGN [ChatChannels] trade", "say Alice deal");
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§6You joined the chat channel: trade"));
		assertEquals(1, count(out, "[Alice] " + PREFIX + "§cYou are already in that chat channel!"));
		assertEquals(1, count(out, "[Bob] " + PREFIX + "§cYou don't have permission to perform this command!"));
		// Alice's chat still lands in trade, so neither the sign post with no second line nor the
		// STONE block moved her.
		assertEquals(1, count(out, chat("Alice", "trade", "Alice", "Deal")));
	}
}
