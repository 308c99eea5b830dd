package flex.server.j2ee.jsp;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * JSP Tag Library
 * 
 * Abstract Class Title: ObjectEmbedTagSupport for Java Web Server Pages
 * Description: JSP Tag Library for inserting Flash or Shockwave objects
 * <p>
 * Extends BodyTagSupport (extends TagSupport (implements Tag)) and implements
 * the ObjectEmbedTag interface which defines common methods for classes
 * implementing it.
 * </p>
 */
public abstract class ObjectEmbedTagSupport extends BodyTagSupport implements ObjectEmbedTag {

	protected HashMap objectAttribs;
	protected HashMap embedAttribs;
	protected HashMap attribs;
	private HashMap paramValues;
	private HashMap flashVars;
	protected HashMap optionalParams;

	public ObjectEmbedTagSupport() {
		super();
		// The initial capacities are only sizing hints; each map grows as needed.
		objectAttribs = new HashMap(20);
		embedAttribs = new HashMap(20);
		attribs = new HashMap(40); // these are the attributes from the HTML
		                           // spec for public HTML attribs
		paramValues = new HashMap(10); // these attributes are used
		                               // by the Flash Player directly
		flashVars = new HashMap(10);
		optionalParams = new HashMap(20);

	}

	/**
	 * OBJECT optional attributes are: type, archive, classid, codebase, codetype,
	 * data
	 */

	/**
	 * Specifies the content type of the data specified by classid.
	 * 
	 * @param type
	 */
	public void setType(String type) {
		setObjectAttribute("type", type);
	}

	/**
	 * String containing one or more URLs
	 * 
	 * @param archive
	 */
	public void setArchive(String archive) {
		setObjectAttribute("archive", archive);
	}

	/**
	 * @param classid -
	 *                defines an object's implementation
	 */
	public void setClassid(String classid) {
		setObjectAttribute("classid", classid);
	}

	/**
	 * If not provided, the base URL is the same as the current document.
	 * 
	 * @param codebase
	 */
	public void setCodebase(String codebase) {
		setObjectAttribute("codebase", codebase);
	}

	/**
	 * Content type of the object's code.
	 * 
	 * @param codetype
	 */
	public void setCodetype(String codetype) {
		setObjectAttribute("codetype", codetype);
	}

	/**
	 * URL of the objects data
	 * 
	 * @param data
	 */
	public void setData(String data) {
		setObjectAttribute("data", data);
	}

	/***************************************************************************
	 * Parameter for both OBJECT and EMBED that specifies the quality
	 * (anti-aliasing) to use throughout the movie, can be:
	 * 
	 * low - little to no anti-aliasing autolow - starts with low quality/high
	 * speed but switches to high quality if the detected processor can handle it
	 * autohigh - starts with high quality/low speed but switches to higher
	 * quality speed if the detected processor determines that the frame rate can be
	 * maintained. medium - Applies some anti-aliasing and does not smooth bitmaps.
	 * Produces better quality than the low setting, but lower quality than the high
	 * setting. high - uses anti-aliasing, and always smoothes bitmaps. best -
	 * provides the best display quality and does not consider playback speed. All
	 * output is anti-aliased and all bitmaps are smoothed.
	 * Other values are ignored.
	 * 
	 * @param quality
	 * @throws JspTagException
	 */
	public void setQuality(String quality) throws JspTagException {
		// A null or unrecognised value is ignored, so an earlier accepted quality stays in place.
		// The match is case-sensitive, so "High" is not accepted.
		if (quality != null) {
			if (quality.equals("low") || quality.equals("autolow") 
				|| quality.equals("autohigh") || quality.equals("medium")
				|| quality.equals("high") || quality.equals("best")) {
				setOptionalParamAttribute("quality", quality);
			} // end if
		} // end if
	}

	/**
	 * @param pluginspage
	 *            The URL where Shockwave Flash or JavaScript plugin can be obtained
	 */
	public void setPluginspage(String pluginspage) {
		setEmbedAttribute("pluginspage", pluginspage);
	}

	/**
	 * @param id -
	 *            name of element
	 */
	public void setId(String id) {
		// The id goes only into the OBJECT attributes, whereas setName writes only to the EMBED
		// attributes.
		setObjectAttribute("id", id);
	}

