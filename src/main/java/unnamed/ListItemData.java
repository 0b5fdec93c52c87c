/*
 * Holds mutable layout data for one item (edge coordinates, size, rotation, two text fields and a
 * point array) behind plain getters and setters that do no checks and derive nothing.
 */
package unnamed;

import android.graphics.PointF;

public final class ListItemData
{
  private int left;
  private int top;
  private int right;
  private int bottom;
  /**
   * Width and height are stored on their own; setting the edges never updates them, nor the
   * reverse.
   */
  private int width;
  private int height;
  private int rotation;
  private String label;
  private String description;
  private PointF[] points;

  public int getLeft()
  {
    return this.left;
  }

  public void setLeft(int left)
  {
    this.left = left;
  }

  public int getTop()
  {
    return this.top;
  }

  public void setTop(int top)
  {
    this.top = top;
  }

  public int getRight()
  {
    return this.right;
  }

  public void setRight(int right)
  {
    this.right = right;
  }

  public int getBottom()
  {
    return this.bottom;
  }

  public void setBottom(int bottom)
  {
    this.bottom = bottom;
  }

  public int getWidth()
  {
    return this.width;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public int getHeight()
  {
    return this.height;
  }

  public void setHeight(int height)
  {
    this.height = height;
  }

  public int getRotation()
  {
    return this.rotation;
  }

  public void setRotation(int rotation)
  {
    this.rotation = rotation;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public PointF[] getPoints()
  {
    return this.points;
  }

  public void setPoints(PointF[] points)
  {
    // Keeps the caller's array itself, not a copy, so later changes to its elements show through
    // getPoints.
    this.points = points;
  }
}
