package org.mimefen.chatcontrol.lib.fo;

/**
 * Reflection helpers.
 */
public final class ReflectionUtil {

	private ReflectionUtil() {
	}

	/**
	 * @param enumType
	 * @param name
	 * @return the constant with the name, or null if there is none
	 */
	public static <E extends Enum<E>> E lookupEnumSilent(final Class<E> enumType, final String name) {
		try {
			return Enum.valueOf(enumType, name);
		} catch (final IllegalArgumentException ex) {
			return null;
		}
	}
}
