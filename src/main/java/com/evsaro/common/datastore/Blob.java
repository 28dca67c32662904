package com.evsaro.common.datastore;

import java.io.Serializable;

/**
 * A binary value, stored as one serialized field.
 */
public class Blob implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] bytes;

    public Blob(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
