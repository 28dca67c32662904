/*
 * Handles spider management calls: status lookup, removal, creation and update of spider records,
 * and probing a remote spider app. create and update follow the same steps. They validate the URL
 * and make it end with "/", require "It works!" from the app's works endpoint, and fetch version
 * and project through the app's remote API. Then they hand a SpiderSubmission to the
 * SpiderRepository from the shared ServiceContext. Remote calls use a RemoteServiceProxy built for
 * each call, aimed at the app URL plus "_ah/remote/" and an API name.
 */
package app.crawler;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Map;

/**
 * 爬虫管理
 */
public class SpiderAppService
        extends AbstractJsonRpcService
        implements Serializable {

    private static final long serialVersionUID = -4318678999423355597L;

    /**
     * Supplies the repository, data source, proxy and remote-service setup. It is also handed to
     * the base class through getServiceContext.
     */
    private ServiceContext context;

    public SpiderAppService(ServiceContext context) {
        this.context = context;
    }

    public String query(Long ownerId) {
        return this.context.getSpiderRepository().getSpiderStatus();
    }

    public Boolean remove(Long userId, Long spiderId) {
        return this.context.getSpiderRepository().removeSpider(userId, spiderId);
    }

    /**
     * Expects url to end with "/", as create and update store it. An UndeclaredThrowableException
     * gives the string "exception". Any other exception is logged under "APP:" plus the url, and
     * the method returns null.
     */
    public String getSpiderStatusBo(String url) {
        String serviceUrl = url + "_ah/remote/" + "API202";

        RemoteServiceProxy remoteServiceProxy =
                new RemoteServiceProxy(this.context);
        String result = null;

        try {
            SpiderStatusService spiderStatusService =
                    remoteServiceProxy.getService(
                            SpiderStatusService.class,
                            serviceUrl);
            result = spiderStatusService.getStatus();
        } catch (UndeclaredThrowableException e) {
            result = "exception";
        } catch (Exception e) {
            ErrorLogger.logError("APP:" + url, e);
        }
        return result;
    }

    /**
     * Exceptions are not caught here, so a failed lookup stops create or update before anything is
     * written. Missing keys leave version or project null.
     */
    private Map<String, String> fetchVersionInfo(String url) {
        String serviceUrl = url + "_ah/remote/" + "API130";

        RemoteServiceProxy remoteServiceProxy =
                new RemoteServiceProxy(this.context);

        VersionInfoApi versionApi =
                remoteServiceProxy.getService(
                        VersionInfoApi.class, serviceUrl);
        return versionApi.getVersionInfo();
    }

    /**
     * create a new Spider
     */
    public Long create(Long ownerId,
            String url,
            String spiderName,
            Integer interval,
            String schedule) {
        Long spiderId = null;
        if ((url == null)
                || (!UrlUtil.isValidUrl(url))) {
            throw new QueueException(
                    MessageResolver.getMessage("invalid.url"));
        } else {
            if (!url.endsWith("/")) {
                url = url + "/";
            }
        }
        SpiderRepository repository = this.context.getSpiderRepository();
        Integer count = repository.countByUser(ownerId);
        Integer max = this.context.getDataSource().getInteger("spider.maxNum");
        // Refuses once the owner has max or more spiders. With max 5, an owner with 4 may add a
        // fifth, and an owner with 5 is refused.
        if (count >= max) {
            throw new SpiderLimitException(
                    MessageResolver.getMessage(
                            "permissions.spider.max.num",
                            count));
        }

        // Runs before the version lookup and the insert, so an app that fails this check leaves no
        // record.
        this.verifyUrlWorks(url);

        Map<String, String> versionInfo = this.fetchVersionInfo(url);
        SpiderSubmission submission =
                new SpiderSubmission(
                        null,
                        url,
                        spiderName,
                        interval,
                        schedule);
        submission.setVersion(versionInfo.get("version"));
        submission.setProject(versionInfo.get("project"));
        submission.setOwnerId(ownerId);
        spiderId = repository.insertSpider(submission);
        return spiderId;
    }

    /**
     * Runs the same checks as create except the per-owner limit. The submission carries spiderId
     * so that the repository updates that record.
     */
    public Boolean update(Long ownerId,
            Long spiderId,
            String url,
            String spiderName,
            Integer interval,
            String schedule) {
        Boolean success = Boolean.FALSE;
        if ((url == null)
                || (!UrlUtil.isValidUrl(url))) {
            throw new QueueException(
                    MessageResolver.getMessage("invalid.url"));
        } else {
            if (!url.endsWith("/")) {
                url = url + "/";
            }
        }

        this.verifyUrlWorks(url);
        Map<String, String> versionInfo = this.fetchVersionInfo(url);
        SpiderSubmission submission =
                new SpiderSubmission(
                        spiderId,
                        url,
                        spiderName,
                        interval,
                        schedule);
        submission.setVersion(versionInfo.get("version"));
        submission.setProject(versionInfo.get("project"));
        submission.setOwnerId(ownerId);

        success = this.context.getSpiderRepository().updateSpider(submission);

        return success;
    }

    /**
     * Throws QueueException when there is no response, no body, or a body without "It works!". An
     * IOException from the request is rethrown as a QueueException with its message.
     */
    private void verifyUrlWorks(String apiUrl) {
        try {
            HttpRequestConfig config = new HttpRequestConfig();
            config.setUserAgent("UTF-8");
            config.setUrl(apiUrl + "works");
            config.setRetryCount(15);
            config.setConnectTimeout(15000);
            config.setReadTimeout(40);
            config.setProxy(this.context.getProxy());

            HttpResponse response = EncodingResolver.execute(config);
            if ((response == null)
                    || (response.getBody() == null)
                    || (response.getBody().indexOf("It works!") == -1)) {
                throw new QueueException(
                        MessageResolver.getMessage("app.work.exception"));
            }
        } catch (IOException e) {
            throw new QueueException(e.getMessage());
        }
    }

    @Override
    protected ServiceContext getServiceContext() {
        return context;
    }
}
