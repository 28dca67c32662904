package app.crawler;

public interface VersionInfo {
    /** The stored data version this step upgrades from. */
    String getVersion();

    /** The stored data version after this step. */
    String getTargetVersion();

    /** Upgrades the stored data from getVersion to getTargetVersion; returns the message to log. */
    String apply(ServiceContext context);
}
