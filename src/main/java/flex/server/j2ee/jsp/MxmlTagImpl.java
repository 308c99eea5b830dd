/*
 * JSP tag that compiles MXML, either from a file named by the source attribute or from the tag's
 * own body, and writes the HTML fragment that loads the resulting SWF. doStartTag looks up the
 * caches, numbers this tag among the others on the same request and reads the SWF extensions.
 * doEndTag creates the compiler on first use and then takes the external or inline path. Both
 * paths end in addParamsAndSend, which moves width, height, flash variables and the params
 * gathered in ObjectEmbedTagSupport into a SwfEntry that writes the output. Compiler messages go
 * through an HtmlFragmentOutputHandler that writes them into the page.
 */
package flex.server.j2ee.jsp;

import com.opensymphony.oscache.base.Cache;

import flex.compiler.HtmlFragmentOutputHandler;
import flex.compiler.J2eeMxmlCompiler;
import flex.compiler.MessageHandler;
import flex.compiler.MxmlBaseServlet;
import flex.compiler.MxmlCompiler;
import flex.compiler.MxmlManager;
import flex.compiler.SourceCache;
import flex.compiler.SourceCacheEntry;
import flex.compiler.Stage;
import flex.compiler.parser.MxmlComponent;
import flex.server.j2ee.SwfEntry;
import flex.server.j2ee.cache.CacheFilter;
import flex.server.j2ee.cache.DependencyChecker;
import flex.services.ServiceFactory;
import flex.services.extensions.ExtensionManager;
import flex.util.PathResolver;
import flex.util.ServletPathResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

public class MxmlTagImpl extends ObjectEmbedTagSupport implements MxmlTag 
{
  private String source;
  private String mxmlSwfExt;
  private String swfExt;
  private MxmlCompiler compiler;
  private MxmlManager manager;
  private ServletContext servletContext;
  private HttpServletRequest request;
  private Cache contentCache;
  /**
   * firstOnPage is true only for the first MXML tag on a request and is passed on to
   * sendPluginFragment; appid is this tag's position on the request, counting from 0.
   */
  private boolean firstOnPage;
  private int appid;
  private SourceCache sourceCache;
  private DependencyChecker dependencyChecker;
  
  // Overridden from TagSupport; initialise servlet context
  public void setPageContext(PageContext pageContext)
  {
    super.setPageContext(pageContext);
    servletContext = pageContext.getServletContext();
    request = (HttpServletRequest) pageContext.getRequest();
  }

  /**
   * EVAL_BODY_BUFFERED captures the body, so nested tags run first and compileInlined can read the
   * remaining text as MXML source.
   */
  public int doStartTag() throws JspException
  {
    initCache();
    computeAppId();
    ExtensionManager extensionManager = ServiceFactory.getExtensionManager();
    mxmlSwfExt = extensionManager.getMxmlSwfExt();
    swfExt = extensionManager.getSwfExt();
    return EVAL_BODY_BUFFERED;
  }

  private void initCache()
  {
    if (sourceCache == null)
      sourceCache = SourceCache.getInstance(servletContext);
    if (contentCache == null)
      contentCache = CacheFilter.initCache(servletContext);
  }

  private void computeAppId()
  {
    // Figure out the application id. 
    Integer nextAppid = (Integer) request.getAttribute(getClass().getName());
    // The counter is kept as a request attribute under this class's name. Example: the first tag
    // finds no attribute, takes appid 0 with firstOnPage true and stores 1; the second tag takes 1
    // and stores 2.
    firstOnPage = nextAppid == null;
    appid = firstOnPage ? 0 : nextAppid.intValue();
    request.setAttribute(getClass().getName(), new Integer(appid + 1));
  }

  public void setSource(String s)
  {
    source = s;
  }
  
  public int doEndTag() throws JspException
  {
    // The compiler, manager and dependency checker are set up lazily on this instance's first
    // doEndTag.
    if(compiler == null)
    {
      createCompiler();
    }
    // makes it available to compiler in the same thread.
    PathResolver.setThreadLocalPathResolver(new ServletPathResolver(servletContext));
    // force everything to be UTF-8
    try
    {
      // Only a missing encoding or the lower-case utf-8 name is normalised; any other charset is
      // left as the request declared it.
      if((request.getCharacterEncoding() == null) || request.getCharacterEncoding().equals("utf-8"))
        request.setCharacterEncoding("UTF-8");
    }
    catch (UnsupportedEncodingException uce)
    {
    }
    
    try
    {
      // A source attribute selects the file path; otherwise the buffered body is compiled as MXML.
      if(source != null) 
      {
        compileExternal();
      } 
      else 
      {
        compileInlined();
      } 
      return EVAL_PAGE;
    }
    catch(IOException e)
    {
      throw new JspException(e);
    }
  }

