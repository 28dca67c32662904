/*
 * Answers permission questions for the account held by a service context by looking up keys under
 * the "morePermissions." prefix in the account's profile. A permission counts as granted when the
 * lookup returns a non-null value, and as denied when it returns null or throws
 * CacheMissException. Each named method checks one fixed key, while isAllowed builds the key from
 * its argument, so isAllowed("viewCodeServlet") reads the same key as viewCodeServlet().
 */
package app.crawler;

import java.io.Serializable;

/**
 * 权限集合
 */
public class PermissionSet implements Serializable {

    private static final long serialVersionUID = 5795481523262972378L;

    private ServiceContext context;

    /**
     * Only the context is kept; each check calls getAccount and getProfile again, so a later
     * change to the profile is seen by the next call.
     */
    public PermissionSet(ServiceContext context) {
        this.context = context;
    }

    /**
     * 是否有服务器文件下载的权限
     */
    public Boolean fileDownloadServlet() {
        Integer res = null;
        try {
            // The Integer cast means a non-Integer value under this key throws ClassCastException,
            // which is not caught here.
            res = (Integer) this.context.getAccount().getProfile()
                    .getValue("morePermissions.fileDownloadServlet");
        } catch (CacheMissException e) {
            // A cache miss is read as denial instead of being passed to the caller.
            return false;
        }
        // Only presence is tested: a stored 0 still counts as granted.
        return res != null;
    }

    /**
     * 是否有服务器文件上传的权限
     */
    public Boolean fileUploadServlet() {
        Integer res = null;
        try {
            res = (Integer) this.context.getAccount().getProfile()
                    .getValue("morePermissions.fileUploadServlet");
        } catch (CacheMissException e) {
            return false;
        }

        return res != null;
    }

    /**
     * 是否有HTTP代理文件下载的权限
     */
    public Boolean httpProxyDownloadServlet() {
        Integer res = null;
        try {
            res = (Integer) this.context.getAccount().getProfile()
                    .getValue("morePermissions.httpProxyDownloadServlet");
        } catch (CacheMissException e) {
            return false;
        }
        return res != null;
    }

    /**
     * 是否有HTTP代理文件上传的权限
     */
    public Boolean httpProxyFileUploadServlet() {
        Integer res = null;
        try {
            res = (Integer) this.context.getAccount().getProfile()
                    .getValue("morePermissions.httpProxyFileUploadServlet");
        } catch (CacheMissException e) {
            return false;
        }
        return res != null;
    }

    /**
     * 是否有应用安装的权限
     */
    public Boolean appInstallServlet() {
        Integer res = null;
        try {
            res = (Integer) this.context.getAccount().getProfile()
                    .getValue("morePermissions.appInstallServlet");
        } catch (CacheMissException e) {
            return false;
        }
        return res != null;
    }

    /**
     * 是否有使用xpath函数的权限
     */
    public Boolean readXPathServlet() {
        Integer res = null;
        try {
            res = (Integer) this.context.getAccount().getProfile()
                    .getValue("morePermissions.readXPathServlet");
        } catch (CacheMissException e) {
            return false;
        }
        return res != null;
    }

    /**
     * 是否有使用正则测试函数的权限
     */
    public Boolean regexTestServlet() {
        Integer res = null;
        try {
            res = (Integer) this.context.getAccount().getProfile()
                    .getValue("morePermissions.regexTestServlet");
        } catch (CacheMissException e) {
            return false;
        }
        return res != null;
    }

    /**
     * 是否有查看源码的权限
     */
    public Boolean viewCodeServlet() {
        Integer res = null;
        try {
            res = (Integer) this.context.getAccount().getProfile()
                    .getValue("morePermissions.viewCodeServlet");
        } catch (CacheMissException e) {
            return false;
        }
        return res != null;
    }


    /**
     * Whether the account's profile holds "morePermissions." followed by the name given.
     */
    public boolean isAllowed(Object name) {
        try {
            // No cast here, so a value of any type grants the permission; the name is concatenated
            // as text, so a null name looks up "morePermissions.null".
            return this.context.getAccount().getProfile().getValue("morePermissions." + name) != null;
        } catch (CacheMissException e) {
            return false;
        }
    }
}
