/*
 * Follows a SlidingPanel's slide animation: it marks the panel ANIMATING on start, and on end
 * marks it READY, hides the content when the slide was a close, then calls onSettled.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.view.View;
import android.view.animation.Animation;

final class PanelAnimationListener implements Animation.AnimationListener 
{
    PanelAnimationListener(SlidingPanel target) {
        panel = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        panel.state = SlidingPanel.State.ANIMATING;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
    
    @Override
    public void onAnimationEnd(Animation animation) {            
        panel.state = SlidingPanel.State.READY;
        
        // Hiding waits until the end so the content stays visible while it slides out.
        if (panel.closing)
            panel.content.setVisibility(View.GONE);
        
        panel.onSettled();
    }
    
    private SlidingPanel panel;
}
