package app.crawler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.Args;
import org.apache.http.util.CharArrayBuffer;

/**
 * Parses a Netscape Set-Cookie value: "name=value" and then attributes, all separated by ";"
 * alone, so that a comma (as in "expires=Thu, 01 Jan 2037 00:00:00 GMT") is part of a value.
 * Quoted values keep their quotes out, as in any header.
 */
public final class HeaderParser {

    public static final HeaderParser DEFAULT = new HeaderParser();

    private static final char[] DELIMITERS = { ';' };

    private HeaderParser() {
    }

    /**
     * Parses the buffer from the cursor to its upper bound as one element.
     */
    public HeaderElement parseHeaderElement(final CharArrayBuffer buffer, final ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");
        final NameValuePair first = BasicHeaderValueParser.INSTANCE.parseNameValuePair(buffer, cursor, DELIMITERS);
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        while (!cursor.atEnd()) {
            final NameValuePair parameter = BasicHeaderValueParser.INSTANCE.parseNameValuePair(buffer, cursor, DELIMITERS);
            if (!parameter.getName().isEmpty()) {
                parameters.add(parameter);
            }
        }
        return new BasicHeaderElement(first.getName(), first.getValue(),
                parameters.toArray(new NameValuePair[parameters.size()]));
    }
}
