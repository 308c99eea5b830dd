/*
 * Stand-in: part of a plain stand-in for the MXML compiler, which no served package provides. It
 * reads the MXML for real and makes no SWF movie.
 */
package flex.compiler;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Collects the compiler's messages and writes them into the page as an HTML fragment.
 */
public class HtmlFragmentOutputHandler extends MessageHandler
{
  private final Stage stage;
  private final PrintWriter out;
  private final List messages = new ArrayList();

  public HtmlFragmentOutputHandler(Stage stage, String filename, HttpServletRequest request, PrintWriter out, ServletContext servletContext)
  {
    this.stage = stage;
    this.out = out;
  }

  public void logError(String filename, int line, String message)
  {
    messages.add(filename + ", line " + line + ": " + message);
  }

  // Headed by the stage's description, escaped; nothing when there are no messages.
  public void output()
  {
    if(messages.isEmpty())
      return;
    out.println("<div><b>" + escape(stage.description) + "</b>");
    for(Iterator i = messages.iterator(); i.hasNext(); )
      out.println("<br>" + escape((String)i.next()));
    out.println("</div>");
  }

  private static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
