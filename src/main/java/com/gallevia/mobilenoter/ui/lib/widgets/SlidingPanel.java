/*
 * Lays out a handle child and a content child in a LinearLayout and slides the content in and out
 * as the handle is dragged, flung or tapped. The constructor reads timing, direction, weight and
 * child ids from attributes; onFinishInflate finds and reorders the two children and hides the
 * content; onLayout records the content size that later clamps drags and the drawing shift. The
 * state field moves from READY to ABOUT_TO_ANIMATE on a touch or slide request, then to TRACKING
 * or FLYING during gestures, and dispatchDraw shifts the canvas to match while animationRunnable
 * is posted to run the motion.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gallevia.mobilenoter.R;

/**
 * SlidingPanel is a panel with a handle that slides a content view on and off the screen in response to touch.
 */
public class SlidingPanel extends LinearLayout {

    private static final String TAG = "SlidingPanel";

    private static int LEFT = 0;

    private static int TOP = 1;

    private static int RIGHT = 2;

    private static int BOTTOM = 3;

    /**
     * Tells us: 1) which edge of the slidable area the content view is placed at, and 2) should it slide off towards
     * the left/top or the right/bottom.
     */
    int slideDirection;

    /**
     * True when the slide being prepared ends with the content hidden; read by dispatchDraw and
     * updateBackground.
     */
    boolean isCollapsed;

    enum PanelState {

        ABOUT_TO_ANIMATE, ANIMATING, READY,

        TRACKING, FLYING

    }

    /**
     * Are we currently expanding or collapsing?
     */
    PanelState state;

    int animationDuration;

    View handleView;

    private int handleId;

    View contentView;

    private int contentId;

    private PanelListener panelListener;

    public interface PanelListener {
        void onPanelOpen();

        void onPanelClose();
    }

    /**
     * Velocity of the last fling along the panel's orientation.
     */
    float flingVelocity;

    /**
     * Current translation of the panel while it is tracking or flying.
     */
    float offsetX;
    float offsetY;

    /**
     * Horizontal panel or vertical?
     */
    int orientation;

    /**
     * Handle click listener.
     */
    private OnClickListener clickListener;

    /**
     * Handle touch listener.
     */
    private OnTouchListener touchListener;

    /**
     * Used to control the animation.
     */
    Interpolator interpolator;

    /**
     * Runnable used to initialize the animation.
     */
    Runnable animationRunnable;

    Animation.AnimationListener animationListener;

    /**
     * Content size from the last layout, bounding drag offsets and the start shift in
     * dispatchDraw.
     */
    int contentWidth;

    int contentHeight;

    /**
     * Set in onAttachedToWindow when the parent is a FrameLayout.
     */
    boolean inFrameLayout;

    boolean overlay;

    Drawable closedBackground;

    Drawable openBackground;

    PanelGestureListener gestureListener;

    /**
     * Gesture detection
     */
    GestureDetector gestureDetector;

    /**
     * Percent of parent to use for the content view.
     */
    private float weight;

    {
        // Helpers are created in an instance initializer, so they exist before the constructor
        // body runs and each holds this panel.
        clickListener = new PanelClickListener(this);
        touchListener = new PanelTouchListener(this);
        animationRunnable = new PanelSettleTask(this);
        animationListener = new PanelAnimationListener(this);
    }

