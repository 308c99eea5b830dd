/*
 * Gathers what one movie's markup needs and writes it as HTML. A caller builds an entry, sets the
 * size, params and flashvars, then calls sendPluginFragment with the request. That method fills
 * three ordered maps: the object attributes, the nested params and the embed attributes. Their
 * insertion order is the output order, and a later put replaces an earlier value of the same key.
 * pluginProfile and the three param maps must all be set first, because putAll and the
 * LinkedHashMap copy dereference them.
 */
package flex.server.j2ee;

import flex.compiler.Stage;
import flex.server.j2ee.cache.CacheFilter;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import macromedia.util.URLEncoder;

/**
 * A compiled movie to place on a page: its URL, size, plugin profile, params and flashvars.
 */
public class SwfEntry
{
  private final String swfUri;
  private final String sessionId;
  private PluginProfile pluginProfile;
  private int width;
  private int height;
  private String widthPercent;
  private String heightPercent;
  /**
   * Insertion order is kept, and setting a name again replaces its value without moving it.
   */
  private final Map flashVars = new LinkedHashMap();
  /**
   * The three param maps are held by reference, so later changes by the caller still show in the
   * output.
   */
  private Map objectParams;
  private Map embedParams;
  private Map optionalParams;

  public SwfEntry(String swfUri, String sessionId)
  {
    this.swfUri = swfUri;
    this.sessionId = sessionId;
  }

  // The session id comes from the request and the plugin profile from the stage.
  public SwfEntry(HttpServletRequest request, String swfUri, Stage stage)
  {
    // getSessionId creates no session, so a request without one gives a movie URL without
    // jsessionid.
    this(swfUri, CacheFilter.getSessionId(request));
    pluginProfile = stage.client;
  }

  public void setPluginProfile(PluginProfile pluginProfile)
  {
    this.pluginProfile = pluginProfile;
  }

  // A percent, where one is given, is written instead of the pixels.
  public void setDimensions(int width, int height, String widthPercent, String heightPercent)
  {
    this.width = width;
    this.height = height;
    this.widthPercent = widthPercent;
    this.heightPercent = heightPercent;
  }

  public void setFlashVar(String name, Object value)
  {
    flashVars.put(name, value);
  }

  // Attributes of the object element.
  public void setObjectParams(Map objectParams)
  {
    this.objectParams = objectParams;
  }

  // Attributes of the embed element.
  public void setEmbedParams(Map embedParams)
  {
    this.embedParams = embedParams;
  }

  // Param elements inside the object element.
  public void setOptionalParams(Map optionalParams)
  {
    this.optionalParams = optionalParams;
  }

  // Each request parameter becomes a flashvar; only the first value of a repeated one is kept.
  public void addRequestParameters(HttpServletRequest request)
  {
    for(Enumeration names = request.getParameterNames(); names.hasMoreElements(); )
    {
      String name = (String)names.nextElement();
      setFlashVar(name, request.getParameter(name));
    }
  }

  /**
   * Writes an object element with a nested embed element. The movie URL, the size and the merged
   * flashvars replace any value the user gave; the profile's classid, codebase and pluginspage
   * only fill in what the user left unset.
   */
  public void sendPluginFragment(HttpServletRequest request, PrintWriter out, boolean firstOnPage)
  {
    // swfUri is taken from the context root; for example, /ctx plus /apps/movie.swf gives
    // /ctx/apps/movie.swf.
    String movie = request.getContextPath() + swfUri;
    if(sessionId != null)
    {
      // As servlet URL rewriting does, the session id goes before any query string.
      int query = movie.indexOf('?') < 0 ? movie.length() : movie.indexOf('?');
      movie = movie.substring(0, query) + ";jsessionid=" + sessionId + movie.substring(query);
    }
    // The user's own flashvars param is merged into this string, which then replaces that param in
    // params.
    String flashvars = getFlashVars();

    Map object = new LinkedHashMap();
    // classid and codebase go in before the user's object attributes, so a user attribute of the
    // same name replaces them.
    object.put("classid", pluginProfile.classid);
    object.put("codebase", pluginProfile.codebase + pluginProfile.codebaseVersion);
    object.putAll(objectParams);
    // Copying leaves the caller's optionalParams unchanged while movie and flashvars are put in.
    Map params = new LinkedHashMap(optionalParams);
    params.put("movie", movie);
    Map embed = new LinkedHashMap();
    // type and pluginspage come before the user's embed attributes and can be overridden, but src
    // comes after and always wins.
    embed.put("type", "application/x-shockwave-flash");
    embed.put("pluginspage", pluginProfile.pluginPage);
    embed.putAll(embedParams);
    embed.put("src", movie);
    // This is null only when there is neither a user flashvars param nor any flashvar, so no empty
    // flashvars entry is written.
    if(flashvars != null)
    {
      params.put("flashvars", flashvars);
      embed.put("flashvars", flashvars);
    }
    // A percent string wins over pixels: width 550 with widthPercent 100% writes 100%. If
    // setDimensions was never called, the int default 0 is written.
    object.put("width", widthPercent != null ? widthPercent : String.valueOf(width));
    object.put("height", heightPercent != null ? heightPercent : String.valueOf(height));
    // Copying from the object keeps both elements' sizes equal, and because this comes after the
    // putAll, a user width or height is replaced.
    embed.put("width", object.get("width"));
    embed.put("height", object.get("height"));

    // The elements come out in map order: object attributes, then the params, then the embed
    // element inside the object.
    out.println("<object");
    printEach(out, object, "\t%s=\"%s\"");
    out.println("\t>");
    printEach(out, params, "\t<param name=\"%s\" value=\"%s\">");
    out.println("\t<embed");
    printEach(out, embed, "\t\t%s=\"%s\"");
    out.println("\t\t></embed>");
    out.println("</object>");
  }

  // One line a key with a value; keys whose value is null are left out.
  private static void printEach(PrintWriter out, Map map, String format)
  {
    for(Iterator entries = map.entrySet().iterator(); entries.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)entries.next();
      // Null values are skipped, so an unset profile field writes nothing instead of the text
      // null.
      if(entry.getValue() != null)
        out.println(String.format(format, entry.getKey(), entry.getValue()));
    }
  }

  /**
   * Joined by "&": the user's flashvars param as it is, then each flashvar URL-encoded, a flashvar
   * with no value bare. Null when there are none.
   */
  private String getFlashVars()
  {
    StringBuffer buffer = new StringBuffer();
    // The user's text goes first, unencoded; for example, param a=1 with flashvars x=2 and y gives
    // a=1&x=2&y.
    if(optionalParams.get("flashvars") != null)
      buffer.append(optionalParams.get("flashvars"));
    for(Iterator entries = flashVars.entrySet().iterator(); entries.hasNext(); )
    {
      Map.Entry flashVar = (Map.Entry)entries.next();
      // The separator is added only once the buffer holds something, so the result never starts
      // with &.
      if(buffer.length() > 0)
        buffer.append("&");
      // Keys are cast to String, so a flashvar named by any other type throws ClassCastException.
      buffer.append(URLEncoder.encode((String)flashVar.getKey()));
      // An empty string counts as no value, so both it and null write only the name, as y does
      // above.
      if(flashVar.getValue() != null && !flashVar.getValue().equals(""))
        buffer.append("=" + URLEncoder.encode(flashVar.getValue().toString()));
    }
    return buffer.length() > 0 ? buffer.toString() : null;
  }
}
