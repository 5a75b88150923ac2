package com.telteno.common.registration;

/**
 * A registration token verifier that decodes a token into a plaintext.
 *
 */
public interface TokenVerifier {

    /**
     * Checks if the given token is a valid registration token for the given
     * customer number and installation ID.
     *
     * @param customerNumber Customer number
     * @param installationId Installation ID, may be null
     * @param token The registration token to be checked, may be null
     * @return True if the registration token is valid, otherwise false
     */
    public boolean isValid(String customerNumber, String installationId, String token);
    
    /**
     * Check if the given token is a registration token.
     * Expired registrations are also considered to be a registration for point of view.
     * 
     * @param customerNumber Customer number
     * @param installationId Installation ID, may be null
     * @param token The registration token to be checked, may be null
     * @return True if token is a registration; False otherwise
     */
    public boolean isToken(String customerNumber, String installationId, String token);

    /**
     * Retrieves the customer number from the given registration token.
     *
     * @param token The registration token to be decoded, may be null
     * @return The customer number of the registration token, or null
     */
    public String getCustomerNumber(String token);

    /**
     * Returns the expiration time of the given registration token,
     * i.e. the time when it expires.
     *
     * @param customerNumber Customer number
     * @param installationId Installation ID, may be null
     * @param token The registration token to be checked, may be null
     * @return The expiration time of the registration token in milliseconds,
     *      before which it is valid. A value of {@code Long.MAX_VALUE} means
     *      the registration token does not expire. -1 is returned if the token
     *      does not exist or it does not match the customer number or
     *      installation ID.
     */
    public long getExpirationTime(String customerNumber, String installationId, String token);
    
    /**
     * Checks if notification about token expiration should be sent.
     * If the given customer number or installation ID does not match the token,
     * false is returned.
     * 
     * @param customerNumber the customer number that should match the token
     * @param installationId the installation ID that should match the token, may be null
     * @param token the token to be checked, may be null
     * @return true if notification about token expiration should be sent, otherwise false
     */
    public boolean requiresNotification(String customerNumber, String installationId, String token);

    /**
     * Returns the details of the given registration token.
     *
     * @param token The registration token to be decoded, may be null
     * @return The decoded fields of the token, or null
     */
    public RegistrationTokenDetails getDetails(String token);
}
