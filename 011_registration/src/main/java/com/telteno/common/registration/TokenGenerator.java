package com.telteno.common.registration;

/**
 * A registration token generator that encodes a plaintext to a token.
 */
public interface TokenGenerator {

    /**
     * Creates a registration token from the given details.
     *
     * @param customerNumber Customer number, must not be null
     * @param installationId Installation ID, must not be null
     * @param validityPeriod Time to live, may be negative
     * @param notificationPeriod How long before the expiration notification should start
     * @return The registration token as a string
     */
    public String generate(String customerNumber, String installationId, long validityPeriod, long notificationPeriod);
}
