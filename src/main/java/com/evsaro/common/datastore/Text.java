package com.evsaro.common.datastore;

import java.io.Serializable;

/**
 * A long text value, stored as one serialized field.
 */
public class Text implements Serializable {

    private static final long serialVersionUID = 1L;

    private String value;

    public Text(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
