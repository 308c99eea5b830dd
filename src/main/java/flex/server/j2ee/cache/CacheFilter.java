/*
 * Static helpers that build the strings identifying a compiled movie: the session id for URL
 * rewriting, a query string of compiler directives, and a cache key for inline MXML, plus access
 * to the application-scope OSCache content cache. generateJspCacheKey reuses
 * appendCompilerDirectives, so a movie URL and its key list the directives in the same order.
 */
package flex.server.j2ee.cache;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.web.ServletCacheAdministrator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import macromedia.util.URLEncoder;

/**
 * The caching of compiled movies: the application's content cache, and the keys and URLs that
 * carry a request's compiler directives.
 */
public class CacheFilter
{
  // The request parameters that direct the compiler: accessible is allowed even in production
  // mode, debug only outside it.
  public static final String ACCESSIBLE = "accessible";
  public static final String DEBUG = "debug";
  /**
   * This array order fixes the order in URLs and keys: accessible always comes before debug.
   */
  private static final String[] compilerDirectives = { ACCESSIBLE, DEBUG };

  public static Cache initCache(ServletContext servletContext)
  {
    return ServletCacheAdministrator.getInstance(servletContext).getAppScopeCache(servletContext);
  }

  /**
   * The id of the request's session, or null when it has none. No session is created.
   */
  public static String getSessionId(HttpServletRequest request)
  {
    HttpSession session = request.getSession(false);
    return session == null ? null : session.getId();
  }

  /**
   * Appends the directives the request gives as a query string, for example "?debug=true".
   */
  public static void appendCompilerDirectives(StringBuffer uri, HttpServletRequest request)
  {
    // The first directive present opens the query with a question mark and later ones use &. If
    // neither parameter is present, nothing is appended. Only the first value of a repeated
    // parameter is used.
    String separator = "?";
    for(int i = 0; i < compilerDirectives.length; i++)
    {
      String value = request.getParameter(compilerDirectives[i]);
      if(value != null)
      {
        uri.append(separator + compilerDirectives[i] + "=" + URLEncoder.encode(value));
        separator = "&";
      }
    }
  }

  /**
   * The page's servlet path, the source hash and the directives, so the same inline MXML on
   * another page or with other directives is compiled apart.
   */
  public static String generateJspCacheKey(HttpServletRequest request, String sourceHash)
  {
    // For example, page /apps/index.jsp, hash H and debug=true give /apps/index.jsp:H?debug=true.
    StringBuffer key = new StringBuffer(request.getServletPath() + ":" + sourceHash);
    appendCompilerDirectives(key, request);
    return key.toString();
  }
}
