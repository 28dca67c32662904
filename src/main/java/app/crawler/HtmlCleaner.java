package app.crawler;

/**
 * The service container's HTML cleaner: htmlcleaner's parser with its default properties.
 */
public class HtmlCleaner extends org.htmlcleaner.HtmlCleaner {

    public HtmlCleaner(ServiceContext context) {
        super();
    }
}
