package app.crawler;

/**
 * Switches the language of the user interface.
 */
public interface LanguageSwitch {

    boolean switchLanguage(String language);
}
