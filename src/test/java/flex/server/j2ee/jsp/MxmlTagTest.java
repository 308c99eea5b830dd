/*
 * Tests MxmlTagImpl for an external MXML file and for inline MXML in the tag body. Each test first
 * runs MxmlContextListener so the tag finds its MxmlManager in the context. It then drives the tag
 * as a container would: doStartTag must ask for a buffered body, the body content is set, nested
 * tags run, and doEndTag writes the page. Sizes come from the root element's width and height
 * attributes unless the tag sets them. SourceCache entries are read directly to show how inline
 * results are keyed.
 */
package flex.server.j2ee.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import flex.compiler.SourceCache;
import flex.server.j2ee.MxmlContextListener;
import flex.server.j2ee.cache.CacheFilter;

import javax.servlet.ServletContextEvent;
import javax.servlet.jsp.JspException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;

public class MxmlTagTest extends PageTestSupport
{
  private static final String inline = "<a width=\"200\" height=\"100%\"/>";
  /**
   * For source S with key K the movie is /ctx/apps/K.mxml.swf: the inline ending from
   * ExtensionManager, placed under the page's folder.
   */
  private static final String inlineMovie = "/ctx/apps/" + SourceCache.sourceToKey(inline) + ".mxml.swf";

  @Before
  public void start()
  {
    // JUnit runs this after PageTestSupport's openPage, so each test starts with a new MxmlManager
    // in its context.
    new MxmlContextListener().contextInitialized(new ServletContextEvent(servletContext));
  }

  private MxmlTagImpl mxml(String source) throws JspException
  {
    MxmlTagImpl tag = new MxmlTagImpl();
    tag.setPageContext(pageContext);
    // A null source leaves the attribute unset, which is how the inline cases are built.
    if(source != null)
      tag.setSource(source);
    return tag;
  }

  // Starts the tag and gives it a body, as the container does for EVAL_BODY_BUFFERED.
  private void start(MxmlTagImpl tag, String body) throws JspException
  {
    assertEquals(MxmlTagImpl.EVAL_BODY_BUFFERED, tag.doStartTag());
    // The body content writes through to the page's writer, so what the tag outputs is captured by
    // page().
    tag.setBodyContent(new MockBodyContent(body, response, pageContext.getOut()));
  }

  private String run(MxmlTagImpl tag, String body) throws Exception
  {
    start(tag, body);
    tag.doEndTag();
    return page();
  }

  @Test
  public void compilesAnExternalFile() throws Exception
  {
    // This becomes the flashvar q=2, written after the nested x=1.
    request.addParameter("q", "2");
    MxmlTagImpl tag = mxml("hello.mxml");
    tag.setId("h");
    start(tag, "");
    FlashVarTagImpl flashVar = new FlashVarTagImpl();
    flashVar.setName("x");
    flashVar.setValue("1");
    nest(tag, flashVar);
    tag.doEndTag();

    String page = page();
    assertDefaultProfile(page);
    assertTrue(page, page.contains("id=\"h\""));
    assertTrue(page, page.contains("<param name=\"movie\" value=\"/ctx/apps/hello.mxml.swf\">"));
    assertTrue(page, page.contains("src=\"/ctx/apps/hello.mxml.swf\""));
    // 400 x 300 comes from hello.mxml itself, because the tag sets no size.
    assertTrue(page, page.contains("width=\"400\""));
    assertTrue(page, page.contains("height=\"300\""));
    assertTrue(page, page.contains("<param name=\"flashvars\" value=\"x=1&q=2\">"));
  }

  @Test
  public void compilesInlineMxml() throws Exception
  {
    String page = run(mxml(null), inline);
    assertTrue(page, page.contains("<param name=\"movie\" value=\"" + inlineMovie + "\">"));
    assertTrue(page, page.contains("width=\"200\""));
    assertTrue(page, page.contains("height=\"100%\""));
    // The inline source is compiled, not copied into the page.
    assertFalse(page, page.contains("<a "));
  }

  @Test
  public void sizeOnTheTagAndDirectivesFromTheRequest() throws Exception
  {
    request.addParameter("debug", "true");
    // Opening a session makes the movie URL carry jsessionid ahead of the ?debug=true directive,
    // as SwfEntry builds it.
    request.getSession();
    MxmlTagImpl tag = mxml("hello.mxml");
    tag.setWidth("50%");
    tag.setHeight("30");
    String page = run(tag, "");
    String session = ";jsessionid=" + request.getSession().getId();
    assertTrue(page, page.contains("value=\"/ctx/apps/hello.mxml.swf" + session + "?debug=true\""));
    assertTrue(page, page.contains("width=\"50%\""));
    assertTrue(page, page.contains("height=\"30\""));
  }

  @Test
  public void inlineMxmlIsTakenFromTheSourceCacheByPageAndDirectives() throws Exception
  {
    // The first run leaves an entry in SourceCache under the key made of this page, the source
    // hash and no directives.
    run(mxml(null), inline);
    SourceCache cache = SourceCache.getInstance(servletContext);
    String key = CacheFilter.generateJspCacheKey(request, SourceCache.sourceToKey(inline));
    // Setting the cached width to 123 and reloading shows that the second run takes its size from
    // that entry.
    cache.getEntry(key).width = 123;
    openPage();
    assertTrue(run(mxml(null), inline).contains("width=\"123\""));

    // The same source with debug=true, or on another page, gives a different key, so no entry is
    // found for it.
    request.addParameter("debug", "true");
    assertNull(cache.getEntry(CacheFilter.generateJspCacheKey(request, SourceCache.sourceToKey(inline))));
    request.setServletPath("/other/page.jsp");
    request.removeParameter("debug");
    assertNull(cache.getEntry(CacheFilter.generateJspCacheKey(request, SourceCache.sourceToKey(inline))));
  }

  @Test
  public void mxmlWithErrorsWritesTheMessagesAndNoMovie() throws Exception
  {
    String page = run(mxml(null), "<a>\n<b></a>");
    assertTrue(page, page.contains("line 2"));
    assertTrue(page, page.contains("&quot;b&quot;"));
    assertFalse(page, page.contains("<object"));
    // On a second request with the same faulty source, still no object element is written.
    openPage();
    page = run(mxml(null), "<a>\n<b></a>");
    assertFalse(page, page.contains("<object"));
  }

  @Test
  public void refusesAMissingFileAndMisplacedMxml() throws Exception
  {
    try
    {
      // A source file that does not exist fails the tag; the message is not checked.
      run(mxml("missing.mxml"), "");
      fail();
    }
    catch(JspException e)
    {
    }
    try
    {
      // A source attribute together with a non-empty body is refused.
      run(mxml("hello.mxml"), inline);
      fail();
    }
    catch(JspException e)
    {
      assertEquals("Inline MXML not allowed when source attribute is given", e.getMessage());
    }
    MxmlTagImpl tag = mxml(null);
    // Once the inline body is set, a nested param comes too late and is refused.
    start(tag, inline);
    try
    {
      nest(tag, new FlashParamTagImpl());
      fail();
    }
    catch(JspException e)
    {
      assertEquals("Parameters must be set before inlined MXML", e.getMessage());
    }
  }
}
