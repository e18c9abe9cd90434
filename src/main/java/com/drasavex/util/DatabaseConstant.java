package com.drasavex.util;

/**
 * A <code>Constant</code> whose values are rows of a lookup table.
 */
public class DatabaseConstant extends Constant {

    /**
     * Constructor that takes the row's id and name.
     * @param value An <code>int</code> id.
     * @param description A <code>String</code> name.
     */
    public DatabaseConstant(int value, String description) {
        super(value, description);
    }
}
