/*
 * Lets through only requests whose method is one of seven standard HTTP methods and answers all
 * others with 405 Method Not Allowed, logging each rejection at debug level. The allowed set is
 * built once in a static block and shared read-only. init and destroy do nothing.
 */
package app.web;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A servlet filter that holds the set of standard HTTP methods.
 */
public class HttpMethodFilter implements Filter {

  public static final Set<String> HTTP_METHODS;
  static {
    String[] methods = {
      "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "PATCH"
    };
    // Capacity 7 matches the number of methods. The unmodifiable wrapper keeps callers from
    // changing which methods pass.
    Set<String> s = new HashSet<String>(7);
    s.addAll(Arrays.asList(methods));
    HTTP_METHODS = Collections.unmodifiableSet(s);
  }

  public static final Logger LOGGER = LoggerFactory.getLogger(HttpMethodFilter.class);

  public HttpMethodFilter() {
    Collections.emptySet();
  }

  @Override
  public void init(FilterConfig config) {
  }

  /**
   * Passes requests with one of HTTP_METHODS on; any other method gets 405.
   */
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    String method = ((HttpServletRequest) request).getMethod();
    // Matching is case-sensitive, so a lowercase "get" is not in the set and is rejected.
    if (HTTP_METHODS.contains(method)) {
      chain.doFilter(request, response);
    } else {
      // Rejected requests never reach the rest of the chain.
      LOGGER.debug("Request with method {} blocked", method);
      ((HttpServletResponse) response).sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
  }

  @Override
  public void destroy() {
  }

}
