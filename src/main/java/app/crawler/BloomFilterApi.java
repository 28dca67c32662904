package app.crawler;

import java.util.BitSet;

/**
 * Bloom filters by key: the key is the file a filter is saved to and loaded from.
 */
public interface BloomFilterApi {

    /** The key's bit set, loaded from its file or new. */
    BitSet getBitSet(String key);

    /** Whether the key counts as many entries as a filter holds well. */
    boolean isSaturated(String key);

    /** Adds value to the key's filter; false when it seems to be there already. */
    boolean add(String key, String value);

    boolean contains(String key, String value);

    /** Writes every filter to its file. */
    void save();

    /** The bit set saved in the file; null when there is none. */
    BitSet loadBitSet(String path);
}
