/*
 * JSP tag that writes an HTML object element, with an optional nested embed element, for a SWF
 * file named by its source attribute. doStartTag turns the source into a context-absolute URI and
 * reads the SWF header for the movie's pixel size. It then fills in unset classid, codebase,
 * pluginspage, type, width, height and quality defaults before nested param and flashvar tags run.
 * doEndTag writes the attributes gathered in the ObjectEmbedTagSupport maps, merging the flashvars
 * param, request parameters and nested flash variables into one flashvars string. release resets
 * the source, the embed flag and the param values for reuse.
 */
package flex.server.j2ee.jsp;

import flex.server.j2ee.PluginProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import macromedia.swf.Header;
import macromedia.swf.TagDecoder;
import macromedia.util.URLEncoder;

public class FlashTagImpl extends ObjectEmbedTagSupport implements FlashTag
{
  /**
   * Plugin settings looked up in the constructor from the profile named "Default Profile"; the
   * classid, codebase and pluginspage defaults below are derived from it.
   */
  private final PluginProfile pluginProfile;      
  private final static String default_quality = "high";
  private final static String default_type = "application/x-shockwave-flash";
  private final String default_pluginspage;
  private final String default_codebase;
  private final String default_classid;

  /**
   * SWF stage size in pixels, set by resolveSource and read only by setDefaults as the fallback
   * width and height.
   */
  private int swfWidth;
  private int swfHeight;
  private String source = null;
  /**
   * When true, doEndTag also writes an embed element inside the object element; release sets it
   * back to true.
   */
  private boolean supportEmbed = true;
  
  public FlashTagImpl()
  {
    pluginProfile = PluginProfile.getPluginProfile("Default Profile");
    default_pluginspage = pluginProfile.pluginPage;
    // The codebase and its version string are joined with no separator between them.
    default_codebase = pluginProfile.codebase + pluginProfile.codebaseVersion;
    default_classid = pluginProfile.classid;
  }

  public void setSource(String s)
  {
    // Trimmed, so whitespace around the attribute does not pass doStartTag's emptiness check; a
    // null argument throws NullPointerException here.
    source = s.trim();
  }
  
  public void setSupportembed(boolean se)
  {
    supportEmbed = se;
  }

  /**
   * Fills only attributes the page has not set, so an explicit width, height or quality on the tag
   * wins. The width and height fallbacks come from the SWF header, so resolveSource must run
   * first.
   */
  private void setDefaults() throws JspTagException
  {
    // set defaults:
    if(getObjectAttribute("classid") == null)
      setClassid(default_classid);
    if(getObjectAttribute("codebase") == null)
      setCodebase(default_codebase);      
    if(getEmbedAttribute("pluginspage") == null)
      setEmbedAttribute("pluginspage",default_pluginspage);
    if(getEmbedAttribute("type") == null)
      setEmbedAttribute("type",default_type);
    if(getHtmlAttribute("width") == null)
      setWidth(String.valueOf(swfWidth));
    if(getHtmlAttribute("height") == null)
      setHeight(String.valueOf(swfHeight));
    if(getOptionalParamAttribute("quality") == null)
      setQuality(default_quality);      
  }
  
  public int doStartTag() throws JspException
  {
    if(source == null || source.length()==0)
    {
      throw new JspException("Missing a required parameter: source.");
    }

    resolveSource();
    
    // Must follow resolveSource, since the width and height defaults depend on the header size it
    // reads.
    setDefaults();
    
    setParamValue("movie",source);  //override what user set, source rules  
    setEmbedAttribute("src",source);  //override what user set, source rules  
    // EVAL_BODY_INCLUDE lets nested param and flashvar tags run and register their values here
    // before doEndTag writes the markup.
    return EVAL_BODY_INCLUDE;
  }

  private void resolveSource() throws JspException
  {
    // Adjust the relative URI to an absolute reference
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    // A relative source is joined to the page's directory. Example: "movie.swf" on servlet path
    // "/apps/main.jsp" becomes "/apps/movie.swf", is read from disk there, and with context path
    // "/ctx" finally becomes "/ctx/apps/movie.swf".
    if(!source.startsWith("/"))
    {
      String servletPath = request.getServletPath();
      source = servletPath.substring(0,servletPath.lastIndexOf('/')+1) + source;
    }

    // Now get the swf dimensions
    ServletContext servletContext = pageContext.getServletContext();
    File file = new File(servletContext.getRealPath(source));
    try
    {     
      FileInputStream in = new FileInputStream(file);
      try
      {
        TagDecoder decoder = new TagDecoder(in);            
        Header header = decoder.decodeHeader();
        
        // The header frame size is in twips, twenty to a pixel, so an 11000 by 8000 twip frame
        // gives 550 by 400; integer division drops any remainder.
        swfWidth = header.size.getWidth()/20;
        swfHeight = header.size.getHeight()/20;
      }
      finally
      {
        // Closing in finally releases the file even when header decoding throws.
        in.close();
      }
    }
    catch(IOException e)
    {
      // Read failures and SWF parse failures both surface as JspException, so the page sees them
      // as a tag error.
      throw new JspException(e);
    }
    catch(TagDecoder.FatalParseException e)
    {
      throw new JspException(e);
    }

    // Now add the context path, after getting the swf dimensions.
    source = request.getContextPath() + source;
  }
  
