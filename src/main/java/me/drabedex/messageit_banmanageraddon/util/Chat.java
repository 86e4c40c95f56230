/*
 * Converts '&' colour codes, such as "&c", into chat formatting codes.
 */
package me.drabedex.messageit_banmanageraddon.util;

import net.md_5.bungee.api.ChatColor;

public class Chat {

	public static String colorize(String message) {
		return ChatColor.translateAlternateColorCodes('&', message);
	}

}
