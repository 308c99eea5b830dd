/*
 * Passes its name and value to the enclosing ObjectEmbedTag as a param value when the tag starts,
 * and renders nothing itself.
 */
package flex.server.j2ee.jsp;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class FlashParamTagImpl extends TagSupport implements FlashParamTag
{
  private String name = null;
  private Object value = null;
    
  public void setName(String name)
  {
    this.name = name;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }
    
  public int doStartTag() throws JspException
  {
    Tag t = getParent();
    // Only the direct parent is checked, so nesting this tag inside any other tag, even within the
    // object tag, ends in the JspException below.
    if(t instanceof ObjectEmbedTag)
    {
      ObjectEmbedTag parent = (ObjectEmbedTag)t;
      parent.setParamValue(name,value);
      return SKIP_BODY;
    }
    throw new JspException("param tag may not appear in this context");
  }

  public int doEndTag() throws JspException
  {
    return EVAL_PAGE;
  }

  public void release()
  {
    name = null;
    value = null;
    super.release();
  }
}
