/*
 * Stand-in: part of a plain stand-in for the MXML compiler, which no served package provides. It
 * reads the MXML for real and makes no SWF movie.
 */
package flex.compiler;

import flex.server.j2ee.PluginProfile;

/**
 * Prepares the stages of an application's compilations.
 */
public class MxmlManager
{
  // Every stage is for the default player; the folder changes nothing in this stand-in.
  public void initStage(Stage stage, String folder)
  {
    stage.client = PluginProfile.getPluginProfile("Default Profile");
  }
}
