/*
 * Stand-in: part of a plain stand-in for the MXML compiler, which no served package provides. It
 * reads the MXML for real and makes no SWF movie.
 */
package flex.compiler;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

/**
 * The inline MXML compiled so far, one cache a servlet context.
 */
public class SourceCache
{
  private final Map entries = new ConcurrentHashMap();

  // Kept in the servlet context under this class's name.
  public static synchronized SourceCache getInstance(ServletContext servletContext)
  {
    SourceCache cache = (SourceCache)servletContext.getAttribute(SourceCache.class.getName());
    if(cache == null)
    {
      cache = new SourceCache();
      servletContext.setAttribute(SourceCache.class.getName(), cache);
    }
    return cache;
  }

  // A hex digest of the source.
  public static String sourceToKey(String source)
  {
    try
    {
      return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8)));
    }
    catch(NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public SourceCacheEntry getEntry(String key)
  {
    return (SourceCacheEntry)entries.get(key);
  }

  // Keyed by the entry's cache key.
  public void addEntry(SourceCacheEntry entry)
  {
    entries.put(entry.cacheKey, entry);
  }
}
