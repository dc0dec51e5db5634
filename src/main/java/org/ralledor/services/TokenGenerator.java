/*
 * Each call fills a fresh 24-byte array. Those 192 bits become exactly 32 Base64 characters,
 * because 24 is a multiple of 3, so no padding is needed.
 */
package org.ralledor.services;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Makes unguessable tokens: 24 random bytes from a SecureRandom, as URL-safe Base64 without padding (32
 * characters, safe in URLs and cookies). Thread-safe.
 */
public class TokenGenerator {

	private static final int BYTES = 24;

	private final SecureRandom random = new SecureRandom();

	public String next() {
		byte[] bytes = new byte[BYTES];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

}
