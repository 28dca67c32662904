/*
 * Serializes with Java object streams: encode writes one object into an in-memory buffer and
 * returns its bytes, and decode reads a single object back from such bytes.
 */
package app.crawler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns serializable objects (queued tasks, bit sets) into bytes and back.
 */
public final class BitSetCodec {

    private BitSetCodec() {
    }

    public static byte[] encode(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot encode " + object, e);
        }
        // The bytes are read only after the try block closes the stream, which flushes its
        // buffered data into them.
        return bytes.toByteArray();
    }

    public static Object decode(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot decode the bytes given.", e);
        }
    }
}
