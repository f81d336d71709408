// Stand-in for the game server's API: chat colours, written into messages as colour codes.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), GREEN('a'), RED('c'), LIGHT_PURPLE('d'), GOLD('6');

	private static final char CODE = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public static String stripColor(String text) {
		return text.replaceAll(CODE + ".", "");
	}

	@Override
	public String toString() {
		return "" + CODE + code;
	}
}
