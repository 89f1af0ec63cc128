package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes a string for use in a URL. Unreserved characters
 * (alphanumerics plus {@code - _ . *}) are appended as-is and spaces become
 * {@code +}; all other characters are written through an
 * {@link OutputStreamWriter} in the given encoding into a
 * {@link ByteArrayOutputStream}, and each resulting byte is appended as
 * {@code %} followed by two lowercase hex digits.
 */
public final class UrlEncoder {
	/** Characters that do not need percent-encoding. */
	private static String unreservedChars = "0123456789abcdefghijklmnopqrstuvwxyz"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ -_.*";

	/**
	 * Encodes {@code key} using the character encoding {@code enc}.
	 *
	 * @param key the text to encode.
	 * @param enc the name of the character encoding used for reserved characters.
	 * @return the encoded string, or {@code key} itself if nothing had to change.
	 * @throws UnsupportedEncodingException if the encoding is not supported.
	 */
	public static String encode(String key, String enc) throws UnsupportedEncodingException {

		// Stays false only when every character is unreserved and none is a space, so the original
		// key object is returned.
		boolean needToEncode = false;
		// The loop also uses these two variables
		char c;
		int i;
		StringBuffer buf = new StringBuffer(key.length());
		ByteArrayOutputStream bout = new ByteArrayOutputStream(10);

		// An unsupported encoding throws here, before any character is read, even for an empty
		// key.
		OutputStreamWriter osw = new OutputStreamWriter(bout, enc);
		// Set after an unreserved character; the writer is recreated before the next encoded one.
		boolean writerNeedsReset = false;

		for (i = 0; i < key.length(); i++) {
			c = key.charAt(i);

			if (isUnreserved(c)) {
				if (c == ' ') {
					// replace every space with a plus
					c = '+';
					// A space alone forces a new string, e.g. "a b" becomes "a+b".
					needToEncode = true;
				}
				buf.append(c);
				writerNeedsReset = true;
			} else {
				try {

					if (writerNeedsReset) {
						// reset the writer
						osw = new OutputStreamWriter(bout, enc);
						writerNeedsReset = false;
					}

					// Convert the character to bytes in the requested encoding.
					osw.write(c);

					/*
					 * Make sure a Unicode surrogate pair gets written out completely.
					 */
					char next;
					// Both halves of a surrogate pair go to the writer together so the pair is
					// encoded as one character. A lone high surrogate is written by itself.
					if (c >= '\ud800' && c <= '\udbff' && i + 1 < key.length()
							&& (next = key.charAt(i + 1)) >= '\udc00' && next <= '\udfff') {
						/*
						 * We're using a Unicode surrogate so write out the next half of the pair.
						 */
						osw.write(next);
						i++;
					}
					// The flush makes bout hold every byte for this character before they are
					// copied out.
					osw.flush();
				} catch (IOException e) {
					// A character whose encoding fails is dropped from the result entirely.
					bout.reset(); // Clear the output stream since it is likely incomplete.
					continue; // Continue on with the next character.
				}

				byte[] ba = bout.toByteArray();
				for (int j = 0; j < ba.length; j++) {
					buf.append('%');
					// Sign bits are masked off, e.g. byte 0xC3 (-61) gives 12 and 3, written
					// "%c3". In UTF-8, "é" becomes "%c3%a9".
					buf.append(RadixDigits.toDigitChar((ba[j] >> 4) & 0xF, 16));
					buf.append(RadixDigits.toDigitChar((ba[j] >> 0) & 0xF, 16));
				}
				bout.reset(); // Clear the output stream since its content is no longer needed.
				needToEncode = true;
			}
		}

		if (needToEncode) {
			return buf.toString();
		} else {
			return key;
		}
	}

	/**
	 * True if {@code c} is in the unreserved character set and does not need encoding.
	 */
	private static boolean isUnreserved(int c) {
		final int len = unreservedChars.length();
		boolean ret = false;

		for (int i = 0; i < len; i++) {
			if (unreservedChars.charAt(i) == c) {
				ret = true;
				break;
			}
		}

		return ret;
	}
}
