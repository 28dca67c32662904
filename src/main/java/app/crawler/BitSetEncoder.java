package app.crawler;

import java.util.BitSet;

/**
 * Encodes a bit set compactly: its bytes, little-endian, up to the last set bit.
 */
public final class BitSetEncoder {

    private BitSetEncoder() {
    }

    public static byte[] encode(BitSet set) {
        return set.toByteArray();
    }
}
