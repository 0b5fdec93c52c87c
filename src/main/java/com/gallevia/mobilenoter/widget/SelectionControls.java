/*
 * Draws a text layout with its selection highlighted, plus two marker handles at the selection
 * ends, and lets the user drag either marker to move that end. Marker positions are kept in view
 * coordinates on the bottom of the line under a character offset. The offset setters go from
 * offset to point and update the Selection spans in the layout's text, while dragging goes from
 * point to offset. init builds a sample layout and selection, so real text needs setTextLayout and
 * setTextPosition before the offset setters. onDraw paints text and selection first, then both
 * markers.
 */
package com.gallevia.mobilenoter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class SelectionControls extends View {
    /**
     * Values of activeMarker; 0 means no marker has been grabbed yet.
     */
    private static final int MARKER_LEFT = 1;
    private static final int MARKER_RIGHT = 2;
    private Path markerPath;
    /**
     * Touch area of the marker shape relative to its anchor: x from -30 to 0 and y from 40 to 100,
     * so it sits left of and below the anchor.
     */
    private RectF markerBounds;
    private Paint markerPaint;
    /**
     * Anchor points of the markers in view coordinates, on the bottom edge of the line holding
     * each selection end.
     */
    private final PointF leftMarkerPoint = new PointF();
    private final PointF rightMarkerPoint = new PointF();

    /**
     * Its text must be Spannable, because the selection helpers and onDraw cast it.
     */
    private Layout textLayout;
    /**
     * Top-left corner of the text within the view; layout coordinates are shifted by it
     * everywhere.
     */
    private PointF textPosition;
    private int activeMarker = 0;
    /**
     * Distance from the marker anchor to the finger at touch-down, subtracted while dragging so
     * the marker does not jump under the finger.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * Set on a touch-down that hits a marker and cleared on up or cancel; while it is set, move
     * events drag the active marker.
     */
    private boolean dragging = true;


	public SelectionControls(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public SelectionControls(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SelectionControls(Context context) {
        super(context);
        init();
    }
    
    /**
     * Neither repositions the markers nor redraws; call the offset setters afterwards.
     */
    public final void setTextLayout(Layout layout) {
        textLayout = layout;
    }

    /**
     * Marker points are not recomputed here and keep their old view positions until the offset
     * setters run.
     */
    public final void setTextPosition(PointF pointF) {
        textPosition = pointF;
    }

    /**
     * Takes x from the layout's primary horizontal position of offset i and y from the bottom of
     * its line, both shifted by textPosition, then moves the selection start to i. Does nothing
     * when no layout is set.
     */
    public final void setLeftMarkerOffset(int i) {
        if (null != this.textLayout) {
            float f = this.textLayout.getPrimaryHorizontal(i);
            int lineForOffset = this.textLayout.getLineForOffset(i);
            float lineBottom = (float) this.textLayout.getLineBottom(lineForOffset);
            this.leftMarkerPoint.set(f + this.textPosition.x, lineBottom + this.textPosition.y);
            setSelectionAt(i);
        }
    }

    /**
     * Keeps the current selection end; when there is no selection yet (end -1), the result is a
     * cursor at i.
     */
    private void setSelectionAt(int i) {
        Spannable spannable = (Spannable) this.textLayout.getText();
        int selectionEnd = Selection.getSelectionEnd(this.textLayout.getText());
        Selection.setSelection(spannable, i, -1 == selectionEnd ? i : selectionEnd);
    }

    /**
     * Requires a layout to be set; unlike the left setter, it has no null check.
     */
    public final void setRightMarkerOffset(int i) {
        float f = this.textLayout.getPrimaryHorizontal(i);
        int lineForOffset = this.textLayout.getLineForOffset(i);
        float lineBottom = (float) this.textLayout.getLineBottom(lineForOffset);
        this.rightMarkerPoint.set(f + this.textPosition.x, lineBottom + this.textPosition.y);
        extendSelectionTo(i);
    }

    /**
     * Moves only the selection end and leaves the start where setSelectionAt put it.
     */
    private void extendSelectionTo(int i) {
        Selection.extendSelection((Spannable) this.textLayout.getText(), i);
    }

    private void init() {
        // placeholder text with an initial selection
        this.textLayout = new StaticLayout(new SpannableString("Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum."), new TextPaint(), 300, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        this.textPosition = new PointF(50.0f, 100.0f);
        // Must run after textLayout and textPosition are assigned, since both setters read them.
        setLeftMarkerOffset(7);
        setRightMarkerOffset(20);
        // Marker shape relative to its anchor: a triangle from the anchor down to (0,60) and
        // (-30,60), overlapping a rounded rectangle that spans y 40 to 100.
        this.markerPath = new Path();
        this.markerPath.lineTo(0.0f, 60.0f);
        this.markerPath.lineTo(-30.0f, 60.0f);
        this.markerPath.lineTo(0.0f, 0.0f);
        this.markerBounds = new RectF(-30.0f, 40.0f, 0.0f, 100.0f);
        this.markerPath.addRoundRect(this.markerBounds, 10.0f, 10.0f, Path.Direction.CW);
        this.markerPaint = new Paint();
        this.markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // -65536 is Color.RED, opaque red.
        this.markerPaint.setColor(-65536);
        this.markerPaint.setAntiAlias(true);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        Path path;
        // Draws nothing while the view is disabled.
        if (isEnabled()) {
            canvas.save();
            canvas.translate(this.textPosition.x, this.textPosition.y);
            Paint paint = new Paint();
            paint.setColor(-65536);
            Spannable spannable = (Spannable) this.textLayout.getText();
            // Reads the selection bounds from the span positions; -1 means there is no selection,
            // so the layout is drawn with no highlight.
            int spanStart = spannable.getSpanStart(Selection.SELECTION_START);
            if (-1 != spanStart) {
                path = new Path();
                int spanStart2 = spannable.getSpanStart(Selection.SELECTION_END);
                // Equal ends mean a cursor, which is stroked instead of filled.
                if (spanStart2 == spanStart) {
                    this.textLayout.getCursorPath(spanStart, path, this.textLayout.getText());
                    paint.setStyle(Paint.Style.STROKE);
                } else {
                    this.textLayout.getSelectionPath(spanStart, spanStart2, path);
                    paint.setStyle(Paint.Style.FILL);
                }
            } else {
                path = null;
            }
            // Layout.draw paints the highlight path under the text; the vertical cursor offset is
            // 0.
            this.textLayout.draw(canvas, path, paint, 0);
            canvas.restore();
            canvas.save();
            // Translating to the anchor puts the path's origin on the line bottom at the marker's
            // offset.
            canvas.translate(this.leftMarkerPoint.x, this.leftMarkerPoint.y);
            canvas.drawPath(this.markerPath, this.markerPaint);
            canvas.restore();
            canvas.save();
            // the right marker is the left one mirrored horizontally
            canvas.translate(this.rightMarkerPoint.x, this.rightMarkerPoint.y);
            canvas.scale(-1.0f, 1.0f);
            canvas.drawPath(this.markerPath, this.markerPaint);
            canvas.restore();
        }
    }

    /**
     * Same text-and-selection drawing as the first part of onDraw, without the markers.
     */
    private void drawContent(Canvas canvas) {
        Path path;
        canvas.save();
        canvas.translate(this.textPosition.x, this.textPosition.y);
        Paint paint = new Paint();
        paint.setColor(-65536);
        Spannable spannable = (Spannable) this.textLayout.getText();
        int spanStart = spannable.getSpanStart(Selection.SELECTION_START);
        if (-1 != spanStart) {
            path = new Path();
            int spanStart2 = spannable.getSpanStart(Selection.SELECTION_END);
            if (spanStart2 == spanStart) {
                this.textLayout.getCursorPath(spanStart, path, this.textLayout.getText());
                paint.setStyle(Paint.Style.STROKE);
            } else {
                this.textLayout.getSelectionPath(spanStart, spanStart2, path);
                paint.setStyle(Paint.Style.FILL);
            }
        } else {
            path = null;
        }
        textLayout.draw(canvas, path, paint, 0);
        canvas.restore();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        } else if (motionEvent.getAction() == 0) {
            // Hit test in marker-local coordinates: the touch point minus the anchor must fall
            // inside markerBounds.
            if (markerBounds.contains(motionEvent.getX() - leftMarkerPoint.x, motionEvent.getY() - leftMarkerPoint.y)) {
                dragging = true;
                activeMarker = MARKER_LEFT;
                dragOffsetX = motionEvent.getX() - leftMarkerPoint.x;
                dragOffsetY = motionEvent.getY() - leftMarkerPoint.y;
                return true;
            } else if (markerBounds.contains(motionEvent.getX() - rightMarkerPoint.x - markerBounds.width(), motionEvent.getY() - rightMarkerPoint.y)) {
                dragging = true;
                activeMarker = MARKER_RIGHT;
                dragOffsetX = motionEvent.getX() - rightMarkerPoint.x;
                dragOffsetY = motionEvent.getY() - rightMarkerPoint.y;
                return true;
            } else {
                // Touches outside both markers go to the default View handling.
                return super.onTouchEvent(motionEvent);
            }
        } else {
            if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
                if (dragging) {
                    dragMarker(motionEvent.getX(), motionEvent.getY());
                    invalidate();
                } else {
                    return super.onTouchEvent(motionEvent);
                }
            } else if (1 == motionEvent.getAction() || 3 == motionEvent.getAction()) {
                if (dragging) {
                    dragMarker(motionEvent.getX(), motionEvent.getY());
                    invalidate();
                    dragging = false;
                } else {
                    return super.onTouchEvent(motionEvent);
                }
            } else {
                return super.onTouchEvent(motionEvent);
            }
            // Consumes every move, up or cancel event that was handled as part of a drag.
            return true;
        }
    }

    private int offsetForPoint(PointF pointF) {
        // Converts view coordinates to text-local ones before asking the layout for a line and
        // offset.
        // The anchor sits on the line's bottom edge, which is also the next line's top, so look one
        // pixel above it.
        return this.textLayout.getOffsetForHorizontal(this.textLayout.getLineForVertical((int) (pointF.y - this.textPosition.y) - 1), pointF.x - this.textPosition.x);
    }

    /**
     * Removes the grab offset from the finger position, clamps the result to the text rectangle
     * and maps it to a character offset for the selection. Both branches return false.
     */
    private boolean dragMarker(float f, float f2) {
        float f3 = f - this.dragOffsetX;
        float f4 = f2 - this.dragOffsetY;
        // keep the marker within the text bounds
        if (f3 < this.textPosition.x) {
            f3 = this.textPosition.x;
        }
        if (f3 > this.textPosition.x + ((float) this.textLayout.getWidth())) {
            f3 = this.textPosition.x + ((float) this.textLayout.getWidth());
        }
        if (f4 < this.textPosition.y) {
            f4 = this.textPosition.y;
        }
        if (f4 > this.textPosition.y + ((float) this.textLayout.getHeight())) {
            f4 = this.textPosition.y + ((float) this.textLayout.getHeight());
        }
        // Any activeMarker other than MARKER_LEFT moves the right marker.
        if (MARKER_LEFT == this.activeMarker) {
            this.leftMarkerPoint.set(f3, f4);
            // The marker keeps the clamped, unsnapped point, so it follows the finger instead of
            // jumping to the character position.
            setSelectionAt(offsetForPoint(this.leftMarkerPoint));
            return false;
        }
        this.rightMarkerPoint.set(f3, f4);
        extendSelectionTo(offsetForPoint(this.rightMarkerPoint));
        return false;
    }
}
