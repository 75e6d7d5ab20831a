package app.servlet;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.Servlet;
import javax.servlet.ServletRegistration;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.server.jetty.FeatureServletContextHandler;

/**
 * Registers filters and servlets with the context's servlet handler, keeping track of the
 * names used and warning when a name is registered again.
 */
public class ServletRegistry {
  public static final Logger log = LoggerFactory.getLogger(ServletRegistry.class);

  public final FeatureServletContextHandler context;
  /**
   * Names seen so far, used only to detect repeats; the sets are never cleared.
   */
  public final Set<String> servletNames = new HashSet<>();
  public final Set<String> filterNames = new HashSet<>();

  public ServletRegistry(FeatureServletContextHandler context) {
    this.context = context;
  }

  /**
   * Adds a filter to the servlet context and returns a dynamic registration for it.
   */
  public final FilterRegistration.Dynamic addFilterHolder(String filterName, FilterHolder holder) {
    // Name the holder before adding it.
    holder.setName(filterName);

    // Add the holder to the context's servlet handler.
    context.getServletHandler().addFilter(holder);

    // Return dynamic registration corresponding to the added holder
    FilterRegistration.Dynamic dynamic = holder.getRegistration();
    // A repeated name only logs a warning; the new holder has already been added.
    if (!filterNames.add(filterName)) {
      log.warn("Overriding the existing {} registered with the name: {}", "filter", filterName);
    }
    return dynamic;
  }

  /**
   * Create a holder for the specific filter class and then register it.
   */
  public FilterRegistration.Dynamic addFilterClass(String filterName, Class<? extends Filter> filter) {
    // Each call wraps the class in a new holder.
    return addFilterHolder(filterName, new FilterHolder(filter));
  }

  /**
   * Adds a servlet to the servlet context and returns a dynamic registration for it.
   */
  public ServletRegistration.Dynamic addServlet2(String servletName, Servlet servlet) {
    // The name is passed to the holder's constructor here, whereas filters are named with setName.
    ServletHolder holder = new ServletHolder(servletName, servlet);

    // Add the holder to the context's servlet handler.
    context.getServletHandler().addServlet(holder);

    // Return dynamic registration corresponding to the added holder
    ServletRegistration.Dynamic dynamic = holder.getRegistration();
    // A repeated name only logs a warning; the new holder has already been added.
    if (!servletNames.add(servletName)) {
      log.warn("Overriding the existing {} registered with the name: {}", "servlet", servletName);
    }
    return dynamic;
  }
}
