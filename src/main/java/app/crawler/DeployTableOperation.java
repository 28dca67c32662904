package app.crawler;

import com.evsaro.crawler.model.Crawler_DeployTable;

/**
 * Deletes a site's rows of Crawler_DeployTable.
 */
public class DeployTableOperation extends TableOperation {

    private static final long serialVersionUID = 1L;

    public DeployTableOperation() {
        super(Crawler_DeployTable.class);
    }
}
