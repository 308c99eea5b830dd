/*
 * Width and height are differences of the stored edges, still in twips; for example, xMin 0 and
 * xMax 11000 give 11000, which is 550 pixels.
 */
package macromedia.swf;

/**
 * A SWF rectangle, in twips (20 per pixel).
 */
public class Rect
{
  private final int xMin;
  private final int xMax;
  private final int yMin;
  private final int yMax;

  public Rect(int xMin, int xMax, int yMin, int yMax)
  {
    this.xMin = xMin;
    this.xMax = xMax;
    this.yMin = yMin;
    this.yMax = yMax;
  }

  public int getWidth()
  {
    return xMax - xMin;
  }

  public int getHeight()
  {
    return yMax - yMin;
  }
}
