/*
 * Base for the tag tests. Each test gets a mock servlet context rooted at src/main/webapp, so
 * resources such as apps/movie.swf are real files, plus a request, and openPage makes a new
 * response and page context. Subclasses read the written page with page() and run nested tags
 * through nest, which sets up a child tag as a container would.
 */
package flex.server.j2ee.jsp;

import static org.junit.Assert.assertTrue;

import java.io.UnsupportedEncodingException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Drives tags on the example page /apps/index.jsp, under context path /ctx, as a JSP container
 * does.
 */
public abstract class PageTestSupport
{
  /**
   * Only the response and page context are replaced by openPage, so the servlet context, its
   * attributes and the request with its parameters and session carry over a reload.
   */
  protected MockServletContext servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
  protected MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
  protected MockHttpServletResponse response;
  protected MockPageContext pageContext;

  // Called again for a reload of the page.
  @Before
  public void openPage()
  {
    // These are reset on every call, undoing any servlet path a test changed.
    request.setContextPath("/ctx");
    request.setServletPath("/apps/index.jsp");
    response = new MockHttpServletResponse();
    pageContext = new MockPageContext(servletContext, request, response);
  }

  // Runs a tag nested in parent, or in no tag when parent is null.
  protected void nest(Tag parent, Tag child) throws JspException
  {
    // The parent is set before the child runs, so the child can look for its enclosing tag.
    child.setPageContext(pageContext);
    child.setParent(parent);
    child.doStartTag();
    child.doEndTag();
  }

  // The object and embed elements load the player of the Default Profile.
  protected static void assertDefaultProfile(String page)
  {
    assertTrue(page, page.contains("classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\""));
    assertTrue(page, page.contains("codebase=\"http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=7,0,0,0\""));
    assertTrue(page, page.contains("pluginspage=\"http://www.macromedia.com/go/getflashplayer\""));
  }

  protected String page() throws UnsupportedEncodingException
  {
    // Returns everything written to the response so far, as one string.
    return response.getContentAsString();
  }
}
