/*
 * Undoable action that puts an ink drawing backed by an image file into a NotebookEditor and takes
 * it out again. onOpen builds the InkDrawingElement once from the ListItemData, whose description
 * serves as the file path. It then loads the bitmap through the BitmapLoader, places the drawing
 * from the item's coordinates and hands it to the host. onClose removes the drawing and frees the
 * bitmap, so open and close can alternate. onDelete passes the path to the optional
 * FileRequestListener, and the Pt getters turn item pixel values into points using the stored
 * resolution.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.jallarix.OneNoteParser.model.OneNote.API.InkDrawing;
import com.jallarix.OneNoteParser.model.OneNote.API.Meta;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Adds an ink drawing whose image is loaded from a file; undo removes it again
 *
 */
public final class InkImageAction extends DatedItem {

    private ListItemData source;
    private InkDrawingElement inkDrawing;
    // editor the drawing is added to and removed from
    private final NotebookEditor host;
    private final BitmapLoader bitmapLoader;
    // notified with the image path on delete
    private final FileRequestListener callback;
    // pixels per inch, used to convert to points
    private int resolution;

    public InkImageAction(final NotebookEditor host,
                          BitmapLoader bitmapLoader,
                          ListItemData source,
                          int resolution, FileRequestListener callback) {
        this.host = host;
        this.bitmapLoader = bitmapLoader;
        this.source = source;
        this.resolution = resolution;
        this.callback = callback;

    }

    @Override
    public final void onOpen() {
            // path of the drawing's image file
            final String path = source.getDescription();
            // The element, its random object ID and its "mnpath" Meta entry are made only on the
            // first open, so every later redo reinserts the same object.
            if (inkDrawing == null) {
                inkDrawing = new InkDrawingElement(new InkDrawing());
                inkDrawing.resolution = resolution;
                inkDrawing.path = path;
                // Unique identifier
                inkDrawing.drawing.objectID = UUID.randomUUID().toString();

                        // remember the path in the drawing's metadata
                        inkDrawing.drawing.Meta = new ArrayList<Meta>();
                        final Meta meta = new Meta();
                        meta.name = "mnpath";
                        meta.content = path;
                        inkDrawing.drawing.Meta.add(meta);


            }
            // The bitmap is reloaded on every open because onClose recycles it. If loading yields
            // null, the drawing is still added and keeps any bounds from an earlier open.
            final Bitmap bitmap = bitmapLoader.load(path);
            inkDrawing.thumbnail = bitmap;
            if (bitmap != null) {
                final int left = source.getLeft();
                final int top = source.getTop();
                final int width = source.getRight();
                final int height = source.getBottom();
                // Right and bottom are added to left and top as extents: left 10, top 20, right
                // 100 and bottom 50 give bounds from 10,20 to 110,70.
                inkDrawing.bounds = new RectF(left, top, left + width, top + height);
                inkDrawing.setPosition(left, top);
                inkDrawing.setSize(width, height);
            }
        host.addInkDrawing(inkDrawing);
    }

    @Override
    public final void onClose() {
        // A close before any open finds no element and does nothing.
        if (inkDrawing != null) {
            host.removeInkDrawing(inkDrawing);
            // Clearing the reference after recycle keeps a second close from recycling the same
            // bitmap again.
            if (inkDrawing.thumbnail != null) {
                inkDrawing.thumbnail.recycle();
                inkDrawing.thumbnail = null;
            }
        }
    }

    @Override
    public final ArrayList<String> getNames() {
        final ArrayList<String> names = new ArrayList<String>(1);
        names.add(source.getDescription());
        return names;
    }

    @Override
    public final void onDelete() {
        if (callback != null) {
            callback.requestFile(source.getDescription());
        }
    }

    public final String getPath() {
        return source.getDescription();
    }

    public final int getLeftPt() {
        // Pixels times 72, divided by pixels per inch, gives points: 150 at 300 ppi gives 36. A
        // resolution of 0 makes the float division infinite for positive values, and Math.round
        // caps that at Integer.MAX_VALUE.
        return Math.round(source.getLeft() * 72.0F / resolution);
    }

    public final int getTopPt() {
        return Math.round(source.getTop() * 72.0F / resolution);
    }

    public final int getWidthPt() {
        return Math.round(source.getRight() * 72.0F / resolution);
    }

    public final int getHeightPt() {
        return Math.round(source.getBottom() * 72.0F / resolution);
    }

    public final int getRightPt() {
        return Math.round(source.getHeight() * 72.0F / resolution);
    }

    public final int getColorIndex() {
        return source.getRotation();
    }


    public final PointF[] getPoints() {
        return source.getPoints();
    }

    public final int getStrokeCount() {
        return source.getWidth();
    }
}
