/*
 * Holds one shared instance of each CrawlRecord content handler plus a LogService, all built
 * together in the constructor and handed out through getters. Handlers that need the
 * ServiceContext receive it at construction, and the rest are created without arguments. The
 * registry has no method that runs handlers, so callers fetch one by getter and apply it
 * themselves, and any ordering between handlers is decided by that calling code.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

/**
 * The value handlers (by number, see TemplateTagProcessor), the required value check and the
 * failure log. There are no setters, so each getter returns the same instance
 * for the registry's lifetime.
 */
public final class QueueRegistry {
	
	// ////////////////////////////////////////////////////////////////////
	//
	// Value handlers
	//
	// ////////////////////////////////////////////////////////////////////
	
	
	private ContentHandler<CrawlRecord> regexExtractHandler;
	private ContentHandler<CrawlRecord> mustContainHandler;
	private ContentHandler<CrawlRecord> excludeTextHandler;
	private ContentHandler<CrawlRecord> replaceTextHandler;
	private ContentHandler<CrawlRecord> tagStripHandler;
	private ContentHandler<CrawlRecord> lengthFilter;
	
	private ContentHandler<CrawlRecord> trimHandler;
	
	
	// ////////////////////////////////////////////////////////////////////
	//
	// Miscellaneous
	//
	// ////////////////////////////////////////////////////////////////////

	
	private ContentHandler<CrawlRecord> defaultValueHandler;
	private ContentHandler<CrawlRecord> templateHandler; 
	private ContentHandler<CrawlRecord> absoluteUrlHandler;
	private ContentHandler<CrawlRecord> requiredValueCheck;
	private ContentHandler<CrawlRecord> htmlEntityHandler;
	private ContentHandler<CrawlRecord> functionHandler;
	private ContentHandler<CrawlRecord> regexItemHandler;
	/**
	 * Created by the field initializer, which runs before the constructor body; unlike the
	 * context-aware handlers it receives no context.
	 */
	private ContentHandler<CrawlRecord> nestedPageHandler = new NestedPageCrawler();
	
	private ContentHandler<CrawlRecord> mustNotContainHandler; 
	
	private ContentHandler<CrawlRecord> valueTemplateHandler;
	
	/**
	 * The only member that is not a content handler, built from the same context as the handlers.
	 */
	private LogService logService;
	
	/**
	 * Every handler is created eagerly here, so if any handler's constructor throws, the whole
	 * registry fails to build. The same context reference goes to HtmlEntityHandler,
	 * FunctionChainHandler, RequiredValueCheck, TemplateResolver, UrlHandler and LogService.
	 */
	public QueueRegistry(ServiceContext context){
		regexItemHandler = new RegexItemProcessor();
		htmlEntityHandler = new HtmlEntityHandler(context);
		functionHandler = new FunctionChainHandler(context);
		requiredValueCheck = new RequiredValueCheck(context);

		regexExtractHandler = new RegexExtractProcessor();
		mustContainHandler = new MustContainHandler();
		excludeTextHandler = new ExcludeTextHandler();
		replaceTextHandler = new ReplaceTextHandler();
		tagStripHandler = new HtmlTagStripper();
		lengthFilter = new LengthFilter();
		trimHandler = new TrimHandler();

		defaultValueHandler = new DefaultValueHandler(); 
		templateHandler = new TemplateResolver(context);
		absoluteUrlHandler = new UrlHandler(context); 

		mustNotContainHandler = new MustNotContainHandler();
		valueTemplateHandler = new ThisPlaceholderProcessor();
		
		logService = new LogService(context);
	}

	/**
	 * Fields are never reassigned after construction, so every caller of a getter on one registry
	 * gets the same handler object, and any state that handler keeps is shared among those
	 * callers.
	 */
	public ContentHandler<CrawlRecord> getNestedPageHandler() {
		return nestedPageHandler;
	}

	public ContentHandler<CrawlRecord> getRegexItemHandler() {
		return regexItemHandler;
	}

	public ContentHandler<CrawlRecord> getHtmlEntityHandler() {
		return htmlEntityHandler;
	}

	public ContentHandler<CrawlRecord> getFunctionHandler() {
		return functionHandler;
	}
	
	public ContentHandler<CrawlRecord> getRequiredValueCheck() {
		return requiredValueCheck;
	}

	public ContentHandler<CrawlRecord> getRegexExtractHandler() {
		return regexExtractHandler;
	}

	public ContentHandler<CrawlRecord> getMustContainHandler() {
		return mustContainHandler;
	}

	public ContentHandler<CrawlRecord> getExcludeTextHandler() {
		return excludeTextHandler;
	}

	public ContentHandler<CrawlRecord> getReplaceTextHandler() {
		return replaceTextHandler;
	}

	public ContentHandler<CrawlRecord> getTagStripHandler() {
		return tagStripHandler;
	}

	public ContentHandler<CrawlRecord> getLengthFilter() {
		return lengthFilter;
	}

	public ContentHandler<CrawlRecord> getTrimHandler() {
		return trimHandler;
	}

	public ContentHandler<CrawlRecord> getDefaultValueHandler() {
		return defaultValueHandler;
	}

	public ContentHandler<CrawlRecord> getTemplateHandler() {
		return templateHandler;
	}

	public ContentHandler<CrawlRecord> getAbsoluteUrlHandler() {
		return absoluteUrlHandler;
	}

	public ContentHandler<CrawlRecord> getMustNotContainHandler() {
		return mustNotContainHandler;
	}

	public ContentHandler<CrawlRecord> getValueTemplateHandler() {
		return valueTemplateHandler;
	}

	/**
	 * Returns the same LogService on each call, shared by every caller of this registry.
	 */
	public LogService getLogService() {
		return logService;
	}
	
}
