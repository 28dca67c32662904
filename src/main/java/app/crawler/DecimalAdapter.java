/*
 * Gives Gson a Double serializer that formats each value with the given DecimalFormat pattern, so
 * the JSON holds a string rather than a number.
 */
package app.crawler;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DecimalFormat;

/**
 * Writes numbers in JSON as text in a decimal pattern such as "#,##0.00" (1234.5: "1,234.50").
 */
public class DecimalAdapter implements JsonSerializer<Double> {

    private final String pattern;

    public DecimalAdapter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public JsonElement serialize(Double number, Type type, JsonSerializationContext context) {
        // A new DecimalFormat is made per call because the class keeps mutable state. Grouping and
        // decimal symbols follow the JVM's default locale.
        return new JsonPrimitive(new DecimalFormat(pattern).format(number));
    }
}
