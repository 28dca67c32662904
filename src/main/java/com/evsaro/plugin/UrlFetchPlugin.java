/*
 * Plug-in contract for fetching a URL: execute takes a UrlFetchPluginBo and returns a String-keyed
 * map, whose key names are defined by the constants below, and may throw IOException; destory
 * takes nothing and returns nothing.
 */
package com.evsaro.plugin;

import com.evsaro.plugin.bo.UrlFetchPluginBo;

import java.io.IOException;
import java.util.Map;

public interface UrlFetchPlugin {

   /**
    * Interface constants are implicitly public static final; callers look up the result map by
    * these strings.
    */
   public static final String RETURN_DATA_KEY_CONTENT = "content";
   
   public static final String RETURN_DATA_KEY_REALURL = "realURL";
   
   public static final String RETURN_DATA_KEY_INCLUDE_JS = "includeJS";
   
   public static final String RETURN_DATA_KEY_COOKIES = "cookies";
   
   public static final String RETURN_DATA_KEY_HEADERS = "headers";
   
   public static final String RETURN_DATA_KEY_ENCODING = "encoding";
   
   public static final String RETURN_DATA_KEY_EXCEPTION_URL = "exceptionURL";
   
   public Map<String,Object> execute(UrlFetchPluginBo bo) throws IOException;
   
   public void destory();
}
