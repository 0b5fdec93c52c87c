/*
 * Holds the splash screen image view, which is either inflated from the splash layout or wrapped
 * from a given view, and tags it with this holder. The screen listens for property changes on an
 * attached SyncObserver and moves its registration when the observer is replaced.
 */
package com.gallevia.mobilenoter.ui.screens.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class SplashScreen
  implements PropertyChangeListener
{
  private ImageView image;
  private SyncObserver controller;
  
  /**
   * Creates the screen by inflating its layout; the second argument is ignored.
   */
  private SplashScreen(Context context, byte unused)
  {
    this(context);
  }
  
  private SplashScreen(Context context)
  {
    // The splash layout's root itself must be an ImageView, because the inflated view is cast
    // directly.
    this.image = ((ImageView)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.screen_splash, null, false));
    attachTag();
  }
  
  private SplashScreen(View view)
  {
    this.image = ((ImageView)view);
    attachTag();
  }
  
  private ImageView getImage()
  {
    return this.image;
  }
  
  private void attachTag()
  {
    this.image.setTag(this);
  }
  
  /**
   * This screen has no bound properties.
   */
  private static void bindAll()
  {
  }
  
  private void setController(SyncObserver controller)
  {
    // Detaching from the previous observer prevents duplicate event delivery after a controller
    // swap.
    if (null != this.controller) {
      this.controller.removePropertyChangeListener(this);
    }
    this.controller = controller;
    // Passing null throws NullPointerException after the old observer has been released.
    this.controller.addPropertyChangeListener(this);
  }
  
  private SyncObserver getController()
  {
    return this.controller;
  }
  
  @Override
  public final void propertyChange(PropertyChangeEvent evt)
  {
    String name = evt.getPropertyName();
  }
}
