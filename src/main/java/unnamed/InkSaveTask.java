/*
 * Works off the UI thread: each stroke becomes a bitmap, is written as a PNG, and has its page
 * placement computed, with the results collected in saved. onPostExecute then delivers them in
 * stroke order. The setters must run before execute, because doInBackground reads the offset,
 * scroll, scale and z-index fields. A stroke whose file fails to write is logged and skipped, so
 * it gets no callback and uses up no z-index.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.gallevia.mobilenoter.ui.lib.widgets.InkDrawer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Saves each ink stroke as a PNG file in the page's Ink folder and then reports every saved
 * stroke to the options' onInkSaved, on the UI thread.
 */
public class InkSaveTask extends AsyncTask<ArrayList<InkDrawer.Stroke>, Void, Void> {

    /**
     * Receives one saved stroke: its position and size in page pixels relative to the document
     * offset, its z-index, colour, brush width in page pixels and points relative to its box,
     * scaled by the ink scale.
     */
    public interface InkSaveOptions {
        void onInkSaved(String id, Uri imageUri, int left, int top, int zIndex, int width, int height, int color, int strokeWidth, PointF[] points);
    }

    private static final String LOG_TAG = "InkSaveTask";

    private final FeedEntry page;
    private final InkSaveOptions options;
    /**
     * Written only by doInBackground and read only by onPostExecute, which the AsyncTask runs
     * after the background work has finished.
     */
    private final ArrayList<SavedInk> saved = new ArrayList<SavedInk>();

    /**
     * Subtracted from each stroke's position, so the reported left and top are relative to the
     * document rather than the view.
     */
    private int documentOffsetX;
    private int documentOffsetY;
    private int maxZIndex;
    /**
     * Both scales default to 1, which leaves sizes and points unscaled if the setters are never
     * called.
     */
    private float inkScale = 1.0f;
    private float displayScale = 1.0f;
    // the web view's horizontal and vertical scroll
    private int viewScrollX;
    private int viewScrollY;

    public InkSaveTask(FeedEntry page, InkSaveOptions options) {
        Preconditions.checkNotNull(page, "page is null");
        Preconditions.checkNotNull(options, "options is null");
        this.page = page;
        this.options = options;
    }

    public final void setDocumentOffsetX(int documentOffsetX) {
        this.documentOffsetX = documentOffsetX;
    }

    public final void setDocumentOffsetY(int documentOffsetY) {
        this.documentOffsetY = documentOffsetY;
    }

    /** The highest z-index on the page; strokes are stacked above it. */
    public final void setMaxZIndex(int maxZIndex) {
        this.maxZIndex = maxZIndex;
    }

    public final void setInkScale(float inkScale) {
        this.inkScale = inkScale;
    }

    public final void setDisplayScale(float displayScale) {
        this.displayScale = displayScale;
    }

    public final void setViewScrollX(int viewScrollX) {
        this.viewScrollX = viewScrollX;
    }

    public final void setViewScrollY(int viewScrollY) {
        this.viewScrollY = viewScrollY;
    }

    @Override
    protected Void doInBackground(ArrayList<InkDrawer.Stroke>... params) {
        int zIndex = maxZIndex;
        // Only the first argument list is used; any further lists passed to execute are ignored.
        for (InkDrawer.Stroke stroke : params[0]) {
            Pair<Bitmap, Point> image = InkBitmapRenderer.renderStrokeBitmap(stroke, displayScale);
            SavedInk ink = new SavedInk();
            // Width and height are taken before the bitmap is recycled below.
            ink.width = image.first.getWidth();
            ink.height = image.first.getHeight();
            // Each stroke gets a new file from FilesUtils.createInkFile for the page.
            File file = FilesUtils.createInkFile(page);
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    image.first.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    // Closing in the inner finally shuts the stream even if compress throws. An
                    // IOException from close is caught below and skips the stroke.
                    out.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Unable to save ink " + file, e);
                continue;
            } finally {
                // Runs on success and on failure alike, so the bitmap's memory is freed either
                // way.
                image.first.recycle();
            }

            ink.id = UUID.randomUUID().toString();
            ink.uri = Uri.fromFile(file);
            // image.second is the bitmap's top-left corner as the renderer returned it. The scroll
            // is scaled to the same units before the document offset is taken off. Example: x 30,
            // viewScrollX 100, displayScale 2, documentOffsetX 50 gives 30 + 200 - 50 = 180.
            ink.left = image.second.x + Math.round(viewScrollX * displayScale) - documentOffsetX;
            ink.top = image.second.y + Math.round(viewScrollY * displayScale) - documentOffsetY;
            // Pre-incremented, so the first saved stroke sits just above the page. With maxZIndex
            // 5 and three strokes, they get 6, 7 and 8.
            ink.zIndex = ++zIndex;
            ink.color = stroke.color;
            // Example: a width of 3 at displayScale 2 gives 6; Math.round keeps the result whole.
            ink.strokeWidth = Math.round(stroke.width * displayScale);
            // ink.points refers to the stroke's own array. The three calls below return nothing,
            // and the result is read back from this same array.
            ink.points = stroke.points;
            // Order matters. The points are first scaled to display units, then shifted by the
            // bitmap origin (which is in display units), and only then scaled by the ink scale.
            // Example: (20, 10) at displayScale 2 becomes (40, 20); with origin (30, 5) it becomes
            // (10, 15); at inkScale 0.5 it ends as (5, 7.5).
            InkBitmapRenderer.scalePoints(ink.points, displayScale);
            InkBitmapRenderer.translatePoints(ink.points, -image.second.x, -image.second.y);
            InkBitmapRenderer.scalePoints(ink.points, inkScale);
            saved.add(ink);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread, so the callback may touch views.
        for (SavedInk ink : saved) {
            options.onInkSaved(ink.id, ink.uri, ink.left, ink.top, ink.zIndex, ink.width, ink.height,
                    ink.color, ink.strokeWidth, ink.points);
        }
    }

    private static final class SavedInk {
        String id;
        Uri uri;
        int left;
        int top;
        int zIndex;
        int width;
        int height;
        int color;
        int strokeWidth;
        PointF[] points;
    }
}
