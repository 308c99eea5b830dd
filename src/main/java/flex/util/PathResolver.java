/*
 * Each thread holds its own resolver; setting one replaces only that thread's previous resolver,
 * and setting null clears it.
 */
package flex.util;

/**
 * Resolves the paths the compiler meets. The one set for a thread is the one its compiler uses.
 */
public class PathResolver
{
  private static final ThreadLocal threadLocalPathResolver = new ThreadLocal();

  public static void setThreadLocalPathResolver(PathResolver pathResolver)
  {
    threadLocalPathResolver.set(pathResolver);
  }
}
