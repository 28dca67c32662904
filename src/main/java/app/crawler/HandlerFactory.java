package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

/**
 * Gives the handlers of the function chain (TemplateTagChain): the date compare, then the text
 * functions.
 */
public final class HandlerFactory {

    private HandlerFactory() {
    }

    public static HandlerFactory create(ServiceContext service) {
        return new HandlerFactory();
    }

    /** compareDate(a,b): see DateCompareChecker. */
    @SuppressWarnings("unchecked")
    public NodeHandler<CrawlRecord> getFirstHandler() {
        return new DateCompareChecker();
    }

    /** upper(this), lower(this), substring(this,begin[,end]): see TextFunctionHandler. */
    public NodeHandler<CrawlRecord> getSecondHandler() {
        return new TextFunctionHandler();
    }
}
