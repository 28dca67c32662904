/*
 * Runs a fetch through a per-request URL plugin and copies the plugin's result map onto the task:
 * its encoding, content, real URL, any exception URLs as a description, and Set-Cookie headers
 * into the cookie store. Holders are created lazily, one per request id, under a lock on this
 * fetcher. closeHolder and closeAll take the same lock to reset them. If the plugin yields no
 * encoding, the charset is resolved from the fetch config.
 */
package app.crawler;

import com.evsaro.plugin.UrlFetchPlugin;
import com.evsaro.plugin.bo.UrlFetchPluginBo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;

/**
 * 爬虫处理插件
 */

public final class PluginFetcher {

    private ServiceContext context;
    /**
     * Keyed by request id, so requests that share an id reuse one holder and its plugin until
     * closeHolder removes it.
     */
    private final Map<Long, ValueHolder<UrlFetchPlugin>> pluginHolders = new ConcurrentHashMap<Long, ValueHolder<UrlFetchPlugin>>();

    public PluginFetcher(ServiceContext context) {
        this.context = context;
    }

    /**
     * Resets every holder but leaves each entry in the map; a reset failure is logged and the loop
     * moves on to the next holder.
     */
    public synchronized void closeAll() {
        for (Long key : pluginHolders.keySet()) {
            final ValueHolder<UrlFetchPlugin> holder = pluginHolders.get(key);
            try {
                holder.reset();
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
    }

    /**
     * An unknown id is a no-op; otherwise the entry is removed even when reset throws.
     */
    public synchronized void closeHolder(Long id) {
        final ValueHolder<UrlFetchPlugin> holder = pluginHolders.get(id);
        if (holder == null) return;
        try {
            holder.reset();
        } catch (Exception e) {
          ErrorLogger.logError(e);
        }
        pluginHolders.remove(id);
    }

    /**
     * 使用URL插件抓取
     */
    public void fetch(TaskConfig task, final FetchRequest request, String url, String httpMethod, Map<String, String> httpHeaders, String httpUsername, String httpPassword, String charset,
                      final CookieStore2 cookieStore) throws IOException {
        final String urlFetchPlugin = request.getUrlFetchPlugin();
        final Map<String, String> urlFetchPluginArgs = request.getUrlFetchPluginArgs();
        String urlFetchPluginFilePath = request.getUrlFetchPluginFilePath();
        // Double-checked creation: the outer check skips the lock in the common case, and the
        // inner check stops two threads from each creating a holder for the same new id.
        if (!pluginHolders.containsKey(request.getId())) {
            synchronized (this) {
                if (!pluginHolders.containsKey(request.getId())) {
                    final ValueHolder<UrlFetchPlugin> holder = context.createPluginHolder();
                    holder.setProperty(urlFetchPluginFilePath, urlFetchPlugin);
                    pluginHolders.put(request.getId(), holder);
                }
            }
        }
        final ValueHolder<UrlFetchPlugin> holder = pluginHolders.get(request.getId());
        // The holder's current value is taken and, in the finally block, set back, so it stays in
        // the holder even after a failed execute.
        final UrlFetchPlugin plugin = holder.getValue();
        Map<String, Object> resultMap = null;
        try {
            // A plugin exception is logged, not rethrown; resultMap stays null and the task is
            // left untouched, including its source.
            resultMap = plugin.execute(new UrlFetchPluginBo(urlFetchPluginArgs, httpHeaders, url, httpMethod, httpUsername, httpPassword, charset));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            holder.setValue(plugin);
        }
        if (resultMap != null) {
            if (resultMap.containsKey(UrlFetchPlugin.RETURN_DATA_KEY_ENCODING)) task.setSource((String) resultMap.get(UrlFetchPlugin.RETURN_DATA_KEY_ENCODING));
            task.setName((String) resultMap.get(UrlFetchPlugin.RETURN_DATA_KEY_CONTENT));
            task.setType((String) resultMap.get(UrlFetchPlugin.RETURN_DATA_KEY_REALURL));
            // An empty or absent list leaves the task description as it was.
            List<String> exUrls = (List<String>) resultMap.get(UrlFetchPlugin.RETURN_DATA_KEY_EXCEPTION_URL);
            if (exUrls != null && !exUrls.isEmpty()) {
                String desc = MessageResolver.getMessage("fetch.url.plugin.exception");
                for (String exUrl : exUrls) {
                    // Each exception URL goes on its own CRLF-separated line between the two
                    // messages, e.g. two URLs give four lines in all.
                    desc += "\r\n" + exUrl;
                }
                desc += "\r\n" + MessageResolver.getMessage("fetch.url.plugin.exception.desc");
                task.setDescription(desc);
            }
            if (resultMap.containsKey(UrlFetchPlugin.RETURN_DATA_KEY_HEADERS)) {
                Map<String, Map<String, List<String>>> uriHeaders = (Map<String, Map<String, List<String>>>) resultMap.get(UrlFetchPlugin.RETURN_DATA_KEY_HEADERS);
                if (uriHeaders != null) {
                    for (String uri : uriHeaders.keySet()) {
                        final Map<String, List<String>> headers = uriHeaders.get(uri);
                        final HttpHeaders header = new HttpHeaders();
                        // Only Set-Cookie values are copied; a URI with no headers still gets an
                        // empty header array passed on.
                        if (headers != null && headers.containsKey("Set-Cookie")) {
                            for (String cookie : headers.get("Set-Cookie")) {
                                header.addHeader("Set-Cookie", cookie);
                            }
                        }
                        final Header[] cookies = header.getHeaders("Set-Cookie");
                        try {
                            // A malformed URI key is logged and skipped, and the remaining URIs
                            // are still processed.
                            HttpCookieUtils.storeCookies(cookieStore, new URL(uri), cookies);
                        } catch (MalformedURLException e) {
                          ErrorLogger.logError(e);
                        }
                    }
                }
            }
            // Runs only when a result map exists, so a failed plugin call never triggers encoding
            // resolution.
            if (task.getSource() == null)
                task.setSource(EncodingResolver.resolve(context.getFetchConfig(), url, context.getDefaultCharset())); //获取编码
        }
    }
}
