package app.crawler;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What a server answered: status, the URL reached after redirects, headers, charset and the
 * decoded body.
 */
@Getter
@AllArgsConstructor
public class HttpResponse {

    private final int status;
    private final String url;
    private final Map<String, List<String>> headers;
    private final String charset;
    private final String body;
}
