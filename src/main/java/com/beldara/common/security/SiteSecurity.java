/*
 * Decodes a Base64 X.509 RSA public key, builds a PKCS#1 v1.5 cipher in decrypt mode with it, and
 * returns the UTF-8 text of one decrypted Base64 block. It is a single static call with no shared
 * state.
 */
package com.beldara.common.security;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Reads what the licence service encrypted with the site's private key, using the site's public key.
 * The key is Base64 of an X.509 (SubjectPublicKeyInfo) RSA key, the cipher text Base64 of one
 * RSA/PKCS#1 v1.5 block, the plain text UTF-8. Anything else throws.
 */
public class SiteSecurity
{
    public static String decrypt(String publicKey, String cipherText) throws Exception
    {
        if (publicKey == null || cipherText == null)
            throw new IllegalArgumentException("Public key and cipher text are required");
        // The MIME decoder also accepts a key wrapped over several lines, and trim drops outer
        // blanks first.
        byte[] keyBytes = Base64.getMimeDecoder().decode(publicKey.trim());
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(cipherText.trim()));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
