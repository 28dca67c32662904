package app.crawler;

import java.lang.reflect.Type;

/**
 * Parses JSON into an object of the given type.
 */
public interface JsonParser {

    Object fromJson(String json, Type type);
}
