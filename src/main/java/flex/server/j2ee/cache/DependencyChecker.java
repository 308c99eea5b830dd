/*
 * Holds one instance created when the class loads, and getChecker returns that same object on
 * every call, from every thread.
 */
package flex.server.j2ee.cache;

/**
 * Tells whether a compiled movie is older than the files it was compiled from. One checker is
 * shared by the whole application.
 */
public class DependencyChecker
{
  private static final DependencyChecker checker = new DependencyChecker();

  public static DependencyChecker getChecker()
  {
    return checker;
  }
}
