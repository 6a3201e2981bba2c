// Stand-in for the host: a player of the plain server.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.conversations.Conversation;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

import net.md_5.bungee.api.chat.BaseComponent;

/** A player; after quitting it stays known to the server as the offline player of that name, who has played before. */
final class StandinPlayer implements Player {
	private final StandinServer server;
	private final String name;
	private final UUID uuid;
	private final long firstPlayed;
	private final Map<String, Boolean> granted = new HashMap<>();
	private final Map<String, MetadataValue> metadata = new ConcurrentHashMap<>();
	private final LinkedList<Conversation> conversations = new LinkedList<>();
	private boolean online;
	boolean op;
	Location location;
	Player killer;

	StandinPlayer(final StandinServer server, final String name, final StandinPlayer before) {
		this.server = server;
		this.name = name;
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		this.firstPlayed = before != null ? before.firstPlayed : System.currentTimeMillis();
	}

	void setOnline(final boolean online) {
		this.online = online;
	}

	/** Grants the permission, or takes it away when it starts with "-". */
	void grant(final String permission) {
		granted.put(permission.replaceFirst("^-", ""), !permission.startsWith("-"));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	@Override
	public boolean isValid() {
		return online;
	}

	@Override
	public boolean hasPlayedBefore() {
		return server.played.contains(name.toLowerCase());
	}

	@Override
	public long getFirstPlayed() {
		return firstPlayed;
	}

	@Override
	public boolean hasPermission(final String permission) {
		// The grant is looked up case-sensitively here, while Bukkit's PermissibleBase lowercases
		// the permission name first.
		return granted.getOrDefault(permission, server.permissionDefault(permission, op));
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	@Override
	public Player getKiller() {
		return killer;
	}

	@Override
	public GameMode getGameMode() {
		// Always survival in this stub; Bukkit reports the player's actual game mode.
		return GameMode.SURVIVAL;
	}

	@Override
	public void sendMessage(final String message) {
		if (!(isConversing() && conversations.getFirst().isModal()))
			sendRawMessage(message);
	}

	@Override
	public void sendRawMessage(final String message) {
		if (online)
			StandinServer.out("[" + name + "] ", message);
	}

	@Override
	public boolean performCommand(final String command) {
		return server.dispatchCommand(this, command);
	}

	@Override
	public void playSound(final Location location, final Sound sound, final float volume, final float pitch) {
		if (online)
			StandinServer.out("[" + name + " sound] " + sound.name());
	}

	@Override
	public AdvancementProgress getAdvancementProgress(final Advancement advancement) {
		// Each call here shows the toast and returns true; Bukkit's awardCriteria returns false
		// for a criterion already awarded.
		return criteria -> {
			final String title = ((StandinServer.Toast) advancement).title();
			if (title != null && online)
				StandinServer.out("[" + name + " toast] ", title);
			return true;
		};
	}

	@Override
	public Spigot spigot() {
		return new Spigot() {
			@Override
			public void sendMessage(final BaseComponent... components) {
				if (!online)
					return;
				final StringBuilder text = new StringBuilder();
				for (final BaseComponent component : components)
					StandinServer.render(component, text);
				StandinServer.out("[" + name + "] ", text.toString());
			}
		};
	}

	@Override
	public void setMetadata(final String key, final MetadataValue value) {
		// One value per key here, whatever plug-in set it; Bukkit keeps one value per owning
		// plug-in, so getMetadata can list several.
		metadata.put(key, value);
	}

	@Override
	public List<MetadataValue> getMetadata(final String key) {
		return metadata.containsKey(key) ? List.of(metadata.get(key)) : List.of();
	}

	@Override
	public boolean hasMetadata(final String key) {
		return metadata.containsKey(key);
	}

	synchronized boolean isConversing() {
		return !conversations.isEmpty();
	}

	synchronized void acceptConversationInput(final String input) {
		if (isConversing())
			conversations.getFirst().acceptInput(input);
	}

	@Override
	public synchronized boolean beginConversation(final Conversation conversation) {
		if (!conversations.contains(conversation)) {
			conversations.addLast(conversation);
			if (conversations.getFirst() == conversation) {
				conversation.begin();
				conversation.outputNextPrompt();
			}
		}
		return true;
	}

	@Override
	public synchronized void abandonConversation(final Conversation conversation) {
		conversations.remove(conversation);
		if (!conversations.isEmpty())
			conversations.getFirst().outputNextPrompt();
	}
}
