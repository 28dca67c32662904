/*
 * Answers GET and POST alike at one install endpoint. Each request resolves the version through
 * VersionResolver using the inherited context, then forwards to a static success page.
 */
package app.crawler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InstallServlet extends BaseServlet
{
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        runInstall(request, response);
    }
    
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        runInstall(request, response);
    }


    private void runInstall(HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        VersionResolver resolver;
		
        resolver = new VersionResolver(context);
		// A failed version resolve is logged and answered with an error instead of the success page.
		try {
			resolver.resolveVersion();
		} catch (InstallException e) {
			ErrorLogger.logError(e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		}
		
		// Content type and encoding are set before the forward, so the success page is sent as
		// UTF-8 HTML.
		response.setContentType("text/html");   
        response.setCharacterEncoding("UTF-8"); 
        try {
			request.getRequestDispatcher("/install/install_success.html").forward(request, response);
		} catch (ServletException e) {
			// A ServletException from the forward is only logged and not rethrown, so the method
			// returns normally.
			ErrorLogger.logError(e);
		}
    }
}
