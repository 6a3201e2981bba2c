package org.mimefen.chatcontrol.data;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;
import org.mimefen.chatcontrol.lib.fo.settings.YamlConfig;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * This class represents the data.db file general data
 * such as updating mysql table or storing point data
 */
public final class DataGeneral extends YamlConfig {

	/**
	 * Created when the class is first used, so data.db is read and the one-time updates run at
	 * that point.
	 */
	private static final DataGeneral instance = new DataGeneral();

	private boolean mysqlUpdated;
	private boolean lowercaseUpdated;
	private boolean essentialsIgnoreImported;

	public DataGeneral() {
		this.loadConfiguration(NO_DEFAULT, "data.db");
	}

	@Override
	protected void onLoadFinish() {
		// MySQL defaults to true when the key is missing, while both updates default to false, so
		// a fresh file runs each of them once.
		this.mysqlUpdated = this.getBoolean("Updates.MySQL", true);
		this.lowercaseUpdated = this.getBoolean("Updates.Lowercase", false);
		this.essentialsIgnoreImported = this.getBoolean("Updates.Essentials_Ignore_Import", false);

		// Runs before the Essentials import, so only entries already in the file are lowercased
		// here.
		this.updateLowercase();

		if (!this.essentialsIgnoreImported)
			this.importEssentialsIgnore();
	}

	/*
	 * Update Players.* to lowercase and remove upper case ones
	 */
	private void updateLowercase() {
		// Once Updates.Lowercase is true in the file, the renaming never runs again.
		if (this.lowercaseUpdated)
			return;

		for (final Map.Entry<String, Object> entry : this.getMap("Players").entrySet()) {
			final String name = entry.getKey();

			// The old key is cleared before the lowercase key is set. A name already in lowercase
			// gets its value restored by the next line, so it survives. For example, "Steve"
			// becomes "steve".
			this.setNoSave("Players." + name, null);
			this.setNoSave("Players." + name.toLowerCase(), entry.getValue());
		}

		// Written without saving, so the flag reaches disk with the next save of this file.
		this.setNoSave("Updates.Lowercase", true);
	}

	/**
	 * Once import ignored players from Essentials
	 *
	 * @return the amount of players whose ignore lists were imported
	 */
	public int importEssentialsIgnore() {
		// Null when Essentials is not installed; the import is then skipped but still marked done
		// below.
		final Plugin essentials = Bukkit.getPluginManager().getPlugin("Essentials");
		int count = 0;

		if (essentials != null) {
			final File userData = new File(essentials.getDataFolder(), "userdata");

			if (userData.exists()) {
				// Each userdata file is handled on its own. A file that fails to load is skipped
				// and not counted.
				for (final File userFile : userData.listFiles()) {
					try {
						final YamlConfiguration userConfig = new YamlConfiguration();
						userConfig.load(userFile);

						// The entry is keyed by the stored name lowercased, like every player key.
						final String playerName = userConfig.getString("lastAccountName").toLowerCase();
						final List<String> ignoreList = userConfig.getStringList("ignore");

						if (ignoreList != null && !ignoreList.isEmpty()) {

							// Ignored names are lowercased to match the lowercase player keys.
							for (int i = 0; i < ignoreList.size(); i++)
								ignoreList.set(i, ignoreList.get(i).toLowerCase());

							// Update to data
							this.setNoSave("Players." + playerName + ".Ignored_Players", ignoreList);
							// Last_Active is set to now so clearInactiveData keeps the imported
							// entry.
							this.setNoSave("Players." + playerName + ".Last_Active", System.currentTimeMillis());

							count++;
						}
					} catch (final Throwable t) {
					}
				}
			}
		}

		// Marked done even when nothing was imported or Essentials is absent, so the import is
		// attempted only once.
		this.setNoSave("Updates.Essentials_Ignore_Import", true);

		return count;
	}

	/**
	 * Sets whether the MySQL table has been updated and saves it
	 *
	 * @param mysqlUpdated
	 */
	@Deprecated
	public void setMysqlUpdated(boolean mysqlUpdated) {
		this.mysqlUpdated = mysqlUpdated;

		this.save("Updates.MySQL", this.mysqlUpdated);
	}

	/**
	 * List all stored data for playernames and their points
	 * in every warn set
	 *
	 * @return the loaded points, keyed by "name.set"
	 */
	public Map<String, Integer> listAllPoints() {
		return this.listPoints(null);
	}

