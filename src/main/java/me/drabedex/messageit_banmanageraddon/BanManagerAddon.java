/*
 * Sets up the proxy plugin: it reads config.yml, opens one MySQL connection with those settings,
 * and registers the message listener. On shutdown it rewrites the config file and closes the
 * connection. The listener reaches both objects through the getters here.
 */
package me.drabedex.messageit_banmanageraddon;

import me.drabedex.messageit_banmanageraddon.config.Config;
import me.drabedex.messageit_banmanageraddon.listener.PlayerListener;
import me.drabedex.messageit_banmanageraddon.mysql.MySql;

import net.md_5.bungee.api.plugin.Plugin;

public class BanManagerAddon extends Plugin {

	Config config;
	MySql mysql;

	@Override
	public void onEnable() {
		config = new Config(this);
		// Config must be loaded before the connection is built, since the connection takes its
		// values from it and sets its enabled flag.
		config.loadConfig();
		mysql = new MySql(this, config.getUsername(), config.getPassword(), config.getAddress(), config.getDatabase(), config.getPort());
		mysql.newConnection();
		registerListeners();
	}

	@Override
	public void onDisable() {
		config.saveConfig();
		mysql.closeConnection();
	}

	public MySql getMySql() {
		return mysql;
	}

	public Config getConfig() {
		return config;
	}
	
	private void registerListeners() {
		getProxy().getPluginManager().registerListener(this, new PlayerListener(this));
	}

}
