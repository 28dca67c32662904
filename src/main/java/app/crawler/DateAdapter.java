/*
 * Converts java.util.Date to and from JSON strings for Gson, using the pattern given at
 * construction. Writing and then reading with the same adapter keeps a date only to the pattern's
 * precision.
 */
package app.crawler;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Writes and reads dates in JSON with a date pattern such as "yyyy-MM-dd HH:mm:ss".
 */
public class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private final String pattern;

    public DateAdapter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        // A new SimpleDateFormat is made on each call because that class keeps mutable state,
        // which concurrent calls would otherwise share. Formatting uses the JVM's default time
        // zone.
        return new JsonPrimitive(new SimpleDateFormat(pattern).format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        try {
            // Text that does not fit the pattern becomes a JsonParseException, the exception Gson
            // reports for bad input. Any text after a matching start is ignored by
            // DateFormat.parse.
            return new SimpleDateFormat(pattern).parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
