package app.crawler;

import java.io.Serializable;

import lombok.Data;

/**
 * The language the user interface shows, e.g. language "en", country "US", path "en-us".
 */
@Data
public class LanguageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String language;
    private String country;
    private String languagePath;
}
