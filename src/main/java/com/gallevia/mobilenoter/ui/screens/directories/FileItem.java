package com.gallevia.mobilenoter.ui.screens.directories;

import android.view.View;

import com.gallevia.mobilenoter.R;

import java.io.File;

import unnamed.AbstractTask;

/**
 * The entry in the directory list.
 */
final class FileItem
  extends AbstractTask
{
  /**
   * The file entry.
   */
  FileRecord entry;
  /**
   * The file item listener.
   */
  FileItemListener listener;
  
  /**
   * Creates a new file item.
   * 
   * @param entry
   *          the file record associated with this item.
   * @param listener
   *          the listener for directory items. This parameter can be
   *          <code>null</code>
   */
  public FileItem(FileRecord entry, FileItemListener listener)
  {
    // Wraps a FileRecord for one list row; the record is shared and not copied.
    super();
    this.entry = entry;
    this.listener = listener;
  }
  
  public final CharSequence getName()
  {
    return entry.file.getName();
  }
  
  /**
   * Creates a new click listener for this item.
   * 
   * @return a new instance of an {@link View.OnClickListener} for the select button.
   */
  public final View.OnClickListener createClickListener()
  {
    return new FileItemClickListener(this);
  }
  
  public final int getVisibility()
  {
    // INVISIBLE keeps the space, so rows with and without a select box line up.
    return listener == null ? View.INVISIBLE : View.VISIBLE;
  }
  
  /**
   * The icon (file/folder) based on the entry's type.
   */
  public final int getIconResource()
  {
    // isDirectory reads the file system on every call.
    return entry.file.isDirectory() ? R.drawable.folder_icon : R.drawable.file_icon;
  }
  
  public final boolean isSelected()
  {
    return entry.selected;
  }
  
  public final CharSequence getSelectedChildCountText()
  {
    int count = entry.selectedChildCount;
    // Shows nothing for zero, e.g. 3 shows "(3)".
    return count == 0 ? "" : "(" + count + ")";
  }
  
  /**
   * The interface that should be implemented in order to react to folder
   * clicks.
   */
  public static interface FileItemListener
  {
    /**
     * Called if the current {@link FileItem} has been clicked.
     */
    void onEntryClicked(FileRecord entry);
  }
  
  /**
   * The file together with its selection state.
   */
  public static final class FileRecord
  {
    /**
     * The file object represented by this file item.
     */
    public File file;
    /**
     * The select flag for map/folder.
     */
    public boolean selected;
    /**
     * The number of the selected sub directories.
     */
    public int selectedChildCount;
    
    public FileRecord(File file, boolean selected, int selectedChildCount)
    {
      this.file = file;
      this.selected = selected;
      this.selectedChildCount = selectedChildCount;
    }
  }
}
