package app.crawler;

/**
 * The current language of the user interface, cached in the shared cache.
 */
public class LanguageService {

    /** The id of the current language. */
    public static final Long CURRENT = 1L;

    private static final String KEY = "LANG>";

    private final ServiceContext context;

    public LanguageService(ServiceContext context) {
        this.context = context;
    }

    /** The cached current language, else the one of "system.property.language". */
    public LanguageInfo findCurrentLanguage() {
        LanguageInfo cached = (LanguageInfo) context.getCacheContext().get(KEY + CURRENT);
        if (cached != null) {
            return cached;
        }
        String setting = context.getSettingsStore().getProperty("system.property.language");
        if (setting == null) {
            return null;
        }
        String[] parts = setting.split("_");
        LanguageInfo language = new LanguageInfo();
        language.setId(CURRENT);
        language.setLanguage(parts[0]);
        language.setCountry(parts.length == 2 ? parts[1] : "");
        language.setLanguagePath(setting.replace('_', '-').toLowerCase());
        return language;
    }

    public void putLanguage(Long id, LanguageInfo language) {
        context.getCacheContext().put(KEY + id, language);
    }
}
