/*
 * Builds the dashboard view holder by either inflating the dashboard layout or wrapping an already
 * inflated root. It then tags that root with itself and looks up the title bar and four image
 * buttons by id. When a DashboardObserver is attached, the screen registers as its property change
 * listener, first detaching from any previous observer.
 */
package com.gallevia.mobilenoter.ui.screens.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.ButtonWithCenteredImage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class DashboardScreen
  implements PropertyChangeListener
{
  /**
   * Tagged with this holder in bindViews, so code that only has the view can get the holder back
   * through getTag.
   */
  private RelativeLayout root;
  private View titleBar;
  private ButtonWithCenteredImage notebooksButton;
  private ButtonWithCenteredImage tagsButton;
  private ButtonWithCenteredImage searchButton;
  private ButtonWithCenteredImage recentButton;
  private DashboardObserver controller;
  
  /**
   * Creates the screen by inflating its layout; the second argument is ignored.
   */
  private DashboardScreen(Context context, byte unused)
  {
    this(context);
  }
  
  private DashboardScreen(Context context)
  {
    // Inflating with a null parent and attachToRoot false leaves the view detached; whoever shows
    // the screen must add the root. The cast requires the layout's top element to be a
    // RelativeLayout.
    this.root = ((RelativeLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.screen_dashboard, null, false));
    bindViews();
  }
  
  private DashboardScreen(View root)
  {
    // The given view must be a RelativeLayout that already contains the dashboard ids; otherwise
    // the cast, or the later button casts, fail.
    this.root = ((RelativeLayout)root);
    bindViews();
  }
  
  private RelativeLayout getRoot()
  {
    return this.root;
  }
  
  private View getTitleBar()
  {
    return this.titleBar;
  }
  
  private ButtonWithCenteredImage getNotebooksButton()
  {
    return this.notebooksButton;
  }
  
  private ButtonWithCenteredImage getTagsButton()
  {
    return this.tagsButton;
  }
  
  private ButtonWithCenteredImage getSearchButton()
  {
    return this.searchButton;
  }
  
  private ButtonWithCenteredImage getRecentButton()
  {
    return this.recentButton;
  }
  
  private void bindViews()
  {
    this.root.setTag(this);
    // findViewById returns null for an id missing from the layout, so a renamed id leaves the
    // matching field null rather than failing here.
    this.titleBar = this.root.findViewById(R.id.dashboard_title_bar);
    this.notebooksButton = ((ButtonWithCenteredImage)this.root.findViewById(R.id.screen_dashboard_button_notebooks));
    this.tagsButton = ((ButtonWithCenteredImage)this.root.findViewById(R.id.screen_dashboard_button_tags));
    this.searchButton = ((ButtonWithCenteredImage)this.root.findViewById(R.id.screen_dashboard_button_search));
    this.recentButton = ((ButtonWithCenteredImage)this.root.findViewById(R.id.screen_dashboard_button_recent));
  }
  
  /**
   * This screen has no bound properties.
   */
  private static void bindAll()
  {
  }
  
  private void setController(DashboardObserver controller)
  {
    // Removing this screen from the old observer first keeps it registered with only one
    // controller at a time.
    if (null != this.controller) {
      this.controller.removePropertyChangeListener(this);
    }
    this.controller = controller;
    // A null controller throws NullPointerException here, after the previous controller has
    // already been detached.
    this.controller.addPropertyChangeListener(this);
  }
  
  private DashboardObserver getController()
  {
    return this.controller;
  }
  
  @Override
  public final void propertyChange(PropertyChangeEvent evt)
  {
    String name = evt.getPropertyName();
  }
}
