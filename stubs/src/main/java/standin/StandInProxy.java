/*
 * Builds a mocked proxy around the API's real plug-in manager, plus mock players, for the add-on
 * test and for command-line runs.
 */
package standin;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Logger;

import me.drabedex.messageit.event.MessageEvent;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

/**
 * Stand-in for the proxy program, which is not served: it does the host's part and no more. The
 * API's real PluginManager loads and enables the jars in the plugins folder (first argument,
 * default "plugins"). Each line of standard input, "sender-uuid target-uuid [target permission
 * ...]", is sent as a MessageEvent and answered with "cancelled" or "delivered". At end of input
 * the plug-ins are disabled as on a proxy stop.
 */
public class StandInProxy {

	public static ProxyServer start(File pluginsFolder) {
		// Only the logger, the plugins folder and the plug-in manager are stubbed, so other
		// ProxyServer calls, such as getScheduler, return null, unlike on a real proxy.
		ProxyServer proxy = mock(ProxyServer.class);
		Logger logger = Logger.getLogger("Proxy");
		when(proxy.getLogger()).thenReturn(logger);
		when(proxy.getPluginsFolder()).thenReturn(pluginsFolder);
		PluginManager pluginManager = new PluginManager(proxy);
		when(proxy.getPluginManager()).thenReturn(pluginManager);
		// The API logs through the one proxy instance that a JVM may set.
		if (ProxyServer.getInstance() == null) {
			ProxyServer.setInstance(proxy);
		}
		return proxy;
	}

	/**
	 * A player holding the given permissions; what is sent to it is printed after its UUID.
	 */
	public static ProxiedPlayer player(UUID id, String... permissions) {
		// An unlisted permission gives false and getName gives null, unlike on a real player.
		ProxiedPlayer player = mock(ProxiedPlayer.class);
		when(player.getUniqueId()).thenReturn(id);
		for (String permission : permissions) {
			when(player.hasPermission(permission)).thenReturn(true);
		}
		doAnswer(invocation -> {
			System.out.println(id + " " + invocation.getArgument(0));
			return null;
		}).when(player).sendMessage(anyString());
		return player;
	}

	public static void main(String[] args) throws IOException {
		ProxyServer proxy = start(new File(args.length > 0 ? args[0] : "plugins"));
		PluginManager pluginManager = proxy.getPluginManager();
		pluginManager.detectPlugins(proxy.getPluginsFolder());
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			ProxiedPlayer sender = player(UUID.fromString(words[0]));
			ProxiedPlayer target = player(UUID.fromString(words[1]), Arrays.copyOfRange(words, 2, words.length));
			boolean cancelled = pluginManager.callEvent(new MessageEvent(sender, target)).isCancelled();
			System.out.println(cancelled ? "cancelled" : "delivered");
		}
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

}
