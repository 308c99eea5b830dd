/*
 * At startup, creates one MxmlManager and stores it as a servlet context attribute, so every
 * request of the application shares it.
 */
package flex.server.j2ee;

import flex.compiler.MxmlManager;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Puts the application's MxmlManager in the servlet context, under the key that the mxml tag
 * looks it up by.
 */
public class MxmlContextListener implements ServletContextListener
{
  public void contextInitialized(ServletContextEvent event)
  {
    // The key is the hash of the class loader that loaded MxmlManager followed by the class name,
    // with no separator, and any reader must build it the same way.
    String key = MxmlManager.class.getClassLoader().hashCode() + MxmlManager.class.getName();
    event.getServletContext().setAttribute(key, new MxmlManager());
  }
}
