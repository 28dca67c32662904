/*
 * Keeps Bloom filters, one bit set per key, where each key is also the file path the set is saved
 * to and loaded from. getBitSet creates sets lazily, reading a saved file if one exists and
 * otherwise starting empty. The sets stay in a shared concurrent map until save writes every one
 * back. Membership uses eight seeded string hashes over a 256,000,000-bit space: add sets all
 * eight bits, and contains reports true only when all eight are set. isSaturated compares a
 * per-key counter, read through the service context's cache or statistic store, with a fixed
 * limit.
 */
package app.crawler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实现一个简单的布隆过滤器存储。<br>
 */
public final class BloomFilterStore implements BloomFilterApi {
    /**
     * Only getCount uses this; the no-argument constructor leaves it null, so isSaturated needs
     * the other constructor.
     */
    private ServiceContext storeProvider;
    // 布隆过滤器需要维护的URL个数。
    private static final int saturationLimit = 1000000;
    //位图大小（位数）。
    private static final int bitSetSize = 32000000 * 8;
    /**
     * hash函数的种子。
     */
    private static final int[] hashSeeds = new int[]{5, 7, 11, 13, 31, 37, 61, 74};

    private HashFunction[] hashFunctions = new HashFunction[hashSeeds.length];

    /**
     * 保存文件路径和对应的BitSet对象。
     */
    private Map<String, BitSet> bitSets = new ConcurrentHashMap<String, BitSet>();

    public BloomFilterStore(ServiceContext storeProvider) {
        // Runs the no-argument constructor first, so the hash functions exist before the context
        // is set.
        this();
        this.storeProvider = storeProvider;
    }

    /**
     * Adds one normalized string to a filter saved at a fixed path and saves it. It then prints
     * the set's size before and after a round trip through BitSetCodec, plus the length
     * BitSetEncoder produces.
     */
    public static void runDemo(String[] args) {
        String fname = "c:/temp/SimpleBloomFilter.txt";

        BloomFilterStore filter = new BloomFilterStore();

        int dupCount = 0, loopCount = 1;
        for (int i = 0; i < loopCount; i++) {
            String xx = StringUtil.normalize
                    ("demo.user@mail.example?v=1");
            if (filter.add(fname, xx)) {
                System.out.println("添加:" + xx);
            } else {
                dupCount++;
                System.out.println(dupCount + "已经包含(" + xx + ")");
            }
        }
        BitSet set = filter.getBitSet(fname);
        filter.save();

        // length() is one past the highest set bit, so dividing by 8 gives the bytes in use, not
        // the allocated size.
        System.out.println("bitSet:" + set.length() / 8);

        byte[] enc1 = BitSetCodec.encode(set);
        System.out.println(enc1.length);

        System.out.println(BitSetEncoder.encode(set).length);

        BitSet set2 = (BitSet) BitSetCodec.decode(enc1);

        System.out.println("bitSet:" + set2.length() / 8);

        System.out.println(bitSetSize);

        System.out.println(0.9247150421142578);
    }


    /**
     * 简单的字符串哈希函数，结果落在位图大小范围内。
     */
    public static class HashFunction {
        private int size;
        private int seed;

        public HashFunction(int _size, int _seed) {
            this.size = _size;
            this.seed = _seed;
        }

        public int hash(String value) {
            int result = 0;
            final int len = value.length();
            for (int i = 0; i < len; i++) {
                result = seed * result + value.charAt(i);
            }
            // Clearing the sign bit and taking the remainder keeps the index in 0..size-1, over
            // every bit of the set. With seed 5, "ab" gives 5*97+98 = 583, which stays 583.
            return (result & Integer.MAX_VALUE) % size;
        }
    }

    /**
     * Every function gets the same full bit-set size, so all eight index the same range.
     */
    public BloomFilterStore() {
        for (int i = 0; i < hashSeeds.length; i++) {
            hashFunctions[i] = new HashFunction(bitSetSize, hashSeeds[i]);
        }
    }

