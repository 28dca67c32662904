package app.crawler;

/**
 * Gives the permissions of the signed-in account.
 */
public class AccessControl {

    private final PermissionSet permissions;

    public AccessControl(ServiceContext context) {
        this.permissions = new PermissionSet(context);
    }

    public PermissionSet getPermissions() {
        return permissions;
    }
}
