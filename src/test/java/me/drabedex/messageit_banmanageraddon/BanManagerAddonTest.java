package me.drabedex.messageit_banmanageraddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static standin.StandInProxy.player;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objenesis.ObjenesisStd;

import me.drabedex.messageit.event.MessageEvent;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import standin.StandInProxy;

/**
 * Runs the plug-in as the proxy joins it, against the README's test database: minecraft on
 * localhost:3306, user minecraft with password minecraft.
 */
class BanManagerAddonTest {

	static final ConfigurationProvider YAML = ConfigurationProvider.getProvider(YamlConfiguration.class);

	/**
	 * JUnit makes a new empty folder for each test and passes it as the proxy's plugins folder, so
	 * each test begins as a first run with no config.
	 */
	@TempDir
	File plugins;

	ProxiedPlayer target = player(UUID.randomUUID());
	/**
	 * Only staff holds messageit.sendtostaff and target holds no permission, so any staff
	 * exception can apply to staff alone.
	 */
	ProxiedPlayer staff = player(UUID.randomUUID(), "messageit.sendtostaff");

	@Test
	void firstStartWritesEveryDefaultAndStaysDisabled() throws Exception {
		BanManagerAddon plugin = start();
		Configuration conf = YAML.load(new File(plugin.getDataFolder(), "config.yml"));
		// The keys are compared as one string, so a missing key, an extra key or a different order
		// all fail.
		assertEquals("[username, password, address, database, port, mutes-table]", conf.getSection("mysql").getKeys().toString());
		assertEquals("[muted-players-can-send-to-staff, muted-message]", conf.getSection("options").getKeys().toString());
		assertFalse(plugin.getConfig().enabled());
	}

	@Test
	void mutedSenderIsCancelledAndToldUnlessTheTargetIsStaff() throws Exception {
		BanManagerAddon plugin = connect();
		assertTrue(plugin.getConfig().enabled());
		ProxiedPlayer muted = muted();
		ProxiedPlayer unmuted = player(UUID.randomUUID());
		assertTrue(cancelled(plugin, muted, target));
		// The same muted sender is used, but the target now holds the staff permission, so with
		// the default option the message goes through.
		assertFalse(cancelled(plugin, muted, staff));
		// verify defaults to exactly one call, so this also shows that the staff case above sent
		// the sender nothing.
		verify(muted).sendMessage("§cYou are muted.");
		assertFalse(cancelled(plugin, unmuted, target));
		verify(unmuted, never()).sendMessage(anyString());
		// The server drops the plug-in's connection once it has idled past wait_timeout.
		plugin.getMySql().getRunningConnection().createStatement().execute("SET SESSION wait_timeout = 1");
		Thread.sleep(2000);
		assertTrue(cancelled(plugin, muted, target));

		// The connection is taken before onDisable, so the closed state is checked on the very
		// connection the plug-in held.
		Connection connection = plugin.getMySql().getRunningConnection();
		plugin.onDisable();
		assertTrue(connection.isClosed());
	}

	@Test
	void optionsDropTheStaffExceptionAndSetTheMutedMessage() throws Exception {
		// Settings are given as path/value pairs. false turns off the staff exception, and the &
		// colour codes are expected back as § codes.
		BanManagerAddon plugin = connect("options.muted-players-can-send-to-staff", false, "options.muted-message", "&4Quiet &lnow");
		ProxiedPlayer muted = muted();
		assertTrue(cancelled(plugin, muted, staff));
		verify(muted).sendMessage("§4Quiet §lnow");
	}

	@Test
	void wrongCredentialsLeaveItDisabledAndMessagesUntouched() throws Exception {
		BanManagerAddon plugin = connect("mysql.password", "wrong");
		assertFalse(plugin.getConfig().enabled());
		// The mute row exists, so an uncancelled event shows that the disabled add-on leaves
		// messages alone.
		assertFalse(cancelled(plugin, muted(), target));
		plugin.onDisable();
	}

	/**
	 * Makes the plug-in as the manager would: its no-argument constructor accepts only the
	 * proxy's plug-in class loader, so it is given its proxy and description through init.
	 */
	BanManagerAddon start() throws Exception {
		BanManagerAddon plugin = new ObjenesisStd().newInstance(BanManagerAddon.class);
		Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
		init.setAccessible(true);
		PluginDescription description = new PluginDescription();
		description.setName("BanManagerAddon");
		init.invoke(plugin, StandInProxy.start(plugins), description);
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Starts on an empty data folder, fills in only the test database's user and the given
	 * settings, and starts again.
	 */
	BanManagerAddon connect(Object... settings) throws Exception {
		File file = new File(start().getDataFolder(), "config.yml");
		Configuration conf = YAML.load(file);
		conf.set("mysql.username", "minecraft");
		conf.set("mysql.password", "minecraft");
		// Values sit at odd indexes after their paths and are applied after the test credentials,
		// so ("mysql.password", "wrong") overrides the password just set. An odd number of
		// arguments throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < settings.length; i += 2) {
			conf.set((String) settings[i], settings[i + 1]);
		}
		// The second start reads the saved file, which is how these settings take effect.
		YAML.save(conf, file);
		return start();
	}

	static ProxiedPlayer muted() throws Exception {
		UUID id = UUID.randomUUID();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/minecraft", "minecraft", "minecraft");
				PreparedStatement insert = c.prepareStatement("INSERT INTO bm_player_mutes (player_id) VALUES (UNHEX(REPLACE(?, '-', '')))")) {
			insert.setString(1, id.toString());
			insert.executeUpdate();
		}
		// The returned player has no permissions, and only its UUID ties it to the inserted row.
		return player(id);
	}

	static boolean cancelled(BanManagerAddon plugin, ProxiedPlayer sender, ProxiedPlayer target) {
		// callEvent passes the event through every registered listener and returns the same event,
		// so isCancelled reads the final state.
		return plugin.getProxy().getPluginManager().callEvent(new MessageEvent(sender, target)).isCancelled();
	}

}
