package unnamed;

/**
 * Converts an integer value (0-35) to its character representation in any
 * radix from 2 to 36. Values 0-9 map to '0'-'9', 10-35 map to 'a'-'z'
 * (lowercase). Used when percent-encoding bytes into hex digits.
 */
public final class RadixDigits {
	/**
	 * Returns the character for {@code digit} in base {@code radix}, or
	 * {@code '\0'} if the digit is out of range or the radix is invalid.
	 *
	 * @param digit the value to convert; must be in {@code [0, radix)}.
	 * @param radix the base; must be between 2 and 36 inclusive.
	 * @return the corresponding digit character.
	 */
	public static char toDigitChar(int digit, int radix) {
		if (digit < radix && digit >= 0) {
			if (radix < 2 || radix > 36) {
				return 0;
			} else {
				if (digit < 10) {
					return (char) ('0' + digit);
				}
				// Map values 10-35 to lowercase letters a-z.
				return (char) ('a' - 10 + digit);
			}
		} else {
			return 0; // Invalid digit for the requested radix.
		}
	}

}
