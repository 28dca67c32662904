package app.crawler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches pages (GET) and posts forms (POST) for the crawler. A failed exchange is tried again
 * as many times as the config's retry count; the last IOException reaches the caller. The page
 * comes back as a TaskConfig: name is the body, type the URL reached, source the charset,
 * priority the status and properties the response headers.
 */
public class PageLoader {

    /**
     * While there are crawl bots, the least used bot of the pool fetches the page (HttpClient.fetch);
     * a bot that answers "Over Quota" is marked so (BotInvalidator). When no bot gives the page, it
     * is fetched here.
     */
    public TaskConfig fetch(HttpRequestConfig config) throws IOException {
        ServiceContext context = AppContextHolder.getInstance().getServiceContext();
        CounterEntry bot = context.getCrawlBotCommands().isCrawlBotAvailable() ? context.getBotSelector().selectEntry() : null;
        if (bot != null) {
            try {
                TaskConfig page = toPage(context.getCacheManager().getHttpClient().fetch(bot.getUrl(), config.getUrl()));
                page.setType(config.getUrl());
                return page;
            } catch (IOException e) {
                Log2.warn("Crawl bot " + bot.getUrl() + " did not fetch " + config.getUrl() + ": " + e.getMessage());
                if (String.valueOf(e.getMessage()).contains("Over Quota")) {
                    BotInvalidator.getInstance(context).markOverQuota(bot.getUrl());
                }
            }
        }
        return run(config, "GET");
    }

    public TaskConfig load(HttpRequestConfig config) throws IOException {
        return run(config, "POST");
    }

    private TaskConfig run(HttpRequestConfig config, String method) throws IOException {
        for (int attempt = 0;; attempt++) {
            try {
                return toPage(EncodingResolver.execute(config, method));
            } catch (IOException e) {
                if (attempt >= config.getRetryCount()) {
                    throw e;
                }
                Log2.warn("Fetch " + config.getUrl() + " failed (" + e.getMessage() + "), retrying.");
            }
        }
    }

    private static TaskConfig toPage(HttpResponse response) {
        TaskConfig page = new TaskConfig();
        page.setName(response.getBody());
        page.setType(response.getUrl());
        page.setSource(response.getCharset());
        page.setPriority(response.getStatus());
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> header : response.getHeaders().entrySet()) {
            if (header.getKey() != null) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }
        page.setProperties(headers);
        return page;
    }
}