    /**
     * 返回key对应BitSet，如果不存在，则载入。
     *
     * @param key key
     * @return 返回 bit set
     */
    @Override
    public BitSet getBitSet(String key) {
        // Fast path without the lock; a set already in the map is returned as is.
        if (bitSets.containsKey(key)) {
            return bitSets.get(key);
        }
        BitSet value = null;
        synchronized (this) {
            // Checked again under the lock, so two threads that missed together don't both load
            // the file and replace each other's set.
            if (bitSets.containsKey(key)) {
                return bitSets.get(key);
            }
            value = loadBitSet(key);
            if (value == null) {
                // A missing or unreadable file gives an empty set of full size.
                value = new BitSet(bitSetSize);
            }
            bitSets.put(key, value);
        }
        return value;
    }

    @Override
    public boolean isSaturated(String key) {
        Integer count = getCount(key);
        // With a count of 1,000,000 or more this returns true.
        if (count >= saturationLimit) {
            return true;
        }
        return false;
    }


    @Override
    public boolean add(String key, String value) {
        BitSet set = getBitSet(key);
        // Returns false when all eight bits are already set, which covers false positives as well
        // as true repeats, and leaves the set unchanged.
        if (contains(key, value)) {
            return false;
        }
        for (HashFunction func : hashFunctions) {
            int idx = func.hash(value);
            set.set(idx, true);
        }
        return true;
    }

    private Integer getCount(String key) {
        String kind = CounterKind.BLOOMFILTER.name();
        Integer count = 0;
        try {
            // Counters are looked up by the BLOOMFILTER kind name together with the filter key.
            count = storeProvider.getCounterCache()
                    .getCount(kind, key);
        } catch (CacheMissException ill) {
            //查找数据仓库，并放入缓存中以便下次使用
            count = storeProvider.getStatisticDao().countEntries
                    (kind, key);
            storeProvider.getCounterCache()
                    .putCount(kind, key, count);
        }
        return count;
    }

    @Override
    public boolean contains(String key, String value) {
        BitSet set = getBitSet(key);
        // A null value is rejected only after the set has been looked up, so it can still trigger
        // a file load.
        if (value == null) {
            return false;
        }
        boolean result = true;
        for (HashFunction func : hashFunctions) {
            int idx = func.hash(value);
            // Once a bit is false the && skips the get, but every hash is still computed.
            result = result && set.get(idx);
        }
        return result;
    }

    @Override
    public void save() {
        // Both catches sit outside the loop, so a failure on one file is logged and the keys after
        // it are not written.
        try {
            // 创建根路径
            // 对文件位图进行存储（序列化）
            for (String dir : bitSets.keySet()) {
                // Everything before the last slash is treated as the directory; a key without a
                // slash is written relative to the working directory.
                int pos = dir.lastIndexOf("/");
                if (pos >= 0) {
                    String path = dir.substring(0, pos);
                    File repFile = new File(path);
                    if (repFile.exists() == false) {
                        repFile.mkdirs();
                    }
                }

                File file = new File(dir);
                System.out.println(file.getAbsolutePath());
                // false means overwrite; the whole BitSet is written with Java serialization,
                // matching the readObject in loadBitSet.
                try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file, false))) {
                    oos.writeObject(bitSets.get(dir));
                    oos.flush();
                }
            }
        } catch (FileNotFoundException e) {
            ErrorLogger.logError(e);
        } catch (IOException e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public BitSet loadBitSet(String path) {
        BitSet value = null;

        File file = new File(path);
        // Returns null when the file is absent or a read error was logged; getBitSet turns that
        // null into an empty set.
        if (file.exists()) {
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
                value = (BitSet) ois.readObject();
            } catch (FileNotFoundException e) {
                ErrorLogger.logError(e);
            } catch (IOException e) {
                ErrorLogger.logError(e);
            } catch (ClassNotFoundException e) {
                ErrorLogger.logError(e);
            }
        }
        return value;
    }
}
