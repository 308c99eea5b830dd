/*
 * Implementing tags receive the pairs one call at a time, and either method may throw
 * JspTagException to reject a pair, which fails the page.
 */
package flex.server.j2ee.jsp;

import javax.servlet.jsp.JspTagException;

/**
 * A tag that writes an object/embed element; nested param and flashvar tags hand their pairs to
 * it.
 */
public interface ObjectEmbedTag
{
  public void setParamValue(Object key, Object value) throws JspTagException;

  public void setFlashVar(Object key, Object value) throws JspTagException;
}
