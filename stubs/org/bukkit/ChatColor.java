// Stand-in for Bukkit's ChatColor: the colours the plug-in uses, each printed as the section sign and its code.
package org.bukkit;

public enum ChatColor {
	BLACK('0'), DARK_GREEN('2'), GOLD('6'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), BOLD('l'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
