package app.crawler;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * The HTTP request settings of a site as the crawler uses them: the login request goes to owner,
 * with url as user agent, ownerPlaceholder as method ("POST" sends address as the body) and
 * phoneBook as headers.
 */
@Data
public class CopyableRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long recordId;
    private String name;
    /** The cookie text. */
    private String code;
    private String label;
    private String subtitle;
    private String note;
    private Integer count;
    private Map<String, String> attributes;
    private String region;
    private Boolean enabledFlag;
    private String description;
    private String ownerPlaceholder;
    private String owner;
    private String url;
    private Map<String, String> phoneBook;
    private String phone;
    private String address;
    /** The URL whose page shows the description text while the login holds. */
    private String email;
    /** The values the login left in the cookie store, by name. */
    private Map<String, String> options;
    /** The charset of the pages the request gets, when the caller names none. */
    private String encoding;

    public boolean isEnabled() {
        return Boolean.TRUE.equals(enabledFlag);
    }
}