  /**
   * Results are cached under a key built from the request and a hash of the MXML text, so an
   * unchanged body on a later request reuses the stored SourceCacheEntry and skips compilation.
   */
  private void compileInlined() throws IOException
  {
    //Compile the inlined MXML as through it were an external file
    String sourceCode = bodyContent.getString();
    // Clearing the body stops the MXML text from being echoed into the page; all output goes to
    // the enclosing writer instead.
    bodyContent.clearBody();
    PrintWriter out = new PrintWriter(bodyContent.getEnclosingWriter());
    String sourceHash = SourceCache.sourceToKey(sourceCode);
    String dependencyKey = CacheFilter.generateJspCacheKey(request, sourceHash);
    SourceCacheEntry sourceEntry = sourceCache.getEntry(dependencyKey);
    if(sourceEntry == null)
    {
      String servletPath = request.getServletPath();
      String jspFilename = servletContext.getRealPath(servletPath);
      Stage stage = new Stage();
      stage.description = "Inline content " + jspFilename;
      MxmlBaseServlet.handleAnytimeOptions(request, stage);
      if (!ServiceFactory.getConfigurator().getApplicationConfiguration().isProductionMode())
        MxmlBaseServlet.handleRestrictedOptions(request, stage);
      HtmlFragmentOutputHandler handler = null;
      try
      {
        manager.initStage(stage,new File(jspFilename).getParent());
        handler = new HtmlFragmentOutputHandler(stage, jspFilename, request, out, servletContext);
        // The SWF URI is the JSP's directory plus the source hash and the MXML SWF extension.
        // Example: servlet path "/app/page.jsp" with hash h gives "/app/" + h + mxmlSwfExt, then
        // any compiler directives from the request.
        StringBuffer swfUri = new StringBuffer(servletPath.substring(0, servletPath.lastIndexOf('/') + 1) + sourceHash + mxmlSwfExt);
        CacheFilter.appendCompilerDirectives(swfUri, request);
        // The appid makes this argument differ between inline tags on one page, for example "jsp0"
        // and "jsp1".
        sourceEntry = new SourceCacheEntry(sourceCode, stage.client, swfUri.toString(), "jsp" + appid, jspFilename, dependencyKey, dependencyKey);
        // A null result from compileSourceEntry signals failure; the exception thrown for it is
        // caught just below.
        if(((J2eeMxmlCompiler)compiler).compileSourceEntry(sourceEntry, stage, handler, getDependencyChecker(), contentCache) == null)
        {
          out.flush();
          throw new JspTagException("Errors exist in Inlined MXML.<br>");
        } 
        // Percent sizes are known only after compiling and are stored on the entry, so a later
        // cache hit sends the same sizes.
        sourceEntry.widthPercent = stage.widthPercent;
        sourceEntry.heightPercent = stage.heightPercent;
      }
      catch (JspException e)
      {
        // The messages are written in finally; no movie is sent or cached.
        return;
      }
      finally
      {
        // handler stays null when initStage or the handler constructor threw, leaving nothing to
        // write.
        if(handler != null)
        {
          handler.output();
        }
      }
      // Reached only on success, so a failed compilation is never cached and is retried on the
      // next request.
      sourceCache.addEntry(sourceEntry);
    }

    SwfEntry swfEntry = new SwfEntry(sourceEntry.swfUri, CacheFilter.getSessionId(request));
    swfEntry.setPluginProfile(sourceEntry.pluginProfile);
    addParamsAndSend(swfEntry, out, sourceEntry.width, sourceEntry.height, sourceEntry.widthPercent, sourceEntry.heightPercent);
  }
  
  /**
   * A width or height attribute on the tag overrides the compiled size. A value containing %
   * becomes the percent and keeps the pixel number, while a plain number replaces the pixels and
   * clears the percent. Example: width "80%" keeps the stage width with widthPercent "80%"; width
   * "300" gives 300 and no percent. A non-numeric value without % throws NumberFormatException.
   */
  private void addParamsAndSend(SwfEntry swfEntry, PrintWriter out, int width, int height, String widthPercent, String heightPercent)
  {
    String v;
    // Override the given width and height only if the attributes have been set
    if((v = (String)super.getHtmlAttribute("width")) != null)
    {
      if(v.indexOf("%")!=-1)
      {
        widthPercent = v;
      }
      else
      {
        width = Integer.parseInt(v);
        widthPercent = null;
      }
      removeHtmlAttribute("width");
    }
    if((v = (String)super.getHtmlAttribute("height")) != null)
    {
      if(v.indexOf("%")!=-1)
      {
        heightPercent = v;
      }
      else
      {
        height = Integer.parseInt(v);
        heightPercent = null;
      }
      removeHtmlAttribute("height");
    }

    swfEntry.setDimensions(width, height, widthPercent, heightPercent);
      
    for(Iterator flashVarKeys = super.getFlashVarKeys(); flashVarKeys.hasNext(); )
    {
      String name = (String)flashVarKeys.next();
      Object value = super.getFlashVar(name);          
      swfEntry.setFlashVar(name,value);   
    }
    
    // Copy params into the optional params and embed attributes
    for(Iterator paramKeys = super.getParamKeys(); paramKeys.hasNext(); )
    {
      String name = (String)paramKeys.next();
      Object value = super.getParamValue(name);          
      // Each param is copied into both maps, so it reaches the SwfEntry through the embed params
      // and the optional params set below.
      super.setOptionalParamAttribute(name,value);
      super.setEmbedAttribute(name,value);
    }
    
    // Save object tag parameters
    Map objectParams = new HashMap(60);           
    // attribs goes in first, so a key present in both maps takes its value from objectAttribs.
    objectParams.putAll(super.attribs);
    objectParams.putAll(super.objectAttribs);    
    swfEntry.setObjectParams(objectParams);
    // Save embed tag parameters
    Map embedParams = new HashMap(60);           
    embedParams.putAll(super.embedAttribs);    
    swfEntry.setEmbedParams(embedParams);  

    // Save any user-specified optional parameters
    swfEntry.setOptionalParams(super.optionalParams);

    // Add any HTTP parameters
    swfEntry.addRequestParameters(request);
      
    // Send output to HTTP response    
    swfEntry.sendPluginFragment(request, out, firstOnPage);
  }

