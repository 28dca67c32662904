/*
 * Serves the fetched source of a page as plain text. POST is handled like GET. GET checks the
 * view-code permission, decodes the "u" parameter, fetches the page for the given site through the
 * page test service, and writes the timing and size before the content.
 */
package app.crawler;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查看网页源代码
 *
 */
public class ViewCodeServlet extends HttpServlet {

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ServiceContext context = AppContextHolder.getInstance().getServiceContext();
        // Without permission, the reply is JSON with code "401" and a localized message; the 401
        // is carried only in the body.
        if (!context.getAccessControl().getPermissions().viewCodeServlet()) {
            Map<String, String> map = new HashMap<String, String>(2);
            map.put("code", "401");
            map.put("message", MessageResolver.getMessage("common.no.permissions"));
            response.setCharacterEncoding("UTF-8");
            response.setContentType("text/plain");
            response.getWriter().write(TypeToken.toJson(map));
            response.getWriter().close();
            return;
        }
        String check_url = request.getParameter("u");
        String url = null;
        if (check_url != null && !"".equals(check_url)) {
            url = UrlHelper.decode(check_url);
        }
        // If u is missing or does not decode to an http or https URL, the request ends with
        // nothing written.
        if (url == null || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            return;
        }
        // A missing or non-numeric siteId throws NumberFormatException here.
        Long siteId = Long.valueOf(request.getParameter("siteId"));
        TestResult testResult = (TestResult) context.getPageTestService().fetchPage(siteId, url);
        NumberFormat numberFormat = new DecimalFormat("#,##0.###");
        int contentLength = 0;
        if (testResult.getContent() != null) {
            contentLength = testResult.getContent().length();
        }
        Long costTime = testResult.getCostTime();
        String content = testResult.getContent();
        // The size counts characters, not bytes, and shows KB with grouping and up to three
        // decimals: 1536 characters show as "1.5KB".
        String text = MessageResolver.getMessage("view.code.time") + costTime + "ms\r\nContent Length："
                + numberFormat.format(contentLength / 1024.0D) + "KB\r\n\r\n" + content;
        response.reset();
        response.setContentType("text/plain");
        response.setHeader("X-Content-Type-Options", "nosniff");
        // The reply is encoded in the page's own charset when it is known, otherwise in UTF-8.
        response.setCharacterEncoding(testResult.getCharset() == null ? "UTF-8" : testResult.getCharset());
        response.getWriter().print(text);
        response.getWriter().close();
    }

}
