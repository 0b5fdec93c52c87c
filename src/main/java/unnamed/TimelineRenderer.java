/*
 * Paints a notebook page onto an Android Canvas: a white background, then every element of the
 * timeline chosen by its runtime type, then a title block on top. Nested text is drawn by a
 * recursion: drawRow calls drawItem for each child, and drawItem reaches drawRow again through
 * drawRows and through the cells of drawGroups. Vertical placement uses the canvas matrix itself.
 * Steps that draw something tall translate the canvas down and leave it there, so the next piece
 * lands below, while horizontal shifts are undone. Tag and icon sheets are loaded lazily through
 * the BitmapLoader and cached until clear() runs or the bitmap is recycled. Lengths written as n *
 * scale / 72 are converted by the renderer's scale.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;

import java.util.ArrayList;

public final class TimelineRenderer {
    /**
     * Base line thickness; initPaints turns it into pixels as BASE_STROKE_DP * scale / 72, giving
     * 6 at a scale of 144.
     */
    private static final float BASE_STROKE_DP = 3.0f;

    /**
     * Fixed at construction; every scale-derived length (stroke, padding, corner radius, title
     * offsets) is computed from it.
     */
    private final int scale;
    /**
     * May be null; draw then paints only the white background, but drawClips and drawHeader read
     * it without a check and need it set.
     */
    private NotebookEditor timeline;
    /**
     * Source of every sheet and asset bitmap; while it is null the getters return whatever is
     * cached, possibly null, and tags and icons are skipped.
     */
    private BitmapLoader bitmapLoader;

    /**
     * selectionPaint has its style switched between STROKE and FILL on each focused layout;
     * linePaint draws table borders and dividers.
     */
    private Paint selectionPaint, linePaint;
    private float strokeWidth, trackPadding, cornerRadius;
    /**
     * Lazily loaded sprite sheets, kept until clear() or until found recycled, at which point the
     * next getter call reloads them.
     */
    private Bitmap tagBitmap;
    private Bitmap icons64Bitmap;
    private Bitmap icons48Bitmap;
    /**
     * Scratch rectangles and path shared by every draw method; each use sets them fully before
     * drawing, so no value carries over between calls.
     */
    private RectF tagDestRect = new RectF();
    private Rect tagSrcRect = new Rect();
    private Rect iconSrcRect = new Rect();
    private RectF iconDestRect = new RectF();
    private Path cursorPath = new Path();


    /**
     * Leaves timeline and bitmapLoader null; setTimeline and setBitmapLoader must be called before
     * draw can show elements or icons.
     */
    public TimelineRenderer(int scale) {
        this.scale = scale;
        initPaints();
    }
    /**
     * Sets all three collaborators at once; the paints still depend on scale, so initPaints runs
     * after it is stored.
     */
    private TimelineRenderer(NotebookEditor timeline, int scale, BitmapLoader bitmapLoader) {
        this.scale = scale;
        this.timeline = timeline;
        this.bitmapLoader = bitmapLoader;
        initPaints();
    }

    /**
     * Cached sheets stay in place; call clear() as well if the new loader should supply fresh
     * bitmaps.
     */
    public final void setBitmapLoader(BitmapLoader bitmapLoader) {
        this.bitmapLoader = bitmapLoader;
    }
    public final void setTimeline(NotebookEditor timeline) {
        this.timeline = timeline;
    }
    public final int getScale() { return this.scale; }

    /**
     * Renders the whole page in one pass. Elements are painted in list order, so later ones cover
     * earlier ones, and the title block comes last so it sits above them all.
     */
    public final void draw(Canvas canvas) {
        // Opaque white wipe so no earlier frame shows through.
        canvas.drawRGB(255, 255, 255);
        if (null != this.timeline) {
            // Types not matched by any branch are drawn as nothing.
            for(PageElement elem : this.timeline.elements) {
                if (elem instanceof OutlineItem) {
                    OutlineItem c = (OutlineItem)elem;
                    canvas.save();
                    // Rows are laid out relative to the item's origin; drawRow and drawItem then
                    // only move the canvas further down from here.
                    canvas.translate(c.x, c.y);
                    for (LayoutNode group : c.rows) {
                        drawRow(canvas, group, 0, c.lockIndent, c.y, c.x);
                    }
                    // Restore undoes the origin shift and any downward moves the rows left behind,
                    // because the outline below uses page coordinates.
                    canvas.restore();

                    if (c.visible) {
                        if(c != null){
                            Paint paint = new Paint();
                            paint.setColor(Color.LTGRAY);
                            paint.setStyle(Paint.Style.STROKE);
                            //rect to include drawn paragraph rect, plus header area
                            RectF rect = new RectF();
                            // The box wraps the indent, 10 px of margin and a 40 px header strip
                            // above; for x=100, y=200, width=300, height=80, indentWidth=20 it
                            // spans 70..410 by 150..290.
                            rect.left = c.x -c.indentWidth - 10;
                            rect.right = c.x + c.width+(10 + 0);
                            rect.top = c.y - 10 - 40;
                            rect.bottom = c.y + c.height + 10;
                            canvas.drawRoundRect(rect, 10, 10, paint);

                            //draw header bar
                            rect.bottom = c.y - 10;
                            // The filled bar reuses the same rect cut at y - 10, so with y=200 it
                            // fills 150..190, the 40 px strip over the outlined box.
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawRoundRect(rect, 10, 10, paint);
                        }
                    }
                }
                else if(elem instanceof BitmapClip) {
                    BitmapClip c = (BitmapClip)elem;
                    //draw tags on left of clip.
                    drawTagList(canvas, c.tags, c.tagOffset, c.bounds.left, (float)(c.bounds.top + c.bounds.bottom) / 2.0f);

                    // The dashed outline is drawn only together with the bitmap, so a missing or
                    // recycled bitmap leaves just the tags.
                    if (null != c.bitmap && !c.bitmap.isRecycled()) {
                        // A null source rectangle takes the whole bitmap and stretches it to the
                        // bounds, so the aspect ratio follows bounds.
                        canvas.drawBitmap(c.bitmap, null, c.bounds, null);
                        if (c.visible) {
                            drawDashedOutline(canvas, c);
                        }
                    }
                }
                else if (elem instanceof InkDrawingElement) {
                    InkDrawingElement c = (InkDrawingElement)elem;
                    //draw tags on left of clip.
                    drawTagList(canvas, c.tags, c.tagOffset, c.bounds.left, (float)(c.bounds.top + c.bounds.bottom) / 2.0f);

                    if (null != c.thumbnail) {
                        canvas.drawBitmap(c.thumbnail, null, c.bounds, null);
                        if (c.visible) {
                            drawDashedOutline(canvas, c);
                        }
                    }
                }
                else if (elem instanceof InsertedFileText) {
                    InsertedFileText c = (InsertedFileText)elem;
                    Bitmap bitmap = getIcons64Bitmap();
                    // Source region 140..222 by 0..64 of the 64 px sheet, 82 px wide and 64 px
                    // tall.
                    iconSrcRect.set((64 * 2) + 12, 0, (64 * 2) + 12 +82, 0 + 64);
                    // Drawn at 1.5 times its source size: w = 123, h = 96.
                    int w = (int)(iconSrcRect.width() * 1.5f);
                    int h = (int)(iconSrcRect.height() * 1.5f);
                    iconDestRect.set(c.x, c.y, c.x+w, c.y+h);
                    if(null != bitmap && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, iconSrcRect, iconDestRect, null);
                    }

                    canvas.save();
                    // The text layout starts h pixels below the element origin, so it sits under
                    // the icon even when the sheet is unavailable.
                    canvas.translate(c.x, c.y + h);
                    c.layout.draw(canvas);
                    canvas.restore();
                    // Tags are centred on the element's height, treating each tag as 16 px tall:
                    // for height 100 they start at y + 42.
                    drawTagList(canvas, c.tags, c.tagOffset, c.x, c.y + (c.height - 16) / 2.0f);
                    if (c.visible) {
                        drawDashedOutline(canvas, c);
                    }
                }
                else if (elem instanceof MediaItem) {
                    MediaItem c = (MediaItem)elem;
                    Bitmap bitmap = getIcons64Bitmap();
                    // Source region 67..140 by 0..64; scaled by 1.5 this gives w = (int) 109.5 =
                    // 109 and h = 96.
                    iconSrcRect.set(1 * 64 + 3, 0, 1 * 64 + 3 + 73, 0 + 64);
                    int w = (int)(iconSrcRect.width() * 1.5f);
                    int h = (int)(iconSrcRect.height() * 1.5f);
                    iconDestRect.set(c.x, c.y, c.x+w, c.y+h);
                    if(null != bitmap && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, iconSrcRect, iconDestRect, null);
                    }
                    canvas.save();
                    canvas.translate(c.x, c.y + h);
                    c.textLayout.draw(canvas);
                    canvas.restore();
                    drawTagList(canvas, c.tags, c.tagOffset, c.x, c.y + (c.height - 16) / 2.0f);
                    if (c.visible) {
                        drawDashedOutline(canvas, c);
                    }
                }
            }
            // Title block, inset 36 by 12 units (36 by 12 px at scale 72, 72 by 24 at 144).
            if (null != this.timeline.titleRenderer) {
                TitleRenderer titleRenderer = this.timeline.titleRenderer;
                canvas.save();
                canvas.translate(36.0f * this.scale / 72.0f, 12.0f * this.scale / 72.0f);
                canvas.drawPath(titleRenderer.path, titleRenderer.paint);
                if (null != titleRenderer.content) {
                    // drawItem can leave the canvas translated down past its text, so the label
                    // below lands under that content.
                    drawItem(canvas, titleRenderer.content, 0.0f, 0.0f, 0.0f);
                }
                float fontSize = titleRenderer.textPaint.getTextSize();
                // An extra 3-unit gap; the label's baseline is one font size down and the
                // subtitle's is two, stacking them as two lines.
                canvas.translate(0.0f, 3.0f * this.scale / 72.0f);
                canvas.drawText(titleRenderer.label, 0.0f, fontSize, titleRenderer.textPaint);
                canvas.drawText(titleRenderer.subtitle, 0.0f, 2 * fontSize, titleRenderer.textPaint);
                canvas.restore();
            }
        }
    }



    /**
     * Must run after scale is set, since the three lengths are derived from it: at scale 144 the
     * stroke is 6, trackPadding 3.9 and cornerRadius 10.
     */
    private void initPaints() {
        this.selectionPaint = new Paint();
        this.selectionPaint.setColor(Color.RED);

        this.linePaint = new Paint();
        // Opaque mid grey for table borders; stroke style, so drawRoundRect and drawLine outline
        // only.
        linePaint.setColor(0xFFA3A3A3);
        linePaint.setAntiAlias(true);
        this.linePaint.setStyle(Paint.Style.STROKE);

        this.strokeWidth = BASE_STROKE_DP * this.scale / 72.0f;
        this.trackPadding = 1.95f * this.scale / 72.0f;
        this.cornerRadius = 5.0f * this.scale / 72.0f;
    }

    /**
     * Same per-type drawing as the loop in draw, without the background wipe or the title block;
     * timeline must be non-null.
     */
    private void drawClips(Canvas canvas) {
        for(PageElement elem : this.timeline.elements) {
            if (elem instanceof OutlineItem) {
                OutlineItem c = (OutlineItem)elem;
                canvas.save();
                canvas.translate(c.x, c.y);
                for (LayoutNode group : c.rows) {
                    drawRow(canvas, group, 0, c.lockIndent, c.y, c.x);
                }
                canvas.restore();

                if (c.visible) {
                    if(c != null){
                        Paint paint = new Paint();
                        paint.setColor(Color.LTGRAY);
                        paint.setStyle(Paint.Style.STROKE);
                        //rect to include drawn paragraph rect, plus header area
                        RectF rect = new RectF();
                        rect.left = c.x -c.indentWidth - 10;
                        rect.right = c.x + c.width+(10 + 0);
                        rect.top = c.y - 10 - 40;
                        rect.bottom = c.y + c.height + 10;
                        canvas.drawRoundRect(rect, 10, 10, paint);

                        //draw header bar
                        rect.bottom = c.y - 10;
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRoundRect(rect, 10, 10, paint);
                    }
                }
            }
            else if(elem instanceof BitmapClip) {
                BitmapClip c = (BitmapClip)elem;
                //draw tags on left of clip.
                drawTagList(canvas, c.tags, c.tagOffset, c.bounds.left, (float)(c.bounds.top + c.bounds.bottom) / 2.0f);

                if (null != c.bitmap && !c.bitmap.isRecycled()) {
                    canvas.drawBitmap(c.bitmap, null, c.bounds, null);
                    if (c.visible) {
                        drawDashedOutline(canvas, c);
                    }
                }
            }
            else if (elem instanceof InkDrawingElement) {
                InkDrawingElement c = (InkDrawingElement)elem;
                //draw tags on left of clip.
                drawTagList(canvas, c.tags, c.tagOffset, c.bounds.left, (float)(c.bounds.top + c.bounds.bottom) / 2.0f);

                if (null != c.thumbnail) {
                    canvas.drawBitmap(c.thumbnail, null, c.bounds, null);
                    if (c.visible) {
                        drawDashedOutline(canvas, c);
                    }
                }
            }
            else if (elem instanceof InsertedFileText) {
                InsertedFileText c = (InsertedFileText)elem;
                Bitmap bitmap = getIcons64Bitmap();
                iconSrcRect.set((64 * 2) + 12, 0, (64 * 2) + 12 +82, 0 + 64);
                int w = (int)(iconSrcRect.width() * 1.5f);
                int h = (int)(iconSrcRect.height() * 1.5f);
                iconDestRect.set(c.x, c.y, c.x+w, c.y+h);
                if(null != bitmap && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, iconSrcRect, iconDestRect, null);
                }

                canvas.save();
                canvas.translate(c.x, c.y + h);
                c.layout.draw(canvas);
                canvas.restore();
                drawTagList(canvas, c.tags, c.tagOffset, c.x, c.y + (c.height - 16) / 2.0f);
                if (c.visible) {
                    drawDashedOutline(canvas, c);
                }
            }
            else if (elem instanceof MediaItem) {
                MediaItem c = (MediaItem)elem;
                Bitmap bitmap = getIcons64Bitmap();
                iconSrcRect.set(1 * 64 + 3, 0, 1 * 64 + 3 + 73, 0 + 64);
                int w = (int)(iconSrcRect.width() * 1.5f);
                int h = (int)(iconSrcRect.height() * 1.5f);
                iconDestRect.set(c.x, c.y, c.x+w, c.y+h);
                if(null != bitmap && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, iconSrcRect, iconDestRect, null);
                }
                canvas.save();
                canvas.translate(c.x, c.y + h);
                c.textLayout.draw(canvas);
                canvas.restore();
                drawTagList(canvas, c.tags, c.tagOffset, c.x, c.y + (c.height - 16) / 2.0f);
                if (c.visible) {
                    drawDashedOutline(canvas, c);
                }
            }
        }
    }

    /**
     * Same title-block drawing as the end of draw; reads titleRenderer from timeline, so timeline
     * must be non-null.
     */
    private void drawHeader(Canvas canvas) {
            if (null != this.timeline.titleRenderer) {
                TitleRenderer titleRenderer = this.timeline.titleRenderer;
                canvas.save();
                canvas.translate(36.0f * this.scale / 72.0f, 12.0f * this.scale / 72.0f);
                canvas.drawPath(titleRenderer.path, titleRenderer.paint);
                if (null != titleRenderer.content) {
                    drawItem(canvas, titleRenderer.content, 0.0f, 0.0f, 0.0f);
                }
                float fontSize = titleRenderer.textPaint.getTextSize();
                canvas.translate(0.0f, 3.0f * this.scale / 72.0f);
                canvas.drawText(titleRenderer.label, 0.0f, fontSize, titleRenderer.textPaint);
                canvas.drawText(titleRenderer.subtitle, 0.0f, 2 * fontSize, titleRenderer.textPaint);
                canvas.restore();
            }
    }

    private static final void noOp() { }

    /**
     * Draws one OutlineItem exactly as the matching branch of draw does: its rows at its origin,
     * then the grey box when visible.
     */
    private void drawClip(Canvas canvas, OutlineItem c) {
        canvas.save();
        canvas.translate(c.x, c.y);
        for (LayoutNode group : c.rows) {
            drawRow(canvas, group, 0, c.lockIndent, c.y, c.x);
        }
        canvas.restore();

        if (c.visible) {
            if(c != null){
                Paint paint = new Paint();
                paint.setColor(Color.LTGRAY);
                paint.setStyle(Paint.Style.STROKE);
                //rect to include drawn paragraph rect, plus header area
                RectF rect = new RectF();
                rect.left = c.x -c.indentWidth - 10;
                rect.right = c.x + c.width+(10 + 0);
                rect.top = c.y - 10 - 40;
                rect.bottom = c.y + c.height + 10;
                canvas.drawRoundRect(rect, 10, 10, paint);

                //draw header bar
                rect.bottom = c.y - 10;
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rect, 10, 10, paint);
            }
        }
    }

    /**
     * Draws the tags anchored at the current canvas origin.
     */
    private void drawTagList(Canvas canvas, ArrayList<PageItem> tags, float tagWidth) {
        drawTagList(canvas, tags, tagWidth, 0.0f, 0.0f);
    }

    /**
     * Lays tags out in a row ending at x. The first one starts at x - tagWidth, and each drawn tag
     * moves the next 28 px to the right. With tagWidth 56 and x 0, the tags cover -54..-30 and
     * -26..-2.
     */
    private void drawTagList(Canvas canvas, ArrayList<PageItem> tags, float tagWidth, float x, float y) {
        for (PageItem tag : tags) {
            // Tags with a negative colorIndex are neither drawn nor given a slot, so the next tag
            // takes their place.
            if (tag.colorIndex < 0) continue;
            float mSize = -tagWidth+x;
            Bitmap tags_bitmap = this.tagBitmap;
            // Lazy load of the shared tag sheet, stored in tagBitmap so later tags and later
            // frames reuse it.
            if (null == this.tagBitmap || this.tagBitmap.isRecycled()) {
                if(null != this.bitmapLoader) {
                    tags_bitmap = this.tagBitmap = this.bitmapLoader.loadAsset("tag_gallery.png");
                }
            }
            if (null != tags_bitmap && !tags_bitmap.isRecycled()) { try {
                // Each colour owns a 16 px column at colorIndex * 32 across the sheet; colorIndex
                // 3 reads x 96..112.
                int tagOffset = (int)((tag.colorIndex * 2)*16.0f);
                this.tagSrcRect.set(tagOffset, 0, tagOffset + 16, 0 + 16);
                // The 16 px cell is enlarged to 24 px and inset 2 px from the slot corner, inside
                // the 28 px stride.
                this.tagDestRect.set(mSize + 2, y + 2, mSize + 2 + 24, y + 2 + 24);
                canvas.drawBitmap(tags_bitmap, tagSrcRect, tagDestRect, null);
                //Draw Border
                this.tagSrcRect.set(tagOffset, 64, tagOffset + 16, 64 + 16);
                canvas.drawBitmap(tags_bitmap, tagSrcRect, tagDestRect, null);
                //Draw sub-item checkbox
                if (tag.task.completed) {
                    // The row at y 32 is added over the fill and border only for completed tasks.
                    this.tagSrcRect.set(tagOffset, 32, tagOffset + 16, 32 + 16);
                    canvas.drawBitmap(tags_bitmap, tagSrcRect, tagDestRect, null);
                }
			}
			catch(NumberFormatException nfe)
			{
			} }
            // Decrementing after drawing is what moves the next slot right, since the slot
            // position is x minus this value.
            tagWidth -= 28.0f;
        }
    }

    /**
     * Single-tag version of the loop body in drawTagList, placed at x + 2, y + 2 with the same
     * sheet rows (fill at 0, border at 64, check at 32); it draws whatever colorIndex it is given.
     */
    private void drawTag(Canvas canvas, PageItem tag, float x, float y) {
        Bitmap tags_bitmap = getTagBitmap();
        if (null != tags_bitmap && !tags_bitmap.isRecycled()) { try {
            int tagOffset = (int)((tag.colorIndex * 2)*16.0f);
            this.tagSrcRect.set(tagOffset, 0, tagOffset + 16, 0 + 16);
            this.tagDestRect.set(x + 2, y + 2, x + 2 + 24, y + 2 + 24);
            canvas.drawBitmap(tags_bitmap, tagSrcRect, tagDestRect, null);
            //Draw Border
            this.tagSrcRect.set(tagOffset, 64, tagOffset + 16, 64 + 16);
            canvas.drawBitmap(tags_bitmap, tagSrcRect, tagDestRect, null);
            //Draw sub-item checkbox
            if (tag.task.completed) {
                this.tagSrcRect.set(tagOffset, 32, tagOffset + 16, 32 + 16);
                canvas.drawBitmap(tags_bitmap, tagSrcRect, tagDestRect, null);
            }
        }catch(NumberFormatException nfe){
        } }
    }

    /**
     * Loads tag_gallery.png on first use or after recycling; returns null when no loader is set
     * and nothing is cached.
     */
    private Bitmap getTagBitmap() {
        if ((null == this.tagBitmap || this.tagBitmap.isRecycled()) && null != this.bitmapLoader) {
            this.tagBitmap = this.bitmapLoader.loadAsset("tag_gallery.png");
        }
        return this.tagBitmap;
    }

    /**
     * Draws each layout and leaves the canvas moved down by the sum of spacing and layout heights,
     * which is what places the item's later parts beneath the text.
     */
    private void drawTextLayouts(Canvas canvas, ElementNode item) {
        for (Layout layout : item.layouts) {
            // Spacing is added around every layout of the item, not once per item.
            if (0.0f < item.spacingBefore) canvas.translate(0.0f, item.spacingBefore);
            // Only focused items show a caret or selection; others draw plain text.
            if (item.focused) {
                // The path is emptied first, so if the text has no selection (start -1) the layout
                // is drawn with an empty highlight.
                this.cursorPath.rewind();
                int selStart = android.text.Selection.getSelectionStart(layout.getText());
                if (-1 != selStart) {
                    int selEnd = android.text.Selection.getSelectionEnd(layout.getText());
                    // A collapsed selection gives a caret drawn as a stroke; a range gives a
                    // filled highlight.
                    if (selEnd == selStart) {
                        layout.getCursorPath(selStart, this.cursorPath, layout.getText());
                        this.selectionPaint.setStyle(Paint.Style.STROKE);
                    } else {
                        layout.getSelectionPath(selStart, selEnd, this.cursorPath);
                        this.selectionPaint.setStyle(Paint.Style.FILL);
                    }
                }
                // The last argument is the vertical offset between the highlight and the text; 0
                // keeps them aligned.
                layout.draw(canvas, this.cursorPath, this.selectionPaint, 0);
            } else {
                layout.draw(canvas);
            }
            // Moving by the layout's own height stacks the next layout directly below.
            canvas.translate(0.0f, layout.getHeight());
            if (0.0f < item.spacingAfter) canvas.translate(0.0f, item.spacingAfter);
        }
    }

    /**
     * Uses a translate and a reverse translate instead of save and restore, so the horizontal
     * indent is undone while the downward moves made by its items persist and stack the rows.
     */
    private void drawRow(Canvas canvas, LayoutNode group, float innerIndent, float lockItemIndent, float libFullY, float libFullItemLeftEdge) {
        canvas.translate(innerIndent, 0.0f);
        for (ElementNode item : group.children) {
            drawItem(canvas, item, lockItemIndent, libFullY, libFullItemLeftEdge);
        }
        canvas.translate(-innerIndent, 0.0f);
    }

    /**
     * The steps run in this order because most of them move the canvas down; rows, icon, unscaled
     * floating images, tables, file clips and media clips each begin below the previous one.
     */
    private void drawItem(Canvas canvas, ElementNode item, float lockItemIndent, float libFullY, float libFullItemLeftEdge) {
        //draw line prefix before text layouts
        if (null != item.prefix) {
            TextPaint prefixPaint = item.prefixPaint;
            Paint.FontMetrics fm = prefixPaint.getFontMetrics();
            // The prefix sits to the left of the origin by its width, with its baseline at -ascent
            // so the glyph tops line up with the origin.
            canvas.drawText(item.prefix, -item.prefixWidth, (int) (-(fm.ascent)), prefixPaint);
        }

        //draw tags before text layouts
        drawTagList(canvas, item.tags, item.tagOffset, 0.0f, 0.0f);

        //draw text layouts group
        drawTextLayouts(canvas, item);

        //draw nested child rows.
        drawRows(canvas, item, lockItemIndent, libFullY, libFullItemLeftEdge);

        //draw icon
        drawIcon(canvas, item);

        //draw inline images
        drawImages(canvas, item);

        //draw floating images
        drawFloatingImages(canvas, item, lockItemIndent, libFullY, libFullItemLeftEdge);

        //draw paragraph groups
        drawGroups(canvas, item, lockItemIndent, libFullY, libFullItemLeftEdge);

        //draw footer clips.
        drawFooterClips(canvas, item);

        //draw media clips.
        drawMediaClips(canvas, item);
    }

    /**
     * Nested rows are indented by their own group.indent, which drawRow removes again after
     * drawing them.
     */
    private void drawRows(Canvas canvas, ElementNode item, float lockItemIndent, float libFullY, float libFullItemLeftEdge) {
        for (LayoutNode group : item.childRows) {
            drawRow(canvas, group, group.indent, lockItemIndent, libFullY, libFullItemLeftEdge);
        }
    }

    /**
     * The icon is drawn into its bounds, and the canvas then moves down by icon.height; with no
     * bitmap nothing moves.
     */
    private static void drawIcon(Canvas canvas, ElementNode item) {
        if (null != item.icon) {
            if (null != item.icon.bitmap) {
                canvas.drawBitmap(item.icon.bitmap, null, item.icon.bounds, null);
                canvas.translate(0.0f, item.icon.height);
            }
        }
    }

    /**
     * Inline images leave the canvas where they found it: scaled ones use save and restore,
     * unscaled ones are drawn at fixed x, y.
     */
    private static void drawImages(Canvas canvas, ElementNode item) {
        for (ImageGroup group : item.imageGroups) {
            for (ImageItem img : group.images) {
                if (null != img.bitmap) {
                    // Scaled images are stretched into the truncated width by height box at (x,
                    // y); unscaled ones keep their pixel size.
                    if (img.scaled) {
                      canvas.save();
                      canvas.translate(img.x, img.y);
                      // The destination rectangle is cut to whole pixels from width and height at
                      // the translated origin, and the whole bitmap is stretched into it.
                      Rect src=new Rect(0, 0, img.bitmap.getWidth(), img.bitmap.getHeight()); Rect r=new Rect(); r.left=0; r.top=0; r.right=(int)img.width;r.bottom=(int)img.height;
                      canvas.drawBitmap(img.bitmap, src, r, null);
                      canvas.restore();
                  }
                    else {
                        canvas.drawBitmap(img.bitmap, img.x, img.y, null);
                    }
                }
            }
        }
    }

    /**
     * Floating images drawn after the text; only unscaled ones move the canvas down afterwards.
     */
    private static void drawFloatingImages(Canvas canvas, ElementNode item, float lockItemIndent, float libFullY, float libFullItemLeftEdge) {
        for (ImageItem img : item.floatingImages) {
            if (null != img.bitmap) {
                if (img.scaled) {
                  canvas.save();
                  // When the image's page y (img.y + libFullY) is above item.top and the parent
                  // has a locked item, x is taken relative to libFullItemLeftEdge and y becomes
                  // img.y + lockItemIndent - item.top. For img.y 10, libFullY 200 and item.top
                  // 250, the check 210 < 250 takes this branch.
                  if (img.y + libFullY < item.top && item.getParent().getLockedItem()!=null) {
                    canvas.translate(img.x-libFullItemLeftEdge, img.y + lockItemIndent - item.top);
                  } else {
                    canvas.translate(img.x, img.y);
                  }
                  canvas.drawBitmap(img.bitmap, new Rect(0, 0, img.bitmap.getWidth(), img.bitmap.getHeight()), new Rect((int)img.left, (int)img.top, (int)(img.left + img.width), (int)(img.top + img.height)), null);
                    canvas.restore();
                }
                else {
                    // Unscaled floating images use left and top, and the downward move by their
                    // height pushes later content below them.
                    canvas.drawBitmap(img.bitmap, img.left, img.top, null);
                    canvas.translate(0.0f, img.height);
                }
            }
        }
    }

    /**
     * Draws each paragraph as a grid of rows and cells with optional borders, then leaves the
     * canvas moved down by the paragraph's height.
     */
    private void drawGroups(Canvas canvas, ElementNode item, float lockItemIndent, float libFullY, float libFullItemLeftEdge) {
        for (Paragraph groupLevel : item.paragraphs) {
            canvas.save();

            int trackIndex = 0;
            for (RowLayout level : groupLevel.rows) {
                canvas.save();

                int cellIndex = 0;
                for (CellLayout space : level.cells) {
                    canvas.save();
                    // Cell content is offset right by strokeWidth plus the cell's width and down
                    // by trackPadding; the save and restore around it drop that offset and any
                    // moves its rows made.
                    canvas.translate(this.strokeWidth + space.width, this.trackPadding);
                    for (LayoutNode gItem : space.children) {
                        drawRow(canvas, gItem, 0.0f, lockItemIndent, libFullY, libFullItemLeftEdge);
                    }
                    canvas.restore();
                    // Vertical dividers go at the current left edge of every cell but the first,
                    // reaching trackPadding below the row height.
                    if (cellIndex != 0 && groupLevel.bordered) {
                        float innerTop=0.0f;
                        canvas.drawLine(innerTop, 0.0f, 0.0f, level.height + (this.trackPadding), this.linePaint);
                    }
                    // Advances by the column width plus a stroke on each side; extra cells reuse
                    // the last width. columnWidths must hold at least one entry. With widths [100,
                    // 150], strokeWidth 6 and three cells, the steps are 112, 162 and 162.
                    canvas.translate(groupLevel.columnWidths[Math.min(cellIndex, groupLevel.columnWidths.length - 1)] + (2 * this.strokeWidth), 0);
                    cellIndex++;
                }

                float outTop = 0.0f;

                // Back to the row's left edge before the separator line, so it spans the
                // paragraph's full width from there.
                canvas.restore();
                if (trackIndex != 0 && groupLevel.bordered) {
                    canvas.drawLine(outTop, 0.0f, outTop + groupLevel.width, 0.0f, this.linePaint);
                }
                // Rows stack by their declared height, not by the height their content drew.
                canvas.translate(0.0f, level.height);

                trackIndex++;
            }

            // Returns to the paragraph's top-left, so borderRect is drawn in paragraph
            // coordinates.
            canvas.restore();
            if (groupLevel.bordered) {
                canvas.drawRoundRect(groupLevel.borderRect, this.cornerRadius, this.cornerRadius, this.linePaint);
            }

            // This single downward move is the paragraph's net effect on the canvas for the code
            // that follows.
            canvas.translate(0.0f, groupLevel.height);
        }
    }

    /**
     * Draws one BitmapClip as in draw: tags at its left edge and vertical middle, then the
     * stretched bitmap and, when visible, the dashed outline.
     */
    private void drawBitmapClip(Canvas canvas, BitmapClip c) {
        //draw tags on left of clip.
        drawTagList(canvas, c.tags, c.tagOffset, c.bounds.left, (float)(c.bounds.top + c.bounds.bottom) / 2.0f);

        if (null != c.bitmap && !c.bitmap.isRecycled()) {
            canvas.drawBitmap(c.bitmap, null, c.bounds, null);
            if (c.visible) {
                drawDashedOutline(canvas, c);
            }
        }
    }

    /**
     * Draws one InkDrawingElement the same way, using its thumbnail; unlike BitmapClip, the
     * thumbnail is not checked for recycling.
     */
    private void drawPhotoClip(Canvas canvas, InkDrawingElement c) {
        //draw tags on left of clip.
        drawTagList(canvas, c.tags, c.tagOffset, c.bounds.left, (float)(c.bounds.top + c.bounds.bottom) / 2.0f);

        if (null != c.thumbnail) {
            canvas.drawBitmap(c.thumbnail, null, c.bounds, null);
            if (c.visible) {
                drawDashedOutline(canvas, c);
            }
        }
    }

    /**
     * Returns null when no loader is set; otherwise whatever the loader's load returns for the
     * path.
     */
    private Bitmap loadBitmap(String path) {
        return (null == this.bitmapLoader) ? null :this.bitmapLoader.load(path);
    }

    /**
     * Draws one InsertedFileText as in draw: the 123 by 96 icon, the text layout below it, tags
     * and the optional dashed outline.
     */
    private void drawFolderClip(Canvas canvas, InsertedFileText c) {
        Bitmap bitmap = getIcons64Bitmap();
        iconSrcRect.set((64 * 2) + 12, 0, (64 * 2) + 12 +82, 0 + 64);
        int w = (int)(iconSrcRect.width() * 1.5f);
        int h = (int)(iconSrcRect.height() * 1.5f);
        iconDestRect.set(c.x, c.y, c.x+w, c.y+h);
        if(null != bitmap && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, iconSrcRect, iconDestRect, null);
        }

        canvas.save();
        canvas.translate(c.x, c.y + h);
        c.layout.draw(canvas);
        canvas.restore();
        drawTagList(canvas, c.tags, c.tagOffset, c.x, c.y + (c.height - 16) / 2.0f);
        if (c.visible) {
            drawDashedOutline(canvas, c);
        }
    }

    /**
     * Draws one MediaItem as in draw, with the 109 by 96 icon above its text layout.
     */
    private void drawMediaItemClip(Canvas canvas, MediaItem c) {
        Bitmap bitmap = getIcons64Bitmap();
        iconSrcRect.set(1 * 64 + 3, 0, 1 * 64 + 3 + 73, 0 + 64);
        int w = (int)(iconSrcRect.width() * 1.5f);
        int h = (int)(iconSrcRect.height() * 1.5f);
        iconDestRect.set(c.x, c.y, c.x+w, c.y+h);
        if(null != bitmap && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, iconSrcRect, iconDestRect, null);
        }
        canvas.save();
        canvas.translate(c.x, c.y + h);
        c.textLayout.draw(canvas);
        canvas.restore();
        drawTagList(canvas, c.tags, c.tagOffset, c.x, c.y + (c.height - 16) / 2.0f);
        if (c.visible) {
            drawDashedOutline(canvas, c);
        }
    }



    /**
     * Each file clip adds a 96 px icon and its label below the current origin and moves the canvas
     * down by both, so the clips stack vertically.
     */
    private void drawFooterClips(Canvas canvas, ElementNode item) {
        Bitmap bitmap = getIcons48Bitmap();

        for (InsertedFileText clip : item.fileClips) {
            //draw icon from bitmap
            int w = 96, h = 96;
            // A 64 by 64 region of icons48.png enlarged to 96 by 96 at the origin.
            iconSrcRect.set(131, 6, 195, 70);
            iconDestRect.set(0, 0, w, h);
            if(null != bitmap && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, iconSrcRect, iconDestRect, null);
            }

            //translate down
            canvas.translate(0, h);
            //draw label from clip.layout.
            canvas.save();
            // Only the first line's bottom is reserved, so later lines of a multi-line label
            // extend into the space of the next clip.
            int firstLineBottom = clip.layout.getLineBottom(0);
            clip.layout.draw(canvas);
            canvas.restore();
            //translate down again
            canvas.translate(0, firstLineBottom);
        }
    }

    /**
     * Same stacking as drawFooterClips, with the icon region chosen by mediaType.
     */
    private void drawMediaClips(Canvas canvas, ElementNode item) {
        Bitmap bitmap = getIcons48Bitmap();
        for (MediaItem clip : item.mediaClips) {
            //draw icon from bitmap
            int w = 96, h = 96;
            // AUDIO and VIDEO have their own 64 px regions; every other type, including null, uses
            // the third.
            if (MediaItem.MediaType.AUDIO == clip.mediaType) {
                iconSrcRect.set(334, 6, 398, 70);
            } else if (MediaItem.MediaType.VIDEO == clip.mediaType) {
                iconSrcRect.set(265, 6, 329, 70);
            } else {
                iconSrcRect.set(403, 6, 467, 70);
            }
            iconDestRect.set(0, 0, w, h);
            if(null != bitmap && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, iconSrcRect, iconDestRect, null);
            }

            //translate down
            canvas.translate(0, h);
            //draw label from clip.textLayout.
            canvas.save();
            int firstLineBottom = clip.textLayout.getLineBottom(0);
            clip.textLayout.draw(canvas);
            canvas.restore();
            //translate down again
            canvas.translate(0, firstLineBottom);
        }
    }
    /**
     * Lazily loads icons48.png and reloads it if it was recycled; returns null when no loader is
     * set and nothing is cached.
     */
    private Bitmap getIcons48Bitmap() {
        if ((null == this.icons48Bitmap || this.icons48Bitmap.isRecycled()) && null != this.bitmapLoader) {
            this.icons48Bitmap = this.bitmapLoader.loadAsset("icons48.png");
        }
        return this.icons48Bitmap;
    }
    /**
     * Same caching rule for icons64.png, used by the element-level file and media icons.
     */
    private Bitmap getIcons64Bitmap() {
        if ((null == this.icons64Bitmap || this.icons64Bitmap.isRecycled()) && null != this.bitmapLoader) {
            this.icons64Bitmap = this.bitmapLoader.loadAsset("icons64.png");
        }
        return this.icons64Bitmap;
    }



    /**
     * Static form of the OutlineItem box: a grey outline 10 px outside the content and indent, and
     * a filled 40 px bar above it. Does nothing for null.
     */
    private static void drawClipOutline(Canvas canvas, OutlineItem mClip) {
        if (null != mClip) {
                    Paint paint = new Paint();
                    paint.setColor(Color.LTGRAY);
                    paint.setStyle(Paint.Style.STROKE);
                    //rect to include drawn paragraph rect, plus header area
                    RectF rect = new RectF();
                    rect.left = mClip.x - mClip.indentWidth - 10;
                    rect.right = mClip.x + mClip.width+(10 + 0f);
                    rect.top = mClip.y - 10 - 40;
                    rect.bottom = mClip.y + mClip.height + 10;
                    canvas.drawRoundRect(rect, 10, 10, paint);

                    //draw header bar
                    rect.bottom = mClip.y - 10;
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRoundRect(rect, 10, 10, paint);
        }
    }


    /**
     * Dashed blue box 10 px outside the element's x, y, width and height with 10 px corners; it
     * draws nothing for null.
     */
    private static void drawDashedOutline(Canvas canvas, PageElement mPhotoClip) {
        if (null != mPhotoClip) {
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.STROKE);
            // Dash pattern of 7 px on, 7 px off, starting at phase 0.
            paint.setPathEffect(new DashPathEffect(new float[] {7,7}, 0f));
            RectF rect = new RectF();
            rect.left = mPhotoClip.x - 10;
            rect.right = mPhotoClip.x + mPhotoClip.width + 10;
            rect.top = mPhotoClip.y - 10;
            rect.bottom = mPhotoClip.y + mPhotoClip.height + 10;
            canvas.drawRoundRect(rect, 10, 10, paint);
        }
    }

    /**
     * Drops the cached sheets without recycling them; the next draw that needs one loads it again
     * through the loader.
     */
    public final void clear() {
        this.icons64Bitmap = null;
        this.icons48Bitmap = null;
        this.tagBitmap = null;

    }

}
