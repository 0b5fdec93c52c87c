package com.gallevia.mobilenoter.ui.screens.directories;

import android.view.View;

/**
 * The listener for the entry click event.
 */
final class FileItemClickListener
  implements View.OnClickListener
{
  /**
   * The file item to which this click listener refers.
   */
  private FileItem owner;
  
  /**
   * Public constructor.
   * 
   * @param owner
   *          the file item to which this click listener is attached.
   */
  FileItemClickListener(FileItem owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(View v)
  {
    // Files get a null listener, so clicks on their select box do nothing.
    if (null != owner.listener)
    {
      owner.listener.onEntryClicked(owner.entry);
    }
  }
}
