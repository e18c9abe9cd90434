package com.drasavex.sql;

/**
 * Thrown when the database holds no row for what is asked.
 */
public class NoDataException extends Exception {

    /**
     * Constructor that takes a <code>message</code>.
     * @param message A <code>String</code>.
     */
    public NoDataException(String message) {
        super(message);
    }
}
