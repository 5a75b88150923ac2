/*
 * Collects string constants naming client status values: dotted numeric OIDs grouped by feature
 * under a shared prefix, and dotted text keys; the class holds only static fields.
 */
package com.telteno.common.status;

/**
 * OIDs and keys of the status values reported by clients.
 */
public abstract class StatusOids {

    /**
     * Each value is compared as an exact string, as in the contains checks of updateNeeded, so any
     * change here changes which reported keys match.
     */
    public static final String REALTIME_SCANNING_ENABLED_OID = "1.3.6.1.4.1.2213.12.2.111.10";
    public static final String VIRUS_DEFINITIONS_UPDATED_TIMESTAMP_OID = "1.3.6.1.4.1.2213.12.2.120";
    public static final String VIRUS_DEFINITIONS_OID = "1.3.6.1.4.1.2213.12.2.125";

    public static final String SU_ENABLED_OID = "1.3.6.1.4.1.2213.59.2.10";
    public static final String SU_MISSING_UPDATES_OID = "1.3.6.1.4.1.2213.59.2.20.20";
    public static final String SU_INSTALLATION_LOG_OID = "1.3.6.1.4.1.2213.59.2.30.20";
    /**
     * Both counts sit beside SU_MISSING_UPDATES_OID under the same parent branch, while
     * SU_INSTALLATION_LOG_OID lies under a different one.
     */
    public static final String SU_CRITICAL_SECURITY_UPDATES_COUNT_OID = "1.3.6.1.4.1.2213.59.2.20.30";
    public static final String SU_IMPORTANT_SECURITY_UPDATES_COUNT_OID = "1.3.6.1.4.1.2213.59.2.20.40";

    // Browsing protection
    public static final String BP_ENABLED_OID = "1.3.6.1.4.1.2213.61.2.15";
    /**
     * Shares the prefix of BP_ENABLED_OID; the banking and WCC entries below add two further
     * levels.
     */
    public static final String BP_REPUTATION_BASED_PROTECTION_ENABLED_OID = "1.3.6.1.4.1.2213.61.2.16";
    public static final String BP_BANKING_PROTECTION_ENABLED_OID = "1.3.6.1.4.1.2213.61.2.30.10";
    public static final String BP_WCC_ENABLED_OID = "1.3.6.1.4.1.2213.61.2.40.10";

    public static final String PRODUCT_ID_KEY = "windows.secl.subscriptions.product_id";
    /**
     * Despite the _OID suffix, this and the next four version entries are dotted text keys, not
     * numeric OIDs.
     */
    public static final String COMPSEC_VERSION_OID = "status.windows.products.compsec";
    public static final String LINUX_SECURITY_64_VERSION_OID = "status.linux.products.linuxsecurity64";
    public static final String ATLANT_VERSION_OID = "status.linux.products.atlant";
    public static final String ATLANT_PREMIUM_VERSION_OID = "status.linux.products.atlant.premium";
    public static final String ATLANT_FOR_VIRTUAL_ENVIRONMENTS_VERSION_OID = "status.linux.products.atlant.virtual_environments";
    public static final String PRODUCT_UP_TP_DATE_KEY = "status.installed.products.up_to_date";
    public static final String MESSAGE_COUNT_KEY = "status.windows.settings_upstream.upstreams_count";

    // RDR status keys
    public static final String RDR_ACTIVATED_KEY = "status.windows.sensor.activated";
    public static final String RDR_ENABLED_KEY = "status.windows.sensor.enabled";
    public static final String RDR_CONNECTED_KEY = "status.windows.sensor.connected";
    public static final String RDR_CONNECTED_CHANGED_TIME_KEY = "status.windows.sensor.connected_change_time";
    public static final String RDR_REGISTRATION_TIME_KEY = "status.windows.sensor.registration.time";
    public static final String RDR_REGISTRATION_ERROR_KEY = "status.windows.sensor.registration.error";
    public static final String RDR_SUBSCRIPTION_EXPIRATION_KEY = "status.windows.sensor.subscription.expiration";

    // Browsing protection
    public static final String BP_ACTIVATED = "windows.browsing_protection.activated";
    public static final String FIREWALL_ACTIVATED = "windows.firewall.activated";

    //Su version
    public static final String SU_VERSION = "status.windows.products.swup";
}
