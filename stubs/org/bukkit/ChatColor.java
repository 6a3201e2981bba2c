// Stand-in for the host's API.
package org.bukkit;

public enum ChatColor {
	BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
	DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
	MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(final char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return new String(new char[] { COLOR_CHAR, code });
	}

	/**
	 * Upper-case codes match here because of the lowercasing; Bukkit looks the char up as given
	 * and returns null for them.
	 */
	public static ChatColor getByChar(final char code) {
		for (final ChatColor color : values())
			if (color.code == Character.toLowerCase(code))
				return color;
		return null;
	}

	public static String getLastColors(final String input) {
		String result = "";
		for (int index = input.length() - 2; index >= 0; index--)
			if (input.charAt(index) == COLOR_CHAR) {
				final ChatColor color = getByChar(input.charAt(index + 1));
				if (color != null) {
					result = color + result;
					if (color.code < 'k' || color == RESET)
						break;
				}
			}
		return result;
	}

	public static String translateAlternateColorCodes(final char altColorChar, final String textToTranslate) {
		final char[] b = textToTranslate.toCharArray();
		for (int i = 0; i < b.length - 1; i++)
			if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
				b[i] = COLOR_CHAR;
				b[i + 1] = Character.toLowerCase(b[i + 1]);
			}
		return new String(b);
	}
}
