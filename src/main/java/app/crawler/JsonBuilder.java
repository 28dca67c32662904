package app.crawler;

import java.lang.reflect.Type;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Builds the Gson instance that turns objects into JSON and back.
 */
public class JsonBuilder implements JsonParser {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Leaves out the detached state that the JDO enhancer adds to persistent classes. */
    private final GsonBuilder builder = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return "dnDetachedState".equals(field.getName());
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    });

    /** Dates as "yyyy-MM-dd HH:mm:ss", and no HTML escaping. */
    public JsonBuilder useDefaultSettings() {
        builder.setDateFormat(DEFAULT_DATE_FORMAT).disableHtmlEscaping();
        return this;
    }

    /** Adds a Gson serializer, deserializer or type adapter for the type. */
    public JsonBuilder registerTypeAdapter(Type type, Object adapter) {
        builder.registerTypeAdapter(type, adapter);
        return this;
    }

    /** The Gson of the settings made so far. */
    public Gson build() {
        return builder.create();
    }

    public Gson getGson() {
        return build();
    }

    @Override
    public Object fromJson(String json, Type type) {
        return getGson().fromJson(json, type);
    }
}
