package app.crawler;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.ParserCursor;
import org.apache.http.message.TokenParser;
import org.apache.http.util.Args;
import org.apache.http.util.CharArrayBuffer;

/**
 * Parses a Netscape Set-Cookie value: "name=value" and then attributes, all separated by ";"
 * alone, so that a comma (as in "expires=Thu, 01 Jan 2037 00:00:00 GMT") is part of a value.
 * Quoted values lose their quotes, as in any header.
 */
public final class HeaderParser {

    public static final HeaderParser DEFAULT = new HeaderParser();

    private static final BitSet NAME_END = TokenParser.INIT_BITSET('=', ';');
    private static final BitSet VALUE_END = TokenParser.INIT_BITSET(';');

    private HeaderParser() {
    }

    /**
     * Parses the buffer from the cursor to its upper bound as one element; attributes without a
     * name are dropped.
     */
    public HeaderElement parseHeaderElement(final CharArrayBuffer buffer, final ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");
        final NameValuePair first = parsePair(buffer, cursor);
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        while (!cursor.atEnd()) {
            final NameValuePair parameter = parsePair(buffer, cursor);
            if (!parameter.getName().isEmpty()) {
                parameters.add(parameter);
            }
        }
        return new BasicHeaderElement(first.getName(), first.getValue(),
                parameters.toArray(new NameValuePair[parameters.size()]));
    }

    /**
     * Reads "name", "name=" or "name=value" up to the next ";", and moves past that ";".
     */
    private static NameValuePair parsePair(final CharArrayBuffer buffer, final ParserCursor cursor) {
        final String name = TokenParser.INSTANCE.parseToken(buffer, cursor, NAME_END);
        if (cursor.atEnd()) {
            return new BasicNameValuePair(name, null);
        }
        final char delimiter = buffer.charAt(cursor.getPos());
        cursor.updatePos(cursor.getPos() + 1);
        if (delimiter != '=') {
            return new BasicNameValuePair(name, null);
        }
        final String value = TokenParser.INSTANCE.parseValue(buffer, cursor, VALUE_END);
        if (!cursor.atEnd()) {
            cursor.updatePos(cursor.getPos() + 1);
        }
        return new BasicNameValuePair(name, value);
    }
}
