/*
 * A cancellable event holding a sender and a target, whose cancelled flag starts false.
 */
package me.drabedex.messageit.event;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

/**
 * Stand-in for the messaging plug-in's private-message event, which that plug-in provides on a
 * real proxy. Holds only what the listener and the stand-in proxy use.
 */
public class MessageEvent extends Event implements Cancellable {

	private final ProxiedPlayer sender;
	private final ProxiedPlayer target;
	private boolean cancelled;

	public MessageEvent(ProxiedPlayer sender, ProxiedPlayer target) {
		this.sender = sender;
		this.target = target;
	}

	public ProxiedPlayer getSender() {
		return sender;
	}

	public ProxiedPlayer getTarget() {
		return target;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

}
