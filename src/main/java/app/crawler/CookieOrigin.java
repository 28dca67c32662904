package app.crawler;

import java.util.Locale;

import org.apache.http.util.Args;

/**
 * The origin of a request, to which cookies are matched and against which the cookies of its
 * response are checked: host, port, path and whether the connection is secure.
 */
public final class CookieOrigin {

    private final String host;
    private final int port;
    private final String path;
    private final boolean secure;

    /**
     * @param host the host name, kept in lower case
     * @param port the port, the scheme's default when the URL names none
     * @param path the path; an empty path counts as "/"
     * @param secure whether the scheme is https
     */
    public CookieOrigin(final String host, final int port, final String path, final boolean secure) {
        Args.notBlank(host, "Host");
        Args.notNegative(port, "Port");
        Args.notNull(path, "Path");
        this.host = host.toLowerCase(Locale.ROOT);
        this.port = port;
        this.path = path.trim().isEmpty() ? "/" : path;
        this.secure = secure;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public boolean isSecure() {
        return secure;
    }

    @Override
    public String toString() {
        return (secure ? "(secure)" : "") + host + ":" + port + path;
    }
}
