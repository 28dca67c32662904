/*
 * Fixes the inherited table operation's entity class to Crawler_DataRulesTable through the
 * superclass constructor, and adds nothing else.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_DataRulesTable;

/**
 * Deletes a site's rows of Crawler_DataRulesTable.
 */
public class DataRulesTableOperation extends TableOperation {

    private static final long serialVersionUID = 1L;

    public DataRulesTableOperation() {
        super(Crawler_DataRulesTable.class);
    }
}
