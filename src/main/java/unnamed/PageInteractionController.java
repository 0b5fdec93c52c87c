/*
 * Turns raw touch events on a rendered page into hit notifications and into a text selection that
 * is copied to the clipboard. Taps and long presses go through dispatchTouch, which records the
 * touch mode and then tries page-item handles, outline blocks, bitmap clips, ink drawings,
 * inserted files and media items in that order, reporting the first hit to the HitListener or else
 * an empty tap. Inside a block, hitSection maps the point through each section's DynamicLayouts to
 * a character offset; in long-press mode it places a caret there and stores the anchor point and
 * block. While selecting is set, handleSelectionTouch widens the selection on each move and, on up
 * or cancel, copies every selected span and resets the state, so drags have an effect only after a
 * long press has landed on text.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Per-page touch and selection controller.
 * <p>
 * Owns the last-touch mode, the current text selection, and the registered
 * touch regions. Exposes:
 * <ul>
 *   <li>{@link #handleSingleTap} — hit-test only (no selection)</li>
 *   <li>{@link #handleLongPress} — start a text selection</li>
 *   <li>{@link #handleSelectionTouch} — drives touch-drag inside an active selection</li>
 *   <li>{@link #addAnnotationInRect} / {@link #addAnnotation} — pass listeners on to the touch handler</li>
 * </ul>
 * Callers receive hits by wiring up {@link #setHitListener(HitListener)}
 * (for block-level events) and {@link #setSingleTapListener(TextTapListener)}
 * (for text-level taps).
 */
public final class PageInteractionController {

    /**
     * Used only for the warnings logged when the text single-tap listener throws.
     */
    private static final String TAG = "PageInteractionController";

    /**
     * Mode of the latest dispatchTouch call; hitSection and selectText read it to choose between
     * placing a caret (LONG_PRESS) and notifying the text listener (SINGLE_TAP). NONE is only the
     * initial value.
     */
    private enum TouchMode { NONE, SINGLE_TAP, LONG_PRESS }

    /**
     * Vibration length in milliseconds, given only when a long press actually starts a selection.
     */
    private static final int LONG_PRESS_VIBRATE_MS = 50;

    /**
     * Source of page content: its pageItems, blocks, bitmapClips, inkElements, insertedFiles and
     * mediaItems collections are read again on every hit test.
     */
    private final NotebookEditor pageView;
    /**
     * Invalidated after each selection change so the highlight is redrawn; also supplies the
     * context for system services.
     */
    private final View view;
    private final Context context;

    private TextTapListener singleTapListener;
    private HitListener hitListener;

    /**
     * Every Spannable that currently carries a selection. clearSelection removes the selection
     * from each and empties the list, and the copy code concatenates them in insertion order;
     * nothing prevents the same text from being added twice.
     */
    private final ArrayList<Spannable> selectedSpans = new ArrayList<Spannable>();
    /**
     * Rectangle listeners that see each event given to handleSelectionTouch before the selection
     * logic does.
     */
    private final DragTouchHandler annotations = new DragTouchHandler();

    private TouchMode mode = TouchMode.NONE;
    /**
     * True from a long press that lands on text until the next up or cancel reaches
     * handleSelectionTouch; while false, drag events are not consumed.
     */
    private boolean selecting;
    /**
     * Anchor of the selection in page coordinates, taken from the long press; updateSelection
     * spans from here to the current finger position.
     */
    private float touchX;
    private float touchY;
    /**
     * Block whose sections updateSelection scans; copied from currentBlock when a long press lands
     * on text and reset to null when the selection ends.
     */
    private OutlineItem selectionBlock;
    // block being hit-tested; becomes the selection block on a long press
    private OutlineItem currentBlock;

    /**
     * Both arguments are required. The context is read once from the view and later used for the
     * vibrator, clipboard and toast.
     */
    public PageInteractionController(NotebookEditor pageView, View view) {
        if (pageView == null) throw new IllegalArgumentException("pageView is null");
        if (view == null) throw new IllegalArgumentException("view is null");
        this.pageView = pageView;
        this.view = view;
        this.context = view.getContext();
    }

