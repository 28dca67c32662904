/*
 * Exposes settings operations as a JSON-RPC service backed by the context's settings service:
 * clearing site data, saving, querying and clearing the cache. The string form of save parses a
 * JSON object of properties and checks the e-mail fields. It also encrypts the SMTP password and
 * normalizes the users property, then hands the map to the map form.
 */
package app.crawler;

import java.io.Serializable;
import java.util.Map;

/**
 * 系统设置
 */
public class SettingsAction extends AbstractJsonRpcService implements Serializable {

    private static final long serialVersionUID = 1908507017420234144L;

    private ServiceContext context;

    public SettingsAction(ServiceContext context) {
        this.context = context;
    }

    public Boolean dataClearService(Long id, Long siteId, String types) {
        if (types != null && !"".equals(types)) {
            // A comma list such as "a,b" becomes the table names {"a","b"}. A null or empty list
            // clears nothing, and true is returned either way.
            String[] tables = types.split(",");
            context.getSettingsService().clearData(siteId, tables);
            return true;
        }
        return true;
    }

    public Boolean save(Long id, String properties) {
        Map<String, String> map = new JsonHelper<Map<String, String>>() {
        }.fromJson(properties);
        // A null or empty parsed map skips validation and saving but still returns true.
        if (map != null && !map.isEmpty()) {
            if (map.containsKey("system.property.email") && map.get("system.property.email") != null
                    && !"".equals(map.get("system.property.email"))) {
                if (!UrlUtil.isEmail(map.get("system.property.email"))) {
                    throw new QueueException(MessageResolver.getMessage("config.invalid.app.email"));
                }
            }
            if (map.containsKey("system.property.smtpUsername") 
                    && map.get("system.property.smtpUsername") != null
                    && !"".equals(map.get("system.property.smtpUsername"))) {
                if (!UrlUtil.isEmail(map.get("system.property.smtpUsername"))) {
                    throw new QueueException(MessageResolver.getMessage("config.invalid.email"));
                }
            }
            // "******" is the masked password, so it is removed and not saved. An empty string is
            // saved as it is. Any other value is encrypted; if encryption fails, the error is
            // logged and rethrown as a QueueException with its message.
            if (map.containsKey("system.property.smtpPassword")) {
                if ("******".equals(map.get("system.property.smtpPassword"))) {
                    map.remove("system.property.smtpPassword");
                } else if (!"".equals(map.get("system.property.smtpPassword"))) {
                    String pwd = map.get("system.property.smtpPassword");
                    try {
                        pwd = context.getAccessControl().getCipher().encrypt(pwd);
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                        throw new QueueException(e.getMessage());
                    }
                    map.put("system.property.smtpPassword", pwd);
                }
            }
            if (map.containsKey("system.property.users") && map.get("system.property.users") != null) {
                String value = map.get("system.property.users");
                // Whitespace is stripped only for the comparison, so " * " is stored as "*", while
                // other values keep their spacing.
                if ("*".equals(value.replaceAll("\\s*", ""))) {
                    map.put("system.property.users", "*");
                }
            }
            save(id, map);
        }
        return true;
    }

    public Boolean save(Long id, Map<String, String> properties) {
        context.getSettingsService().saveProperties(properties);
        return true;
    }

    public String query(Long id) {
        return context.getSettingsService().queryProperties();
    }

    public Boolean cacheClear(Long id) {
        context.getSettingsService().clearCache();
        return true;
    }

    @Override
    protected ServiceContext getServiceContext() {
        return context;
    }

}