  public DependencyChecker getDependencyChecker()
  {
    return dependencyChecker;
  }
  
  /**
   * A relative source is resolved against the JSP's directory. Example: "app.mxml" on
   * "/demo/page.jsp" becomes "/demo/app.mxml", and the SWF URI is that path plus swfExt and any
   * compiler directives.
   */
  private void compileExternal() throws IOException, JspTagException
  {
    // A source attribute and body content exclude each other; a body of whitespace only counts as
    // empty.
    if(!isBodyEmpty())
      throw new JspTagException("Inline MXML not allowed when source attribute is given");     
    
    if(source.length()>0 && source.charAt(0) != '/')
    {
      String servletPath = request.getServletPath();
      source = servletPath.substring(0,servletPath.lastIndexOf('/')+1) + source;
    }
    
    StringBuffer swfUri = new StringBuffer(source + swfExt);
    CacheFilter.appendCompilerDirectives(swfUri, request);
    String mxmlFilename = servletContext.getRealPath(source);
    HtmlFragmentOutputHandler handler = null;
    Stage stage = new Stage();
    stage.description = "External " + mxmlFilename;
    MxmlBaseServlet.handleAnytimeOptions(request, stage);
    if (!ServiceFactory.getConfigurator().getApplicationConfiguration().isProductionMode())
      MxmlBaseServlet.handleRestrictedOptions(request, stage);
    File mxmlFile = new File(mxmlFilename);      
    // A missing file fails early with FileNotFoundException, which doEndTag wraps in a
    // JspException.
    if (!mxmlFile.isFile())
      throw new FileNotFoundException(mxmlFilename);        
    MessageHandler oldHandler = null;
    MxmlComponent root = null; 
    PrintWriter out = new PrintWriter(pageContext.getOut());
    try
    {      
      manager.initStage(stage, mxmlFile.getParent());
      handler = new HtmlFragmentOutputHandler(stage, mxmlFilename, request, out, servletContext);
      // The handler serves as this thread's message handler while openDocument runs; the previous
      // one, if there was one, is restored in finally.
      oldHandler = MessageHandler.setThreadLocalMessageHandler(handler);
      root = compiler.openDocument(mxmlFilename, stage);
    }
    finally
    {
      if(handler != null)
        handler.output();
      if(oldHandler != null)
        MessageHandler.setThreadLocalMessageHandler(oldHandler);
    }

    // When openDocument returns null, no plugin fragment is written and the handler's messages are
    // the only output.
    if(root != null)
    {
      SwfEntry swfEntry = new SwfEntry(request,swfUri.toString(),stage);
      addParamsAndSend(swfEntry, out, stage.width, stage.height, stage.widthPercent, stage.heightPercent);
    }
  }
  
  /**
   * A null body, a null string and text of whitespace only all count as empty.
   */
  private boolean isBodyEmpty()
  {
    if(bodyContent != null)
    {
      String content = bodyContent.getString();
      if(content != null)
      {
        return (content.trim().length() <= 0);
      }
    }
    return true;
  }
  
  /**
   * Params are refused once any non-blank body text has been buffered, so nested param tags must
   * come before the inline MXML.
   */
  public void setParamValue(Object key, Object value) throws JspTagException
  {
    if(!isBodyEmpty())
    {
      throw new JspTagException("Parameters must be set before inlined MXML");
    }
    super.setParamValue(key, value);
  }

  private void createCompiler()
  {
    // The manager is read from a servlet context attribute keyed by the class loader's hash code
    // followed by the class name; manager stays null if nothing is stored there.
    String key = MxmlManager.class.getClassLoader().hashCode() + MxmlManager.class.getName();
    manager = (MxmlManager)servletContext.getAttribute(key);
    compiler = new J2eeMxmlCompiler();
    dependencyChecker = DependencyChecker.getChecker();   
  }
}
