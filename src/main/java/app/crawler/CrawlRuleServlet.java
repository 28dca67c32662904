/*
 * Servlet that accepts a crawl rule set over GET or POST, stores it through the rule service of
 * the application-wide service context, and answers with a plain word.
 */
package app.crawler;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CrawlRuleServlet extends HttpServlet {

    private ServiceContext context;

    public CrawlRuleServlet() {
        // The context is taken once, when the servlet is constructed, and reused for every
        // request.
        this.context = AppContextHolder.getInstance().getServiceContext();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handleRequest(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handleRequest(request, response);
    }

    private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        boolean saved = false;

        // webCrawlerId must be present but its value is never read. If any of the four parameters
        // is missing, nothing is saved and the reply is "failure.".
        if (request.getParameter("webCrawlerId") != null
                && request.getParameter("siteId") != null
                && request.getParameter("rulesVerId") != null
                && request.getParameter("rulesJson") != null) {
            // A non-numeric siteId or rulesVerId makes Long.valueOf throw before any response is
            // written.
            Long siteId = Long.valueOf(request.getParameter("siteId"));
            Long rulesVerId = Long.valueOf(request.getParameter("rulesVerId"));
            String rulesJson = request.getParameter("rulesJson");
            saved = this.context.getRuleService().saveRules(siteId, rulesVerId, rulesJson);
        }
        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        // The body reflects the boolean returned by saveRules.
        response.getWriter().print(saved ? "success." : "failure.");
        response.getWriter().close();

    }
}
