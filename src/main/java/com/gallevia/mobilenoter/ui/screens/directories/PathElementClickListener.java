package com.gallevia.mobilenoter.ui.screens.directories;

import android.view.View;

final class PathElementClickListener
  implements View.OnClickListener
{
  /**
   * The path element to which this click listener belongs.
   */
  private PathElement owner;
  
  PathElementClickListener(PathElement newElement)
  {
    owner = newElement;
  }
  
  @Override
  public final void onClick(View v)
  {
    // A null listener makes the click do nothing.
    if (null != owner.listener)
    {
      // The prefix path given in AddressBar.rebuildPath is passed to the listener.
      owner.listener.onPathSelected(owner.path);
    }
  }
}
