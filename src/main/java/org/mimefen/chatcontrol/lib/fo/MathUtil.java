/*
 * Evaluates arithmetic text by removing spaces, then reading it once with a recursive descent
 * parser whose cursor only moves forward as each rule consumes characters. The top rule's result
 * is returned only if the cursor reached the end.
 */
package org.mimefen.chatcontrol.lib.fo;

import org.mimefen.chatcontrol.lib.fo.exception.FoException;

/**
 * Arithmetic.
 */
public final class MathUtil {

	private MathUtil() {
	}

	/**
	 * Evaluate an expression with + - * /, parentheses and decimal numbers, such as "(2 + 0.5) * 4"
	 *
	 * @param expression
	 * @return the result
	 */
	public static double calculate(final String expression) {
		// Removing spaces joins digits, so "1 2" reads as 12.
		final Parser parser = new Parser(expression.replace(" ", ""));
		final double result = parser.sum();

		// Rejects text the grammar left unread: for "2)" the parser stops at ')' with pos 1 of 2.
		Valid.checkBoolean(parser.pos == parser.text.length(), "Cannot calculate '" + expression + "'");
		return result;
	}

	/*
	 * A recursive descent parser: sum = product (+|- product)*, product = factor (*|/ factor)*,
	 * factor = (+|-)factor | (sum) | number
	 */
	private static final class Parser {

		private final String text;
		private int pos;

		private Parser(final String text) {
			this.text = text;
		}

		private boolean eat(final char c) {
			// On a mismatch pos stays put, so callers can try the next alternative.
			if (this.pos < this.text.length() && this.text.charAt(this.pos) == c) {
				this.pos++;
				return true;
			}

			return false;
		}

		/**
		 * Terms fold left to right: "8-3-2" gives (8-3)-2 = 3.
		 */
		private double sum() {
			double value = this.product();

			while (true)
				if (this.eat('+'))
					value += this.product();
				else if (this.eat('-'))
					value -= this.product();
				else
					return value;
		}

		/**
		 * Sum calls this for each term, so "2+3*4" gives 2+12 = 14; dividing by zero yields
		 * Infinity by double rules.
		 */
		private double product() {
			double value = this.factor();

			while (true)
				if (this.eat('*'))
					value *= this.factor();
				else if (this.eat('/'))
					value /= this.factor();
				else
					return value;
		}

		private double factor() {
			// Each sign recurses, so "--2" gives 2.
			if (this.eat('-'))
				return -this.factor();

			if (this.eat('+'))
				return this.factor();

			if (this.eat('(')) {
				final double value = this.sum();

				Valid.checkBoolean(this.eat(')'), "Missing ')' in '" + this.text + "'");
				return value;
			}

			// A sign is scanned only right after E, so "1.0E-4" stays one number while "2-1" stops
			// before '-'.
			final int start = this.pos;

			// Digits, the dot and an exponent, as String.valueOf(double) writes them (1.0E-4)
			while (this.pos < this.text.length() && ("0123456789.Ee".indexOf(this.text.charAt(this.pos)) != -1
					|| this.pos > start && "+-".indexOf(this.text.charAt(this.pos)) != -1 && "Ee".indexOf(this.text.charAt(this.pos - 1)) != -1))
				this.pos++;

			try {
				return Double.parseDouble(this.text.substring(start, this.pos));
			} catch (final NumberFormatException ex) {
				// An empty or malformed number, such as the start of "*3", ends up here.
				throw new FoException("Cannot calculate '" + this.text + "'");
			}
		}
	}
}
