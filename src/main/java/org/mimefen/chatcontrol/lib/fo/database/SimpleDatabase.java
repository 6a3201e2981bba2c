package org.mimefen.chatcontrol.lib.fo.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.collection.SerializedMap;

/**
 * One connection to a MariaDB/MySQL database, reused for every statement.
 * "{table}" in SQL stands for the table given to {@link #connect(String, int, String, String, String, String)}.
 */
public abstract class SimpleDatabase {

	private Connection connection;
	private String table;

	/**
	 * Connect, then call {@link #onConnected()}; a failure is logged and leaves the database not loaded
	 */
	public final void connect(final String host, final int port, final String database, final String user, final String password, final String table) {
		this.table = table;

		try {
			this.connection = DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/" + database, user, password);

		} catch (final SQLException ex) {
			Common.error(ex, "Cannot connect to the database " + database + " at " + host + ":" + port);

			return;
		}

		this.onConnected();
	}

	/**
	 * Called after each successful connection
	 */
	protected void onConnected() {
	}

	/**
	 * @return true when connected
	 */
	public final boolean isLoaded() {
		try {
			return this.connection != null && !this.connection.isClosed();

		} catch (final SQLException ex) {
			return false;
		}
	}

	/**
	 * @return the table name
	 */
	protected final String getTable() {
		return this.table;
	}

	/**
	 * @return the connection, the same every time
	 */
	protected final Connection getConnection() {
		return this.connection;
	}

	/**
	 * Run an update statement, logging a failure
	 */
	protected final void update(final String sql) {
		try (Statement statement = this.connection.createStatement()) {
			statement.executeUpdate(sql.replace("{table}", this.table));

		} catch (final SQLException ex) {
			Common.error(ex, "Error running '" + sql + "' on the database");
		}
	}

	/**
	 * @return the rows; closing them closes their statement
	 */
	protected final ResultSet query(final String sql) throws SQLException {
		final Statement statement = this.connection.createStatement();

		statement.closeOnCompletion();
		return statement.executeQuery(sql.replace("{table}", this.table));
	}

	/**
	 * Insert a row of column names to values, or update the row with the same primary key.
	 * Values are bound as parameters; numbers stay numbers, anything else is written as text.
	 * A failure is logged.
	 */
	protected final void insert(final SerializedMap columnsToValues) {
		final String columns = String.join(", ", columnsToValues.keySet());
		final StringBuilder updates = new StringBuilder();

		for (final String column : columnsToValues.keySet())
			updates.append(updates.length() == 0 ? "" : ", ").append(column).append("=VALUES(").append(column).append(")");

		final String sql = "INSERT INTO " + this.table + " (" + columns + ") VALUES (" + String.join(", ", Collections.nCopies(columnsToValues.size(), "?")) + ") ON DUPLICATE KEY UPDATE " + updates;

		try (PreparedStatement statement = this.connection.prepareStatement(sql)) {
			int index = 1;

			for (final Map.Entry<String, Object> entry : columnsToValues.entrySet()) {
				final Object value = entry.getValue();

				statement.setObject(index++, value == null || value instanceof Number ? value : value.toString());
			}

			statement.executeUpdate();

		} catch (final SQLException ex) {
			Common.error(ex, "Error saving " + columnsToValues.keySet() + " to the database");
		}
	}
}
