package app.crawler;

import java.util.Map;

/**
 * The version information of a remote spider node, at "_ah/remote/API130".
 */
public interface VersionInfoApi {

    /** The node's "version" and "project" (the id of the program it runs). */
    Map<String, String> getVersionInfo();
}
