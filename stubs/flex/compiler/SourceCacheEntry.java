/*
 * Stand-in: part of a plain stand-in for the MXML compiler, which no served package provides. It
 * reads the MXML for real and makes no SWF movie.
 */
package flex.compiler;

import flex.server.j2ee.PluginProfile;

/**
 * One piece of inline MXML, the movie URL it is served under and the size it gives the movie.
 */
public class SourceCacheEntry
{
  public final String source;
  public final PluginProfile pluginProfile;
  public final String swfUri;
  public final String filename;
  public final String cacheKey;
  public int width;
  public int height;
  public String widthPercent;
  public String heightPercent;

  // The name and the dependency key are not used by this stand-in.
  public SourceCacheEntry(String source, PluginProfile client, String swfUri, String name, String filename, String cacheKey, String dependencyKey)
  {
    this.source = source;
    this.pluginProfile = client;
    this.swfUri = swfUri;
    this.filename = filename;
    this.cacheKey = cacheKey;
  }
}
