/*
 * Holds one fixed, immutable profile built when the class loads. Callers get it only by passing
 * the exact, case-sensitive name, and then read its public final fields directly.
 */
package flex.server.j2ee;

/**
 * What a page needs to load the player plugin: the ActiveX classid, the CAB codebase and its
 * version, and the page where the plugin is downloaded. Profiles are looked up by name.
 */
public class PluginProfile
{
  /**
   * The codebase ends in a version marker, and SwfEntry appends codebaseVersion to it to form the
   * object element's codebase attribute.
   */
  private static final PluginProfile defaultProfile = new PluginProfile(
      "clsid:D27CDB6E-AE6D-11cf-96B8-444553540000",
      "http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=", "7,0,0,0",
      "http://www.macromedia.com/go/getflashplayer");

  public final String classid;
  public final String codebase;
  public final String codebaseVersion;
  public final String pluginPage;

  private PluginProfile(String classid, String codebase, String codebaseVersion, String pluginPage)
  {
    this.classid = classid;
    this.codebase = codebase;
    this.codebaseVersion = codebaseVersion;
    this.pluginPage = pluginPage;
  }

  // Only "Default Profile" is known; any other name gives null.
  public static PluginProfile getPluginProfile(String name)
  {
    // equals is called on the literal, so a null name gives null rather than throwing.
    return "Default Profile".equals(name) ? defaultProfile : null;
  }
}
