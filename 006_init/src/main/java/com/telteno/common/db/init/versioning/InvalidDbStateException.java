/*
 * Signals that the database schema is in an unexpected state, as an unchecked Spring
 * DataAccessException that carries a message and an optional cause.
 */
package com.telteno.common.db.init.versioning;

import org.springframework.dao.DataAccessResourceFailureException;

public class InvalidDbStateException extends DataAccessResourceFailureException {
    
    private static final long serialVersionUID = -3669820394928591060L;

    public InvalidDbStateException(String message) {
        super(message);
    }
    
    public InvalidDbStateException(String message, Throwable cause) {
        super(message, cause);
    }

}
