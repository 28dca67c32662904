package app.crawler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * <p>
 * Resolves the actual type argument T of a subclass and converts JSON with it.
 * </p>
 */
public class TypeToken<T> {

	/**
	 * Protected so callers must subclass, usually anonymously, as in new TypeToken<Map<String,
	 * String>>() {}.
	 */
	protected TypeToken() {
	}

	/**
	 * Parses a String to a target object.
	 * 
	 * @param json
	 *            the source json object.
	 */
	@SuppressWarnings("unchecked")
	public T fromJson(String json) {
		// T is erased at runtime, so the type is read from the subclass declaration instead.
		Type type = resolveTypeArgument(getClass());
		JsonBuilder builder = new JsonBuilder();
		return (T) builder.getGson().fromJson(json, type);
	}

	/**
	 * Parses a String to a target object using a customized JsonBuilder
	 * instance.
	 * 
	 * @param json
	 *            the source json object.
	 * @param builder
	 *            a JsonBuilder instance.
	 */
	@SuppressWarnings("unchecked")
	public T fromJsonWith(String json, JsonBuilder builder) {
		Type type = resolveTypeArgument(getClass());
		return (T) builder.getGson().fromJson(json, type);
	}

	/**
	 * Parses a String to a target object using a customized JsonParser class.
	 * 
	 * @param parser
	 *            a JsonParser instance.
	 * @param json
	 *            the source json object.
	 * @param type
	 *            the type of target object.
	 */
	public static Object parseJson(JsonParser parser, String json, Type type) {
		return parser.fromJson(json, type);
	}

	/**
	 * Converts an object to a json string.
	 * 
	 * @param object
	 *            the object to convert.
	 */
	public static String toJson(Object object) {
		JsonBuilder builder = new JsonBuilder();
		// Only this path applies the default settings; fromJson uses a builder without them.
		builder.useDefaultSettings();
		return builder.getGson().toJson(object);
	}

	/**
	 * Converts an object to a json string using a customized JsonBuilder instance.
	 * 
	 * @param object
	 *            the object to convert.
	 * @param builder
	 *            a JsonBuilder instance.
	 */
	public static String toJsonWith(Object object, JsonBuilder builder) {
		return builder.getGson().toJson(object);
	}

	/**
	 * Returns the runtime {@link Type} of actual type parameter T.
	 */
	static Type resolveTypeArgument(Class<?> subClass) {
		// getClass() must name a concrete type argument in its extends clause; a raw subclass
		// makes this cast fail.
		return ((ParameterizedType) subClass.getGenericSuperclass())
				.getActualTypeArguments()[0];
	}
}
