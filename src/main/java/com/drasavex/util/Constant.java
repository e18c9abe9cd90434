package com.drasavex.util;

import java.util.Vector;

/**
 * A named <code>int</code> value, one of a list of its kind.
 */
public class Constant {

    private int _value;
    private String _description;

    /**
     * Constructor that takes a <code>value</code> and its name.
     * @param value An <code>int</code>.
     * @param description A <code>String</code> name.
     */
    public Constant(int value, String description) {
        _value = value;
        _description = description;
    }

    public int getValue() {
        return _value;
    }

    public void setDescription(String description) {
        _description = description;
    }

    /**
     * Finds the constant with the <code>value</code> in the list.
     * @param value An <code>int</code>.
     * @param list A <code>Vector</code> of <code>Constants</code>.
     * @return The <code>Constant</code> or null if none found.
     */
    public static Constant evaluate(int value, Vector list) {
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            Constant c = (Constant)list.get(i);
            if (c._value == value) {
                return c;
            }
        }
        return null;
    }

    /**
     * Finds the constant with the name <code>description</code> in the list.
     * @param description A <code>String</code> name.
     * @param list A <code>Vector</code> of <code>Constants</code>.
     * @return The <code>Constant</code> or null if none found.
     */
    public static Constant evaluate(String description, Vector list) {
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            Constant c = (Constant)list.get(i);
            if (description != null && description.equals(c._description)) {
                return c;
            }
        }
        return null;
    }
}
