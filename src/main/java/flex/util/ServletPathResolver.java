/*
 * Only stores the servlet context it is given, and as a PathResolver it can be set as a thread's
 * resolver.
 */
package flex.util;

import javax.servlet.ServletContext;

/**
 * Resolves paths against a web application's servlet context.
 */
public class ServletPathResolver extends PathResolver
{
  private final ServletContext servletContext;

  public ServletPathResolver(ServletContext servletContext)
  {
    this.servletContext = servletContext;
  }
}
