// Stand-in for the host: the plain server behind the Bukkit interfaces.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.block.Block;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatTabCompleteEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.yaml.snakeyaml.Yaml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.xephi.authme.api.v3.AuthMeApi;
import fr.xephi.authme.events.LoginEvent;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

/**
 * The plain server: starts the plug-in of plugin.yml, then runs one action at a time ({@link #act(String)}).
 * All it shows goes to the stream it sets as System.out, one line each; only the console's lines pass through
 * System.out itself, where a plug-in may filter them.
 */
public final class StandinServer implements Server, Messenger, UnsafeValues {
	private final Logger logger = Logger.getAnonymousLogger();
	private final StandinScheduler scheduler = new StandinScheduler();
	private final StandinPluginManager pluginManager = new StandinPluginManager();
	private final StandinCommandMap commandMap = new StandinCommandMap();
	private final Console console = new Console();
	private final Map<String, World> worlds = new ConcurrentHashMap<>();
	private final Map<String, StandinPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<String, StandinPlayer> known = new ConcurrentHashMap<>();
	/** The lower-case names of players whose first session has ended, kept in {@link #playedFile}. */
	final Set<String> played = ConcurrentHashMap.newKeySet();
	private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
	private final Set<String> outgoing = ConcurrentHashMap.newKeySet();
	private final Map<String, PluginMessageListener> incoming = new ConcurrentHashMap<>();
	private final Set<NamespacedKey> advancements = ConcurrentHashMap.newKeySet();
	private final List<String> captured = new ArrayList<>();
	private final PrintStream originalOut = System.out;
	private static PrintStream shown = System.out;
	private Thread mainThread;
	private File playedFile;
	private JavaPlugin plugin;
	private boolean capturing, stopped;

	/**
	 * Sets this as Bukkit's server (the calling thread is the main thread), creates the worlds, pretends the named
	 * plug-ins are installed, builds the main class of plugin.yml with that data folder, calls onLoad and onEnable.
	 */
	public static StandinServer start(final File pluginDataFolder, final String... fakePluginNames) {
		final StandinServer server = new StandinServer();
		Bukkit.setServer(server);
		server.mainThread = Thread.currentThread();
		System.setOut(shown = new PrintStream(server.new Tee(), true, StandardCharsets.UTF_8));
		server.logger.setUseParentHandlers(false);
		server.logger.addHandler(new Handler() {
			@Override
			public void publish(final LogRecord record) {
				out("[" + record.getLevel().getName() + "] ", new SimpleFormatter().formatMessage(record));
				if (record.getThrown() != null)
					record.getThrown().printStackTrace();
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		for (final String name : new String[] { "world", "world_nether", "world_the_end" })
			server.worlds.put(name, new StandinWorld(name));
		for (final String name : fakePluginNames) {
			final JavaPlugin fake = new JavaPlugin() {
			};
			fake.init(new PluginDescriptionFile(name, "1.0", ""), new File(pluginDataFolder.getAbsoluteFile().getParentFile(), name));
			fake.setEnabled(true);
			server.pluginManager.add(fake);
		}
		server.enable(pluginDataFolder);
		return server;
	}

	private void enable(final File dataFolder) {
		final Map<?, ?> yml;
		playedFile = new File(dataFolder.getAbsoluteFile().getParentFile(), "players.txt");
		try (InputStream in = StandinServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			yml = new Yaml().load(in);
			if (playedFile.exists())
				played.addAll(Files.readAllLines(playedFile.toPath()));
		} catch (final IOException ex) {
			throw new IllegalStateException(ex);
		}
		if (yml.get("permissions") instanceof Map)
			for (final Map.Entry<?, ?> entry : ((Map<?, ?>) yml.get("permissions")).entrySet())
				if (entry.getValue() instanceof Map && ((Map<?, ?>) entry.getValue()).get("default") != null) {
					final String value = ((Map<?, ?>) entry.getValue()).get("default").toString().toLowerCase().replaceAll("[\\s_]", "");
					// Any value other than true, false or a negated form counts as op here; Bukkit
					// accepts only its named forms, such as isop or admin, and rejects an unknown
					// default.
					permissionDefaults.put(entry.getKey().toString().toLowerCase(),
							value.equals("true") || value.equals("false") ? value : value.startsWith("!") || value.startsWith("not") ? "notop" : "op");
				}
		final PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")),
				String.valueOf(yml.get("main")));
		try {
			plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException ex) {
			throw new IllegalStateException("Cannot build " + description.getMain(), ex);
		}
		plugin.init(description, dataFolder);
		pluginManager.add(plugin);
		try {
			plugin.onLoad();
			plugin.setEnabled(true);
			plugin.onEnable();
		} catch (final Throwable ex) {
			logger.log(Level.SEVERE, "Error occurred while enabling " + description.getName(), ex);
			plugin.setEnabled(false);
		}
	}

	/** Runs one action on the main thread, waits for its async work, runs one tick; returns the lines printed. */
	public List<String> act(final String actionLine) {
		synchronized (captured) {
			captured.clear();
			capturing = true;
		}
		try {
			perform(actionLine.startsWith("tab ") ? actionLine : actionLine.trim());
		} catch (final IllegalArgumentException | IndexOutOfBoundsException | InterruptedException ex) {
			out("[standin] " + ex.getMessage());
		}
		if (!stopped)
			tick();
		synchronized (captured) {
			capturing = false;
			return new ArrayList<>(captured);
		}
	}

	/** One tick on the main thread, with the async pool idle before and after. */
	public void tick() {
		scheduler.waitIdle();
		scheduler.tick();
		scheduler.waitIdle();
	}

	/** Disables the plug-in, stops the pool, resets Bukkit's server and System.out. */
	public void stop() {
		if (stopped)
			return;
		stopped = true;
		if (plugin.isEnabled()) {
			plugin.setEnabled(false);
			try {
				plugin.onDisable();
			} catch (final Throwable ex) {
				logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), ex);
			}
		}
		scheduler.waitIdle();
		scheduler.shutdown();
		HandlerList.unregisterAll();
		for (final Player player : getOnlinePlayers())
			AuthMeApi.getInstance().setAuthenticated(player.getName(), false);
		remember(getOnlinePlayers());
		System.setOut(originalOut);
		Bukkit.setServer(null);
	}

