/*
 * Wraps every request so that code further down the chain can reach the request, its response and
 * the service context through ProcessorRegistry, then unbinds the request and response once the
 * chain returns.
 */
package app.crawler;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Binds each request, its response and the program's context to the thread serving it
 * (see ProcessorRegistry).
 */
public class ProcessorFilter implements Filter {

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        ProcessorRegistry registry = ProcessorRegistry.getInstance();
        // The casts mean a non-HTTP request throws ClassCastException before anything is bound.
        registry.bind((HttpServletRequest) request, (HttpServletResponse) response);
        registry.register(AppContextHolder.getInstance().getServiceContext());
        try {
            chain.doFilter(request, response);
        } finally {
            // Runs even when the chain throws; only the request and response are cleared, and the
            // context stays bound.
            registry.bind(null, null);
        }
    }

    @Override
    public void destroy() {
    }
}
