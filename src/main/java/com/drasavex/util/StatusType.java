package com.drasavex.util;

/**
 * The status of a row, kept in its <code>status_id</code> column.
 */
public class StatusType extends Constant {

    public static final StatusType ACTIVE = new StatusType(1, "Active");

    private StatusType(int value, String description) {
        super(value, description);
    }
}
