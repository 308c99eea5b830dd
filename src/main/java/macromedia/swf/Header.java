/*
 * A plain holder: decodeHeader fills size, which is null until then.
 */
package macromedia.swf;

/**
 * The part of a SWF header that pages use: the movie's frame size.
 */
public class Header
{
  public Rect size;
}