	/**
	 * List stored points for the given player, or for everyone if null
	 *
	 * @return the loaded points by set, or by "name.set" for everyone
	 */
	public Map<String, Integer> listPoints(final String playerName) {
		// Resets the path prefix so "Players" resolves from the root.
		this.pathPrefix(null);

		final Map<String, Integer> loaded = new HashMap<>();

		for (final Map.Entry<String, Object> entry : this.getMap("Players").entrySet()) {
			final String name = entry.getKey();

			// A null player name means everyone, and names match ignoring case. Everyone's points are
			// keyed by "name.set", so players holding the same set keep their own values.
			if (playerName == null || playerName.equalsIgnoreCase(name))
				this.getMap("Players." + name + ".Points", String.class, Integer.class).forEach((set, points) -> loaded.put(playerName == null ? name + "." + set : set, points));
		}

		return loaded;
	}

	/**
	 * Clear all stored points
	 *
	 * @return the amount of players whose points were cleared
	 */
	public int clearPoints() {
		this.pathPrefix(null);

		int cleared = 0;

		if (this.isSet("Players")) {

			for (final Map.Entry<String, Object> entry : this.getMap("Players").entrySet()) {
				final String name = entry.getKey();

				// Each removal saves at once, so clearing N players writes the file N times.
				this.save("Players." + name + ".Points", null);
				cleared++;
			}
		}

		return cleared;
	}

	/**
	 * Removes player entries that are too old, lack Last_Active, or hold nothing useful. The work
	 * runs on a later tick and is cancelled if it is still running 100 ticks later.
	 */
	public void clearInactiveData() {
		final BukkitTask task = Common.runLater(() -> {

			final Set<String> keys = this.getMap("Players").asMap().keySet();

			if (keys == null) {
				Debugger.debug("data", "Not clearing data.db file due to empty file.");

				return;
			}

			final List<String> toClear = new ArrayList<>();

			Debugger.debug("data", "Clearing data.db file started...");

			for (final String player : keys) {
				final Long lastActiveTimeMs = this.getLong("Players." + player + ".Last_Active");

				if (lastActiveTimeMs == null) {
					Debugger.debug("data", "Removing data without Last_Active time for " + player + "...");
					toClear.add(player);

					continue;
				}

				final Map<String, Object> playerMap = Common.getMapFromSection(this.getObject("Players." + player));

				// Example: last active 3,600,000 ms ago gives 3600 s. A 2 hour setting is 144,000
				// ticks, which gives 7200 s, so this entry is kept.
				final long lastPlayedSeconds = (System.currentTimeMillis() - lastActiveTimeMs) / 1000;
				final long thresholdSeconds = Settings.CLEAR_DATA_INACTIVE.getTimeTicks() / 20;

				// Player has been inactive for too long
				if (lastPlayedSeconds >= thresholdSeconds) {
					Debugger.debug("data", "Removing old data for " + player + "...");
					toClear.add(player);

				}

				// Player does not contain any data
				else if (playerMap.isEmpty() || (playerMap.size() == 1 && playerMap.containsKey("Last_Active"))) {
					Debugger.debug("data", "Removing empty data for " + player + "... -> " + playerMap);
					toClear.add(player);

				}

				// Data that includes Last_Active and only one other key
				else if (playerMap.size() == 2 && playerMap.containsKey("Last_Active")) {
					final Object chat = playerMap.get("Chat");

					// The entry is dropped when its only other key is a Chat_Mode of DEFAULT or an
					// empty Chat section.
					if ("DEFAULT".equals(playerMap.get("Chat_Mode")) || (chat != null && (chat instanceof MemorySection) && ((MemorySection) chat).getKeys(false).isEmpty())) {
						Debugger.debug("data", "Removing invalid data for " + player + "... -> " + playerMap);

						toClear.add(player);
					}
				}
			}

			// Removals are made after the loop so the key set is not changed while it is being
			// iterated.
			for (final String player : toClear)
				this.setNoSave("Players." + player, null);

			// One save writes all removals together.
			this.save();
		});

		// Stop the clearing task if it is still running after 5 seconds
		Common.runLater(100, () -> {
			// 100 ticks are 5 seconds at 20 ticks per second.
			if (Bukkit.getScheduler().isCurrentlyRunning(task.getTaskId())) {
				Common.log("&cWarning: &fClearing of data.db took over 5 seconds and was stopped for safety.");

				task.cancel();
			}
		});
	}

	/**
	 * Return true if MySQL data have been successfully updated
	 *
	 * @return the mysqlUpdated
	 */
	public boolean isMysqlUpdated() {
		return this.mysqlUpdated;
	}

	/**
	 * @return the lowercaseUpdated
	 */
	public boolean isLowercaseUpdated() {
		return this.lowercaseUpdated;
	}

	/**
	 * @return the essentialsIgnoreImported
	 */
	public boolean isEssentialsIgnoreImported() {
		return this.essentialsIgnoreImported;
	}

	/**
	 * Return the singleton instance of our data.db file
	 *
	 * @return the instance
	 */
	public static DataGeneral getInstance() {
		return instance;
	}
}
