/*
 * Stand-in: part of a plain stand-in for the MXML compiler, which no served package provides. It
 * reads the MXML for real and makes no SWF movie.
 */
package flex.compiler.parser;

import org.w3c.dom.Element;

/**
 * The root component of an MXML document.
 */
public class MxmlComponent
{
  private final Element root;

  public MxmlComponent(Element root)
  {
    this.root = root;
  }
}
