/*
 * Drives animation frames: each message 0 laps the host's clock, steps its animator and repaints
 * the clip area, then reposts itself after 10 ms until the host's queue is finished. Other message
 * codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class RedrawHandler extends Handler {
    private AnimationView host;

    RedrawHandler(final AnimationView host_) {
        super();
        this.host = host_;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0 : // Id of message to handle
                host.frameClock.lap();
                host.animator.step();
                host.listView.invalidate(host.clipRect);   // Repaint
                if (!host.animationQueue.isFinished()) {       // Keep polling until the animation is finished
                    sendEmptyMessageDelayed(0, 10);
                }
                break;
        }
    }
}
