/*
 * Unchecked "not found" exception. Every constructor disables suppression and stack traces, and
 * the class-and-id form builds a message such as User with id="7" not found.
 */
package com.telteno.common.util;

public class NotFoundException extends RuntimeException {

    private static final long serialVersionUID = -3047442445326365219L;

    private static String getMessage(Class<?> clazz, Object id) {
        return clazz.getSimpleName() + " with id=\"" + id + "\" not found";
    }


    public NotFoundException() {
        this("");
    }

    public NotFoundException(String message) {
        super(message, null, false, false);
    }

    /**
     * The message is taken from the cause, so the cause must not be null.
     */
    public NotFoundException(Throwable cause) {
        super(cause.getMessage(), cause, false, false);
    }

    public NotFoundException(Class<?> clazz, Object id) {
        super(getMessage(clazz, id), null, false, false);
    }

}
