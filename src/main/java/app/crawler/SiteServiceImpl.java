/*
 * Site operations built on the DAOs, caches and task queue supplied by the shared service context.
 * Exports serialize one or all site records to JSON, with dates written in the format from the
 * settings store. Adds and updates copy a SiteInfo into a site table record. Delete and purge only
 * queue asynchronous tasks and report true at once, and removability is checked against the rules,
 * deployments and URLs that belong to the site.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.Date;
import java.util.List;

/**
 * SiteServiceImpl
 * 站点服务实现
 * 
 */
public final class SiteServiceImpl implements SiteService { 
    
	// 服务上下文
    private ServiceContext context;

    /**
     * 构造器
     * @param context 服务上下文
     */
    public SiteServiceImpl(ServiceContext context) {
        this.context = context;
    }

    @Override
    public String exportSiteList() {
        // 查询所有站点信息
        List<Crawler_SiteTable> list = this.context.getSiteDao().findAll();
        // With no sites, null is returned rather than an empty JSON array.
        if (list == null || list.isEmpty()) {
            return null;
        }
        JsonBuilder jsonBuilder = new JsonBuilder();
        // The date format is read from settings on every call, so a changed setting applies to the
        // next export.
        DateAdapter adapter = new DateAdapter(this.context.getSettingsStore().getDateFormat());
        jsonBuilder.registerTypeAdapter(Date.class, adapter);
        jsonBuilder.build();
        return TypeToken.toJsonWith(list, jsonBuilder);
    }

    @Override
    public String exportSite(final Long siteId) {
        Crawler_SiteTable site = this.context.getSiteDao().findById(siteId);
        if (site == null) {
            return null;
        }
        JsonBuilder jsonBuilder = new JsonBuilder();
        DateAdapter adapter = new DateAdapter(this.context.getSettingsStore().getDateFormat());
        jsonBuilder.registerTypeAdapter(Date.class, adapter);
        jsonBuilder.build();
        return TypeToken.toJsonWith(site, jsonBuilder);
    }

    @Override
    public Long addSite(final SiteInfo site) {
    	// 实例化站点信息表对象
    	Crawler_SiteTable siteTable = new Crawler_SiteTable(
				site.getId(),
				site.getName(),
				site.getUrl(),
				site.getDesc(),
				site.getStartPage(),
				site.getCharset(),
				site.getDepth(),
				site.getInterval(),
				site.getTimeout(),
				site.getThreads(),
				null,
				site.getProxy(),
				site.getUserAgent(),
				site.getCookie(),
				site.getHeaders(),
				site.getEncoding(),
				site.getRetryTimes(),
				site.getSleepTime(),
				site.getMaxDepth(),
				site.isJsEnabled(),
				site.getLoginUrl(),
				site.getLoginName(),
				site.getLoginPwd(),
				site.getStatus(),
				site.getCreateTime(),
				site.getUpdateTime(),
				site.getRemark()
		);
        // The HTTP request id is not a constructor argument, so it is set separately.
        siteTable.setHttpRequestId(site.getHttpRequestId());
    	// 持久化操作
        Long siteId = this.context.getSiteDao().insert(siteTable);
        // the new site's rules version, which its rules and rule tests read
        Crawler_DataRulesVerTable version = new Crawler_DataRulesVerTable();
        // The version row takes the id generated by the site insert, which is why it is inserted
        // second.
        version.setSiteId(siteId);
        this.context.getServerConfig().insert(version);
        return siteId;
    }

    @Override
    public boolean updateSite(final SiteInfo site) {
    	// 实例化站点信息表对象
    	Crawler_SiteTable siteTable = new Crawler_SiteTable(
				site.getId(),
				site.getName(),
				site.getUrl(),
				site.getDesc(),
				site.getStartPage(),
				site.getCharset(),
				site.getDepth(),
				site.getInterval(),
				site.getTimeout(),
				site.getThreads(),
				null,
				site.getProxy(),
				site.getUserAgent(),
				site.getCookie(),
				site.getHeaders(),
				site.getEncoding(),
				site.getRetryTimes(),
				site.getSleepTime(),
				site.getMaxDepth(),
				site.isJsEnabled(),
				site.getLoginUrl(),
				site.getLoginName(),
				site.getLoginPwd(),
				site.getStatus(),
				site.getCreateTime(),
				site.getUpdateTime(),
				site.getRemark()
		);
        siteTable.setHttpRequestId(site.getHttpRequestId());
    	// 持久化验证
        SiteDao siteDao = this.context.getSiteDao();
        // The site is looked up first. A missing id raises QueueException with a message carrying
        // that id, and an existing one returns the DAO's update result.
        Crawler_SiteTable existing = siteDao.findById(site.getId());
        if (existing == null) {
            throw new QueueException(MessageResolver.getMessage("site.not.found.id", site.getId()));
        } else {
            return siteDao.update(siteTable);
        }
    }

    @Override
    public boolean deleteSite(final Long id) {
    	// 异步处理：删除站点
        DeleteCallback callback = new DeleteCallback();
        TaskRequest task = new TaskRequest();
        // String.valueOf turns a null id into the text "null" instead of throwing.
        task.addParam("siteId", String.valueOf(id));
        task.setCallback(callback);
        this.context.getTaskQueue().submit(task);
        // True only means the task was queued; the deletion itself happens later through the
        // callback.
        return true;
    }

	@Override
	public String checkSiteRemovable(final Long id) {
		// （1）采集规则
		if (this.context.getRulesDao().hasRules(id)) {
			// Checks run in order: rules, then deployments, then URLs. The first one found returns
			// its message.
			return MessageResolver.getMessage("site.remove.check.crawl.rules.isexist");
		}
		// （2）字段定义
		if (this.context.getDeployTableDao().hasDeployments(id)) {
			return MessageResolver.getMessage("site.remove.check.data.deploy.isexist");
		}
		// （3）URL 管理
		if (this.context.getCrawlUrlDao().hasUrls(id)) {
			return MessageResolver.getMessage("site.remove.check.crawl.urls.isexist");
		}

		// Callers tell a removable site by this exact "success" string; any other value is a
		// reason message.
		return "success";
	}

    @Override
    public boolean purgeSite(final Long id) {
    	// 清除缓存
        this.context.getCacheManager().getSiteTableTask().evict(id);
        // 异步处理：清除站点资源
        PurgeCallback callback = new PurgeCallback();
        TaskRequest task = new TaskRequest();
        task.addParam("siteId", id.toString());
        task.setCallback(callback);
        this.context.getTaskQueue().submit(task);
        return true;
    }

	@Override
	public boolean isSiteNameUnique(Long siteId, String name) {
		return this.context.getSiteDao().isNameUnique(siteId, name);
	}
	
}
