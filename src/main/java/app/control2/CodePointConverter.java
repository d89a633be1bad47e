package app.control2;

/**
 * Utility for converting a Unicode code point to a String.
 * Returns an empty string for 0 or for a code point that cannot be converted.
 */
public class CodePointConverter {
	/**
	 * Example: 0x41 gives "A", and 0x1F600 gives a two-char surrogate pair. A negative value or
	 * one above 0x10FFFF makes toChars throw, which yields "".
	 */
	public static String fromCodePoint(int c) {
		char[] chars = null;
		if (0 != c) {
			try {
				chars = Character.toChars(c);
			} catch (Throwable ed) {
			}
		}
		return chars == null ? "" : String.copyValueOf(chars);
	}
}
