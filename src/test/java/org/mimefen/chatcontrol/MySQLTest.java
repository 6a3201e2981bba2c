/*
 * Runs the plugin with player data in MySQL, on a MariaDB server started for this class in a
 * temporary folder. setUp waits for the database, creates an older table without Other_Data
 * holding an empty row and a row for Steve, and writes a data.db whose entry for Steve differs,
 * all before the plugin starts. The test then checks that Steve's data is read from MySQL and
 * saved there, that the table gains Other_Data, and that the empty row is removed.
 */
package org.mimefen.chatcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Player data in MySQL, on a MariaDB server of its own (Debian's mariadb-server must be installed). */
class MySQLTest extends ServerTest {

	@TempDir
	static File db;

	private static Process mariadb;
	private static String url;

	@BeforeAll
	static void setUp() throws Exception {
		final int port;
		// Binding to port 0 lets the OS pick a free port; the socket is closed at once so MariaDB
		// can take it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertEquals(0, new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + db + "/data", "--user=root",
				"--auth-root-authentication-method=normal").redirectErrorStream(true).redirectOutput(new File(db, "install.log")).start().waitFor());
		// Skipping grant tables lets root connect with an empty password.
		mariadb = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--datadir=" + db + "/data", "--user=root", "--port=" + port,
				"--bind-address=127.0.0.1", "--socket=" + db + "/sock", "--skip-grant-tables").redirectErrorStream(true).redirectOutput(new File(db, "server.log")).start();
		url = "jdbc:mariadb://127.0.0.1:" + port + "/";

		// The old table, without Other_Data; a row holding nothing, and Steve's row, which differs from data.db
		for (int tries = 0;; tries++)
			try (Connection connection = DriverManager.getConnection(url, "root", ""); Statement statement = connection.createStatement()) {
				// The creation statements are retried every 200 ms until the server accepts
				// connections, for up to about 100 tries.
				statement.execute("CREATE DATABASE minecraft");
				statement.execute("CREATE TABLE minecraft.ChatControl (UUID varchar(64), Channels text, Points text, Ignored_Players text, Ignored_Sets text, "
						+ "Ignoring_PM CHAR(1), Spying CHAR(1), Chat_Mode text, PRIMARY KEY (UUID))");
				// "OfflinePlayer:" plus the name gives the UUID a player has in offline mode, so
				// this row belongs to Steve.
				statement.execute("INSERT INTO minecraft.ChatControl VALUES ('nobody', '{}', '{}', '{}', '{}', '0', '0', 'DEFAULT'), ('"
						+ UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)) + "', '{}', '{}', '{\"alex\":\"\"}', '{}', '0', '0', 'DEFAULT')");
				break;
			} catch (final SQLException ex) {
				// A dead server or too many tries stops the waiting and fails setUp.
				if (tries == 100 || !mariadb.isAlive())
					throw ex;
				Thread.sleep(200);
			}

		configure("settings.yml", "MySQL.Enabled", true, "MySQL.Port", port, "Anti_Spam.Commands.Delay.Time", 0);
		// Here Steve ignores bob while the MySQL row says alex, so the test can tell which source
		// was used.
		Files.writeString(new File(folder, "data.db").toPath(), "Players:\n  steve: {Last_Active: " + System.currentTimeMillis() + ", Ignored_Players: [bob]}\n");
		start();
	}

	@AfterAll
	static void stopMariadb() throws InterruptedException {
		// The server is asked to stop first and killed only if it is still running after 20
		// seconds.
		mariadb.destroy();
		if (!mariadb.waitFor(20, TimeUnit.SECONDS))
			mariadb.destroyForcibly();
	}

	@Test
	void playerDataIsLoadedSavedAndCleaned() throws Exception {
		// The list shows alex, so the row in MySQL took precedence over data.db.
		assertReceived(act("join Steve", "cmd Steve /ignore ?"), "Steve", "1 players: &falex");
		act("cmd Steve /togglepm", "quit Steve");

		try (Connection connection = DriverManager.getConnection(url + "minecraft", "root", "");
				ResultSet rows = connection.createStatement().executeQuery("SELECT * FROM ChatControl")) {
			assertTrue(rows.next());
			assertEquals("{\"alex\":\"\"}", rows.getString("Ignored_Players"));
			assertEquals("1", rows.getString("Ignoring_PM"));
			assertEquals("{}", rows.getString("Other_Data"));
			// A single remaining row, holding alex, shows that the empty "nobody" row was removed.
			assertFalse(rows.next(), "the empty row was not removed");
		}
	}
}
