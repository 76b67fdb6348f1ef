/*
 * Wraps android.util.Base64 behind a static encodeBytes and decode pair that reports bad input as
 * IOException.
 */
package za.co.cyrivel.bookingapp.servicelib.classes;

import java.io.IOException;

/**
 * Base64 in the form CryptoHelper calls it, handed on to android.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		// NO_WRAP leaves out line breaks, so the result is one unbroken string.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Invalid input reaches the caller as a checked IOException with the same message.
			throw new IOException(e.getMessage());
		}
	}
}
