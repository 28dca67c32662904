/*
 * Declares the crawler operations: reading response headers for a record with credentials,
 * submitting one crawl request, and starting a task.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;
import java.util.Map;

public interface CrawlerGateway {
    
    Map<String, String> fetchHeaders(CopyableRecord record,String username,String passwd);
    
    void submitRequest(CrawlRequest request);
    
    /**
     * The seeds arrive as a list of batches, each batch a list of CrawlRecord, alongside rules,
     * retry, charset, timeout and size limits.
     */
    void startTask(
            TaskConfig task, 
            List<List<CrawlRecord>> seedsRecords,
            CrawlRules crawlRules,
            int maxRetry,
            String charset,
            String scheme,
            Long screenSize,
            String outputFormat,
            String parse_charset,
            String client_type,
            Integer connectTimeout, 
            boolean followRedirects,
            Long maxTCP,
            boolean ignoreBodyEncodingErrors,
            int headMaxLength,
            int bodyMaxLength);
}
