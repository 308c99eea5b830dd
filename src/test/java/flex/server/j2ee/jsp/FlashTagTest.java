/*
 * Tests FlashTagImpl on the mock page. Each test configures a tag, starts it, runs nested param
 * and flashvar tags through nest, ends it, and searches the response text for the expected
 * attributes. The movie.swf example under src/main/webapp/apps supplies the 550 x 400 size, which
 * matches the 11000 x 8000 twips TagDecoderTest reads from it.
 */
package flex.server.j2ee.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.servlet.jsp.JspException;

import org.junit.Test;

public class FlashTagTest extends PageTestSupport
{
  /**
   * Leaves the tag unstarted, so a test can set more attributes before doStartTag.
   */
  private FlashTagImpl flash(String source) throws JspException
  {
    FlashTagImpl tag = new FlashTagImpl();
    tag.setPageContext(pageContext);
    tag.setSource(source);
    return tag;
  }

  @Test
  public void embedsTheMovieSizedFromItsHeader() throws Exception
  {
    // The tag turns this into the flashvar x=2, placed after the user's flashvars param a=1 and
    // before the nested flashvar y.
    request.addParameter("x", "2");
    // A relative source is resolved against the page's folder /apps, giving /ctx/apps/movie.swf.
    FlashTagImpl tag = flash("movie.swf");
    tag.setQuality("best");
    tag.setWmode("opaque");
    tag.setBgcolor("#ffffff");
    tag.setId("m");
    tag.setAlign("bl");
    tag.setSalign("l");
    // The tag lets its body run, so nested tags execute between start and end.
    assertEquals(FlashTagImpl.EVAL_BODY_INCLUDE, tag.doStartTag());
    FlashParamTagImpl param = new FlashParamTagImpl();
    // A flashvars param is merged rather than replaced: its text leads the final flashvars string.
    param.setName("flashvars");
    param.setValue("a=1");
    nest(tag, param);
    param = new FlashParamTagImpl();
    param.setName("menu");
    param.setValue("false");
    nest(tag, param);
    FlashVarTagImpl flashVar = new FlashVarTagImpl();
    // A flashvar with no value is written as the bare name y.
    flashVar.setName("y");
    nest(tag, flashVar);
    tag.doEndTag();

    String page = page();
    assertDefaultProfile(page);
    assertTrue(page, page.contains("id=\"m\""));
    // 550 x 400 comes from movie.swf's header (11000 x 8000 twips divided by 20), because the tag
    // sets no size.
    assertTrue(page, page.contains("width=\"550\""));
    assertTrue(page, page.contains("height=\"400\""));
    assertTrue(page, page.contains("<param name=\"movie\" value=\"/ctx/apps/movie.swf\">"));
    assertTrue(page, page.contains("<param name=\"quality\" value=\"best\">"));
    assertTrue(page, page.contains("<param name=\"wmode\" value=\"opaque\">"));
    assertTrue(page, page.contains("<param name=\"bgcolor\" value=\"#ffffff\">"));
    assertTrue(page, page.contains("<param name=\"align\" value=\"bl\">"));
    assertTrue(page, page.contains("<param name=\"salign\" value=\"l\">"));
    assertTrue(page, page.contains("<param name=\"menu\" value=\"false\">"));
    assertTrue(page, page.contains("<param name=\"flashvars\" value=\"a=1&x=2&y\">"));
    assertTrue(page, page.contains("src=\"/ctx/apps/movie.swf\""));
    assertTrue(page, page.contains("type=\"application/x-shockwave-flash\""));
    // menu also appears on embed, so a param from a nested tag is written in both elements.
    assertTrue(page, page.contains("menu=\"false\""));
    assertTrue(page, page.contains("flashvars=\"a=1&x=2&y\""));
  }

  @Test
  public void sizeOnTheTagWinsAndEmbedCanBeLeftOut() throws Exception
  {
    // An absolute source is taken from the context root, so it names the same file as movie.swf in
    // the first test.
    FlashTagImpl tag = flash("/apps/movie.swf");
    // A percent width and a pixel height can be mixed, and each replaces the header's value on its
    // own.
    tag.setWidth("100%");
    tag.setHeight("20");
    tag.setSupportembed(false);
    tag.doStartTag();
    tag.doEndTag();

    String page = page();
    assertTrue(page, page.contains("width=\"100%\""));
    assertTrue(page, page.contains("height=\"20\""));
    assertFalse(page, page.contains("<embed"));
  }

  @Test
  public void aSourceThatIsNoMovieFailsThePage() throws Exception
  {
    // A blank source, a file that does not exist and an MXML file must all fail at doStartTag;
    // only the blank one has its message checked.
    String[] sources = { " ", "missing.swf", "hello.mxml" };
    for(int i = 0; i < sources.length; i++)
    {
      try
      {
        flash(sources[i]).doStartTag();
        fail(sources[i]);
      }
      catch(JspException e)
      {
        if(i == 0)
          assertEquals("Missing a required parameter: source.", e.getMessage());
      }
    }
  }

  @Test
  public void paramAndFlashVarNeedAnEnclosingTag() throws Exception
  {
    try
    {
      // With a null parent, the nested tags find no enclosing tag and refuse to run.
      nest(null, new FlashParamTagImpl());
      fail();
    }
    catch(JspException e)
    {
      assertEquals("param tag may not appear in this context", e.getMessage());
    }
    try
    {
      nest(null, new FlashVarTagImpl());
      fail();
    }
    catch(JspException e)
    {
      assertEquals("flashvar tag may not appear in this context", e.getMessage());
    }
  }
}
