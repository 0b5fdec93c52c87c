package com.gallevia.mobilenoter.ui.screens.directories;

import android.view.View;

import unnamed.AbstractTask;

/**
 * The path element from the absolute path.
 * 
 * <p>
 * A path element represents a part of the full path when the path is divided
 * into parts.
 * </p>
 */
final class PathElement
  extends AbstractTask
{
  /**
   * The name of this element.
   */
  private String name;
  /**
   * The actual path that is represented by this element.
   */
  String path;
  /**
   * The listener.
   */
  AddressBar.OnPathSelectedListener listener;
  
  /**
   * Public instance constructor.
   * 
   * @param name
   *          the name of this element.
   * @param path
   *          the actual path that will be represented by this element.
   * @param listener
   *          the listener notified when this element is clicked.
   */
  public PathElement(String name, String path, AddressBar.OnPathSelectedListener listener)
  {
    super();
    this.name = name;
    this.path = path;
    this.listener = listener;
  }
  
  public final CharSequence getName()
  {
    return name;
  }
  
  /**
   * Creates a click listener for this item.
   * 
   * <p>
   * The listener will fire the {@link AddressBar.OnPathSelectedListener} with
   * the corresponding path set to the path element in case of mouse click.
   * </p>
   * 
   * @return a new instance of {@link View.OnClickListener} for the path element.
   */
  public final View.OnClickListener createClickListener()
  {
    return new PathElementClickListener(this);
  }
}
