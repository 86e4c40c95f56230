/*
 * Holds one JDBC connection to MySQL built from the configured settings and answers whether a
 * player is muted. newConnection opens it and sets the config's enabled flag, getRunningConnection
 * reopens it when it is stale, and isMuted queries the mutes table through it for each message.
 */
package me.drabedex.messageit_banmanageraddon.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import me.drabedex.messageit_banmanageraddon.BanManagerAddon;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class MySql {

	private BanManagerAddon plugin;

	private final String username;
	private final String password;
	private final String address;
	private final String database;
	private final int port;

	private Connection c;
	private String jdbcUrl;

	public MySql(BanManagerAddon plugin, String username, String password, String address, String database, int port) {
		this.plugin = plugin;
		this.username = username;
		this.password = password;
		this.address = address;
		this.database = database;
		this.port = port;
	}

	public void newConnection() {
		try {
			jdbcUrl = "jdbc:mysql://" + address + ":" + port + "/" + database;
			Class.forName("com.mysql.jdbc.Driver");
			c = DriverManager.getConnection(jdbcUrl, username, password);
			// The listener checks this flag before each query.
			plugin.getConfig().setEnabled(true);
			plugin.getLogger().info("Connected to the database");
		} catch (SQLException e) {
			plugin.getConfig().setEnabled(false);
			e.printStackTrace();
			plugin.getLogger().info("Could not connect to the database");
		} catch (ClassNotFoundException e) {
			plugin.getConfig().setEnabled(false);
			e.printStackTrace();
			plugin.getLogger().info("Could not find jdbc");
		}
	}

	/**
	 * Reconnects once when c is null or no longer valid, as after the server's idle timeout, and
	 * returns null if c is null and that attempt fails.
	 */
	public Connection getRunningConnection() {
		if (c != null && isValid()) {
			return c;
		} else {
			newConnection();
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	private boolean isValid() {
		try {
			// Waits up to 5 seconds for the server, and an error also counts as stale.
			return c.isValid(5);
		} catch (SQLException e) {
			return false;
		}
	}

	public void closeConnection() {
		if (c != null) {
			try {
				c.close();
				plugin.getLogger().info("Connection to the database closed");			
			} catch (SQLException e1) {
				e1.printStackTrace();
				plugin.getLogger().info("Unable to close the connection to the database");
			}
		}
	}

	public boolean isMuted(ProxiedPlayer player) {
		try (Statement statement = plugin.getMySql().getRunningConnection().createStatement()) {

			// The UUID loses its dashes, leaving 32 hex digits, and UNHEX turns them into 16 bytes
			// to match the binary player_id column.
			ResultSet rs = statement.executeQuery("SELECT * FROM " + plugin.getConfig().getMutesTable() + " WHERE player_id = UNHEX('" + player.getUniqueId().toString().replace("-", "") + "');");

			// Any matching row counts as muted; no column is read.
			if (rs.next()) {
				statement.close();
				return true;
			} else {
				statement.close();
				return false;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Query errors fall through to false, so the message passes.
		return false;
	}

}
