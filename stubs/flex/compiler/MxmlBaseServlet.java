/*
 * Stand-in: part of a plain stand-in for the MXML compiler, which no served package provides. It
 * reads the MXML for real and makes no SWF movie.
 */
package flex.compiler;

import flex.server.j2ee.cache.CacheFilter;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the compiler directives from a request into a stage.
 */
public class MxmlBaseServlet
{
  // Options allowed even in production mode.
  public static void handleAnytimeOptions(HttpServletRequest request, Stage stage)
  {
    stage.accessible = "true".equals(request.getParameter(CacheFilter.ACCESSIBLE));
  }

  // Options allowed only outside production mode.
  public static void handleRestrictedOptions(HttpServletRequest request, Stage stage)
  {
    stage.debug = "true".equals(request.getParameter(CacheFilter.DEBUG));
  }
}
