/*
 * On message 0 it moves a RotationAnimatedImage's angle by angleStep times the lap time read after
 * spinner.lap(). It reposts itself every 30 ms while the target is still ahead, otherwise it snaps
 * to targetAngle, and it redraws after each step.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.os.Handler;
import android.os.Message;

final class RotationHandler extends Handler {
    RotationHandler(RotationAnimatedImage target){
        image = target;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0) return;
        
        image.spinner.lap();
        
        float distBefore = image.targetAngle - image.angle;
        image.angle += image.angleStep * image.spinner.getLapMillis();
        // Target 90, angle 80 stepping to 85 gives 10 * 5 > 0, so more steps follow; stepping to
        // 95 gives a negative product and ends the rotation.
        float distAfter = image.targetAngle - image.angle;
        
        // keep stepping until the target angle has been reached or passed
        if (0 < distBefore * distAfter)
            image.frameHandler.sendEmptyMessageDelayed(0, 30);
        else
            image.angle = image.targetAngle;
        
        image.invalidate();
    }
    
    private RotationAnimatedImage image;
}
