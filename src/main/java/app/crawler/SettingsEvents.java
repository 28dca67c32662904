package app.crawler;

/**
 * Tells the program that the system settings were saved.
 */
public class SettingsEvents {

    public void publish(ServiceContext context) {
        Log2.info("System settings saved.");
    }
}
