package com.gallevia.mobilenoter.ui.screens.directories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The view holder for the path element list item.
 * 
 * <p>
 * This view holder is reusable and holds a {@link PathElement}.
 * </p>
 */
public final class PathElementHolder
  implements PropertyChangeListener
{
  /**
   * The root view for this item.
   */
  private Button root;
  /**
   * The text label view for this item.
   */
  private Button label;
  /**
   * The path element.
   */
  private PathElement element;
  
  /**
   * Public Constructor for creating the element from the package; the second
   * argument is ignored.
   * 
   * @param context
   *          the context used to inflate the layout.
   */
  public PathElementHolder(Context context, byte unused)
  {
    // Public entry point for package callers; the byte only keeps its signature apart from the
    // private constructors.
    this(context);
  }
  
  private PathElementHolder(Context context)
  {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout's root must be a Button.
    root = (Button) inflater.inflate(R.layout.screen_directories_list_address_bar_item, null, false);
    initViews();
  }
  
  /**
   * Inflating constructor.
   * 
   * @param root
   *          the already inflated root view.
   */
  private PathElementHolder(View root)
  {
    this.root = (Button) root;
    initViews();
  }
  
  public final Button getRoot()
  {
    return root;
  }
  
  private Button getLabel()
  {
    return label;
  }
  
  /**
   * Sets the entry name to the label.
   */
  private void bindText()
  {
    label.setText(element.getName());
  }
  
  /**
   * Sets the click listener for the path element button.
   */
  private void bindClickListener()
  {
    label.setOnClickListener(new PathElementClickListener(element));
  }
  
  private void initViews()
  {
    root.setTag(this);
    // Looked up under the root; the layout may give the root itself this id, in which case label
    // is the root.
    label = (Button) root.findViewById(R.id.path_element);
  }
  
  private void refresh()
  {
    bindText();
    bindClickListener();
  }
  
  /**
   * Sets the item to be represented by this view holder.
   * 
   * @param elem
   *          the path element to be rendered with this view holder.
   */
  public final void setElement(PathElement elem)
  {
    // The holder may be reused, so it stops listening to the old element first.
    if (null != element)
    {
      element.removePropertyChangeListener(this);
    }
    element = elem;
    // A null element throws here.
    element.addPropertyChangeListener(this);
    bindText();
    // A new click listener is made on each bind, so it always refers to the current element.
    bindClickListener();
  }
  
  private PathElement getElement()
  {
    return element;
  }
  
  @Override
  public final void propertyChange(PropertyChangeEvent evt)
  {
    String name = evt.getPropertyName();
    // Only these two property names refresh the views; any other event is ignored.
    if ("name".equals(name))
    {
      bindText();
    }
    else if ("clickListener".equals(name))
    {
      bindClickListener();
    }
  }
}
