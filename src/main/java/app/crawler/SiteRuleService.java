/*
 * JSON-RPC service for site rules that checks its arguments and passes the work to the site-rule
 * repository of the shared service context. create and update follow one sequence: require
 * propertyId (and id for update), reject a blank name, reject a name the repository reports as
 * taken, then build a SiteRule whose login fields or content are filled according to the
 * cookie-get type. Query, login-test and login-cookie calls pass their arguments straight through.
 * Missing identifiers raise SystemException, while name problems raise QueueException, each with a
 * localized message.
 */
package app.crawler;

import java.io.Serializable;

public class SiteRuleService extends AbstractJsonRpcService implements Serializable {

    private static final long serialVersionUID = 3895563348778476055L;

    private ServiceContext context;

    public SiteRuleService(ServiceContext context) {
        this.context = context;
    }

    public String query(Long propertyId) {
        return context.getSiteRuleRepo().findAll();
    }

    public String getSiteHttpRequestBo(Long propertyId, Long id) {
        return context.getSiteRuleRepo().findHttpRequest(id);
    }

    public Boolean remove(Long propertyId, Long id) {
        // propertyId must be non-null here even though it is not passed to the repository.
        if (propertyId == null || id == null) {
            throw new SystemException(MessageResolver.getMessage("common.system.errors"));
        }
        return context.getSiteRuleRepo().deleteById(id);
    }

    public Long create(Long propertyId, String name, String content, String charset, String regions, String targetUrl, Integer counter, String type, String url, String headers, String body, String method, String cookies, String comment, String params, String rules, String extra) {
        if (propertyId == null) {
            throw new SystemException(MessageResolver.getMessage("common.system.errors"));
        }
        // A name made only of spaces counts as blank. The untrimmed name is what gets checked and
        // stored.
        if (name == null || "".equals(name.trim())) {
            throw new QueueException(MessageResolver.getMessage("name.null"));
        }
        SiteRuleRepository repository = this.context.getSiteRuleRepo();
        // create passes null where update passes the rule's own id.
        if (repository.existsByName(null, name)) {
            throw new QueueException(MessageResolver.getMessage("isExist.name"));
        }
        // The rule is built with a null id. The Long returned by insert is what the caller
        // receives.
        SiteRule vo = new SiteRule(null, name, charset, regions, targetUrl, counter, comment);
        vo.setCookieGetMethod(type);
        // Type "2" stores a login request, and the parameter names do not match the setters: body
        // goes to loginCodeUrl, url to loginUrl, params to loginUrlParams, rules to loginCode and
        // extra to referer. Content is then dropped. Any other type, null included, stores only
        // content and discards every login argument.
        if (type != null && type.equals("2")) {
            vo.setMethod(method);
            vo.setLoginCodeUrl(body);
            vo.setLoginUrl(url);
            vo.setLoginHeaders(headers);
            vo.setCookies(cookies);
            vo.setLoginUrlParams(params);
            vo.setLoginCode(rules);
            vo.setReferer(extra);
        } else {
            vo.setContent(content);
        }
        return repository.insert(vo);
    }

    public Long update(Long propertyId, Long id, String name, String content, String charset, String regions, String targetUrl, Integer counter, String type, String url, String headers, String body, String method, String cookies, String comment, String params, String rules, String extra) {
        if (propertyId == null || id == null) {
            throw new SystemException(MessageResolver.getMessage("common.system.errors"));
        }
        if (name == null || "".equals(name.trim())) {
            throw new QueueException(MessageResolver.getMessage("name.null"));
        }

        SiteRuleRepository repository = this.context.getSiteRuleRepo();
        if (repository.existsByName(id, name)) {
            throw new QueueException(MessageResolver.getMessage("isExist.name"));
        }
        // Same mapping as in create, but keyed by the given id, so the repository update targets
        // that rule.
        SiteRule vo = new SiteRule(id, name, charset, regions, targetUrl, counter, comment);
        vo.setCookieGetMethod(type);
        if (type != null && type.equals("2")) {
            vo.setMethod(method);
            vo.setLoginCodeUrl(body);
            vo.setLoginUrl(url);
            vo.setLoginHeaders(headers);
            vo.setCookies(cookies);
            vo.setLoginUrlParams(params);
            vo.setLoginCode(rules);
            vo.setReferer(extra);
        } else {
            vo.setContent(content);
        }
        return repository.update(vo);
    }

    public Boolean loginTest(Long propertyId, String url, String cookies, String headers, String method, String body, String params, String rules, String extra, String loginTestUrl) {
        // No argument is checked here, and propertyId is not forwarded.
        return context.getSiteRuleRepo().loginTest(url, cookies, headers, method, body, params, rules, extra, loginTestUrl);
    }

    public String loginCookie(Long propertyId, String url, String cookies, String headers, String method, String body, String params) {
        return context.getSiteRuleRepo().loginCookie(url, cookies, headers, method, body, params);
    }

    @Override
    protected ServiceContext getServiceContext() {
        return this.context;
    }
}
