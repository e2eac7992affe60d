// Stand-in server: decodes the app's DES2 values (DES/ECB/PKCS5, key = first 8 bytes, Base64) with the
// keys listed in the data file's "keys".
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Des {

	static Cipher cipher(String key, int mode) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
		return c;
	}

	/** The plain text of value under the first key that decodes it, or null. */
	static String decode(String value) {
		if (value == null || value.length() < 12 || value.length() % 4 != 0) {
			return null;
		}
		byte[] raw;
		try {
			raw = Base64.getDecoder().decode(value.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			return null;
		}
		for (String key : StubServer.store.keys) {
			try {
				String plain = StandardCharsets.UTF_8.newDecoder()
						.decode(java.nio.ByteBuffer.wrap(cipher(key, Cipher.DECRYPT_MODE).doFinal(raw))).toString();
				if (!plain.matches("(?s).*\\p{Cntrl}.*")) {
					return plain;
				}
			} catch (Exception e) {
				// not this key
			}
		}
		return null;
	}
}
