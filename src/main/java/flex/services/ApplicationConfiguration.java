/*
 * Reads production-mode once, at construction; only the text true, in any case, turns it on, and a
 * missing key leaves it off.
 */
package flex.services;

import java.util.Properties;

/**
 * The application's settings. In production mode the request may not turn on debugging.
 */
public class ApplicationConfiguration
{
  private final boolean productionMode;

  ApplicationConfiguration(Properties settings)
  {
    productionMode = Boolean.parseBoolean(settings.getProperty("production-mode"));
  }

  public boolean isProductionMode()
  {
    return productionMode;
  }
}
