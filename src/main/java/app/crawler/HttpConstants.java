package app.crawler;

import java.nio.charset.Charset;

/**
 * General HTTP constants related to message parsing and formatting.
 */
public final class HttpConstants {
    // Control code values
    
    /** Horizontal tab character value. */
    public static final int TAB = '\t';
    /** Line feed character value. */
    public static final int LF = '\n';

    /** Carriage return character value. */
    public static final int CR = '\r';

    /** Space character value. */
    public static final int SPACE = ' ';
    
    // Common header names
    
    /** Transfer-Encoding header name. */
    public static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
    
    /** Content-Length header name. */
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    
    /** Content-Type header name. */
    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    /** Content-Encoding header name. */
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    
    /** Expect header name. */
    public static final String HEADER_EXPECT = "Expect";

    /** Connection header name. */
    public static final String HEADER_CONNECTION = "Connection";

    /** Host header name. */
    public static final String HEADER_HOST = "Host";

    /** User-Agent header name. */
    public static final String HEADER_USER_AGENT = "User-Agent";

    /** Date header name. */
    public static final String HEADER_DATE = "Date";

    /** Server header name. */
    public static final String HEADER_SERVER = "Server";
    
    // Common header values.
    
    /** 100-continue expectation. */
    public static final String EXPECT_CONTINUE = "100-continue";
    
    /** Close connection header value. */
    public static final String CONNECTION_CLOSE = "Close";
    
    /** Persistent connection header value. */
    public static final String CONNECTION_KEEP_ALIVE = "Keep-Alive";
    
    /** Chunked encoding header value. */
    public static final String TRANSFER_CHUNKED = "chunked";

    /** Identity encoding header value. */
    public static final String IDENTITY_ENCODING = "identity";

    /**
     * Charset tried first, taken from HttpConstants2. ISO-8859-1 maps each of the 256 byte values
     * to exactly one char, so any header bytes decode.
     */
    public static final Charset CHARSET_PRIMARY = HttpConstants2.ISO_8859_1;

    /**
     * Charset used when the primary one is not used. US-ASCII covers only byte values 0 to 127.
     */
    public static final Charset CHARSET_FALLBACK = HttpConstants2.US_ASCII;

    /**
     * Checks if character is a HTTP whitespace character.
     * <p>
     * The following characters are considered white space:</p>
     * <ul>
     * <li>Space: ' '</li>
     * <li>Tab: '\t'</li>
     * <li>Carriage return: '\r'</li>
     * <li>Line feed: '\n'</li>
     * </ul>
     * @param ch character to check
     * @return <code>true</code> if character is a white space, <code>false</code> otherwise.
     */
    public static boolean isHttpWhitespace(final char ch) {
        // Only these four count. Form feed, vertical tab and non-ASCII spaces such as U+00A0
        // return false. The char is widened to int for each comparison with the int constants.
        return ch == SPACE || ch == TAB || ch == CR || ch == LF;
    }

    /** Name for UTF-8 charset and encoding. */
    @Deprecated
    public static final String ENCODING_UTF8_NAME = "UTF-8";

    /** Name for UTF-16 charset and encoding. */
    @Deprecated
    public static final String ENCODING_UTF16_NAME = "UTF-16";

    /** Name for US-ASCII charset and encoding. */
    @Deprecated
    public static final String ENCODING_US_ASCII_NAME = "US-ASCII";

    /** Name for ASCII charset and encoding. */
    @Deprecated
    public static final String ENCODING_ASCII_NAME = "ASCII";

    /** Name for Latin-1 charset and encoding. */
    @Deprecated
    public static final String ENCODING_LATIN1_NAME = "ISO-8859-1";
    
    /** Alias for Latin-1 charset and encoding. */
    @Deprecated
    public static final String ENCODING_LATIN1_ALIAS_NAME = "ISO-8859-1";

    /** Alias for US-ASCII charset and encoding. */
    @Deprecated
    public static final String ENCODING_US_ASCII_ALIAS_NAME = "US-ASCII";

    /** Name for generic application binary data content type. */
    @Deprecated
    public static final String MIME_OCTET_STREAM = "application/octet-stream";

    /** Name for plain text content type. */
    @Deprecated
    public static final String MIME_TEXT_PLAIN = "text/plain";

    /** Prefix used to indicate charset in Content-Type header. */
    @Deprecated
    public static final String CHARSET_PARAM_PREFIX = "; charset=";

    /**
     * Holds the same text as MIME_OCTET_STREAM. Like the other deprecated names, it is kept as a
     * separate constant, so either can be compared with equals.
     */
    @Deprecated
    public static final String MIME_OCTET_STREAM_ALIAS = "application/octet-stream";

    /**
     * No instances are made; every member is static.
     */
    private HttpConstants() {
    }

}
