package com.gallevia.mobilenoter.ui.screens.directories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A browsable Linear Layout widget.
 * 
 * <p>
 * The widget displays the path, and allows the user to select each path element
 * to navigate to the selected directory.
 * </p>
 */
public final class AddressBar
  extends HorizontalScrollView
{
  
  /**
   * The container view for the path elements.
   */
  private LinearLayout pathContainer;
  /**
   * The current path.
   */
  private String path;
  /**
   * The path listener that receive the selected path elements.
   */
  private OnPathSelectedListener listener;
  
  /**
   * Public Constructor.
   */
  public AddressBar(Context context)
  {
    this(context, null);
  }
  
  /**
   * Inflating constructor
   */
  public AddressBar(Context context, AttributeSet attrs)
  {
    // Both constructors share this path, so the container exists however the widget is created.
    super(context, attrs);
    // attach the container
    pathContainer = new LinearLayout(context);
    pathContainer.setOrientation(LinearLayout.HORIZONTAL);
    // A HorizontalScrollView holds a single child, so all path elements go into this one
    // container.
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_VERTICAL;
    addView(pathContainer, lp);
  }
  
  public final void setOnPathSelectedListener(OnPathSelectedListener listener)
  {
    this.listener = listener;
  }
  
  public final void setPath(String path)
  {
    this.path = path;
    rebuildPath();
  }
  
  private void rebuildPath()
  {
    // The whole bar is rebuilt on each call; elements are never reused.
    pathContainer.removeAllViews();
    Context ctx = getContext();
    // Each element's path is the prefix up to but not including the slash, e.g. "/sdcard/notes"
    // gives "sdcard" with path "/sdcard" and then "notes" with path "/sdcard/notes". A null path
    // throws here.
    int semiIndex = path.indexOf('/');
    int lastSemiIndex = 0;
    while (-1 != semiIndex)
    {
      String name = path.substring(lastSemiIndex, semiIndex);
      // Empty pieces from a leading or doubled slash are skipped.
      if (name.length() > 0)
      {
        String elementPath = path.substring(0, semiIndex);
        addPathElement(ctx, elementPath, name);
      }
      // lastSemiIndex moves past the slash, so the next name does not start with it.
      lastSemiIndex = semiIndex + 1;
      semiIndex = path.indexOf('/', semiIndex + 1);
    }
    // The last piece runs to the end of the string; a trailing slash leaves it empty, so nothing
    // is added.
    String name = path.substring(lastSemiIndex);
    if (name.length() > 0)
    {
      addPathElement(ctx, path, name);
    }
  }
  
  /**
   * Adds a new path element to the container.
   * 
   * @param ctx
   *          the context.
   * @param elementPath
   *          the path that this element represents.
   * @param name
   *          the name of the path element.
   */
  private void addPathElement(Context ctx, String elementPath, String name)
  {
    PathElementHolder peh = new PathElementHolder(ctx, (byte) 0);
    // Elements keep the listener in place at build time, so setOnPathSelectedListener must be
    // called before setPath for clicks to reach it.
    PathElement element = new PathElement(name, elementPath, listener);
    peh.setElement(element);
    pathContainer.addView(peh.getRoot());
  }
  
  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    // Scrolls to the end so the deepest directory stays in view.
    fullScroll(View.FOCUS_RIGHT);
  }
  
  /**
   * The interface that is used to set the listener.
   */
  public static interface OnPathSelectedListener
  {
    void onPathSelected(String path);
  }
}
