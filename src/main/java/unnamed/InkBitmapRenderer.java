/*
 * Static helpers for ink strokes: renderStrokeBitmap draws one stroke onto a transparent bitmap
 * sized to the stroke and returns it with its scaled top-left position, while the point helpers
 * scale or shift the given PointF objects in place. strokeColors and strokeWidths are fixed
 * palettes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.gallevia.mobilenoter.ui.lib.widgets.InkDrawer;

import java.util.Collection;

public final class InkBitmapRenderer {
    public static final int[] strokeColors = {
        Color.rgb(0, 0, 0),
        Color.rgb(128, 128, 128),
        Color.rgb(255, 0, 0),
        Color.rgb(0, 255, 0),
        Color.rgb(255, 153, 0),
        Color.rgb(0, 0, 255),
        Color.rgb(255, 0, 255),
        Color.rgb(0, 255, 255),
        Color.rgb(0, 128, 0)
    };
    public static final float[] strokeWidths = {
        2F,
        4F,
        6F,
        8F,
        10F
    };

    public static Pair<Bitmap, Point> renderStrokeBitmap(final InkDrawer.Stroke stroke, final float scale) {
        int left = 0;
        int top = 0;
        RectF bounds = new RectF();
        Path path = buildStrokePath(stroke);
        path.computeBounds(bounds, false);
        // Growing the bounds by the stroke width on every side leaves room for the line thickness
        // and round caps; points (10,10) and (30,20) with width 4 give bounds 6,6 to 34,24.
        bounds.inset(-stroke.width, -stroke.width);
        // Moving the path so the bounds start at the origin draws it from the bitmap's corner; the
        // scaled offset is returned as the Point.
        path.offset(-bounds.left, -bounds.top);
        left = Math.round(bounds.left * scale);
        top = Math.round(bounds.top * scale);
        // With scale 2 the example above gives a 56 by 36 bitmap placed at (12, 12).
        Bitmap bitmap = Bitmap.createBitmap(Math.round(bounds.width() * scale), Math.round(bounds.height() * scale), android.graphics.Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG.
        paint.setFlags(1);
        paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.width);
        paint.setColor(stroke.color);
        // The canvas scale matches the bitmap size, so the path keeps unscaled coordinates and
        // stroke width.
        canvas.scale(scale, scale);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawPath(path, paint);
        return new Pair<Bitmap, Point>(bitmap, new Point(left, top));
    }

    private static Path buildStrokePath(final InkDrawer.Stroke stroke) {
        Path path = new Path();
        // Fewer than two points give an empty path.
        if(stroke != null && stroke.points != null && stroke.points.length > 1) {
            PointF pt1 = stroke.points[0];
            path.moveTo(pt1.x, pt1.y);
            for(int i = 1; i < stroke.points.length; i++)
            {
                PointF pt = stroke.points[i];
                path.lineTo(pt.x, pt.y);
            }

        }
        return path;
    }

    public static void scalePoints(final PointF[] points, final float factor) {
	    for (PointF point : points) {
		    point.x *= factor;
		    point.y *= factor;
	    }
    }

    public static void translatePoints(final PointF[] points, final float offsetX, final float offsetY) {
	    for (PointF point: points) {
		    point.x += offsetX;
		    point.y += offsetY;
	    }
    }

    public static void translatePoints(final Collection<PointF> points, final float offsetX, final float offsetY) {
	    for (PointF point: points) {
		    point.x += offsetX;
		    point.y += offsetY;
	    }
    }
}
