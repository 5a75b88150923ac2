/*
 * A JarVerificationException subtype that passes its message unchanged to the parent constructor.
 */
package com.telteno.common.util.jar;

public class UnsignedJarException extends JarVerificationException {

    private static final long serialVersionUID = 7512185242252273914L;

    public UnsignedJarException(String message) {
        super(message);
    }
}
