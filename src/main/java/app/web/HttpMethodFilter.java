package app.web;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A servlet filter that holds the set of standard HTTP methods.
 */
public class HttpMethodFilter implements Filter {

  /**
   * The seven method names, uppercase. Lookups are case-sensitive.
   */
  public static final Set<String> HTTP_METHODS;
  static {
    String[] methods = {
      "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "PATCH"
    };
    Set<String> s = new HashSet<String>(7);
    s.addAll(Arrays.asList(methods));
    // The set is read-only. Any attempt to modify it throws UnsupportedOperationException.
    HTTP_METHODS = Collections.unmodifiableSet(s);
  }

  public static final Logger LOGGER = LoggerFactory.getLogger(HttpMethodFilter.class);

  public HttpMethodFilter() {
    Collections.emptySet();
  }

}
