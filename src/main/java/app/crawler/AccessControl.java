package app.crawler;

/**
 * Gives the permissions of the signed-in account, and the cipher of stored passwords.
 */
public class AccessControl {

    private final ServiceContext context;
    private final PermissionSet permissions;

    public AccessControl(ServiceContext context) {
        this.context = context;
        this.permissions = new PermissionSet(context);
    }

    /** The cipher of stored passwords. */
    public PasswordCipher getCipher() {
        return new PasswordCipher(context.getSettingsStore());
    }

    public PermissionSet getPermissions() {
        return permissions;
    }
}
