/*
 * Stand-in: part of a plain stand-in for the MXML compiler, which no served package provides. It
 * reads the MXML for real and makes no SWF movie.
 */
package flex.compiler;

import com.opensymphony.oscache.base.Cache;

import flex.compiler.parser.MxmlComponent;
import flex.server.j2ee.cache.DependencyChecker;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.InputSource;

/**
 * Compiles MXML held in a source cache entry.
 */
public class J2eeMxmlCompiler extends MxmlCompiler
{
  /**
   * Reports to the given handler and sets the entry's and the stage's size; null on errors. As it
   * makes no movie, it puts nothing in the content cache and asks nothing of the checker.
   */
  public MxmlComponent compileSourceEntry(SourceCacheEntry entry, Stage stage, MessageHandler handler, DependencyChecker checker, Cache contentCache) throws IOException
  {
    MxmlComponent root = parse(new InputSource(new StringReader(entry.source)), entry.filename, stage, handler);
    entry.width = stage.width;
    entry.height = stage.height;
    return root;
  }
}
