/*
 * Keeps each player's chat settings (channels, points, ignored players and sets, PM and spy flags,
 * chat mode and extra settings) in one SQL table with one row per UUID. onConnected creates the
 * table and then adds the Other_Data column if it is absent. saveAsync turns a player cache into
 * JSON text and flag columns and inserts it off the main thread. loadAsync reads the row off the
 * main thread, then fills the cache and runs the callback on the main thread. cleanDb deletes rows
 * whose columns all hold empty or default values, and shares the updated flag with its progress
 * timer.
 */
package org.mimefen.chatcontrol.model;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import lombok.NonNull;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.ChatMode;
import org.mimefen.chatcontrol.api.channel.Channel;
import org.mimefen.chatcontrol.api.channel.ChannelMode;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.RandomUtil;
import org.mimefen.chatcontrol.lib.fo.Valid;
import org.mimefen.chatcontrol.lib.fo.collection.SerializedMap;
import org.mimefen.chatcontrol.lib.fo.database.SimpleDatabase;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;
import org.mimefen.chatcontrol.settings.ChannelSettings;

/**
 * Helper class to save database data such as channels or ignored players
 */
public class MySQLManager extends SimpleDatabase {

	/**
	 * Read by the timer task in cleanDb, which keeps logging while it is false and cancels itself
	 * once it is true.
	 */
	private boolean updated = false;

	/**
	 * Create the table in the database if it does not exist
	 */
	@Override
	protected void onConnected() {
		// Map-like columns hold JSON text. Ignoring_PM and Spying hold the 1 or 0 that saveAsync
		// writes, and the UUID key keeps one row per player.
		this.update("CREATE TABLE IF NOT EXISTS " + this.getTable() + "(UUID varchar(64), Channels text, Points text, Ignored_Players text, Ignored_Sets text, Ignoring_PM CHAR(1), Spying CHAR(1), Chat_Mode text, PRIMARY KEY (UUID));");

		// Runs after the CREATE because the CREATE statement does not list Other_Data, so both new
		// and older tables get the column here.
		this.updateDatabase();
	}

	/*
	 * Update the columns in the database
	 */
	private void updateDatabase() {
		try {
			final DatabaseMetaData md = this.getConnection().getMetaData();

			// Metadata lookup for a column named Other_Data in this table. No row back means the
			// column is absent, which drives the ALTER below.
			final ResultSet rs = md.getColumns(null, null, this.getTable(), "Other_Data");

			if (!rs.next())
				this.update("ALTER TABLE " + this.getTable() + " ADD COLUMN Other_Data LONGTEXT AFTER Chat_Mode;");

			rs.close();

		} catch (final SQLException ex) {
			// The error is logged, not thrown, so connecting still finishes. If the column stays
			// missing, reading it in loadAsync throws and that method's catch hands back the disk
			// data.
			Common.error(ex, "Error updating " + this.getTable() + " database!");
		}
	}

	/**
	 * Removes entries holding no data from the database
	 */
	public final void cleanDb() {
		if (!this.isLoaded()) {
			Debugger.debug("mysql", "MySQL not connected, ignoring");

			return;
		}

		try (final ResultSet resultSet = this.query("SELECT * FROM " + this.getTable());
				final Statement removeBatch = this.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {

			// Auto-commit is off so that every queued DELETE is applied together at commit(), or
			// none on a failure. The finally block turns it back on on every path, including the
			// early return below.
			this.getConnection().setAutoCommit(false);

			int removedCount = 0;

			while (resultSet.next()) {
				try {
					// A row is queued only when all eight data columns pass isDataEmpty. A row
					// with Points "{}" and Spying "0" but Channels holding a channel entry is
					// kept.
					if (this.isDataEmpty(resultSet, "Channels") && this.isDataEmpty(resultSet, "Points") && this.isDataEmpty(resultSet, "Ignored_Players")
							&& this.isDataEmpty(resultSet, "Ignored_Sets") && this.isDataEmpty(resultSet, "Ignoring_PM") && this.isDataEmpty(resultSet, "Spying")
							&& this.isDataEmpty(resultSet, "Chat_Mode") && this.isDataEmpty(resultSet, "Other_data")) {

						// The DELETE is only queued here; nothing is removed until executeBatch
						// and commit below.
						removeBatch.addBatch("DELETE FROM " + this.getTable() + " WHERE UUID= '" + resultSet.getString("UUID") + "'");
						removedCount++;
					}
				}

				catch (final Throwable t) {
					// A bad row stops the scan, but the rows already queued are still deleted
					// below.
					Common.log("Error processing a row to clean up, aborting...");
					t.printStackTrace();

					break;
				}
			}

			// With nothing queued, no timer is created and nothing is logged; the finally block
			// still restores auto-commit.
			if (removedCount == 0)
				return;

			// After 30 seconds, a notice is logged every 30 seconds until the batch finishes or
			// fails and sets the updated flag; then the timer and its thread stop.
			final Timer timer = new Timer();

			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (updated == false) {
						Common.log("Still executing, " + RandomUtil.nextItem("keep calm", "stand by", "watch the show", "check your db", "drink water", "call your friend")
								+ " and DO NOT SHUTDOWN YOUR SERVER.");
					} else
						timer.cancel();
				}
			}, 30_000, 30_000);

