package app.crawler;

/**
 * The crawler's side of the rules: rules pushed by a crawler are saved here.
 */
public class RuleService {

    private final ServiceContext context;

    public RuleService(ServiceContext context) {
        this.context = context;
    }

    /** Imports the rules JSON into the site's version (see RulesService.importRulesJson). */
    public boolean saveRules(Long siteId, Long rulesVerId, String rulesJson) {
        return new RulesServiceImpl(context).importRulesJson(siteId, rulesVerId, rulesJson);
    }
}
