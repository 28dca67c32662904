/*
 * Publishes the application's service objects on a jabsorb JSON-RPC bridge so that clients can
 * call their methods by name. register passes the bridge to registerServices. registerServices
 * asks the ServiceRegistry singleton for each service and binds it under a fixed string key.
 * Clients reach a method as key.method, so each key is part of the client contract, and renaming
 * one breaks the callers that use it. unregister leaves the bridge as it is, so the bindings made
 * by register stay in place.
 */
package app.crawler;

import java.io.Serializable;

import org.jabsorb.JSONRPCBridge;

public class ServiceRegistrar2 implements Serializable, JsonRpcRegistrar {

    /**
     * Fixed, so serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -2726262110306337530L;

    @Override
    public void register(JSONRPCBridge jsonRpcBridge) {
        // Adds nothing beyond registerServices, which is public and has the same effect when
        // called directly.
        this.registerServices(jsonRpcBridge);
    }

    public void registerServices(JSONRPCBridge jsonRpcBridge) {
        // Each registry getter is called once per registerServices call, in the order shown.
        ServiceRegistry regitry =
                ServiceRegistry.getInstance();

        //web crawler app service
        jsonRpcBridge.registerObject(
            "webCrawlerAppService", regitry.getWebCrawlerAppService());

        // Some keys differ from their getter names, for example morePermissions and
        // acountManageService. A client must use the key string, not the getter's name.
        jsonRpcBridge.registerObject(
            "crawlRulesService", regitry.getCrawlRulesService());
        jsonRpcBridge.registerObject(
                "crawlUrlImportService", regitry.getCrawlUrlImportService());
        //crawl data
        jsonRpcBridge.registerObject(
                "crawlDataService", regitry.getCrawlDataService());
        jsonRpcBridge.registerObject(
                "crawlUrlService", regitry.getCrawlUrlService());
        jsonRpcBridge.registerObject(
                "dataDeployService", regitry.getDataDeployService());
        // site-test service
        jsonRpcBridge.registerObject(
                "siteCrawlTestService", regitry.getSiteCrawlTestService());
        //site-spider app service
        jsonRpcBridge.registerObject(
                "siteSpiderService", regitry.getSiteSpiderService());
        jsonRpcBridge.registerObject(
                "siteTasksService", regitry.getSiteTasksService());
        jsonRpcBridge.registerObject(
                "scheduleService", regitry.getScheduleService());
        //backup service
        jsonRpcBridge.registerObject(
                "backupService", regitry.getBackupService());
        jsonRpcBridge.registerObject(
                "systemService", regitry.getSystemService());
        //email notice service
        jsonRpcBridge.registerObject(
                "emailNoticeService", regitry.getEmailNoticeService());
        // urlcheck service
        jsonRpcBridge.registerObject(
                "urlCheckService", regitry.getUrlCheckService());
        jsonRpcBridge.registerObject(
                "httpInterService", regitry.getHttpInterService());
        //plugin config
        jsonRpcBridge.registerObject(
                "pluginService", regitry.getPluginService());
        jsonRpcBridge.registerObject(
                "pluginConfigService", regitry.getPluginConfigService());
        jsonRpcBridge.registerObject(
                "httpRequestService", regitry.getHttpRequestService());
        // log mgnt
        jsonRpcBridge.registerObject(
                "logService", regitry.getLogService());
        //language config mgnt
        jsonRpcBridge.registerObject(
                "languageService", regitry.getLanguageService());
        //account mgnt
        jsonRpcBridge.registerObject(
                "acountManageService", regitry.getAcountManageService());
        // morePermissionsService mgnt
        jsonRpcBridge.registerObject(
                "morePermissions", regitry.getMorePermissions());
        //error report mgnt
        jsonRpcBridge.registerObject(
                "errorReportJsonRPCService",
                regitry.getErrorReportJsonRPCService());
        jsonRpcBridge.registerObject(
                "fileDownloadStatusService",
                regitry.getFileDownloadStatusService());
        //crawl statistic service
        jsonRpcBridge.registerObject(
                "crawlStatisticService",
                regitry.getCrawlStatisticService());
        jsonRpcBridge.registerObject(
                "crawlRulesVerService",
                regitry.getCrawlRulesVerService());
        jsonRpcBridge.registerObject(
                "crawlDataLogService",
                regitry.getCrawlDataLogService());
        jsonRpcBridge.registerObject(
                "appLogsService", regitry.getAppLogsService());
        jsonRpcBridge.registerObject(
                "configService", regitry.getConfigService());

        jsonRpcBridge.registerObject(
                "crawlQueueService", regitry.getCrawlQueueService());
        //exception mgnt
        jsonRpcBridge.registerObject(
                "crawlUrlExceptionService",
                regitry.getCrawlUrlExceptionService());
        jsonRpcBridge.registerObject(
                "crawlDataExportService",
                regitry.getCrawlDataExportService());
        // To add a service, add one more registerObject call with a key that is not used above.
        jsonRpcBridge.registerObject(
                "systemResetService",
                regitry.getSystemResetService());
    }

    /**
     * No binding is removed here, so keys bound by register stay callable on that bridge.
     */
    @Override
    public void unregister(JSONRPCBridge jsonRpcBridge) {
        // nothing
    }
}
