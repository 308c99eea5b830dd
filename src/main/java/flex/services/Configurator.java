/*
 * Loads the settings once, when constructed, and wraps them in one ApplicationConfiguration that
 * it hands out unchanged.
 */
package flex.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings file services.properties from the class path.
 */
public class Configurator
{
  private final ApplicationConfiguration applicationConfiguration;

  Configurator()
  {
    Properties settings = new Properties();
    // A read error becomes an unchecked IllegalStateException, so construction either yields
    // loaded settings or fails.
    try(InputStream in = Configurator.class.getResourceAsStream("/services.properties"))
    {
      settings.load(in);
    }
    catch(IOException e)
    {
      throw new IllegalStateException("Cannot read services.properties", e);
    }
    applicationConfiguration = new ApplicationConfiguration(settings);
  }

  public ApplicationConfiguration getApplicationConfiguration()
  {
    return applicationConfiguration;
  }
}