	/**
	 * @param swliveconnect
	 *            specifies whether scriptable control FSCommands/JavaScript should
	 *            be functional
	 */
	public void setSwliveconnect(boolean swliveconnect) {
		// The param map gets the strings "true"/"false", while the EMBED map gets a Boolean
		// object. Code that reads both maps must expect the two different types for the same
		// setting.
		setOptionalParamAttribute("swliveconnect", swliveconnect ? "true" : "false");
		setEmbedAttribute("swliveconnect", new Boolean(swliveconnect));
	}

	/**
	 * @param play
	 *            play parameter specifies whether to start the movie playing
	 *            immediately or not, default is 'true' if parameter is not
	 *            specified.
	 */
	public void setPlay(boolean play) {
		setOptionalParamAttribute("play", play ? "true" : "false");
		setEmbedAttribute("play", new Boolean(play));
	}

	/**
	 * @param loop
	 *            loop parameter, also try animation loops, default='true'
	 */
	public void setLoop(boolean loop) {
		setOptionalParamAttribute("loop", loop ? "true" : "false");
		setEmbedAttribute("loop", new Boolean(loop));
	}

	/**
	 * @param menu
	 *            menu parameter - whether to display a menu displaying on/false
	 *            selections
	 */
	public void setMenu(boolean menu) {
		setOptionalParamAttribute("menu", menu ? "true" : "false");
		setEmbedAttribute("menu", new Boolean(menu));
	}

	/**
	 * <b>Scale Parameter</b> Values can be: "showall", "noborder" or "exactfit"
	 * Showall weans to show the entire animation so 'default' and 'showall' are the
	 * same Noborder means to allow cropping Exactfit fits the animation into the
	 * specified WxH w/o attempting to preserve aspect ratio
	 * <p>
	 * 
	 * @param scale
	 *            set scale for this object/embed tag
	 */
	public void setScale(String scale) {
		// Only the three listed values are accepted, case-sensitively; anything else leaves the
		// previous scale unchanged in both maps.
		if (scale != null) {
			if (scale.equals("showall") || scale.equals("noborder") || scale.equals("exactfit")) {

				setOptionalParamAttribute("scale", scale);
				setEmbedAttribute("scale", scale);
			} // end if scale
		} // end if scale not null

	}

	/**
	 * @param declare
	 *            If declare is true, the object and sourcecode are declared but not
	 *            instantiated
	 */
	public void setDeclare(boolean declare) {
		// A Boolean is stored rather than a string, so the rendered text depends on how the map is
		// written out.
		setObjectAttribute("declare", new Boolean(declare));
	}

	/**
	 * @param standby -
	 *            message displayed while the object loads
	 */
	public void setStandby(String standby) {
		setObjectAttribute("standby", standby);
	}


	/**
	 * Release attribute maps for class reuse and clean up
	 */
	public void release() {
		// Clears the OBJECT, EMBED and HTML attribute maps so a pooled tag instance does not carry
		// these values into its next use.
		removeAllObjectAttributes();
		removeAllEmbedAttributes();
		removeAllHtmlAttributes();
	}

