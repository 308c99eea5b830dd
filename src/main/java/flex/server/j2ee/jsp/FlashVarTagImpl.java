/*
 * Adds its name and value as a flash variable on the enclosing ObjectEmbedTag when the tag starts,
 * and renders nothing itself.
 */
package flex.server.j2ee.jsp;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class FlashVarTagImpl extends TagSupport implements FlashVarTag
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
    // Only the immediate parent counts; any other parent, or none, ends in the JspException below.
    if(t instanceof ObjectEmbedTag)
    {
      ObjectEmbedTag parent = (ObjectEmbedTag)t;
      parent.setFlashVar(name,value);
      return SKIP_BODY;
    }
    throw new JspException("flashvar tag may not appear in this context");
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
