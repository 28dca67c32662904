/*
 * A RequestFactory whose createRequest always returns null, whatever the arguments.
 */
package app.crawler;

public class NullFetcher implements RequestFactory {


	@Override
	public TaskConfig createRequest(CrawlResult crawlResult, String newUrl,
                                    boolean reversed, String charset, String contentType) {
		return null;
	}


}