  public int doEndTag() throws JspException
  {
    try
    {
      JspWriter out = pageContext.getOut();
      // Computed once and written both as the object's flashvars param and as the embed attribute,
      // so the two elements carry the same string.
      String flashvars = getFlashVars();
      out.print("<object ");
      
      if(id != null)
        out.println("\tid=\"" + id + "\"");
      
      for(Iterator keys = getObjectKeys(); keys.hasNext(); )
      {
        String attr = (String)keys.next();
        Object value = getObjectAttribute(attr);        
        if(value != null)
          out.println("\t" + attr + "=\"" + value + "\"");
      } 
      for(Iterator keys = getHtmlKeys(); keys.hasNext(); )
      {
        String attr = (String)keys.next();
        Object value = getHtmlAttribute(attr);        
        if(value != null)
          out.println("\t" + attr + "=\"" + value.toString() + "\"");            
      } 
      out.println("\t>");
      for(Iterator keys = getParamKeys(); keys.hasNext(); )
      {
        String attr = (String)keys.next();
        Object value = getParamValue(attr);
        // flashvars is skipped here because getFlashVars has already folded it into the combined
        // value written just below.
        if(attr != null && !attr.equals("flashvars"))          
          out.println("\t<param name=\"" + attr + "\" value=\"" + value.toString() + "\">");
      } 
      if(flashvars != null)
        out.println("\t<param name=\"flashvars\" value=\"" + flashvars + "\">");
      for(Iterator keys = getOptionalParamKeys(); keys.hasNext(); )
      {
        String attr = (String)keys.next();
        Object value = getOptionalParamAttribute(attr);
        if(value != null)
          out.println("\t<param name=\"" + attr + "\" value=\"" + value.toString() + "\">");          
      } 
  
      if(supportEmbed)
      {        
        out.println("\t<embed ");
        for(Iterator keys = getEmbedKeys(); keys.hasNext(); )
        {
          String attr = (String)keys.next();
          Object value = getEmbedAttribute(attr); 
          if(value != null)
            out.println("\t\t" + attr + "=\"" + value.toString() + "\"");
        } 
        for(Iterator keys = getHtmlKeys(); keys.hasNext(); )
        {
          String attr = (String)keys.next();
          Object value = getHtmlAttribute(attr);
          if(value != null)
            out.println("\t" + attr + "=\"" + value.toString() + "\"");                
        } 
  
        for(Iterator keys = getParamKeys(); keys.hasNext(); )
        {
          String attr = (String)keys.next();
          Object value = getParamValue(attr);
          if(attr != null && !attr.equals("flashvars"))
            out.println("\t\t" + attr + "=\"" + value.toString() + "\"");
        } 
        if(flashvars != null)
          out.println("\t\tflashvars=\"" + flashvars + "\"");
        out.print("\t\t>");
        out.println("</embed>");
      } 
      out.println("</object>");
    }
    catch(IOException ioe)
    {
      throw new JspException(ioe);
    }
    return EVAL_PAGE;
  }

  /**
   * Order is the page's flashvars param, then request parameters, then nested flash variables,
   * joined by &; a key whose value is null is written bare. Example: param "a=1", request ?b=2 and
   * flash variable c with no value give "a=1&b=2&c". Returns null when nothing was collected, so
   * doEndTag writes no flashvars at all.
   */
  private String getFlashVars()
  {
    StringBuffer buffer = new StringBuffer();
    if(getParamValue("flashvars")!=null)
    {
      buffer.append((String)getParamValue("flashvars"));
    }

    addRequestParameters(buffer);

    for(Iterator keys = getFlashVarKeys(); keys != null && keys.hasNext(); )
    {
      if(buffer.length()>0)
        buffer.append("&");
      String key = (String)keys.next(); 
      String value = (String)getFlashVar(key);
      if(value!=null && value != "")
      {
        buffer.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));        
      }
      else
      {
        buffer.append(URLEncoder.encode(key));
      }
    }
    if(buffer.length()>0)
    {
      return buffer.toString();
    }
    return null;
  }
  
  /**
   * Each request parameter is URL-encoded and appended; getParameter yields only the first value
   * of a multi-valued parameter.
   */
  public void addRequestParameters(StringBuffer flashvars) 
  {
    // Add all request parameters to flashvars    
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    
    // Ensure the encoding.  It is possible that the ServletRequest was already read at some earlier point
    // in the processing chain, in which case the encoding was not properly enforced by this JSP.
    try
    {
      // Only a missing encoding or the lower-case name utf-8 is replaced. Any other declared
      // charset is left alone, and an UnsupportedEncodingException leaves the current encoding in
      // place.
      if((request.getCharacterEncoding() == null) || request.getCharacterEncoding().equals("utf-8"))
        request.setCharacterEncoding("UTF-8");
    }
    catch (UnsupportedEncodingException uce)
    {
    }

    Map parameterMap = request.getParameterMap();
    Set keySet;
    if ((parameterMap != null) && ((keySet = parameterMap.keySet()) != null))
    {
      for(Iterator iterator = keySet.iterator(); ((iterator != null) && iterator.hasNext());)
      {
        if(flashvars.length()>0)
          flashvars.append("&");
        String key = (String)iterator.next(); 
        String value = request.getParameter(key);
        if((value != null) && (value != ""))
        {
          flashvars.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));        
        }
        else
        {
          flashvars.append(URLEncoder.encode(key));
        }
      }
    }
  }
  
  /**
   * swfWidth and swfHeight are not reset here; doStartTag recomputes them through resolveSource
   * before setDefaults reads them.
   */
  public void release()
  {
    source = null;
    supportEmbed = true;
    removeAllParamValues();
    super.release();
  }
}
