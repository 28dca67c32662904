/*
 * Builds a ServletContext as a dynamic proxy for starting the program in tests.
 * getResourceAsStream opens files under src/main/webapp, relative to the working directory, and
 * gives null for a missing file; getContextPath gives an empty string; any other call returns
 * null.
 */
package app.crawler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

/**
 * A servlet context for starting the program in a test: resources come from src/main/webapp.
 */
final class TestServletContext {

    private TestServletContext() {
    }

    static ServletContext create() {
        return (ServletContext) Proxy.newProxyInstance(TestServletContext.class.getClassLoader(),
                new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getResourceAsStream":
                        try {
                            // The resource path is appended as given, so it must begin with a
                            // slash.
                            return new FileInputStream("src/main/webapp" + args[0]);
                        } catch (FileNotFoundException e) {
                            return null;
                        }
                    case "getContextPath":
                        return "";
                    default:
                        return null;
                    }
                });
    }

    static ServletContextEvent event() {
        return new ServletContextEvent(create());
    }

    /** Puts the settings back as they were: settings added since are removed. */
    static void restoreSettings(SettingsStore settings, Map<String, String> original) {
        Map<String, String> restore = new HashMap<String, String>();
        for (String name : settings.loadAll().keySet()) {
            // Every current name starts as null, so names absent from original are cleared; putAll
            // then lays the original values over them.
            restore.put(name, null);
        }
        restore.putAll(original);
        settings.saveAll(restore);
    }
}