			// The size warning depends on the count: 12,000 rows prints "5-10 MINUTES", 60,000
			// prints "10-20 MINUTES", and 10,000 or fewer prints no warning.
			Common.log("Cleaning up your database (removing " + removedCount + " entries)..."
					+ (removedCount > 10000
							? " PLEASE BE PATIENT THIS WILL TAKE " + (removedCount > 50000 ? "10-20 MINUTES" : "5-10 MINUTES")
									+ " - If server will print a crash report, ignore it, update will proceed."
							: ""));

			removeBatch.executeBatch();

			// Set before commit so the timer stops as soon as the batch has run.
			this.updated = true;
			this.getConnection().commit();

			Common.log("Removed " + removedCount + " empty database entries.", " ");

		} catch (final Throwable t) {
			// Any error, including one from executeBatch, rolls back the queued deletes. Setting
			// the flag stops a running timer.
			t.printStackTrace();

			this.updated = true;

			try {
				this.getConnection().rollback();
			} catch (final SQLException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				this.getConnection().setAutoCommit(true);
			} catch (final SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Return true if the column is missing or only holds a default empty value.
	 */
	private boolean isDataEmpty(final ResultSet resultSet, final String columnName) throws SQLException {
		final String data = resultSet.getString(columnName);

		// Spying "0" and Chat_Mode "DEFAULT" both count as empty, while "1" or a channel map does
		// not.
		return data == null || data.isEmpty() || data.equals("{}") || data.equals("0") || data.equals("DEFAULT") || data.equals("{\"Ignore_Timed_Messages\":false}");
	}

	/**
	 * Load the database entry for the player and callback on the main thread
	 */
	public final void loadAsync(final Player player, SimplePlayerCache diskCache, Consumer<SimplePlayerCache> syncCallback) {
		// The query runs on an async thread through runAsync, and runLater brings the results
		// back, so the cache changes and the callback happen on the main thread.
		Valid.checkSync("Loading player data from db must be called sync");

		if (!this.isLoaded()) {
			Debugger.debug("mysql", "MySQL not connected, ignoring");

			// When not connected, the callback runs at once, on this thread, with the disk cache
			// unchanged.
			syncCallback.accept(diskCache);
			return;
		}

		Common.runAsync(() -> {
			try (final ResultSet resultSet = this.query("SELECT * FROM {table} WHERE UUID= '" + player.getUniqueId() + "'")) {

				// No mysql entry
				if (!resultSet.next()) {
					Common.runLater(() -> {
						// If the player left while the query ran, the callback is skipped.
						if (player.isValid())
							syncCallback.accept(diskCache);
					});

					return;
				}

				// Columns are read here while the result set is open, because try-with-resources
				// closes it when the async block returns. Only the parsed values reach the
				// main-thread task.
				final SerializedMap channels = SerializedMap.fromJson(resultSet.getString("Channels"));
				final SerializedMap points = SerializedMap.fromJson(resultSet.getString("Points"));
				final SerializedMap ignoredPlayers = SerializedMap.fromJson(resultSet.getString("Ignored_Players"));
				final SerializedMap ignoredSets = SerializedMap.fromJson(resultSet.getString("Ignored_Sets"));
				// Any value other than 1 reads as false.
				final boolean ignoringPM = resultSet.getInt("Ignoring_PM") == 1 ? true : false;
				final boolean spying = resultSet.getInt("Spying") == 1 ? true : false;
				final String chatMode = resultSet.getString("Chat_Mode");
				final String otherDataRaw = resultSet.getString("Other_Data");

				// An empty map lets the lookups below fall back to their defaults when the column
				// holds nothing.
				final SerializedMap otherData = otherDataRaw == null || otherDataRaw.isEmpty() ? new SerializedMap() : SerializedMap.fromJson(otherDataRaw);

				Common.runLater(() -> {
					if (!player.isValid())
						return;

					// Each section clears the cache before filling it, so the database values
					// replace the disk values rather than merging with them.
					diskCache.getChannels().clear();
					channels.forEach((channelName, modeName) -> {
						final Channel channel = ChannelSettings.getChannel(channelName);

						// Channels no longer configured are dropped. Mode names are upper-cased
						// first, so "write" becomes WRITE.
						if (channel != null)
							diskCache.getChannels().put(channel.getName(), ChannelMode.valueOf(modeName.toString().toUpperCase()));
					});

					diskCache.clearPoints();
					// Amounts go through a double and are then truncated, so "3.0" becomes 3 and
					// "2.9" becomes 2.
					points.forEach((set, amount) -> diskCache.setPoints(set, (int) Double.parseDouble(amount.toString())));

					diskCache.clearIgnoredPlayers();
					ignoredPlayers.forEach((name, emptyValue) -> diskCache.setIgnoring(name.toString(), true));

					diskCache.clearIgnoredSets();
					ignoredSets.forEach((set, emptyValue) -> diskCache.setIgnoringSet(set, true));

					diskCache.setIgnorePM(ignoringPM);
					diskCache.setSpying(spying);

					// A null Chat_Mode falls back to DEFAULT; otherwise parseMode decides.
					diskCache.setChatMode(chatMode == null ? ChatMode.DEFAULT : ChatMode.parseMode(chatMode));

					diskCache.setChatColor(otherData.get("Chat_Color", ChatColor.class));
					diskCache.setChatDecoration(otherData.get("Chat_Decoration", ChatColor.class));

					diskCache.setIgnoreTimedMessages(otherData.getBoolean("Ignore_Timed_Messages", false));

					syncCallback.accept(diskCache);
				});

			} catch (final Throwable t) {
				Common.error(t, "Error loading database data for " + player.getName());

				// The disk data is handed on, as when the player has no entry
				Common.runLater(() -> {
					if (player.isValid())
						syncCallback.accept(diskCache);
				});
			}
		});
	}

	/**
	 * Save the player's data to the database
	 */
	public final void saveAsync(final Player player, @NonNull final SimplePlayerCache cache) {
		if (!this.isLoaded()) {
			Debugger.debug("mysql", "MySQL not connected, ignoring");

			return;
		}

		final SerializedMap channels = new SerializedMap();
		// The channels come from ChannelSettings for the player, not from the cache argument.
		ChannelSettings.getChannels(player).getSource().forEach((channel, mode) -> channels.put(channel.getName(), mode.toString()));

		final SerializedMap points = new SerializedMap();
		cache.getAllPoints().forEach((set, amount) -> points.put(set, amount));

		final SerializedMap ignoredPlayers = new SerializedMap();
		// Ignored names and sets are stored as JSON keys with empty values, and loadAsync reads
		// back only the keys.
		cache.getIgnoredPlayers().forEach(name -> ignoredPlayers.put(name, ""));

		final SerializedMap ignoredSets = new SerializedMap();
		cache.getIgnoredSets().forEach(setName -> ignoredSets.put(setName, ""));

		final SerializedMap otherData = new SerializedMap();

		// Only non-default extras are written; loadAsync treats a missing key as null or false.
		if (cache.getChatColor() != null)
			otherData.put("Chat_Color", cache.getChatColor().name());

		if (cache.getChatDecoration() != null)
			otherData.put("Chat_Decoration", cache.getChatDecoration().name());

		if (cache.isIgnoringTimedMessages())
			otherData.put("Ignore_Timed_Messages", true);

		final SerializedMap data = SerializedMap.ofArray(
				"UUID", player.getUniqueId(),
				"Channels", channels.toJson(),
				"Points", points.toJson(),
				"Ignored_Players", ignoredPlayers.toJson(),
				"Ignored_Sets", ignoredSets.toJson(),
				"Ignoring_PM", cache.isIgnoringPMs() ? 1 : 0,
				"Spying", cache.isSpying() ? 1 : 0,
				"Chat_Mode", cache.getChatMode().toString(),
				"Other_Data", otherData.toJson());

		// The JSON strings are built on the calling thread, so only the insert itself runs async.
		Common.runAsync(() -> this.insert(data));
	}
}
