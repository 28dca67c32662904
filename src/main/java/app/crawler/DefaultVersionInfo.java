/*
 * VersionInfo step whose source and target are both "1.0"; apply leaves the context untouched and
 * only returns a success message.
 */
package app.crawler;

public class DefaultVersionInfo implements VersionInfo {
    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getTargetVersion() {
        return "1.0";
    }

    @Override
    public String apply(ServiceContext context) {
        return "Successfully updated to 1.0 version.";
    }

}
