package app.crawler;

import com.evsaro.crawler.bean.DataBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one crawled record to the address its deploy rule names, as a JSON POST of the page URL,
 * its digest, the original URL id and the record's name/value pairs. A failed send throws
 * QueueException with the reason.
 */
public final class DeployExecutor {

    private DeployExecutor() {
    }

    public static void execute(DeployResult result, ServiceContext context, Long originalUrlId, String url,
            List<DataBean> dataList, SpiderInfo spider, String dataDigest) {
        Map<String, Object> record = new HashMap<String, Object>();
        record.put("url", url);
        record.put("dataDigest", dataDigest);
        record.put("originalUrlId", originalUrlId);
        record.put("data", dataList);
        HttpRequestConfig config = new HttpRequestConfig();
        config.setUrl(spider.getUrl());
        config.setBody(TypeToken.toJson(record));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        config.setFormParams(headers);
        config.setRetryCount(context.getRetryCount());
        config.setReadTimeout(context.getReadTimeout());
        config.setProxy(context.getProxy());
        try {
            context.getPageLoader().load(config);
            result.setSuccess(true);
            result.setMessage("Deployed to " + spider.getUrl());
        } catch (IOException e) {
            throw new QueueException(e.getMessage());
        }
    }
}