	/**
	 * Starts the element.
	 * 
	 * @throws JspException
	 *             if there is some kind of error
	 * @return int Tag.EVAL_BODY_INCLUDE (1) so the body is always evaluated.
	 */
	@Override
	public int doStartTag() throws JspException {
		// EVAL_BODY_INCLUDE writes the body straight to the page output without a BodyContent
		// buffer, so nothing is captured for later processing.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Override doAfterBody() from TagSupport (implements Tag interface) which is
	 * called after the body has been evaluated.
	 * 
	 * @return Tag.SKIP_BODY
	 * @throws JspException
	 * @see TagSupport.doAfterBody()
	 */
	@Override
	public int doAfterBody() throws JspException {
		// SKIP_BODY means the body is evaluated once and not repeated.
		return SKIP_BODY;
	}

	/**
	 * Ends the element.
	 * 
	 * @return Tag.EVAL_PAGE
	 * @throws JspException
	 */
	@Override
	public int doEndTag() throws JspException {
		// EVAL_PAGE lets the rest of the JSP page continue after this tag.
		return EVAL_PAGE;
	}

	/**
	 * @param name
	 * @param value
	 */
	protected void setObjectAttribute(String name, Object value) {
		if (name != null) {
			// A null value is stored as a real mapping, so the key still appears in
			// getObjectKeys() even though getObjectAttribute() returns null for it.
			objectAttribs.put(name, value);
		}
	}

	protected Object getObjectAttribute(String name) {
		return objectAttribs.get(name);
	}

	protected Iterator getObjectKeys() {
		// This is a live view of the map, and HashMap order is unspecified, so attributes do not
		// come back in the order they were set. Changing the map while iterating, other than
		// through this iterator, throws ConcurrentModificationException.
		return objectAttribs.keySet().iterator();
	}

	protected void removeObjectAttribute(Object key) {
		objectAttribs.remove(key);
	}

	protected void removeAllObjectAttributes() {
		objectAttribs.clear();
	}

	/**
	 * @param key
	 * @param value
	 */
	protected void setEmbedAttribute(Object key, Object value) {
		if (key != null) {
			embedAttribs.put(key, value);
		}
	}

	protected Object getEmbedAttribute(Object key) {
		return embedAttribs.get(key);
	}

	protected Iterator getEmbedKeys() {
		return embedAttribs.keySet().iterator();
	}

	protected void removeEmbedAttribute(Object key) {
		embedAttribs.remove(key);
	}

	protected void removeAllEmbedAttributes() {
		embedAttribs.clear();
	}

	/**
	 * ALIGN=t|b|l|r|[t[l|r]]|[b[l|r]] 'ltrb' is flash-specific. default - center.
	 * defines where the app is cropped, if scale: 'noborder' is set. <p>
	 * t - top of screen, b - bottom of screen, l - left, and r - right. The
	 * possible combinations are as follows:
	 * <ul>
	 * <li>b: aligns all instances of the application to the bottom (middle)
	 * <li>t: aligns all instances of the application to the top (middle)
	 * <li>l: aligns all instances of the application to the left (center)
	 * <li>r: aligns all instances of the application to the right (center)
	 * <li>bl: aligns all instances of the application to the bottom left
	 * <li>br: aligns all instances of the application to the bottom right
	 * <li>tl: aligns all instances of the application to the top left
	 * <li>tr: aligns all instances of the application to the top right
	 * </ul>
	 * 
	 * @param align
	 */
	public void setAlign(String align) {
		if (align != null) {
			if ("ltrb".indexOf(align) > -1 || align.equals("bl") || align.equals("br") || align.equals("tl")
					|| align.equals("tr")) {
				setOptionalParamAttribute("align", align);
				setEmbedAttribute("align", align);
			}
		}
	}

	/**
	 * <p>
	 * BGCOLOR - specifies a background color for the movie, sets the color of area
	 * of rect if scale='noborder' is set and the actual size of the app is
	 * different than WxH
	 * </p>
	 * 
	 * @param bgcolor
	 */
	public void setBgcolor(String bgcolor) {
		// No format check is made here; any non-null string is passed through to both maps.
		if (bgcolor != null) {
			setOptionalParamAttribute("bgcolor", bgcolor);
			setEmbedAttribute("bgcolor", bgcolor);
		}
	}

	/**
	 * Base specifies the directory or URL used to resolve resource URLs
	 * 
	 * @param base
	 */
	public void setBase(String base) {
		if (base != null) {
			setOptionalParamAttribute("base", base);
			setEmbedAttribute("base", base);
		}
	}

	/**
	 * SALIGN defines the Scaling alignment, does nothing if scale is not set
	 * possible params: "l","r","t","b","tl","tr","bl","br"
	 * 
	 * @param salign
	 *           - defines scale align
	 */
	public void setSalign(String salign) {
		if (salign != null) {
			if ("ltrb".indexOf(salign) > -1 || salign.equals("bl") || salign.equals("br") || salign.equals("tl")
					|| salign.equals("tr")) {
				setOptionalParamAttribute("salign", salign);
				setEmbedAttribute("salign", salign);
			}
		}

	}

	/**
	 * WMODE sets the transparency of the movie - options are: <br>
	 * "window","opaque",or "transparent"
	 * <ul><li>
	 * window - render the movie in a rect. window within the html page <li>opaque -
	 * hide everything behind the movie and move it using JavaScript, DHTML, layers.
	 * <li>transparent - show everything behind the movie if it has transparent
	 * areas </ul>
	 * 
	 * @param wmode
	 */
	public void setWmode(String wmode) {
		// As with scale, an unlisted or null mode leaves both the param and EMBED entries
		// unchanged.
		if (wmode != null) {
			if ((wmode.equals("window")) || (wmode.equals("opaque")) || (wmode.equals("transparent"))) {
				setOptionalParamAttribute("wmode", wmode);
				setEmbedAttribute("wmode", wmode);
			}
		}
	}

	/**
	 * Whether to display a border around the image
	 * 
	 * @param border
	 */
	public void setBorder(int border) {
		// Numeric HTML attributes are boxed as Integer, unlike the string-valued ones such as
		// width and height.
		setHtmlAttribute("border", new Integer(border));
	}

	/**
	 * Some languages read right-to-left/top-to-bottom while others read
	 * left-to-right/top-to-bottom. This is specified using 'rtl' or 'ltr' as the
	 * value of the 'dir' attribute in HTML specification.
	 * 
	 * @param dir
	 */
	public void setDir(String dir) {
		setHtmlAttribute("dir", dir);
	}

	/**
	 * Height property in px or percentage of window
	 * 
	 * @param height
	 */
	public void setHeight(String height) {
		// The value is kept as a string so that both pixel counts and percentages such as "50%"
		// can be passed through.
		setHtmlAttribute("height", height);
	}

	/**
	 * HSpace property - horiz space to the left of the object
	 * 
	 * @param hspace
	 */
	public void setHspace(int hspace) {
		setHtmlAttribute("hspace", new Integer(hspace));
	}

	/**
	 * Language Code described in teh HTML4.0 specification.
	 * 
	 * @param lang
	 */
	public void setLang(String lang) {
		setHtmlAttribute("lang", lang);
	}

	/**
	 * Name property
	 * 
	 * @param name
	 */
	public void setName(String name) {
		// Stored for EMBED only; OBJECT identification comes from setId.
		setEmbedAttribute("name", name);
	}

	/**
	 * The style attribute specifies css
	 * 
	 * @param style
	 */
	public void setStyle(String style) {
		setHtmlAttribute("style", style);
	}

	/**
	 * Tab index attribute specifies the position of the current element in the
	 * tabbing order for the current document.
	 * 
	 * @param tabIndex
	 */

	public void setTabindex(int tabIndex) {
		// Values from Short.MAX_VALUE (32767) upward are dropped silently and keep any earlier
		// value; negative values are still stored.
		if (tabIndex < Short.MAX_VALUE) {
			setHtmlAttribute("tabindex", new Integer(tabIndex));
		}
	}

	/**
	 * Generate a title for the element.
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		setHtmlAttribute("title", title);
	}

	/**
	 * Use this CSS name for an image map.
	 * 
	 * @param usemap
	 */
	public void setUsemap(String usemap) {
		setHtmlAttribute("usemap", usemap);
	}

	/**
	 * Vertical Space property
	 * 
	 * @param vspace
	 */
	public void setVspace(int vspace) {
		setHtmlAttribute("vspace", new Integer(vspace));
	}

	/**
	 * Width property can be in pixels or a percentage of the window
	 * (&quot;number%&quot;)
	 * 
	 * @param width
	 */
	public void setWidth(String width) {
		setHtmlAttribute("width", width);
	}

	/**
	 * HTML Event attribs
	 * 
	 * @param onclick
	 */
	public void setOnclick(String onclick) {
		setHtmlAttribute("onclick", onclick);
	}

	/**
	 * @param ondblclick
	 *            onDoubleClick event specification
	 */
	public void setOndblclick(String ondblclick) {
		setHtmlAttribute("ondblclick", ondblclick);
	}

	/**
	 * @param onkeydown
	 *            onKeyDown event specification
	 */
	public void setOnkeydown(String onkeydown) {
		setHtmlAttribute("onkeydown", onkeydown);
	}

	/**
	 * @param onkeypress
	 *            onKeyPress event specification
	 */
	public void setOnkeypress(String onkeypress) {
		setHtmlAttribute("onkeypress", onkeypress);
	}

	/**
	 * @param onkeyup
	 *            onKeyUp event specification
	 */
	public void setOnkeyup(String onkeyup) {
		setHtmlAttribute("onkeyup", onkeyup);
	}

	/**
	 * @param onmousedown
	 *            onMouseDown event specification
	 */
	public void setOnmousedown(String onmousedown) {
		setHtmlAttribute("onmousedown", onmousedown);
	}

	/**
	 * @param onmousemove
	 *            onMouseMove event specification
	 */
	public void setOnmousemove(String onmousemove) {
		setHtmlAttribute("onmousemove", onmousemove);
	}

	/**
	 * @param onmouseout
	 *            onMouseOut event specification
	 */

	public void setOnmouseout(String onmouseout) {
		setHtmlAttribute("onmouseout", onmouseout);
	}

	/**
	 * @param onmouseover
	 *            onmouseover event specification
	 */
	public void setOnmouseover(String onmouseover) {
		setHtmlAttribute("onmouseover", onmouseover);
	}

	/**
	 * @param onmouseup
	 *            onMouseup event specification
	 */
	public void setOnmouseup(String onmouseup) {
		setHtmlAttribute("onmouseup", onmouseup);
	}

	/**
	 * Used for adding additional potentially non-html only elements. Will override
	 * an already set property of the same name.
	 * 
	 * @param key
	 * @param value
	 */
	protected void setHtmlAttribute(Object key, Object value) {
		if (key != null) {
			// A later call with the same key replaces the earlier value.
			attribs.put(key, value);
		}
	}

	protected Object getHtmlAttribute(Object key) {
		return attribs.get(key);
	}

	protected Iterator getHtmlKeys() {
		return attribs.keySet().iterator();
	}

	protected void removeHtmlAttribute(Object key) {
		attribs.remove(key);
	}

	protected void removeAllHtmlAttributes() {
		attribs.clear();
	}

	/**
	 * Used for adding other <code>&lt;param&gt;</code> values apart from the
	 * scale, align, wmode, bgcolor and base attributes. Any case variant of
	 * "flashvars" is stored under the lower-case key.
	 * 
	 * @param key
	 * @param value
	 * @throws JspTagException
	 */
	public void setParamValue(Object key, Object value) throws JspTagException {
		if (key != null) {
			// The key must be a String; any other type throws ClassCastException here. Every case
			// variant of "flashvars" collapses to one entry, so "FlashVars" followed by
			// "flashVars" leaves only the second value. Other keys stay case-sensitive, so "Movie"
			// and "movie" become two entries.
			String keyStr = (String) key;
			if (keyStr.equalsIgnoreCase("flashvars")) {
				paramValues.put("flashvars", value);
			} else {
				paramValues.put(key, value);
			}
		}
	}

	protected Object getParamValue(Object key) {
		return paramValues.get(key);
	}

	protected Iterator getParamKeys() {
		return paramValues.keySet().iterator();
	}

	protected void removeParamValue(Object key) {
		paramValues.remove(key);
	}

	protected void removeAllParamValues() {
		paramValues.clear();
	}

	/**
	 * Set a value for the flashVar directive
	 * 
	 * @param key
	 * @param value
	 * @throws JspTagException
	 */
	public void setFlashVar(Object key, Object value) throws JspTagException {
		if (key != null) {
			// Keys are stored as given, with no case folding, and are kept in a map separate from
			// the "flashvars" entry of paramValues.
			flashVars.put(key, value);
		}
	}

	protected Object getFlashVar(Object key) {
		return flashVars.get(key);
	}

	protected Iterator getFlashVarKeys() {
		return flashVars.keySet().iterator();
	}

	/********************************************************************************
	 * Optional Parameter setting methods for both OBJECT and EMBED, such as
	 * quality, wmode, swliveconnect and bgcolor.
	 */
	protected void setOptionalParamAttribute(Object key, Object value) {
		// Unlike the other setters, this does not check for a null key, and HashMap accepts null
		// as a key.
		optionalParams.put(key, value);
	}

	protected Object getOptionalParamAttribute(Object key) {
		return optionalParams.get(key);
	}

	protected Iterator getOptionalParamKeys() {
		return optionalParams.keySet().iterator();
	}

	/**
	 * Each subclass decides where the source URL is stored and how it is rendered.
	 */
	public abstract void setSource(String source);
}
