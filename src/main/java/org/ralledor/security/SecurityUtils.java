/*
 * Encrypts bytes with a key derived from a password and a salt, in one static call that keeps no
 * state between calls.
 */
package org.ralledor.security;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption. The key is PBKDF2WithHmacSHA1 of the password and the salt's bytes
 * (1000 iterations, 256 bits) used as an AES key with the provider's default "AES" transformation,
 * the same scheme the ticket pile files are decrypted with.
 */
public class SecurityUtils {

	private static final int ITERATIONS = 1000;
	private static final int KEY_BITS = 256;

	public static byte[] encrypt(String password, String salt, byte[] data) throws GeneralSecurityException {
		// Each call gets its own factory and cipher, so concurrent calls share no cipher state.
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// The salt bytes come from the platform charset, as on the decrypting side.
		SecretKey derived = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes(), ITERATIONS, KEY_BITS));
		Cipher cipher = Cipher.getInstance("AES");
		// Only the raw derived bytes are kept, rewrapped as an AES key; 256 bits give AES-256.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derived.getEncoded(), "AES"));
		// doFinal encrypts all the data in one pass, and any failure surfaces as a
		// GeneralSecurityException.
		return cipher.doFinal(data);
	}

}
