/*
 * Creates one ExtensionManager and one Configurator when the class is first used, and the getters
 * always return those same instances, so the settings file is read once.
 */
package flex.services;

import flex.services.extensions.ExtensionManager;

/**
 * Hands out the services shared by the whole application.
 */
public class ServiceFactory
{
  private static final ExtensionManager extensionManager = new ExtensionManager();
  private static final Configurator configurator = new Configurator();

  public static ExtensionManager getExtensionManager()
  {
    return extensionManager;
  }

  public static Configurator getConfigurator()
  {
    return configurator;
  }
}
