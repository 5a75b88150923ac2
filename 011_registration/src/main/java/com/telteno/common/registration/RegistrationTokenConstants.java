package com.telteno.common.registration;

/** Various constants used by registration tokens. */
public abstract class RegistrationTokenConstants {
    
    /** A registration token with this installation ID may be used on any installation. */
    public static final String GENERIC_INSTALLATION_ID = "*";
}
