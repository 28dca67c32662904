/*
 * Lets Gson write a Text field as a bare JSON string instead of as an object that wraps its value.
 */
package app.crawler;

import com.evsaro.common.datastore.Text;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Writes a Text as its string in JSON.
 */
public class TextAdapter implements JsonSerializer<Text> {

    @Override
    public JsonElement serialize(Text text, Type type, JsonSerializationContext context) {
        // Without this adapter, a Text would come out as {"value":"abc"}; here it comes out as
        // "abc".
        return new JsonPrimitive(text.getValue());
    }
}
