package app.crawler;

/**
 * 配置工厂接口
 */
public interface RequestFactory {

    /**
     * 创建Url爬取请求
     * @param parentResult 父抓取结果对象
     * @param link 待抓取链接
     * @param forEntry 是否为entry
     * @param userAgent 浏览器本地标识符
     * @param refererUrl 引用地址
     * @return 爬虫任务配置
     */
    TaskConfig createRequest(CrawlResult parentResult, String link, boolean forEntry,
                             String userAgent, String refererUrl);
}
