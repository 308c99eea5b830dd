/*
 * Stand-in: part of a plain stand-in for the MXML compiler, which no served package provides. It
 * reads the MXML for real and makes no SWF movie.
 */
package flex.compiler;

import flex.compiler.parser.MxmlComponent;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Opens MXML documents.
 */
public class MxmlCompiler
{
  // Parse errors go to the thread's message handler.
  public MxmlComponent openDocument(String filename, Stage stage) throws IOException
  {
    InputSource source = new InputSource(new File(filename).toURI().toString());
    return parse(source, filename, stage, MessageHandler.getThreadLocalMessageHandler());
  }

  /**
   * A parse error goes to the handler with the file and line, and gives null. Otherwise the stage
   * takes its size from the root's width and height: "400" is a width of 400, "100%" a
   * widthPercent.
   */
  MxmlComponent parse(InputSource source, String filename, Stage stage, MessageHandler handler) throws IOException
  {
    Element root;
    try
    {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
    }
    catch(SAXParseException e)
    {
      handler.logError(filename, e.getLineNumber(), e.getMessage());
      return null;
    }
    catch(SAXException | ParserConfigurationException e)
    {
      throw new IOException(e);
    }
    String width = root.getAttribute("width");
    String height = root.getAttribute("height");
    if(width.indexOf('%') != -1)
      stage.widthPercent = width;
    else if(width.length() > 0)
      stage.width = Integer.parseInt(width);
    if(height.indexOf('%') != -1)
      stage.heightPercent = height;
    else if(height.length() > 0)
      stage.height = Integer.parseInt(height);
    return new MxmlComponent(root);
  }
}