    /**
     * Limits n to [min, max]; e.g. clamp(-40, 0, 300) gives 0 and clamp(350, 0, 300) gives 300.
     */
    private static float clamp(float n, int min, int max) {
        n = Math.max(n, min);
        n = Math.min(n, max);
        return n;
    }

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel);

        // Attributes are read by index: 0 duration (default 750), 1 direction (default 1), 4
        // overlay, 5 weight, 6 and 7 the open and closed handle backgrounds, 2 and 3 the child
        // ids.
        animationDuration = a.getInteger(0, 750);
        slideDirection = a.getInteger(1, 1);
        overlay = a.getBoolean(4, false);
        // Weight is a fraction with base 1, default 0; a value outside 0..1 is logged and reset to
        // 0, which turns weighted sizing off.
        weight = a.getFraction(5, 1, 1, 0);
        if (weight < 0 || weight > 1.0) {
            weight = 0;
            Log.w(TAG, a.getPositionDescription() + ": weight must be > 0 and <= 1");
        }

        openBackground = a.getDrawable(6);
        closedBackground = a.getDrawable(7);

        IllegalArgumentException ex = null;

        handleId = a.getResourceId(2, 0);
        if (handleId == 0) {

            ex = new IllegalArgumentException(
                    a.getPositionDescription() + ": The handle attribute is required and must refer to a valid child.");
        }

        contentId = a.getResourceId(3, 0);
        if (contentId == 0) {

            // When both ids are missing, the content error replaces the handle error, so only the
            // content message is thrown.
            ex = new IllegalArgumentException(
                    a.getPositionDescription() + ": The content attribute is required and must refer to a valid child.");
        }

        // Recycled before any throw, so the TypedArray is released on both paths.
        a.recycle();

        if (ex != null) {
            throw ex;
        }

        // Directions 0 and 1 slide vertically, 2 and 3 horizontally.
        if (slideDirection == 0 || slideDirection == 1) {

            orientation = VERTICAL;

        } else {

            orientation = HORIZONTAL;
        }

        setOrientation(orientation);

        state = PanelState.READY;

        gestureListener = new PanelGestureListener();
        gestureDetector = new GestureDetector(gestureListener);
        // Long-press detection is off so a held finger keeps producing scroll events.
        gestureDetector.setIsLongpressEnabled(false);

        setBaselineAligned(false);
    }

    public void setOnPanelListener(PanelListener theListener) {
        panelListener = theListener;
    }

    private View getHandleView() {
        return handleView;
    }

    private View getContentView() {
        return contentView;
    }

    public void setInterpolator(Interpolator i) {
        interpolator = i;
    }

    private boolean slideWhenReady(boolean theEndState) {
        boolean slideInitiated = false;

        // Starts only from READY and only when the content's visibility differs from the requested
        // end state: content GONE with theEndState true gives false ^ true, so it expands; asking
        // for the current state returns false.
        if (state == PanelState.READY && (contentView.getVisibility() == View.VISIBLE) ^ theEndState) {
            isCollapsed = (theEndState == false);
            state = PanelState.ABOUT_TO_ANIMATE;
            // When expanding, the content is made visible before the runnable runs so it is laid
            // out and drawn during the slide.
            if (!isCollapsed) contentView.setVisibility(View.VISIBLE);
            post(animationRunnable);
            slideInitiated = true;
        }
        return slideInitiated;
    }

    private boolean isContentVisible() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    private boolean slideIfReady(boolean theEndState) {
        boolean slideInitiated = false;

        if (state == PanelState.READY && (contentView.getVisibility() == View.VISIBLE) ^ theEndState) {
            isCollapsed = (theEndState == false);
            state = PanelState.ABOUT_TO_ANIMATE;
            if (!isCollapsed) contentView.setVisibility(View.VISIBLE);
            post(animationRunnable);
            slideInitiated = true;
        }
        return slideInitiated;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child is looked up by its attribute id; a missing one fails with its resource entry
        // name.
        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new RuntimeException("Your Panel must have a child View whose id attribute is \'R.id."
                    + getResources().getResourceEntryName(handleId) + "\'");
        }
        handleView.setOnTouchListener(touchListener);
        handleView.setOnClickListener(clickListener);

        contentView = findViewById(contentId);
        if (contentView == null) {
            throw new RuntimeException("Your Panel must have a child View whose id attribute is \'R.id."
                    + getResources().getResourceEntryName(contentId) + "\'");
        }

        // Removing and re-adding sets child order: directions 0 and 2 put the content before the
        // handle, the others put the handle first.
        removeView(handleView);
        removeView(contentView);

        if (slideDirection == 0 || slideDirection == 2) {
            addView(contentView);
            addView(handleView);
        } else {
            addView(handleView);
            addView(contentView);
        }

        if (closedBackground != null) handleView.setBackgroundDrawable(closedBackground);

        // Content starts hidden; being clickable, it consumes touches that land on it.
        contentView.setClickable(true);
        contentView.setVisibility(View.GONE);

        // With a weight, the content fills the panel along the sliding axis so the weighted size
        // from onMeasure goes to it.
        if (weight > 0) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            if (orientation == VERTICAL) {
                params.height = LayoutParams.FILL_PARENT;
            } else {
                params.width = LayoutParams.FILL_PARENT;
            }
            contentView.setLayoutParams(params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent vp = getParent();
        if (vp != null && vp instanceof FrameLayout) {
            inFrameLayout = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a weight and visible content, the size along the axis is forced to parent size
        // times weight and the handle size is added: parent height 800, weight 0.5 and a 40 px
        // handle give 400 + 40 = 440. With no parent, the specs stay unchanged and nothing is
        // added.
        if (weight > 0 && contentView.getVisibility() == View.VISIBLE) {
            int width = 0;
            int height = 0;
            View parent = (View) getParent();
            if (parent != null) {
                if (orientation == VERTICAL) {
                    height = handleView.getHeight();
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (parent.getHeight() * weight), MeasureSpec.EXACTLY);
                } else {
                    width = handleView.getWidth();
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (parent.getWidth() * weight), MeasureSpec.EXACTLY);
                }
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(width + getMeasuredWidth(), height + getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        contentWidth = contentView.getWidth();
        contentHeight = contentView.getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (state == PanelState.ABOUT_TO_ANIMATE && !isCollapsed) {
            // Shift the panel so the content starts from its hidden position.
            int dw = orientation == VERTICAL ? contentHeight : contentWidth;

            // Directions 0 and 2 place the content before the handle, so its hidden position is a
            // negative shift: vertical with 300 px content gives translate(0, -300).
            if (slideDirection == 2 || slideDirection == 0) {
                dw = -dw;
            }
            if (orientation == VERTICAL) {
                canvas.translate(0, dw);
            } else {
                canvas.translate(dw, 0);
            }
        }

        // During a drag or fling the whole panel is drawn shifted by the tracked offsets.
        if (state == PanelState.TRACKING || state == PanelState.FLYING) {
            canvas.translate(offsetX, offsetY);
        }

        super.dispatchDraw(canvas);
    }

    public final boolean prepareSlide() {
        // Works only from READY; isCollapsed becomes true when the content is already visible, so
        // a touch on an open panel prepares to close it, while on a closed panel the content is
        // made visible to open it.
        boolean visible = state == PanelState.READY;
        if (visible) {
            state = PanelState.ABOUT_TO_ANIMATE;
            isCollapsed = contentView.getVisibility() == View.VISIBLE;
            if (!isCollapsed) {
                contentView.setVisibility(View.VISIBLE);
            }
        }
        return visible;
    }

    private void updateBackground() {
        // A null drawable for the current state leaves the handle background unchanged.
        if (isCollapsed && closedBackground != null) {
            handleView.setBackgroundDrawable(closedBackground);
        } else if (!isCollapsed && openBackground != null) {
            handleView.setBackgroundDrawable(openBackground);
        }
    }

    final class PanelGestureListener implements GestureDetector.OnGestureListener {

        float horizontalOffset;
        float verticalOffset;

        @Override
        public final boolean onDown(MotionEvent e) {
            // Accumulated offsets restart at each touch down; returning true keeps the detector
            // following the gesture.
            verticalOffset = horizontalOffset = 0;
            prepareSlide();
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            state = PanelState.FLYING;
            // Only the velocity along the sliding axis is kept for the posted runnable.
            flingVelocity = orientation == VERTICAL ? velocityY : velocityX;
            post(animationRunnable);
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            state = PanelState.TRACKING;

            final float myHorizontalOffset;
            final float myVerticalOffset;

            if (orientation == VERTICAL) {
                // distanceY is the previous position minus the current one, so subtracting it
                // accumulates the finger's travel since the down event.
                verticalOffset -= distanceY;

                if (slideDirection == 0) {

                    // Direction 0 allows only negative offsets, the others only positive, each
                    // limited by the content size: with 300 px content and 350 px of downward
                    // travel, direction 1 gives 300 and direction 0 gives 0.
                    myVerticalOffset = clamp(verticalOffset, -contentHeight, 0);
                    myHorizontalOffset = 0;

                } else {

                    myVerticalOffset = clamp(verticalOffset, 0, contentHeight);
                    myHorizontalOffset = 0;
                }
            } else {
                horizontalOffset -= distanceX;
                if (slideDirection == 2) {

                    myHorizontalOffset = clamp(horizontalOffset, -contentWidth, 0);
                    myVerticalOffset = 0;

                } else {

                    myHorizontalOffset = clamp(horizontalOffset, 0, contentWidth);
                    myVerticalOffset = 0;
                }
            }

            // Redraws only when the clamped offset changed, so dragging past a limit triggers no
            // redraw.
            if (myHorizontalOffset != SlidingPanel.this.offsetX || myVerticalOffset != SlidingPanel.this.offsetY) {

                SlidingPanel.this.offsetX = myHorizontalOffset;
                SlidingPanel.this.offsetY = myVerticalOffset;

                invalidate();
            }

            return true;
        }

        @Override
        public final void onShowPress(MotionEvent e) {
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            // Reports the tap as not handled by the detector.
            return false;
        }

        private SlidingPanel panel = SlidingPanel.this;

        /**
         * Seeds the accumulated offsets that the next scroll events add to.
         */
        public final void setOffsets(int dx, int dy) {
            horizontalOffset = dx;
            verticalOffset = dy;
        }
    } // end of class


}
