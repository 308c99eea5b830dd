/*
 * Both methods return fixed strings and keep no state, so one shared instance can serve every
 * thread.
 */
package flex.services.extensions;

/**
 * The endings of compiled movies' URLs: "app.mxml" is served as "app.mxml.swf", and an inline
 * source's hash gets ".mxml.swf".
 */
public class ExtensionManager
{
  public String getSwfExt()
  {
    return ".swf";
  }

  public String getMxmlSwfExt()
  {
    return ".mxml.swf";
  }
}
