package app.crawler;

public interface VersionInfo {
    String getVersion();

    String getMinVersion();

    String getUpdateMessage(ServiceContext config);
}
