package app.crawler;

import java.io.Serializable;

/**
 * The HTTP request settings of a site as the crawler uses them.
 */
public class CopyableRecord implements Serializable {

    private static final long serialVersionUID = 1L;
}
