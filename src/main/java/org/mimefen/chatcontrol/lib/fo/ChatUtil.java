package org.mimefen.chatcontrol.lib.fo;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Chat text helpers.
 */
public final class ChatUtil {

	/**
	 * The middle of the chat window in pixels
	 */
	private static final int CENTER_PX = 154;

	private static final Pattern SENTENCE_START = Pattern.compile("(^|[.!?]\\s+)(\\p{Ll})");
	private static final Pattern DOMAIN = Pattern.compile("^(https?://)?(www\\.)?[\\w-]+(\\.[\\w-]+)*\\.[a-zA-Z]{2,}(/\\S*)?$");
	private static final Pattern DIACRITIC = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

	private ChatUtil() {
	}

	/**
	 * @param message may contain colour codes
	 * @return the message with leading spaces that centre it in the chat window
	 */
	public static String center(final String message) {
		int px = 0;

		// Width of each character in pixels, with the 1 px gap after it
		for (final char c : Common.stripColors(message).toCharArray())
			px += "!',.:;|i".indexOf(c) != -1 ? 2 : "l`".indexOf(c) != -1 ? 3 : "It[] ".indexOf(c) != -1 ? 4 : "\"()*<>fk{}".indexOf(c) != -1 ? 5 : "@~".indexOf(c) != -1 ? 7 : 6;

		return " ".repeat(Math.max(0, (CENTER_PX - px / 2) / 4)) + message;
	}

	/**
	 * @param a
	 * @param b
	 * @return how similar the texts are, from 0 to 1 (1 - edit distance / longer length); 0 if one is empty
	 */
	public static double getSimilarityPercentage(final String a, final String b) {
		if (a == null || b == null || a.isEmpty() || b.isEmpty())
			return 0;

		int[] previous = new int[b.length() + 1];
		int[] current = new int[b.length() + 1];

		for (int j = 0; j <= b.length(); j++)
			previous[j] = j;

		for (int i = 1; i <= a.length(); i++) {
			current[0] = i;

			for (int j = 1; j <= b.length(); j++)
				current[j] = Math.min(Math.min(current[j - 1], previous[j]) + 1, previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));

			final int[] swap = previous;
			previous = current;
			current = swap;
		}

		return 1 - (double) previous[b.length()] / Math.max(a.length(), b.length());
	}

	/**
	 * @param message
	 * @return the share of upper case letters among the letters, from 0 to 1
	 */
	public static double getCapsPercentage(final String message) {
		int letters = 0, upper = 0;

		for (final char c : message.toCharArray())
			if (Character.isLetter(c)) {
				letters++;

				if (Character.isUpperCase(c))
					upper++;
			}

		return letters == 0 ? 0 : (double) upper / letters;
	}

	/**
	 * @param message
	 * @param whitelist words that are not counted
	 * @return the longest run of upper case letters; lower case letters and whitelisted words break it
	 */
	public static int getCapsInRow(final String message, final Iterable<String> whitelist) {
		int run = 0, max = 0;

		for (final String word : message.split(" ")) {
			if (Valid.isInList(word, whitelist)) {
				run = 0;
				continue;
			}

			for (final char c : word.toCharArray())
				if (Character.isUpperCase(c))
					max = Math.max(max, ++run);
				else if (Character.isLowerCase(c))
					run = 0;
		}

		return max;
	}

	/**
	 * @param word
	 * @return true if the word looks like a domain or web address
	 */
	public static boolean isDomain(final String word) {
		return DOMAIN.matcher(word).matches();
	}

	/**
	 * @param message
	 * @return the message with the first letter of each sentence in upper case
	 */
	public static String capitalize(final String message) {
		return SENTENCE_START.matcher(message).replaceAll(match -> match.group(1) + match.group(2).toUpperCase());
	}

	/**
	 * @param message
	 * @return the message with its second character lowered when it is upper case between an upper case and a lower case one ("HEllo" to "Hello")
	 */
	public static String lowercaseSecondChar(final String message) {
		if (message.length() > 2 && Character.isUpperCase(message.charAt(0)) && Character.isUpperCase(message.charAt(1)) && Character.isLowerCase(message.charAt(2)))
			return message.charAt(0) + message.substring(1, 2).toLowerCase() + message.substring(2);

		return message;
	}

	/**
	 * @param message
	 * @return the message with a dot added when it ends with a letter or digit
	 */
	public static String insertDot(final String message) {
		return !message.isEmpty() && Character.isLetterOrDigit(message.charAt(message.length() - 1)) ? message + "." : message;
	}

	/**
	 * @param message
	 * @return the message with accented letters replaced by plain ones
	 */
	public static String replaceDiacritic(final String message) {
		return DIACRITIC.matcher(Normalizer.normalize(message, Normalizer.Form.NFD)).replaceAll("");
	}
}