    /** Hit-test-only single tap on ACTION_UP: no selection change. Returns true if something was hit. */
    public boolean handleSingleTap(MotionEvent event) {
        // Down and move events return false without any hit test, so one tap gesture is hit-tested
        // once, on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return dispatchTouch(event.getX(), event.getY(), TouchMode.SINGLE_TAP);
        }
        return false;
    }

    /** Long-press: enter selection mode and set selection at the touch point. */
    public void handleLongPress(MotionEvent event) {
        // No action filter and the result is dropped; LONG_PRESS mode makes hitSection start a
        // selection if the point is on text.
        dispatchTouch(event.getX(), event.getY(), TouchMode.LONG_PRESS);
    }

    /**
     * Passes the event to the touch handler first, then drives the text
     * selection when one is active.
     * Returns `true` if this controller consumed the event.
     */
    public boolean handleSelectionTouch(MotionEvent event) {
        // Registered rectangles take priority: if the touch handler consumes the event, the
        // selection is not updated even while selecting.
        if (annotations.handleTouch(event)) {
            return true;
        }
        // Without an active selection the event is left for other handlers.
        if (!selecting) {
            return false;
        }
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // Each move recomputes the whole selection from the anchor to the current point
            // instead of extending it step by step.
            updateSelection(event.getX(), event.getY());
        }
        else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            // The final position is applied before copying so the last movement is included in the
            // copied text.
            updateSelection(event.getX(), event.getY());
            StringBuilder builder = new StringBuilder();
            for (Spannable span : selectedSpans) {
                int start = Selection.getSelectionStart(span);
                int end = Selection.getSelectionEnd(span);
                // Ensures subSequence always gets the smaller index first: start 3, end 8 swaps to
                // start 8, end 3 and copies (3, 8); start 8, end 3 is left as is and also copies
                // (3, 8).
                if (end >= start) {
                    int tmp = end; end = start; start = tmp;
                }
                // The Selection getters return -1 when a span has no selection; mapping both to 0
                // yields an empty piece, so such a span contributes only a newline.
                if (-1 == start) start = 0;
                if (-1 == end) end = 0;
                builder.append(span.subSequence(end, start));
                builder.append('\n');
            }
            // Each span's text is followed by a newline, so three selected spans give three lines
            // on the clipboard and in the toast.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(builder);
            Toast.makeText(context, "Text copied: " + builder.toString(), Toast.LENGTH_SHORT).show();
            // Clearing the highlight and dropping selecting and selectionBlock means later moves
            // return false until another long press lands on text.
            clearSelection();
            selecting = false;
            selectionBlock = null;
        }
        return true;
    }

    /**
     * Registers the rectangle and its listener with DragTouchHandler, which then gets first look
     * at every event passed to handleSelectionTouch.
     */
    public void addAnnotationInRect(RectF rect, PenEventListener penListener) {
        annotations.register(rect, penListener);
    }

    /**
     * Calls the touch handler's unregister with the given listener; nothing is registered here.
     */
    public void addAnnotation(PenEventListener penListener) {
        annotations.unregister(penListener);
    }

    /**
     * The mode is stored in the field first because hitSection reads this.mode deep in its
     * recursion rather than taking it as a parameter. The order of the tests decides priority
     * where items overlap, so a handle drawn over a block wins. When nothing matches, the listener
     * gets onEmptyTap with the raw coordinates and false is returned.
     */
    private boolean dispatchTouch(float x, float y, TouchMode mode) {
        this.mode = mode;
        // Logged for every dispatched touch, long presses included.
        Log.d("PageRenderer", "Touch up: " + x + ", " + y);
        if ( hitHandle(x, y) ) {
            return true;
        }
        if ( hitBlock(x, y) ) {
            return true;
        }
        if ( hitRect(x, y) ) {
            return true;
        }
        if ( hitEntry(x, y) ) {
            return true;
        }
        if ( hitNotes(x, y) ) {
            return true;
        }
        if ( hitRegions(x, y) ) {
            return true;
        }
        notifyPoint(x, y);
        return false;
    }

    public void setSingleTapListener(TextTapListener listener) {
        this.singleTapListener = listener;
    }

    public void setHitListener(HitListener listener) {
        this.hitListener = listener;
    }

    /**
     * Comparisons are strict: an item at (100, 200) is hit by x in (100, 128) and y in (200, 228),
     * and a touch exactly on an edge misses. The first item in list order wins.
     */
    private boolean hitHandle(float x, float y) {
        for (PageItem pageItem : pageView.pageItems) {
            // page items have a fixed 28 x 28 hit box
            if (pageItem.left < x && pageItem.top < y && ((pageItem.left + 28.0F) > x) && ((pageItem.top + 28.0F) > y)) {
                notifyHandle(pageItem);
                return true;
            }
        }
        return false;
    }
    private void notifyHandle(PageItem pageItem) {
        if ( null != this.hitListener ) {
            this.hitListener.onPageItemTap(pageItem);
        }
    }

    /**
     * Any block containing the point counts as a hit even if none of its sections do. onBlockTap
     * fires before the sections are searched, so the listener sees the block before any caret
     * placement or text tap from hitSection.
     */
    private boolean hitBlock(float x, float y) {
        for ( OutlineItem block : this.pageView.blocks ) {
            if (block.left < x && (block.left + block.width) > x && block.top < y && (block.top + block.height) > y) {
                notifyBlock(block);
                // currentBlock is set only while the sections are searched so that a long press
                // recorded by hitSection can copy it into selectionBlock; it is cleared straight
                // after.
                this.currentBlock = block;
                // The labelled break ends the search over all columns at the first section whose
                // vertical band contains y.
                columns:
                for ( LayoutNode column : block.layoutNodes ) {
                    for ( ElementNode chapter : column.children ) {
                        if ( hitSection(chapter, x, y) ) {
                            break columns;
                        }
                    }
                }
                this.currentBlock = null;
                return true;
            }
        }
        return false;
    }
    /**
     * Same section search as hitBlock, without the block bounds test, the block notification or a
     * result.
     */
    private void selectInBlock(float x, float y, OutlineItem block) {
        this.currentBlock = block;
        columns:
        for ( LayoutNode column : block.layoutNodes ) {
            for ( ElementNode chapter : column.children ) {
                if ( hitSection(chapter, x, y) ) {
                    break columns;
                }
            }
        }
        this.currentBlock = null;
    }
    /**
     * Searches the block's sections without setting currentBlock, so a long press reached through
     * here stores a null selection block and updateSelection then selects nothing.
     */
    private boolean hitBlockChildren(OutlineItem block, float x, float y) {
        for ( LayoutNode column : block.layoutNodes ) {
            for ( ElementNode chapter : column.children ) {
                if ( hitSection(chapter, x, y) ) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns true whenever y lies strictly inside the section's vertical band, whether or not any
     * text, image or child matched; only a y outside the band returns false, which lets callers
     * stop at the first section covering that row. Inside, parts are tried in order: text layouts,
     * footer, child columns, image groups, images, tables, inserted files and media.
     */
    private boolean hitSection(ElementNode section, float x, float y) {
        if (section.top < y && (section.top + section.height) > y) {
            // x1 is the horizontal offset into the section; y1 is the running top of the current
            // part in page coordinates.
            float x1 = x - section.left;
            float y1 = section.top;
            for ( DynamicLayout layout : section.layouts ) {
                // Example: section.top 100, first layout 40 high, spacingBefore 4, spacingAfter 6.
                // y = 120 gives y2 = 20, inside the first layout; y = 160 misses it, y1 becomes
                // 150 and y2 = 10 is tested against the second layout.
                float y2 = y - y1;
                if ( 0f < y2 && layout.getHeight() > y2 ) {
                    // Only Spannable text can carry a selection; other text still counts as a hit
                    // but no offset is reported.
                    if (layout.getText() instanceof Spannable) {
                        Spannable dst = (Spannable) layout.getText();
                        int line = layout.getLineForVertical((int) y2);
                        int off = layout.getOffsetForHorizontal(line, x1);
                        // off < length excludes a touch past the last character, so a long press
                        // there starts no selection.
                        if ( TouchMode.LONG_PRESS == this.mode && off < dst.length() ) {
                            // A new long press replaces any earlier selection, whichever spans it
                            // was on.
                            if ( 0 != this.selectedSpans.size() ) {
                                this.clearSelection();
                            }
                            // A collapsed selection (a caret) at the offset; updateSelection
                            // widens it as the finger moves.
                            Selection.setSelection(dst, off);
                            this.selectedSpans.add(dst);
                            this.selectionBlock = this.currentBlock;
                            // The anchor is kept in page coordinates because updateSelection
                            // compares it with section tops, which are absolute.
                            this.touchX = x;
                            this.touchY = y;
                            this.selecting = true;
                            this.view.invalidate();
                            Vibrator v = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(LONG_PRESS_VIBRATE_MS);
                        }
                        if ( TouchMode.SINGLE_TAP == this.mode ) {
                            // The listener gets the layout-local offset together with its section
                            // and layout, so it can resolve what lies at that position.
                            notifySingleTap(section, layout, off);
                        }
                    }
                    return true;
                }
                // Each layout takes its height plus both spacings before the next one starts.
                y1 += layout.getHeight() + section.spacingAfter + section.spacingBefore;
            }
            if ( null != section.footer ) {
                // The footer's top is the running y1 and its left is section.left; only the far
                // edges are compared. A footer hit ends the search without any notification.
                if ( section.footer.height > y - y1 && section.footer.width > x - section.left ) {
                    return true;
                }
                y1 += section.footer.height;
            }
            // Child sections are searched with page coordinates since their tops are absolute; y1
            // still advances by column.height so images below are positioned under the columns.
            for ( LayoutNode column : section.nodes ) {
                boolean hit = false;
                for ( ElementNode subSection : column.children ) {
                    // The |= keeps the flag once set, and the break stops at the first child whose
                    // band contains y.
                    if ( hit |= hitSection(subSection, x, y) ) {
                        break;
                    }
                }
                if ( hit ) {
                    return true;
                }
                y1 += column.height;
            }
            // Images in a group are placed by offsets from the section's left edge and the running
            // y1; an image without a bitmap never matches, and y1 is not advanced past a group.
            for ( ImageGroup group : section.imageGroups ) {
                boolean hit = false;
                x1 = x - section.left;
                float y2 = y - y1;
                for ( ImageItem subItem : group.images ) {
                    if ( null != subItem.bitmap && subItem.offsetX < x1 && subItem.offsetY < y2 && (subItem.offsetX + subItem.width) > x1 && (subItem.offsetY + subItem.height) > y2 ) {
                        hit = true;
                        break;
                    }
                }
                if ( hit ) {
                    return true;
                }
            }
            // Standalone images are measured from the running y1, which grows by each image's
            // height, so they stack vertically.
            for ( ImageItem item : section.images ) {
                boolean hit = false;
                x1 = x - section.left;
                float y2 = y - y1;
                if ( item.left < x1 && item.top < y2 && (item.left + item.width) > x1 && (item.top + item.height) > y2 ) {
                    hit = true;
                }
                if ( hit ) {
                    return true;
                }
                y1 += item.height;
            }
            // Tables, inserted files and media use page coordinates; file and media hits notify
            // the HitListener.
            for (Paragraph table : section.paragraphs) {
                if (hitTable(table, x, y)) {
                    return true;
                }
            }
            for (InsertedFileText insertedFile : section.insertedFiles) {
                if (hitNote(insertedFile, x, y)) {
                    return true;
                }
            }
            for (MediaItem media : section.mediaItems) {
                if (hitRegion(media, x, y)) {
                    return true;
                }
            }
            // The band contains y but no part matched; this still counts as a hit.
            return true;
        }
        return false;
    }
    /**
     * Same walk as the body of hitSection, but with no vertical-band test on the section itself
     * and no result.
     */
    private void dispatchSectionTouch(ElementNode section, float x, float y) {
        float x1 = x - section.left;
        float y1 = section.top;
        for (DynamicLayout layout : section.layouts) {
            float y2 = y - y1;
            if (0f < y2 && layout.getHeight() > y2) {
                if (layout.getText() instanceof Spannable) {
                    Spannable dst = (Spannable) layout.getText();
                    int line = layout.getLineForVertical((int) y2);
                    int off = layout.getOffsetForHorizontal(line, x1);
                    if (TouchMode.LONG_PRESS == this.mode && off < dst.length()) {
                        if ( 0 != this.selectedSpans.size() ) {
                            this.clearSelection();
                        }
                        Selection.setSelection(dst, off);
                        this.selectedSpans.add(dst);
                        this.selectionBlock = this.currentBlock;
                        this.touchX = x;
                        this.touchY = y;
                        this.selecting = true;
                        this.view.invalidate();
                        Vibrator v = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(LONG_PRESS_VIBRATE_MS);
                    }
                    if ( TouchMode.SINGLE_TAP == this.mode ) {
                        notifySingleTap(section, layout, off);
                    }
                }
                return;
            }
            y1 += layout.getHeight() + section.spacingAfter + section.spacingBefore;
        }
        if ( null != section.footer ) {
            if ( section.footer.height > y - y1 && section.footer.width > x - section.left ) {
                return;
            }
            y1 += section.footer.height;
        }
        for (LayoutNode column : section.nodes) {
            boolean hit = false;
            for ( ElementNode subSection : column.children ) {
                if ( hit |= hitSection(subSection, x, y) ) {
                    break;
                }
            }
            if ( hit ) {
                return;
            }
            y1 += column.height;
        }
        for ( ImageGroup group : section.imageGroups ) {
            boolean hit = false;
            x1 = x - section.left;
            float y2 = y - y1;
            for ( ImageItem subItem : group.images ) {
                if ( null != subItem.bitmap && subItem.offsetX < x1 && subItem.offsetY < y2 && (subItem.offsetX + subItem.width) > x1 && (subItem.offsetY + subItem.height) > y2 ) {
                    hit = true;
                    break;
                }
            }
            if ( hit ) {
                return;
            }
        }
        for ( ImageItem item : section.images ) {
            boolean hit = false;
            x1 = x - section.left;
            float y2 = y - y1;
            if ( item.left < x1 && item.top < y2 && (item.left + item.width) > x1 && (item.top + item.height) > y2 ) {
                hit = true;
            }
            if ( hit ) {
                return;
            }
            y1 += item.height;
        }
        for (Paragraph table : section.paragraphs) {
            if (hitTable(table, x, y)) {
                return;
            }
        }
        for (InsertedFileText insertedFile : section.insertedFiles) {
            if (hitNote(insertedFile, x, y)) {
                return;
            }
        }
        for (MediaItem mediaItem : section.mediaItems) {
            if (hitRegion(mediaItem, x, y)) {
                return;
            }
        }
    }
    /**
     * x and y are layout-local and give the offset, while realX and realY are page coordinates
     * stored as the selection anchor. The single-tap branch calls the listener directly, guarded
     * like notifySingleTap.
     */
    private void selectText(Layout layout, ElementNode section, float x, float y, float realX, float realY) {
        if (layout.getText() instanceof Spannable) {
            Spannable dst = (Spannable) layout.getText();
            int line = layout.getLineForVertical((int) y);
            int off = layout.getOffsetForHorizontal(line, x);
            if (TouchMode.LONG_PRESS == mode && off < dst.length()) {
                if ( 0 != this.selectedSpans.size() ) {
                    this.clearSelection();
                }
                Selection.setSelection(dst, off);
                this.selectedSpans.add(dst);
                this.selectionBlock = this.currentBlock;
                this.touchX = realX;
                this.touchY = realY;
                this.selecting = true;
                this.view.invalidate();
                Vibrator v = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(LONG_PRESS_VIBRATE_MS);
            }
            if (TouchMode.SINGLE_TAP == mode && singleTapListener != null) {
                try {
                    singleTapListener.onTextSingleTap(section, layout, off);
                } catch (Exception e) {
                    Log.w(TAG, "Exception in onTextSingleTapListener", e);
                }
            }
        }
    }

    /**
     * Listener exceptions are logged and swallowed so that a throwing listener cannot break touch
     * dispatch; with no listener nothing happens.
     */
    private void notifySingleTap(ElementNode section, Layout layout, int off) {
        if ( null != this.singleTapListener ) {
            try {
                this.singleTapListener.onTextSingleTap(section, layout, off);
            } catch (Exception e) {
                Log.w(TAG, "Exception in onTextSingleTapListener", e);
            }
        }
    }

    /**
     * Returns true for any point inside the table's rectangle, matched or not. Rows are found by
     * summing heights from the table top and cells by summing cell.left from the table's left
     * edge: with cell.left values 50 and 60 and x1 = 70, the first cell spans 0 to 50, x2 becomes
     * 50 and the second spans 50 to 110, so its sections are searched in page coordinates.
     */
    private boolean hitTable(Paragraph table, float x, float y) {
        if (table.left < x && table.top < y && ((table.left + table.width) > x) && ((table.top + table.height) > y)) {
            float x1 = x - table.left;
            float y1 = y - table.top;
            float y2 = 0f;
            for (RowLayout row : table.rows) {
                if (y2 < y1 && (y2 + row.height) > y1) {
                    float x2 = 0f;
                    for (CellLayout cell : row.cells) {
                        if (x2 < x1 && (x2 + cell.left) > x1) {
                            boolean hit = false;
                            for (LayoutNode column : cell.children) {
                                for (ElementNode chapter : column.children) {
                                    if ( hit |= hitSection(chapter, x, y) ) {
                                        break;
                                    }
                                }
                                if ( hit ) {
                                    break;
                                }
                            }
                            // After a cell is searched the table counts as hit whether or not any
                            // section in it matched; the same holds for the row below.
                            return true;
                        }
                        x2 += cell.left;
                    }
                    return true;
                }
                y2 += row.height;
            }
            return true;
        }
        return false;
    }

    /**
     * Same row and cell search as hitTable, without the table rectangle test and without a result.
     */
    private void dispatchTableTouch(Paragraph table, float x, float y) {
        float x1 = x - table.left;
        float y1 = y - table.top;
        float y2 = 0f;
        for (RowLayout row : table.rows) {
            if (y2 < y1 && (y2 + row.height) > y1) {
                float x2 = 0f;
                for (CellLayout cell : row.cells) {
                    if (x2 < x1 && (x2 + cell.left) > x1) {
                        boolean hit = false;
                        for (LayoutNode column : cell.children) {
                            for (ElementNode chapter : column.children) {
                                if ( hit |= hitSection(chapter, x, y) ) {
                                    break;
                                }
                            }
                            if ( hit ) {
                                break;
                            }
                        }
                        return;
                    }
                    x2 += cell.left;
                }
                return;
            }
            y2 += row.height;
        }
    }

    /**
     * Searches the cell's columns in order and stops at the first section whose vertical band
     * contains y.
     */
    private void dispatchCellTouch(CellLayout cell, float x, float y) {
        boolean hit = false;
        for (LayoutNode column : cell.children) {
            for (ElementNode chapter : column.children) {
                if ( hit |= hitSection(chapter, x, y) ) {
                    break;
                }
            }
            if ( hit ) {
                break;
            }
        }
    }

    /**
     * x and y must already be relative to the group's origin, as hitSection computes them; an
     * image without a bitmap never matches.
     */
    private static boolean hitImageGroup(ImageGroup group, float x, float y) {
        boolean hit = false;
        for (ImageItem subItem : group.images) {
            if (null != subItem.bitmap && subItem.offsetX < x && subItem.offsetY < y && (subItem.offsetX + subItem.width) > x && (subItem.offsetY + subItem.height) > y) {
                hit = true;
                break;
            }
        }
        return hit;
    }

    /**
     * Strict bounds test in whatever coordinates the caller passes.
     */
    private static boolean hitImageItem(ImageItem item, float x, float y) {
        return item.left < x && item.top < y && (item.left + item.width) > x && (item.top + item.height) > y;
    }

    /**
     * True at the first child section whose vertical band contains y, found through hitSection,
     * which also places a caret or sends a text tap according to the current mode.
     */
    private boolean hitColumn(LayoutNode column, float x, float y) {
        boolean hit = false;
        for (ElementNode chapter : column.children) {
            if ( hit |= hitSection(chapter, x, y) ) {
                break;
            }
        }
        return hit;
    }

    /**
     * Strict bounds test in page coordinates; a hit notifies the HitListener before returning.
     */
    private boolean hitNote(InsertedFileText file, float x, float y) {
        if (file.left < x && (file.left + file.width) > x && file.top < y && (file.top + file.height) > y) {
            this.notifyNote(file);
            return true;
        }
        return false;
    }

    private boolean hitRegion(MediaItem item, float x, float y) {
        if (item.left < x && (item.left + item.width) > x && item.top < y && (item.top + item.height) > y) {
            this.notifyRegion(item);
            return true;
        }
        return false;
    }

    /**
     * First ink drawing in list order whose rectangle strictly contains the point is reported.
     */
    private boolean hitEntry(float x, float y) {
        for (InkDrawingElement drawing : this.pageView.inkElements) {
            if (drawing.left < x && (drawing.left + drawing.width) > x && drawing.top < y && (drawing.top + drawing.height) > y) {
                this.notifyDrawing(drawing);
                return true;
            }
        }
        return false;
    }

    /**
     * First bitmap clip in list order whose rectangle strictly contains the point is reported.
     */
    private boolean hitRect(float x, float y) {
        for (BitmapClip clip : this.pageView.bitmapClips) {
            if (clip.left < x && (clip.left + clip.width) > x && clip.top < y && (clip.top + clip.height) > y) {
                this.notifyClip(clip);
                return true;
            }
        }
        return false;
    }

    /**
     * Page-level inserted files, tested after blocks, clips and drawings, so any of those
     * overlapping a file takes the tap.
     */
    private boolean hitNotes(float x, float y) {
        for (InsertedFileText file : this.pageView.insertedFiles) {
            if ( hitNote(file, x, y) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Last test before the empty-tap fallback in dispatchTouch.
     */
    private boolean hitRegions(float x, float y) {
        for (MediaItem item : this.pageView.mediaItems) {
            if ( hitRegion(item, x, y) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same move and release handling as handleSelectionTouch, but without consulting the touch
     * handler or checking selecting first.
     */
    private void handleSelectionEnd(MotionEvent event) {
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            updateSelection(event.getX(), event.getY());
        } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            updateSelection(event.getX(), event.getY());
            StringBuilder builder = new StringBuilder();
            for (Spannable span : selectedSpans) {
                int start = Selection.getSelectionStart(span);
                int end = Selection.getSelectionEnd(span);
                if (end >= start) {
                    int tmp = end; end = start; start = tmp;
                }
                if (-1 == start) start = 0;
                if (-1 == end) end = 0;
                builder.append(span.subSequence(end, start));
                builder.append('\n');
            }
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(builder);
            Toast.makeText(context, "Text copied: " + builder.toString(), Toast.LENGTH_SHORT).show();
            this.clearSelection();
            this.selecting = false;
            this.selectionBlock = null;
        }
    }

    /**
     * Builds the same clipboard text and toast as the release path but leaves the selection in
     * place.
     */
    private void copySelection() {
        StringBuilder builder = new StringBuilder();
        for (Spannable span : this.selectedSpans) {
            int start = Selection.getSelectionStart(span);
            int end = Selection.getSelectionEnd(span);
            if (end >= start) {
                int tmp = end; end = start; start = tmp;
            }
            if (-1 == start) start = 0;
            if (-1 == end) end = 0;
            builder.append(span.subSequence(end, start));
            builder.append('\n');
        }
        ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(builder);
        Toast.makeText(this.context, "Text copied: " + builder.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears everything, then reselects from the anchor to (x, y); with no selection block only
     * the clearing happens and the view is not invalidated.
     */
    private void updateSelection(float x, float y) {
        this.clearSelection();
        if ( null != this.selectionBlock ) {
            float x1, y1, x2, y2;
            // Orders the points so (x1, y1) is the upper one, each x staying with its own y:
            // anchor (50, 300) and finger (80, 200) give x1 = 80, y1 = 200, x2 = 50, y2 = 300, so
            // dragging upward makes the finger the start.
            if (this.touchY > y) {
                x1 = x;
                x2 = this.touchX;
                y1 = y;
                y2 = this.touchY;
            } else  {
                x1 = this.touchX;
                x2 = x;
                y1 = this.touchY;
                y2 = y;
            }
            for ( LayoutNode column : this.selectionBlock.layoutNodes ) {
                for ( ElementNode chapter : column.children ) {

                    // Sections strictly inside the vertical range are selected whole, overlapping
                    // ones by range, and the rest are left unselected.
                    float t0 = chapter.top;
                    float b0 = t0 + chapter.height;
                    if ( t0 > y1 && b0 < y2 ) {
                        selectAllInSection(chapter);
                    }
                    else if ( b0 > y1 && t0 < y2 ) {
                        // The running top starts after spacingBefore and advances by layout height
                        // only.
                        float y3 = chapter.top + chapter.spacingBefore;
                        for ( DynamicLayout layout : chapter.layouts ) {
                            // The cast requires every layout's text to be a Spannable; other text
                            // throws ClassCastException here.
                            Spannable dst = (Spannable) layout.getText();
                            // Example: y3 = 200, layout height 60, y1 = 180, y2 = 230. t1 = -20
                            // makes the start 0; b1 = 30 is inside, so the end is the offset at
                            // line height 30 and x5. With y2 = 300, b1 = 100 is past the layout
                            // and the end is dst.length().
                            int t1 = (int) (y1 - y3);
                            float x4 = x1 - chapter.left;
                            int b1 = (int) (y2 - y3);
                            float x5 = x2 - chapter.left;
                            if (layout.getHeight() > t1 && b1 > 0) {
                                Selection.setSelection(dst,
                                        t1 > 0 ? layout.getOffsetForHorizontal(layout.getLineForVertical(t1), x4) : 0,
                                        layout.getHeight() > b1 ? layout.getOffsetForHorizontal(layout.getLineForVertical(b1), x5) : dst.length());
                                this.selectedSpans.add(dst);
                            }
                            y3 += layout.getHeight();
                        }
                        // Nested columns and every table cell are handled by selectInColumn with
                        // the same bounds, so their sections use the same whole-or-range rule.
                        for (LayoutNode node : chapter.nodes) {
                            this.selectInColumn(node, x1, y1, x2, y2);
                        }
                        for (Paragraph table : chapter.paragraphs) {
                            for (RowLayout row : table.rows) {
                                for (CellLayout cell : row.cells) {
                                    for (LayoutNode node : cell.children) {
                                        this.selectInColumn(node, x1, y1, x2, y2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // One invalidate after all spans are updated redraws the highlight once per move.
            this.view.invalidate();
        }
    }

    /**
     * Removes the selection from every tracked span, then empties the list so a later copy sees
     * none of them.
     */
    private void clearSelection() {
        for (Spannable span : this.selectedSpans) {
            Selection.removeSelection(span);
        }
        this.selectedSpans.clear();
    }

    /**
     * Selects each child section whole when it lies strictly between y1 and y2, by range when it
     * only overlaps, and skips it otherwise.
     */
    private void selectInColumn(LayoutNode column, float x1, float y1, float x2, float y2) {
        for (ElementNode section : column.children) {
            float t0 = section.top;
            float b0 = t0 + section.height;
            if ( t0 > y1 && b0 < y2 ) {
                selectAllInSection(section);
            }
            else {
                if ( b0 > y1 && t0 < y2 ) {
                    selectInSectionRange(section, x1, y1, x2, y2);
                }
            }
        }
    }

    /**
     * Same per-layout range arithmetic as updateSelection, then recurses into child columns and
     * tables with the unchanged bounds.
     */
    private void selectInSectionRange(ElementNode section, float x1, float y1, float x2, float y2) {
        float y3 = section.top + section.spacingBefore;
        for ( DynamicLayout layout : section.layouts ) {
            Spannable dst = (Spannable) layout.getText();
            int t1 = (int) (y1 - y3);
            float x4 = x1 - section.left;
            int b1 = (int) (y2 - y3);
            float x5 = x2 - section.left;
            if (layout.getHeight() > t1 && b1 > 0) {
                Selection.setSelection(dst,
                        t1 > 0 ? layout.getOffsetForHorizontal(layout.getLineForVertical(t1), x4) : 0,
                        layout.getHeight() > b1 ? layout.getOffsetForHorizontal(layout.getLineForVertical(b1), x5) : dst.length());
                this.selectedSpans.add(dst);
            }
            y3 += layout.getHeight();
        }
        for (LayoutNode column : section.nodes) {
            this.selectInColumn(column, x1, y1, x2, y2);
        }
        for (Paragraph table : section.paragraphs) {
            this.selectInTableRange(table, x1, y1, x2, y2);
        }
    }



    /**
     * Applies the column rule to every cell of every row; rows and cells are not positioned
     * themselves, only the sections inside them.
     */
    private void selectInTableRange(Paragraph table, float x1, float y1, float x2, float y2) {
        for (RowLayout row : table.rows) {
            for (CellLayout cell : row.cells) {
                for (LayoutNode column : cell.children) {
                    this.selectInColumn(column, x1, y1, x2, y2);
                }
            }
        }
    }

    /**
     * Selects every section in the column regardless of position.
     */
    private void selectAllInColumn(LayoutNode column) {
        for (ElementNode section : column.children) {
            this.selectAllInSection(section);
        }
    }

    /**
     * Selects all text of every layout, then of nested columns and tables; each layout's text is
     * cast to Spannable and added to selectedSpans.
     */
    private void selectAllInSection(ElementNode section) {
        for (DynamicLayout layout : section.layouts) {
            Spannable dst = (Spannable) layout.getText();
            Selection.selectAll(dst);
            this.selectedSpans.add(dst);
        }
        for (LayoutNode column : section.nodes) {
            this.selectAllInColumn(column);
        }
        for (Paragraph table : section.paragraphs) {
            this.selectAllInTable(table);
        }
    }

    /**
     * Whole-table selection through every cell's columns.
     */
    private void selectAllInTable(Paragraph table) {
        for (RowLayout row : table.rows) {
            for (CellLayout cell : row.cells) {
                for (LayoutNode column : cell.children) {
                    this.selectAllInColumn(column);
                }
            }
        }
    }

    /**
     * Each notify helper forwards only when a HitListener is set; unlike the text single-tap path,
     * exceptions from these callbacks are not caught.
     */
    private void notifyBlock(OutlineItem block) {
        if ( null != this.hitListener ) {
            this.hitListener.onBlockTap(block);
        }
    }
    private void notifyPoint(float x, float y) {
        if ( null != this.hitListener ) {
            this.hitListener.onEmptyTap(x, y);
        }
    }
    private void notifyNote(InsertedFileText note) {
        if ( null != this.hitListener ) {
            this.hitListener.onInsertedFileTap(note);
        }
    }
    private void notifyRegion(MediaItem region) {
        if ( null != this.hitListener ) {
            this.hitListener.onMediaTap(region);
        }
    }
    private void notifyDrawing(InkDrawingElement drawing) {
        if ( null != this.hitListener ) {
            this.hitListener.onDrawingTap(drawing);
        }
    }
    private void notifyClip(BitmapClip clip) {
        if ( null != this.hitListener ) {
            this.hitListener.onClipTap(clip);
        }
    }

}
