package app.crawler;

import com.google.gson.JsonParseException;

/**
 * A TypeToken whose fromJson gives null for text that is not JSON of the type.
 */
public abstract class JsonHelper<T> extends TypeToken<T> {

    @Override
    public T fromJson(String json) {
        try {
            return super.fromJson(json);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
