/*
 * Keeps the plugin's settings in config.yml inside the plugin data folder, read through
 * BungeeCord's YAML provider. loadConfig creates the file if it is absent, then reloadConfig reads
 * each key into a field and writes a default for any missing key, saving the file afterwards. The
 * enabled flag is not stored in the file; the database code sets it at runtime and the listener
 * reads it.
 */
package me.drabedex.messageit_banmanageraddon.config;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import me.drabedex.messageit_banmanageraddon.BanManagerAddon;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Config {

	BanManagerAddon plugin;
	File config;
	ConfigurationProvider yaml;

	private String username;
	private String password;
	private String address;
	private String database;
	private String mutesTable;

	private int port;

	private boolean mutedCanSendToStaff;
	/**
	 * This initial value matches the default written to the file, so a message exists even when
	 * the key has not been read.
	 */
	private String mutedMessage = "&cYou are muted.";
	/**
	 * Not read from the file: the database code sets it true after connecting and false when
	 * connecting fails.
	 */
	private boolean enabled;

	public Config(BanManagerAddon plugin) {
		this.plugin = plugin;
		config = new File(plugin.getDataFolder(), "config.yml");
		// Creates the data folder so that createNewFile can succeed on the first run.
		config.getParentFile().mkdirs();
		yaml = ConfigurationProvider.getProvider(YamlConfiguration.class);
	}

	public void loadConfig() {
		try {
			// createNewFile does nothing when the file already exists, so existing settings are
			// kept.
			config.createNewFile();
			reloadConfig();
		} catch (IOException e) {
			plugin.getLogger().log(Level.WARNING, "Cannot load configuration file.", e);
		}
	}

	public void saveConfig() {
		try {
			// Parses the file and writes back what it currently holds; the field values are not
			// written by this.
			Configuration conf = yaml.load(config);
			yaml.save(conf, config);
		} catch (IOException e) {
			plugin.getLogger().log(Level.WARNING, "Cannot save configuration file.", e);
		}
	}

	public void reloadConfig() {
		try {
			Configuration conf = yaml.load(config);

			// Each key is read into its field only when present; when it is missing, only the
			// default is written to the file and the field keeps its previous value.
			if (conf.get("mysql.username") == null) {
				conf.set("mysql.username", "username");
			} else {
				username = conf.getString("mysql.username");
			}

			if (conf.get("mysql.password") == null) {
				conf.set("mysql.password", "password");
			} else {
				password = conf.getString("mysql.password");
			}

			if (conf.get("mysql.address") == null) {
				conf.set("mysql.address", "localhost");
			} else {
				address = conf.getString("mysql.address");
			}

			if (conf.get("mysql.database") == null) {
				conf.set("mysql.database", "minecraft");
			} else {
				database = conf.getString("mysql.database");
			}

			if (conf.get("mysql.port") == null) {
				// Stored as an integer so that getInt can read it on a later load.
				conf.set("mysql.port", 3306);
			} else {
				port = conf.getInt("mysql.port");
			}

			if (conf.get("mysql.mutes-table") == null) {
				conf.set("mysql.mutes-table", "bm_player_mutes");
			} else {
				mutesTable = conf.getString("mysql.mutes-table");
			}

			if (conf.get("options.muted-players-can-send-to-staff") == null) {
				conf.set("options.muted-players-can-send-to-staff", true);
			} else {
				mutedCanSendToStaff = conf.getBoolean("options.muted-players-can-send-to-staff");
			}

			if (conf.get("options.muted-message") == null) {
				conf.set("options.muted-message", "&cYou are muted.");
			} else {
				mutedMessage = conf.getString("options.muted-message");
			}

			// Saving keeps any defaults added above, so the next load finds every key.
			yaml.save(conf, config);
		} catch (IOException e) {
			plugin.getLogger().log(Level.WARNING, "Cannot load configuration file.", e);
		}
	}

	/**
	 * Returns a fresh copy parsed from disk on each call, or null when reading fails, so callers
	 * must handle null.
	 */
	public Configuration getRunningConfig() {
		try {
			return yaml.load(config);
		} catch (IOException e) {
			plugin.getLogger().log(Level.WARNING, "Cannot load configuration file.", e);
			e.printStackTrace();
			return null;
		}
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getAddress() {
		return address;
	}

	public String getDatabase() {
		return database;
	}

	public String getMutesTable() {
		return mutesTable;
	}

	public int getPort() {
		return port;
	}

	public boolean mutedPlayersCanSendMessagesToStaff() {
		return mutedCanSendToStaff;
	}

	public String getMutedMessage() {
		return mutedMessage;
	}

	public boolean enabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
