/*
 * Free-hand ink surface. While drawing is enabled, touch events collect points into currentStroke.
 * ACTION_UP freezes them into a Stroke carrying the current color and brush width and appends it
 * to strokes. onDraw renders every committed stroke as a polyline, then the stroke in progress.
 * Adding, undoing or clearing strokes invokes strokesListener. copyStrokes hands out deep copies,
 * and offsetStrokes shifts all points in place.
 */
package com.gallevia.mobilenoter.ui.lib.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.InkBitmapRenderer;
import unnamed.VoidAction;

public final class InkDrawer extends View {

    /**
     * Plain point holder in view coordinates. Copies are made with the copy constructor below.
     */
    public static final class Stroke implements Cloneable {
        public float width;
        public int color;
        public PointF[] points;

        public Stroke() {

        }

        /**
         * Deep copy: each point becomes a new PointF, so later changes to either stroke leave the
         * other alone. stroke.points must be non-null.
         */
        public Stroke(Stroke stroke) {
            width = stroke.width;
            color = stroke.color;
            points = new PointF[stroke.points.length];
            for (int i = 0; i < points.length; ++i) {
                final PointF point = stroke.points[i];
                points[i] = new PointF(point.x, point.y);
            }
        }
    }

    private final Paint paint = new Paint();
    /**
     * Committed strokes, oldest first. undo removes from the end.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * Null whenever no gesture is in progress. MOVE and UP events are ignored while it is null.
     */
    private ArrayList<PointF> currentStroke;

    private int color = Color.BLACK;
    /**
     * Color and brush width are read when the stroke is drawn and when it is committed, so a
     * change mid-gesture applies to the whole stroke in progress.
     */
    private float brushWidth = 5;

    /**
     * Starts false, so the view ignores touches until setDrawingEnabled(true).
     */
    private boolean drawingEnabled;

    private VoidAction strokesListener;

    public InkDrawer(Context context) {
        super(context);
    }

    public InkDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InkDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }




    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw each of the strokes
        for (final Stroke stroke : strokes) {
            // Strokes with fewer than two points draw nothing. A tap still yields two points, one
            // from ACTION_DOWN and one from ACTION_UP.
            if (stroke == null || stroke.points == null || stroke.points.length <= 1)
                continue;

            final Path path = new Path();

            final PointF start = stroke.points[0];
            path.moveTo(start.x, start.y);
            for (int i = 1; i < stroke.points.length; ++i) {
                final PointF point = stroke.points[i];
                path.lineTo(point.x, point.y);
            }

            // The single Paint is reconfigured for each stroke because every stroke carries its
            // own width and color.
            paint.setStyle(Paint.Style.STROKE);
            paint.setFlags((Paint.ANTI_ALIAS_FLAG));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(stroke.width);
            paint.setColor(stroke.color);

            canvas.drawPath(path, paint);
        }

        drawCurrentStroke(canvas);
    }

    private void drawStroke(Stroke stroke, Canvas canvas) {
        if (stroke == null || stroke.points == null || stroke.points.length <= 1)
            return;

        final Path path = new Path();

        final PointF start = stroke.points[0];
        path.moveTo(start.x, start.y);
        for (int i = 1; i < stroke.points.length; ++i) {
            final PointF point = stroke.points[i];
            path.lineTo(point.x, point.y);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags((Paint.ANTI_ALIAS_FLAG));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.width);
        paint.setColor(stroke.color);

        canvas.drawPath(path, paint);
    }

    private void drawCurrentStroke(Canvas canvas) {
        // Right after ACTION_DOWN there is only one point, so nothing is drawn until the first
        // move or the release.
        if (currentStroke == null || currentStroke.size() <= 1)
            return;

        Path path = new Path();

        final PointF start = currentStroke.get(0);
        path.moveTo(start.x, start.y);
        for (int i = 1; i < currentStroke.size(); ++i) {
            final PointF point = currentStroke.get(i);
            path.lineTo(point.x, point.y);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(brushWidth);
        paint.setColor(color);

        canvas.drawPath(path, paint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the gesture to other views.
        if (!drawingEnabled)
            return false;

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            currentStroke = new ArrayList<PointF>();
            currentStroke.add(new PointF(event.getX(), event.getY()));
        }
        else if (action == MotionEvent.ACTION_MOVE && currentStroke != null) {
            // One MOVE event can batch several earlier samples. Adding them in order before the
            // current position keeps intermediate points of fast movements.
            final int length = event.getHistorySize();
            for (int i = 0; i < length; ++i) {
                currentStroke.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
            }
            currentStroke.add(new PointF(event.getX(), event.getY()));
        }
        else if (action == MotionEvent.ACTION_UP && currentStroke != null) {
            currentStroke.add(new PointF(event.getX(), event.getY()));

            // The committed stroke takes the brush width and color current at release.
            Stroke newStroke = new Stroke();
            newStroke.points = currentStroke.toArray(new PointF[currentStroke.size()]);
            newStroke.width = brushWidth;
            newStroke.color = color;
            strokes.add(newStroke);
            currentStroke = null;
            if (strokesListener != null)
                strokesListener.invoke();
        }

        if (action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_DOWN ||
            action == MotionEvent.ACTION_MOVE) {
            invalidate();
        }

        // Consuming every event while enabled keeps the later events of the gesture coming to this
        // view.
        return true;
    }

    public final void setDrawingEnabled(boolean enable) {
        drawingEnabled = enable;
        invalidate();
    }

    public final boolean isDrawingEnabled() {
        return drawingEnabled;
    }

    /**
     * Any gesture in progress is dropped, so its remaining MOVE and UP events are ignored. The
     * listener fires only if committed strokes existed.
     */
    public final void clear() {
        currentStroke = null;
        if (strokes.size() != 0) {
            strokes.clear();
            if (strokesListener != null)
                strokesListener.invoke();
        }
        invalidate();
    }

    /**
     * Deep copies, so the caller can change the result without affecting what is drawn.
     */
    public final ArrayList<Stroke> copyStrokes() {
        final ArrayList<Stroke> out = new ArrayList<Stroke>(strokes.size());
        for (Stroke stroke : strokes) {
            out.add(new Stroke(stroke));
        }
        return out;
    }

    /**
     * Also drops any gesture in progress. An empty list leaves everything untouched and does not
     * notify.
     */
    public final void undo() {
        if (strokes.size() > 0) {
            strokes.remove(strokes.size() - 1);
            currentStroke = null;
            invalidate();

            if (strokesListener != null)
                strokesListener.invoke();
        }
    }

    /**
     * Does not redraw by itself. An in-progress stroke shows the new color on its next redraw.
     */
    public final void setColor(int color) {
        this.color = color;
    }

    public final int getColor() {
        return color;
    }

    public final void setBrushWidth(float width) {
        this.brushWidth = width;
    }

    public final int getStrokeCount() {
        return strokes.size();
    }

    public final void setOnStrokesCountChanged(VoidAction listener) {
        strokesListener = listener;
    }

    /**
     * Moves committed points and in-progress points by the same amount through
     * InkBitmapRenderer.translatePoints. Nothing here requests a redraw.
     */
    public final void offsetStrokes(int x, int y) {
        // just translate every point in existing stroke list
        for (InkDrawer.Stroke stroke : strokes) {
            InkBitmapRenderer.translatePoints(stroke.points, x, y);
        }

        if (currentStroke != null)
            InkBitmapRenderer.translatePoints(currentStroke, x, y);
    }
}
