package com.gallevia.mobilenoter.ui.screens.directories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The view holder for the file list item view.
 */
public final class FileItemHolder
  implements PropertyChangeListener
{
  /**
   * The root view for this item.
   */
  private LinearLayout root;
  /**
   * The icon for this item.
   */
  private ImageView icon;
  /**
   * The text view for this item.
   */
  private TextView nameView;
  /**
   * The selected child count text view.
   */
  private TextView childCountView;
  /**
   * The button that indicates whether the current entry is selected.
   */
  private CheckBox selectBox;
  /**
   * The file entry.
   */
  private FileItem entry;
  
  /**
   * Public Constructor used when this class is used from within the package;
   * the second argument is ignored.
   * 
   * @param context
   *          the context to be used when this view is created.
   */
  public FileItemHolder(Context context, byte unused)
  {
    this(context);
  }
  
  private FileItemHolder(Context context)
  {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    root = (LinearLayout) inflater.inflate(R.layout.screen_directories_list_item, null, false);
    initViews();
  }
  
  /**
   * Inflating constructor used when this view is created from xml.
   * 
   * @param root
   *          the already inflated root view.
   */
  private FileItemHolder(View root)
  {
    this.root = (LinearLayout) root;
    initViews();
  }
  
  public final LinearLayout getRoot()
  {
    return root;
  }
  
  @SuppressWarnings("all")
  private ImageView getIcon()
  {
    return icon;
  }
  
  /**
   * Sets the corresponding icon based on the entry type.
   * 
   * <p>
   * The icon set depends on the entry state (folder/file).
   * </p>
   */
  @SuppressWarnings("all")
  private void bindIcon()
  {
    icon.setImageResource(entry.getIconResource());
  }
  
  @SuppressWarnings("all")
  private TextView getNameView()
  {
    return nameView;
  }
  
  /**
   * Sets the entry name to the label.
   */
  @SuppressWarnings("all")
  private void bindName()
  {
    nameView.setText(entry.getName());
  }
  
  @SuppressWarnings("all")
  private TextView getChildCountView()
  {
    return childCountView;
  }
  
  @SuppressWarnings("all")
  private void bindChildCount()
  {
    childCountView.setText(entry.getSelectedChildCountText());
  }
  
  @SuppressWarnings("all")
  private CheckBox getSelectBox()
  {
    return selectBox;
  }
  
  /**
   * Sets the selection state for this entry.
   */
  @SuppressWarnings("all")
  private void bindSelected()
  {
    selectBox.setChecked(entry.isSelected());
  }
  
  /**
   * Sets the click listener for the select button.
   */
  @SuppressWarnings("all")
  private void bindSelectListener()
  {
    // A new listener on each bind keeps it tied to the current entry.
    selectBox.setOnClickListener(new FileItemClickListener(entry));
  }
  
  /**
   * Sets the visibility of the select button based on the
   * {@link FileItem#getVisibility()} returned value.
   */
  @SuppressWarnings("all")
  private void bindVisibility()
  {
    selectBox.setVisibility(entry.getVisibility());
  }
  
  /**
   * Every view must exist in the layout with the expected type, or the casts or later binds fail.
   */
  private void initViews()
  {
    root.setTag(this);
    icon = (ImageView) root.findViewById(R.id.icon);
    nameView = (TextView) root.findViewById(R.id.file_name);
    childCountView = (TextView) root.findViewById(R.id.selectedChilds);
    selectBox = (CheckBox) root.findViewById(R.id.select_button);
  }
  
  /**
   * All views are rebound, since a reused holder still shows the last entry's values.
   */
  private void bindAll()
  {
    bindIcon();
    bindName();
    bindChildCount();
    bindSelected();
    bindSelectListener();
    bindVisibility();
  }
  
  /**
   * Sets the item to be represented by this view holder.
   * 
   * @param elem
   *          the item to be rendered with this view holder.
   */
  public final void setEntry(final FileItem elem)
  {
    // Holders are reused by the adapter, so the old entry stops notifying this one.
    if (null != entry)
    {
      entry.removePropertyChangeListener(this);
    }
    entry = elem;
    entry.addPropertyChangeListener(this);
    bindAll();
  }
  
  @SuppressWarnings("all")
  private FileItem getEntry()
  {
    return entry;
  }
  
  @Override
  public final void propertyChange(PropertyChangeEvent evt)
  {
    String propName = evt.getPropertyName();
    if ("selected".equals(propName))
    {
      bindSelected();
    }
    else if ("iconResource".equals(propName))
    {
      bindIcon();
    }
    else if ("selectedChilds".equals(propName))
    {
      bindChildCount();
    }
    else if ("fileName".equals(propName))
    {
      bindName();
    }
    else if ("selectClickListener".equals(propName))
    {
      bindSelectListener();
    }
    else if ("selectButtonVisibility".equals(propName))
    {
      bindVisibility();
    }
  }
}
