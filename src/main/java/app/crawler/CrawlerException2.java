/*
 * ServiceException subtype that ResultFetcher.validate declares, built with or without a message
 * for its parent.
 */
package app.crawler;

public class CrawlerException2 extends ServiceException {

    private static final long serialVersionUID = 7371235577078589013L;


    public CrawlerException2() {
        super();
    }

    public CrawlerException2(String msg) {
        super(msg);
    }
}
