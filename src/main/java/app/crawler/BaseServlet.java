package app.crawler;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * A servlet of the crawler: it gets the program's context when it starts.
 */
public abstract class BaseServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected ServiceContext context;

    @Override
    public void init() throws ServletException {
        context = AppContextHolder.getInstance().getServiceContext();
    }
}
