package app.crawler;

public class DefaultVersionInfo implements VersionInfo {
    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getMinVersion() {
        return "1.0";
    }

    @Override
    public String getUpdateMessage(ServiceContext config) {
        return "Successfully updated to" + " 1.0 version.";
    }

}
