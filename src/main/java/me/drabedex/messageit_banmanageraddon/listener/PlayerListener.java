/*
 * Cancels each message event whose sender has a row in the mutes table and sends that sender the
 * configured muted message instead. The check runs only while the database connection flag is on.
 */
package me.drabedex.messageit_banmanageraddon.listener;

import me.drabedex.messageit.event.MessageEvent;
import me.drabedex.messageit_banmanageraddon.util.Chat;
import me.drabedex.messageit_banmanageraddon.BanManagerAddon;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerListener implements Listener {

	private BanManagerAddon plugin;

	public PlayerListener(BanManagerAddon plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onMessage(MessageEvent event) {
		// While the flag is off, no query runs and every message passes.
		if (plugin.getConfig().enabled())
			if (plugin.getMySql().isMuted(event.getSender())) {
				// A muted sender's message still goes through when the target holds this
				// permission, while options.muted-players-can-send-to-staff is true.
				if (plugin.getConfig().mutedPlayersCanSendMessagesToStaff() && event.getTarget().hasPermission("messageit.sendtostaff")) {
					return;
				}
				// The colour codes in the configured text are translated before sending.
				event.getSender().sendMessage(Chat.colorize(plugin.getConfig().getMutedMessage()));
				event.setCancelled(true);
			}
	}

}