	private void perform(final String line) throws InterruptedException {
		final String[] parts = line.split(" ", 2);
		final String rest = parts.length > 1 ? parts[1] : "";
		final String[] args = rest.split(" ", 2);
		final String text = args.length > 1 ? args[1] : "";
		switch (parts[0]) {
			case "join" -> join(rest.split(" "));
			case "perm" -> player(args[0]).grant(text);
			case "chat" -> chat(player(args[0]), text);
			case "cmd" -> {
				final PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player(args[0]), text.startsWith("/") ? text : "/" + text);
				pluginManager.callEvent(event);
				if (!event.isCancelled())
					dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
			}
			case "console" -> dispatchCommand(console, rest.startsWith("/") ? rest.substring(1) : rest);
			case "move" -> {
				final String[] move = rest.split(" ");
				final StandinPlayer player = player(move[0]);
				player.location = new Location(move.length > 4 ? world(move[4]) : player.getWorld(), Double.parseDouble(move[1]), Double.parseDouble(move[2]),
						Double.parseDouble(move[3]));
			}
			case "sign" -> sign(player(args[0]), Arrays.copyOf(text.split("\\|", -1), 4));
			case "anvil" -> anvil(player(args[0]), text);
			case "death" -> death(player(args[0]), text.isEmpty() ? null : player(text));
			case "kick" -> kick(player(args[0]), text);
			case "quit" -> quit(player(args[0]), ChatColor.YELLOW + args[0] + " left the game");
			case "vanish" -> {
				final StandinPlayer player = player(args[0]);
				player.setMetadata("vanished", new FixedMetadataValue(plugin, !(player.hasMetadata("vanished") && player.getMetadata("vanished").get(0).asBoolean())));
			}
			case "login" -> {
				AuthMeApi.getInstance().setAuthenticated(args[0], true);
				pluginManager.callEvent(new LoginEvent(player(args[0])));
			}
			case "tab" -> tab(player(args[0]), text);
			case "bungee" -> bungee(rest.split(" ", 3));
			case "wait" -> {
				// Each tick takes 50 ms, as on a server; act runs the last one
				for (int tick = Integer.parseInt(rest.trim()); tick > 0; tick--) {
					Thread.sleep(50);
					if (tick > 1)
						tick();
				}
			}
			case "stop" -> stop();
			default -> throw new IllegalArgumentException("Unknown action: " + line);
		}
	}

	private StandinPlayer player(final String name) {
		final StandinPlayer player = online.get(name);
		if (player == null)
			throw new IllegalArgumentException(name + " is not online");
		return player;
	}

	private World world(final String name) {
		World world = worlds.get(name);
		if (world == null) {
			worlds.put(name, world = new StandinWorld(name));
			pluginManager.callEvent(new WorldLoadEvent(world));
		}
		return world;
	}

	private void join(final String[] args) {
		final String name = args[0];
		// A second join of an online name is refused here; a real server instead disconnects the
		// session already online, as logged in from another location.
		if (online.containsKey(name))
			throw new IllegalArgumentException(name + " is already online");
		final StandinPlayer player = new StandinPlayer(this, name, known.get(name.toLowerCase()));
		player.location = new Location(worlds.get("world"), 0, 64, 0);
		for (int i = 1; i < args.length; i++)
			if (args[i].equals("op"))
				player.op = true;
			else
				player.grant(args[i]);
		final PlayerLoginEvent login = new PlayerLoginEvent(player);
		pluginManager.callEvent(login);
		if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
			out("[kick " + name + "] ", login.getKickMessage());
			return;
		}
		player.setOnline(true);
		online.put(name, player);
		known.put(name.toLowerCase(), player);
		final PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
		pluginManager.callEvent(join);
		broadcast(join.getJoinMessage());
	}

	private void chat(final StandinPlayer player, final String message) {
		if (player.isConversing()) {
			player.acceptConversationInput(message);
			return;
		}
		final AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new LinkedHashSet<>(getOnlinePlayers()));
		scheduler.async(() -> {
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				final String formatted = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
				for (final Player recipient : event.getRecipients())
					recipient.sendMessage(formatted);
				console.sendMessage(formatted);
			}
		});
	}

	private void sign(final StandinPlayer player, final String[] lines) {
		Arrays.setAll(lines, i -> lines[i] == null ? "" : lines[i]);
		final SignBlock block = new SignBlock(player.getLocation());
		final SignChangeEvent event = new SignChangeEvent(block, player, lines);
		pluginManager.callEvent(event);
		out("[sign " + player.getName() + "] " + (event.isCancelled() || block.type == Material.AIR ? "broke" : String.join("|", event.getLines())));
	}

	/** A click on the anvil's result slot; with no item name the slot is empty. */
	private void anvil(final StandinPlayer player, final String itemName) {
		final ItemStack item = itemName.isEmpty() ? null : new ItemStack(Material.PAPER);
		if (item != null) {
			final ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(itemName);
			item.setItemMeta(meta);
		}
		final InventoryClickEvent event = new InventoryClickEvent(player, () -> InventoryType.ANVIL, InventoryType.SlotType.RESULT, item);
		pluginManager.callEvent(event);
		out("[anvil " + player.getName() + "] " + (event.isCancelled() ? "cancelled" : item == null ? "empty" : item.getItemMeta().getDisplayName()));
	}

	private void death(final StandinPlayer player, final Player killer) {
		player.killer = killer;
		final PlayerDeathEvent event = new PlayerDeathEvent(player, player.getName() + (killer == null ? " died" : " was slain by " + killer.getName()));
		pluginManager.callEvent(event);
		if (!"false".equals(player.getWorld().getGameRuleValue("showDeathMessages")))
			broadcast(event.getDeathMessage());
	}

	/** PlayerKickEvent, then unless cancelled the kick screen and the quit with the leave message. */
	void kick(final StandinPlayer player, final String reason) {
		final PlayerKickEvent event = new PlayerKickEvent(player, reason, ChatColor.YELLOW + player.getName() + " left the game");
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			out("[kick " + player.getName() + "] ", event.getReason());
			quit(player, event.getLeaveMessage());
		}
	}

	private void quit(final StandinPlayer player, final String message) {
		final PlayerQuitEvent event = new PlayerQuitEvent(player, message);
		pluginManager.callEvent(event);
		online.remove(player.getName());
		player.setOnline(false);
		remember(List.of(player));
		AuthMeApi.getInstance().setAuthenticated(player.getName(), false);
		broadcast(event.getQuitMessage());
	}

	private void tab(final StandinPlayer player, final String message) {
		List<String> completions = new ArrayList<>();
		if (message.startsWith("/")) {
			completions = commandMap.tabComplete(player, message.substring(1));
			// Since 1.13 the client completes command names from the list the server sent, which PlayerCommandSendEvent may cut
			if (message.indexOf(' ') < 0) {
				// Bukkit fires PlayerCommandSendEvent when the server sends a player its command
				// list, as on join, not on each completion as here.
				final PlayerCommandSendEvent sent = new PlayerCommandSendEvent(player, new ArrayList<>(completions.stream().map(label -> label.substring(1)).toList()));
				pluginManager.callEvent(sent);
				completions.removeIf(label -> !sent.getCommands().contains(label.substring(1)));
			}
		} else {
			for (final Player other : getOnlinePlayers())
				if (other.getName().toLowerCase().startsWith(message.substring(message.lastIndexOf(' ') + 1).toLowerCase()))
					completions.add(other.getName());
			pluginManager.callEvent(new PlayerChatTabCompleteEvent(player, message, completions));
		}
		out("[" + player.getName() + " tab] " + (completions == null ? "" : String.join(", ", completions)));
	}

	private void bungee(final String[] args) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream data = new DataOutputStream(bytes)) {
			data.writeUTF(args[0]);
			data.writeUTF(args[1]);
			if (args.length > 2)
				for (final String field : args[2].split("\\|", -1))
					data.writeUTF(field);
		} catch (final IOException ex) {
			throw new IllegalStateException(ex);
		}
		final List<? extends Player> players = getOnlinePlayers();
		incoming.forEach((channel, listener) -> {
			try {
				listener.onPluginMessageReceived(channel, players.isEmpty() ? null : players.get(0), bytes.toByteArray());
			} catch (final Throwable ex) {
				logger.log(Level.SEVERE, "Could not pass incoming plugin message to " + listener, ex);
			}
		});
	}

	private void broadcast(final String message) {
		if (message != null && !message.isEmpty()) {
			for (final Player player : getOnlinePlayers())
				player.sendMessage(message);
			console.sendMessage(message);
		}
	}

	/** Remembers that the players have played here, in a file beside the plug-in folders, as a server keeps its player data. */
	private void remember(final List<? extends Player> players) {
		for (final Player player : players)
			played.add(player.getName().toLowerCase());
		try {
			Files.write(playedFile.toPath(), played);
		} catch (final IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Whether a permission nobody granted is held: by its plugin.yml default, else by ops only. */
	boolean permissionDefault(final String permission, final boolean op) {
		// Child permissions from plugin.yml are ignored here; on Bukkit, holding a permission also
		// sets its declared children.
		final String value = permissionDefaults.getOrDefault(permission.toLowerCase(), "op");
		return value.equals("true") || value.equals("op") && op || value.equals("notop") && !op;
	}

	/** Prints each line of the text after the prefix, colour codes as &amp;x. */
	static void out(final String prefix, final String text) {
		for (final String line : text.split("\n"))
			out(prefix + line);
	}

	static void out(final String line) {
		shown.println(line.replace(ChatColor.COLOR_CHAR, '&'));
	}

	/** Appends the legacy text of a component and its extras; a part with hover text is followed by " (hover: text)". */
	static void render(final BaseComponent component, final StringBuilder text) {
		final List<BaseComponent> extras = component.getExtra() == null ? List.of() : component.getExtra();
		final String all = component.toLegacyText();
		int extrasLength = 0;
		for (final BaseComponent extra : extras)
			extrasLength += extra.toLegacyText().length();
		text.append(all, 0, all.length() - extrasLength);
		for (final BaseComponent extra : extras)
			render(extra, text);
		final HoverEvent hover = component.getHoverEvent();
		if (hover != null && hover.getAction() == HoverEvent.Action.SHOW_TEXT) {
			text.append(" (hover: ");
			for (final Content content : hover.getContents()) {
				final Object value = ((Text) content).getValue();
				text.append((value instanceof BaseComponent[] ? BaseComponent.toLegacyText((BaseComponent[]) value) : String.valueOf(value)).replace("\n", "\\n"));
			}
			text.append(")");
		}
	}

	@Override
	public Player getPlayer(final String name) {
		Player found = getPlayerExact(name);
		if (found == null)
			for (final Player player : getOnlinePlayers())
				if (player.getName().toLowerCase().startsWith(name.toLowerCase()) && (found == null || player.getName().length() < found.getName().length()))
					found = player;
		return found;
	}

	@Override
	public Player getPlayerExact(final String name) {
		for (final Player player : getOnlinePlayers())
			if (player.getName().equalsIgnoreCase(name))
				return player;
		return null;
	}

	@Override
	public OfflinePlayer getOfflinePlayer(final String name) {
		final Player player = getPlayerExact(name);
		// For a name never seen, getFirstPlayed gives the current time here; Bukkit's offline
		// player gives 0 for a player who has not played.
		return player != null ? player : known.getOrDefault(name.toLowerCase(), new StandinPlayer(this, name, null));
	}

	@Override
	public List<? extends Player> getOnlinePlayers() {
		synchronized (online) {
			// A snapshot copy here; Bukkit's server returns a live read-only view of its player
			// list.
			return new ArrayList<>(online.values());
		}
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public StandinScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public StandinPluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public Messenger getMessenger() {
		return this;
	}

	@Override
	public CommandMap getCommandMap() {
		return commandMap;
	}

	@Override
	public boolean isPrimaryThread() {
		return Thread.currentThread() == mainThread;
	}

	@Override
	public boolean dispatchCommand(final CommandSender sender, final String commandLine) {
		if (commandMap.dispatch(sender, commandLine))
			return true;
		// This /kick sits outside the command map and checks no permission; the server's own /kick
		// is a command in the map, held by ops by default, and is offered in tab completion.
		final String[] kick = commandLine.split(" ", 3);
		if (kick[0].equalsIgnoreCase("kick") && kick.length > 1 && getPlayerExact(kick[1]) != null) {
			// The host's own /kick
			kick((StandinPlayer) getPlayerExact(kick[1]), kick.length > 2 ? kick[2] : "Kicked by an operator.");
			return true;
		}
		// Spigot's default reply to an unknown command also tells the player to type /help; this
		// stub sends the shorter text.
		sender.sendMessage("Unknown command.");
		return false;
	}

	@Override
	public UnsafeValues getUnsafe() {
		return this;
	}

	@Override
	public String getIp() {
		return "";
	}

	@Override
	public void registerOutgoingPluginChannel(final Plugin source, final String channel) {
		outgoing.add(channel);
	}

	@Override
	public void registerIncomingPluginChannel(final Plugin source, final String channel, final PluginMessageListener listener) {
		// One listener per channel here, a later one replacing the earlier, and no channel name
		// check; Bukkit's StandardMessenger keeps each registration per plug-in and rejects an
		// invalid or reserved channel.
		incoming.put(channel, listener);
	}

	@Override
	public void sendPluginMessage(final Plugin source, final String channel, final byte[] message) {
		// Channels here are shared by all plug-ins and the payload size is unchecked; Bukkit
		// checks the sender's own registration and a size limit, and the server delivers the
		// message through each online player, so with nobody online it goes nowhere, while this
		// stub prints it anyway.
		if (!outgoing.contains(channel))
			throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel `" + channel + "'.");
		final StringBuilder line = new StringBuilder("[bungee out] ");
		try (DataInputStream data = new DataInputStream(new ByteArrayInputStream(message))) {
			line.append(data.readUTF());
			for (String separator = " "; data.available() > 0; separator = "|")
				line.append(separator).append(data.readUTF());
		} catch (final IOException ex) {
			throw new IllegalArgumentException(ex);
		}
		out(line.toString());
	}

	@Override
	public Advancement loadAdvancement(final NamespacedKey key, final String advancement) {
		if (!advancements.add(key))
			throw new IllegalArgumentException("Advancement " + key + " already exists.");
		final JsonObject display = JsonParser.parseString(advancement).getAsJsonObject().getAsJsonObject("display");
		if (display == null || display.has("show_toast") && !display.get("show_toast").getAsBoolean())
			return new Toast(null);
		final JsonElement title = display.get("title");
		return new Toast(title.isJsonObject() ? title.getAsJsonObject().get("text").getAsString() : title.getAsString());
	}

	@Override
	public boolean removeAdvancement(final NamespacedKey key) {
		return advancements.remove(key);
	}

	/** A loaded advancement: the title of its toast, null when it shows none. */
	record Toast(String title) implements Advancement {
	}

	/** The sign block at the player's location; breaking it turns it into air. */
	private static final class SignBlock implements Block {
		private final Location location;
		private Material type = Material.OAK_SIGN;

		private SignBlock(final Location location) {
			this.location = location;
		}

		@Override
		public void setType(final Material type) {
			this.type = type;
		}

		@Override
		public boolean breakNaturally() {
			type = Material.AIR;
			return true;
		}

		@Override
		public Location getLocation() {
			return location;
		}
	}

	/** The console: its messages print as "[console] text"; it holds what ops hold. */
	private final class Console implements ConsoleCommandSender {
		@Override
		public void sendMessage(final String message) {
			for (final String line : message.split("\n"))
				System.out.println(("[console] " + line).replace(ChatColor.COLOR_CHAR, '&'));
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public boolean hasPermission(final String name) {
			return permissionDefault(name, true);
		}
	}

	/** System.out while the server runs: all goes on to the original stream; lines are kept while an action runs. */
	private final class Tee extends OutputStream {
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		@Override
		public synchronized void write(final int b) {
			originalOut.write(b);
			if (b != '\n')
				line.write(b);
			else {
				synchronized (captured) {
					if (capturing)
						captured.add(line.toString(StandardCharsets.UTF_8).replace("\r", ""));
				}
				line.reset();
			}
		}

		@Override
		public void flush() {
			originalOut.flush();
		}
	}
}
