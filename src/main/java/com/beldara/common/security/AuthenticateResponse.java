/*
 * Immutable reply from the authenticate endpoint, carrying the challenge text that the license
 * filter turns into its authenticate code.
 */
package com.beldara.common.security;

public class AuthenticateResponse
{
    public AuthenticateResponse(String challengeText)
    {
        this.challengeText = challengeText;
    }

    public String getChallengeText()
    {
        return this.challengeText;
    }

    private final String challengeText; // Encrypted, decrypted with the public key
}
