/*
 * Stand-in: part of a plain stand-in for the MXML compiler, which no served package provides. It
 * reads the MXML for real and makes no SWF movie.
 */
package flex.compiler;

import flex.server.j2ee.PluginProfile;

/**
 * What a compilation is for, and the size the MXML gives the movie.
 */
public class Stage
{
  public String description;
  public PluginProfile client;
  public int width;
  public int height;
  public String widthPercent;
  public String heightPercent;
  // One field for each compiler directive.
  public boolean accessible;
  public boolean debug;
}
