/*
 * Cuts a byte array into consecutive chunks of at most chunkSize bytes and joins chunks back in
 * list order, so merge(split(v, n)) restores v.
 */
package app.crawler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits bytes into chunks of a given size and joins them again.
 */
public final class ByteChunks {

    private ByteChunks() {
    }

    public static List<byte[]> split(byte[] value, int chunkSize) {
        List<byte[]> chunks = new ArrayList<byte[]>();
        for (int from = 0; from < value.length; from += chunkSize) {
            // The last chunk may be shorter: 10 bytes at size 4 give chunks of 4, 4 and 2, and an
            // empty array gives no chunks.
            chunks.add(Arrays.copyOfRange(value, from, Math.min(value.length, from + chunkSize)));
        }
        return chunks;
    }

    public static byte[] merge(List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }
}
