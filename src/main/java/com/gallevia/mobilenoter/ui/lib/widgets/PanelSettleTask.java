/*
 * Finishes a SlidingPanel's slide after a drag or fling by choosing whether it ends open or closed
 * and working out start and end offsets and a duration. It then starts a TranslateAnimation that
 * reports to panel.animationListener, or settles at once when the duration is zero. It reads and
 * rewrites the panel's state, closing flag and track offsets directly; orientation 1 slides along
 * Y and any other value along X.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class PanelSettleTask implements Runnable {
    PanelSettleTask(SlidingPanel target) {
        panel = target;
    }

    /* finish opening/closing the handle */
    @Override
    public void run() {
        /* determine if finished closing/opening */
        int tox;
        int toy;
        int fromx;
        int fromy;
        int duration;
        
        if (panel.state == SlidingPanel.State.FLYING) {
            // For a fling the velocity sign picks the direction: at position 1, velocity 500 gives
            // closing true, while at position 0 the next line flips it to false.
            panel.closing = panel.velocity > 0;
            if (panel.position == 0 || panel.position == 2) panel.closing = !panel.closing; // reverse meaning
        }
        
        if (panel.orientation == 1) {
            // Offsets are relative to the open place, 0, and closed is one content height away,
            // negative at position 0: height 300, position 0, opening gives fromy -300 and toy 0.
            toy = panel.contentHeight;
            if (!panel.closing) {
                if (panel.position == 0) toy = -toy;
                fromy = toy;
                toy = 0;
            } else {
                if (panel.position == 0) toy = -toy;
                fromy = 0;
            }
                            
            if (panel.state == SlidingPanel.State.TRACKING) {
                // make sure the adjustment is not in the wrong direction
                boolean d = Math.abs(panel.trackY - fromy) < Math.abs(panel.trackY - toy);
                if (d) {
                    panel.closing = !panel.closing;
                    toy = fromy;
                }
                fromy = (int) panel.trackY;
            } else if (panel.state == SlidingPanel.State.FLYING) {
                fromy = (int) panel.trackY;
            }
            tox = fromx = 0; // X will be ignored in this case
            
            // A linear fling lasts distance over velocity in ms, at least 20: 300 px at 1500 px/s
            // gives 200 ms. Otherwise animationDuration is scaled by the share left, multiplying
            // first: 400 ms for 150 of 300 px gives 200.
            if (panel.state == SlidingPanel.State.FLYING && panel.linearFlying)
                duration = Math.max((int) (1000 * Math.abs((float)(toy - fromy) / panel.velocity)), 20);
            else
                duration = panel.animationDuration * Math.abs(toy - fromy) / panel.contentHeight;                
        } else {
            // Mirrors the Y branch onto X, with position 2 sliding toward negative offsets.
            tox = panel.contentWidth;
            if (!panel.closing) {
                if (panel.position == 2) tox = -tox;
                fromx = tox;
                tox = 0;
            } else {
                if (panel.position == 2) tox = -tox;
                fromx = 0;
            }
            
            if (panel.state == SlidingPanel.State.TRACKING) {
                // make sure the adjustment is not in the wrong direction
                boolean d = Math.abs(panel.trackX - fromx) < Math.abs(panel.trackX - tox);
                if (d) {
                    panel.closing = !panel.closing;
                    tox = fromx;
                }
                fromx = (int) panel.trackX;
            } else if (panel.state == SlidingPanel.State.FLYING) {
                fromx = (int) panel.trackX;
            }
            toy = fromy = 0; // Y will be ignored in this case
            if (panel.state == SlidingPanel.State.FLYING && panel.linearFlying)
                duration = Math.max((int) (1000 * Math.abs((float)(tox - fromx) / panel.velocity)), 20);            
            else
                duration = panel.animationDuration * Math.abs(tox - fromx) / panel.contentWidth;                
        }

        // Cleared before animating so the next drag starts from zero.
        panel.trackX = panel.trackY = 0;
                        
        // Zero means no distance left or a scaled time truncated below 1 ms; no animation would
        // reach the listener, so its end steps run here.
        if (duration == 0) {
            panel.state = SlidingPanel.State.READY;
            
            if (panel.closing)
                panel.content.setVisibility(View.GONE);
                
            panel.onSettled();
            
        } else {
            TranslateAnimation translation = new TranslateAnimation(fromx, tox, fromy, toy);
            translation.setDuration(duration);
            translation.setAnimationListener(panel.animationListener);
            
            // A linear fling keeps constant speed to match its computed duration; otherwise the
            // panel's interpolator is used when set.
            if (panel.state == SlidingPanel.State.FLYING && panel.linearFlying)
                translation.setInterpolator(new LinearInterpolator());
            else if (panel.interpolator != null)
                translation.setInterpolator(panel.interpolator);
            
            panel.startAnimation(translation);
        }
    }
    
    private SlidingPanel panel;
}
