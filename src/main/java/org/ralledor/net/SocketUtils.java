/*
 * Loads key store files with KeyStore.getInstance(File, char[]) and wraps them in factory-made
 * KeyManager or TrustManager arrays for SSLContext.init. Every failure propagates as an exception,
 * such as a missing file, a wrong password or an unknown algorithm.
 */
package org.ralledor.net;

import java.io.File;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the key and trust managers of an SSL context from key store files. The store type (JKS or
 * PKCS12) is detected from the file content. A null path gives null, which makes
 * SSLContext.init use the JVM defaults; a null algorithm means the factory's default algorithm.
 */
public class SocketUtils {

	/**
	 * The key password unlocks the private keys; when null, the key store password is used for them.
	 */
	public static KeyManager[] getKeyManagers(String keyStorePassword, String keyStorePath, String keyPassword,
			String algorithm) throws Exception {
		if (keyStorePath == null) {
			return null;
		}
		KeyStore keyStore = load(keyStorePath, keyStorePassword);
		KeyManagerFactory factory = KeyManagerFactory
				.getInstance(algorithm != null ? algorithm : KeyManagerFactory.getDefaultAlgorithm());
		// Private keys are unlocked with the key password, falling back to the store password. A
		// store whose keys share its password therefore needs only keyStorePassword.
		factory.init(keyStore, toChars(keyPassword != null ? keyPassword : keyStorePassword));
		return factory.getKeyManagers();
	}

	public static TrustManager[] getTrustManagers(String keyStorePassword, String keyStorePath, String algorithm)
			throws Exception {
		if (keyStorePath == null) {
			return null;
		}
		KeyStore keyStore = load(keyStorePath, keyStorePassword);
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(algorithm != null ? algorithm : TrustManagerFactory.getDefaultAlgorithm());
		// The loaded store supplies the certificates that the returned managers trust.
		factory.init(keyStore);
		return factory.getTrustManagers();
	}

	private static KeyStore load(String path, String password) throws Exception {
		return KeyStore.getInstance(new File(path), toChars(password));
	}

	private static char[] toChars(String password) {
		// Null stays null rather than becoming an empty array.
		return password != null ? password.toCharArray() : null;
	}

}
