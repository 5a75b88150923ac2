package com.telteno.common.registration;

import com.telteno.common.lang.ObjectUtils;

/**
 * The decoded details of a registration token, it is created by {@link TokenVerifier}.
 *
 */
public class RegistrationTokenDetails {

    /**
     * Holds the values exactly as read from a token. Tokens from RegistrationTokenGenerator store
     * both strings lowercased, and the installation ID may be the generic one.
     */
    private final String customerNumber;
    private final String installationId;
    private final long expirationTime;
    /**
     * Both times share the TimeSource clock. Expiration is now plus the validity period, and
     * notification is expiration minus the notification period. For example, now 1000, validity
     * 500 and notification 100 give 1500 and 1400.
     */
    private final long notificationTime;

    /**
     * Constructor.
     *
     * @param customerNumber    The customer number
     * @param installationId    The installation ID, or null
     * @param expirationTime  When the registration token expires
     * @param notificationTime  When notification about the expiration should start
     */
    public RegistrationTokenDetails(String customerNumber, String installationId, long expirationTime, long notificationTime) {
        this.customerNumber = customerNumber;
        this.installationId = installationId;
        this.expirationTime = expirationTime;
        this.notificationTime = notificationTime;
    }

    /**
     * @return the customer number
     */
    public String getCustomerNumber() {
        return customerNumber;
    }

    /**
     * @return the installation ID. If the registration token is not locked to any specific
     *      installation, then {@link RegistrationTokenConstants#GENERIC_INSTALLATION_ID} is
     *      returned.
     */
    public String getInstallationId() {
        return installationId;
    }

    /**
     * @return when the registration token expires
     */
    public long getExpirationTime() {
        return expirationTime;
    }

    /**
     * @return the notification time
     */
    public long getNotificationTime() {
        return notificationTime;
    }

    @Override
    public String toString() {
        return ObjectUtils.reflectionToString(this);
    }
}
