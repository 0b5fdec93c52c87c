/*
 * Turns a parsed notebook Page model into a NotebookEditor layout, converting each point value to
 * pixels as value * dpi / 72. buildPage stores the page, the dpi and a fresh NotebookEditor in
 * fields that the helpers read. It then builds the title bubble, the outlines and the page-level
 * images, ink drawings, inserted files and media items. Outlines recurse through elements, child
 * lists, tables and cells. Inside an outline each piece of an element adds to its height, and
 * later pieces are placed at y plus that height, so pieces stack vertically. Tag icons go into a
 * shared list as they are built, and the result is then sorted and its minimum offsets recorded.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.jallarix.OneNoteParser.model.OneNote.API.Cell;
import com.jallarix.OneNoteParser.model.OneNote.API.Column;
import com.jallarix.OneNoteParser.model.OneNote.API.Image;
import com.jallarix.OneNoteParser.model.OneNote.API.InkDrawing;
import com.jallarix.OneNoteParser.model.OneNote.API.InkParagraph;
import com.jallarix.OneNoteParser.model.OneNote.API.InkWord;
import com.jallarix.OneNoteParser.model.OneNote.API.InsertedFile;
import com.jallarix.OneNoteParser.model.OneNote.API.MediaFile;
import com.jallarix.OneNoteParser.model.OneNote.API.Meta;
import com.jallarix.OneNoteParser.model.OneNote.API.Number;
import com.jallarix.OneNoteParser.model.OneNote.API.OE;
import com.jallarix.OneNoteParser.model.OneNote.API.OEChildren;
import com.jallarix.OneNoteParser.model.OneNote.API.Outline;
import com.jallarix.OneNoteParser.model.OneNote.API.Page;
import com.jallarix.OneNoteParser.model.OneNote.API.PageObject;
import com.jallarix.OneNoteParser.model.OneNote.API.Position;
import com.jallarix.OneNoteParser.model.OneNote.API.QuickStyleDef;
import com.jallarix.OneNoteParser.model.OneNote.API.Row;
import com.jallarix.OneNoteParser.model.OneNote.API.Table;
import com.jallarix.OneNoteParser.model.OneNote.API.Tag;
import com.jallarix.OneNoteParser.model.OneNote.API.TagDef;
import com.jallarix.OneNoteParser.model.OneNote.API.TextRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds page layout structure from the OneNote model structure.
 */
public final class PageViewBuilder {

    /**
     * Running counter for one list of sibling elements. count starts at zero, and each numbered
     * item without explicit text increments it before formatting, so the first item gets 1.
     * buildChildren creates one per child list, so nested lists count on their own.
     */
    public static final class NumberingState {
        /** Keeps track of the list number for ordered lists */
        public int count;
    }

    /**
     * Colour of the title bubble outline and of the date and time labels.
     */
    private static final int borderColor = 0xffafafaf;

    /**
     * Point size of the title date and time labels; at 96 dpi this is 11.9 * 96 / 72 = 15.87 px.
     */
    private static final float textSize = 11.9f;

    /**
     * Stroke width in pixels for the bubble paint. It is also scaled by dpi to give the dash
     * length and the vertical offset of the bubble's top and bottom edges.
     */
    private static final float strokeWidth = 2f;

    /**
     * Horizontal bulge, in points, of the bubble's curved left and right sides.
     */
    private static final int bubbleInset = 10;

    private static final int lineGap = 2;

    /**
     * Marker drawn for bulleted list items; it is static and not final, so a change applies to
     * every builder.
     */
    private static String bulletText = "\u2022";

    /**
     * Width in pixels, not scaled by dpi, of the caption layout of inserted files and media items
     * inside outlines.
     */
    private static final int defaultFileWidth = 130;

    /**
     * Source of bitmaps by path. It may be null, in which case loadBitmap returns null and items
     * are laid out without bitmaps.
     */
    private final BitmapLoader bitmapLoader;

    /**
     * The result being built; it is replaced on each buildPage call and filled in by the build
     * helpers.
     */
    private NotebookEditor layout;

    /**
     * Target dpi; point values become pixels as value * zoom / 72, e.g. 36 pt at 144 dpi is 72 px.
     */
    private int zoom;

    private Page page;

    private static float pageWidth = 600;

    /**
     * Resolution assumed for bitmap pixels when an image has no saved size: pixels * zoom / 90.
     * For example, 180 px stays 180 px at 90 dpi and becomes 288 px at 144 dpi.
     */
    private static int imageDpi = 90;

    /**
     * The loader is the only state fixed at construction. page, zoom and layout are set by each
     * buildPage call, so one builder works on one page at a time.
     */
    public PageViewBuilder(BitmapLoader bitmapLoader) {
        this.bitmapLoader = bitmapLoader;
    }

    /**
     * Builds the layout in a fixed order: title, outlines, then page-level images, ink drawings,
     * inserted files and media. sortItems must run after every builder has filled its list.
     * computeMinOffsets reads the tag list that buildTags fills along the way, so both calls come
     * last.
     */
    public NotebookEditor buildPage(Page page, int dpi) {
        zoom = dpi;
        this.page = page;
        // A fresh layout each call, so lists filled for a previous page are not carried over.
        layout = new NotebookEditor(page);

        // Title
        if (page.Title != null) {
            int w, h;
            float x, y;
            // Title bubble: text content measured at its natural width, date and time labels, and
            // a dashed outline path around them.
            TitleRenderer title = new TitleRenderer(page.Title);

            // Build title and subtitle layout (from meta tags)
            if (page.Meta != null) {
                // Date and time labels come from meta entries. Either may stay null when absent,
                // and the width measurement below substitutes an empty string.
                title.label = findMetaContent(page.Meta, "mnpagecreatedateformatted");
                title.subtitle = findMetaContent(page.Meta, "mnpagecreatetimeformatted");
            }
            if (page.Title != null && page.Title.OE != null) {
                // Title text starts 36 pt right and 12 pt down; at 96 dpi that is (48, 16) px.
                x = 36f * zoom / 72;
                y = 12f * zoom / 72;
                // Width 0 makes applyStyleAndText measure each text range to its exact width
                // instead of wrapping it. A fresh NumberingState keeps title numbering apart from
                // the outlines.
                ElementNode content = buildObject(page.Title.OE, x, y, 0, new NumberingState());
                w = 0;
                h = 0;
                // Content size is the widest text layout by the total stacked height; e.g. layouts
                // of 120 x 20 and 90 x 18 give w = 120 and h = 38.
                for (DynamicLayout layout : content.layouts) {
                    int lw = layout.getWidth();
                    if (lw > w) {
                        w = lw;
                    }
                    h += layout.getHeight();
                }
                title.content = content;
            } else {
                w = 0;
                h = 0;
            }

            // Calculate title bubble width
            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(borderColor);
            // Labels use 11.9 pt scaled to the dpi.
            float scaledTextSize = textSize * zoom / 72;
            textPaint.setTextSize(scaledTextSize);
            // Bubble width is the widest of the content, the date label and the time label. Adding
            // 0.5 before the int cast rounds it to the nearest pixel, e.g. 120.6 gives 121.
            int maxWidth = (int) (Math.max(w, Math.max(textPaint.measureText(title.label == null ? "" : title.label),
                    textPaint.measureText(title.subtitle == null ? "" : title.subtitle))) + 0.5f);

            // Build title bubble path
            float h1 = bubbleInset * zoom / 72f;
            // The top edge sits at -vL and the bottom edge at h + vL, in coordinates relative to
            // the title origin.
            float vL = strokeWidth * zoom / 72;
            Path path = new Path();
            // The path runs along a straight top edge from 0 to maxWidth and down a cubic right
            // side bulging out by h1. It then runs back along a straight bottom edge to 0 and up a
            // cubic left side bulging out by h1, closing at the start point.
            path.moveTo(0, -vL);
            path.lineTo(maxWidth, -vL);
            path.cubicTo(maxWidth + h1, vL, maxWidth + h1, h - vL, maxWidth, h + vL);
            path.lineTo(0, h + vL);
            path.cubicTo(-h1, h - vL, -h1, vL, 0, -vL);

            // Build title bubble paint
            float dashLength = strokeWidth * zoom / 72;
            // Dash and gap both equal the scaled stroke width, e.g. 2 * 144 / 72 = 4 px, while
            // setStrokeWidth below keeps the unscaled 2 px.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(borderColor);
            paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);

            title.paint = paint;
            title.path = path;
            title.textPaint = textPaint;
            title.width = maxWidth;
            title.height = h;
            // The title origin equals the content start used for buildObject above.
            title.x = 36f * zoom / 72;
            title.y = 12f * zoom / 72;
            layout.title = title;
            // Extends the page's maximum bounds by the title's right and bottom edges.
            updateMaxBounds(title);
        }
        buildOutlines();
        buildImages();
        buildInkDrawings();
        buildInsertedFileItems();
        buildMediaItems();
        sortItems();
        computeMinOffsets();
        return layout;
    }

    /**
     * Takes the smallest x and y over images, ink drawings, inserted files, media, outlines and
     * tag icons; the title is not included. Both start at 0, so minX and minY are never positive.
     * For example, items at x = 20 and x = -15 give minX = -15, and items that all have positive x
     * give 0.
     */
    private void computeMinOffsets() {
        float minx = 0;
        float miny = 0;
        for (BitmapClip clip : layout.images) {
            minx = Math.min(minx, clip.x);
            miny = Math.min(miny, clip.y);
        }
        for (InkDrawingElement drawing : layout.inkDrawings) {
            minx = Math.min(minx, drawing.x);
            miny = Math.min(miny, drawing.y);
        }
        for (InsertedFileText file : layout.insertedFiles) {
            minx = Math.min(minx, file.x);
            miny = Math.min(miny, file.y);
        }
        for (MediaItem item : layout.mediaItems) {
            minx = Math.min(minx, item.x);
            miny = Math.min(miny, item.y);
        }
        for (OutlineItem outline : layout.outlines) {
            minx = Math.min(minx, outline.x);
            miny = Math.min(miny, outline.y);
        }
        for (PageItem item : layout.tags) {
            minx = Math.min(minx, item.x);
            miny = Math.min(miny, item.y);
        }
        layout.minX  = minx;
        layout.minY = miny;
    }

    /**
     * Builds the title bubble with the same steps as the title block in buildPage and stores it in
     * layout.title.
     */
    private void buildTitle() {
        TitleRenderer title = new TitleRenderer(page.Title);

        // Build title and subtitle layout
        if (page.Meta != null) {
            title.label = findMetaContent(page.Meta, "mnpagecreatedateformatted");
            title.subtitle = findMetaContent(page.Meta, "mnpagecreatetimeformatted");
        }
        int w, h;
        float x, y;
        if (page.Title != null && page.Title.OE != null) {
            x = 36f * zoom / 72;
            y = 12f * zoom / 72;
            ElementNode content = buildObject(page.Title.OE, x, y, 0, new NumberingState());
            w = 0;
            h = 0;
            for (DynamicLayout layout : content.layouts) {
                int lw = layout.getWidth();
                if (lw > w) {
                    w = lw;
                }
                h += layout.getHeight();
            }
            title.content = content;
        } else {
            w = 0;
            h = 0;
        }

        // Calculate title bubble width
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(borderColor);
        float scaledTextSize = textSize * zoom / 72;
        textPaint.setTextSize(scaledTextSize);
        int maxWidth = (int) (Math.max(w, Math.max(textPaint.measureText(title.label),
                textPaint.measureText(title.subtitle))) + 0.5f);

        // Build title bubble path
        float h1 = bubbleInset * zoom / 72f;
        float vL = strokeWidth * zoom / 72;
        Path path = new Path();
        path.moveTo(0, -vL);
        path.lineTo(maxWidth, -vL);
        path.cubicTo(maxWidth + h1, vL, maxWidth + h1, h - vL, maxWidth, h + vL);
        path.lineTo(0, h + vL);
        path.cubicTo(-h1, h - vL, -h1, vL, 0, -vL);

        // Build title bubble paint
        float dashLength = strokeWidth * zoom / 72;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        title.paint = paint;
        title.path = path;
        title.textPaint = textPaint;
        title.width = maxWidth;
        title.height = h;
        title.x = 36f * zoom / 72;
        title.y = 12f * zoom / 72;
        layout.title = title;
        updateMaxBounds(title);
    }

    /**
     * Lays out each outline that passes the checks. Its child lists are stacked from the outline's
     * top, then its height is replaced by the content height and its width grows to fit the widest
     * image or table it holds.
     */
    private void buildOutlines() {
        // Cleared first, so a repeated call does not add the outlines twice.
        layout.outlines.clear();
        if (page.Items_Outline != null) {
            for (Outline outline : page.Items_Outline) {
                // Null and invalid outlines are skipped before setItemBounds, which reads Position
                // and Size directly.
                if (outline == null || !PageUtils.isValid(outline)) {
                    continue;
                }
                OutlineItem outlineItem = new OutlineItem(outline);
                setItemBounds(outlineItem, outline);
                // Saved before the outline is resized, for the extraHeight computation below.
                final float origHeight = outlineItem.height;
                if (outline.OEChildren != null) {
                    float top = outlineItem.y;
                    for (OEChildren c : outline.OEChildren) {
                        // Each child list gets the outline's width and the running top, so lists
                        // stack; e.g. top 50 and a first list 40 px high put the second list at
                        // 90.
                        LayoutNode children = buildChildren(c, outlineItem.x, top, outlineItem.width);
                        outlineItem.addRow(children);
                        top += children.height;
                    }
                }

                // Compute row positions inside the outline
                outlineItem.layout();
                // Height is recomputed as the sum of the row heights instead of keeping the saved
                // size.
                float h = 0;
                for (LayoutNode node : outlineItem.rows) {
                    h += node.height;
                    for (ElementNode element : node.children) {
                        // Images and tables can be wider than the outline's saved width, and the
                        // outline grows to the widest of them.
                        if (element.image != null && element.image.bounds != null) {
                            float width = element.image.bounds.width();
                            if (outlineItem.width < width) {
                                outlineItem.width = width;
                            }
                        }
                        for (Paragraph table : element.tables) {
                            float tableWidth = table.width;
                            if (outlineItem.width < tableWidth) {
                                outlineItem.width = tableWidth;
                            }
                        }
                    }
                }
                outlineItem.height = h;
                outlineItem.setSize(outlineItem.width, outlineItem.height);
                // extraHeight is the new height minus the saved height plus y; e.g. saved 100,
                // content 160 and y 50 give 110.
                outlineItem.extraHeight = outlineItem.height - origHeight + outlineItem.y;
                layout.outlines.add(outlineItem);
                updateMaxBounds(outlineItem);
            }
        }
    }

    /**
     * Grows maxX and maxY to the item's right and bottom edges, and they only ever increase. For
     * example, an item at x 40 with width 200 raises maxX to 240 if it was lower.
     */
    private void updateMaxBounds(PageElement item) {
        float w = item.x + item.width;
        float h = item.y + item.height;
        if (w > layout.maxX) {
            layout.maxX = w;
        }
        if (h > layout.maxY) {
            layout.maxY = h;
        }
    }

    /**
     * Stacks a list of sibling elements from the top down, placing each OE at top plus the heights
     * of the ones before it. One NumberingState is shared across the siblings, so numbered items
     * count 1, 2, 3 in order.
     */
    private LayoutNode buildChildren(OEChildren parent, float left, float top, float width) {
        LayoutNode viewParent = new LayoutNode(parent);
        NumberingState numbering = new NumberingState();
        float h = 0;
        for (OE oe : parent.Items_OE) {
            ElementNode child = buildObject(oe, left, top + h, width, numbering);
            viewParent.addChild(child);
            h += child.height;
        }
        viewParent.height = h;
        viewParent.left = left;
        viewParent.top = top;
        return viewParent;
    }

    /**
     * Builds one element at (left, top). The steps run in a fixed order because each adds to
     * ln.height, and the later pieces are placed at ln.y + ln.height: text, indented children,
     * image, ink, tables, inserted files and media. Tags are built before the text so their colour
     * spans are already in ln.spans when applyStyleAndText merges them.
     */
    private ElementNode buildObject(OE oe, float left, float top, float width, NumberingState numbering) {
        ElementNode ln = new ElementNode(oe);
        ln.x = left;
        ln.y = top;
        ln.zoom = zoom;

        // Prepare list marker
        if (oe.List != null) {
            if (oe.List.Bullet != null) {
                TextPaint bulletPaint = new TextPaint();
                bulletPaint.setAntiAlias(true);
                // Marker size is the bullet's point size scaled to pixels and cast to int, e.g. 12
                // pt at 96 dpi gives 16.
                bulletPaint.setTextSize((int) (oe.List.Bullet.fontSize.floatValue() * zoom / 72));
                bulletPaint.setColor(CssSpanParser.parseColorOrDefault(oe.List.Bullet.fontColor, 0xff000000));
                // Right alignment makes the marker end at the x it is drawn at.
                bulletPaint.setTextAlign(Paint.Align.RIGHT);
                ln.markerText = bulletText;
                ln.markerPaint = bulletPaint;
                // Gap is a tenth of the dpi, e.g. 9.6 at 96 dpi.
                ln.markerGap = zoom * 0.1f;
            } else if (oe.List.Number != null) {
                Number n = oe.List.Number;
                TextPaint numberPaint = new TextPaint();
                numberPaint.setAntiAlias(true);
                numberPaint.setTextSize((int) (n.fontSize.floatValue() * zoom / 72));
                // The bold and italic flags combine into one Typeface style.
                int style = Typeface.NORMAL;
                if (n.bold) {
                    style = n.italic ? Typeface.BOLD_ITALIC : Typeface.BOLD;
                } else if (n.italic) {
                    style = Typeface.ITALIC;
                }
                Typeface font = Typeface.create(n.font, style);
                numberPaint.setTypeface(font);
                numberPaint.setColor(CssSpanParser.parseColorOrDefault(n.fontColor, 0xff000000));
                numberPaint.setTextAlign(Paint.Align.RIGHT);
                // Explicit number text from the model is used as is and leaves the counter
                // untouched; otherwise the counter restarts or advances before formatting.
                String text = n.text;
                if (text == null) {
                    if (n.restartNumberingAt != null) {
                        numbering.count = PageUtils.parseStartNumber(n.restartNumberingAt, 1);
                    } else {
                        numbering.count += 1;
                    }
                    // TODO consolidate duplicate code
                    if ("3".equals(n.numberSequence)) {
                        String sformat = formatNumberPattern(n.numberFormat, 's');
                        char c = (char) ('A' + ((numbering.count - 1) % 26));
                        char[] chars = new char[(numbering.count - 1) / 26 + 1];
                        Arrays.fill(chars, c);
                        text = String.format(sformat, new String(chars));
                    } else if ("4".equals(n.numberSequence)) {
                        String sformat = formatNumberPattern(n.numberFormat, 's');
                        char c = (char) ('a' + ((numbering.count - 1) % 26));
                        char[] chars = new char[(numbering.count - 1) / 26 + 1];
                        Arrays.fill(chars, c);
                        text = String.format(sformat, new String(chars));
                    } else {
                        // A null format gives "%2d.", so count 3 becomes " 3.".
                        String dformat = formatNumberPattern(n.numberFormat, 'd');
                        text = String.format(dformat, numbering.count);
                    }
                }
                ln.markerText = text;
                ln.markerPaint = numberPaint;
                ln.markerGap = zoom * 0.1f;
            }
        }

        // Prepare tag icons
        if (oe.Tag != null) {
            // Icons are laid out from ln.x - ln.tagWidth rightward, 28 px apart, and tag colours
            // go into ln.spans.
            int count = buildTags(oe.Tag, ln.x - ln.tagWidth, ln.y, ln.tagItems, ln.spans, ln.oe.objectID);
            // Only tags whose symbol parses to 1 or more are counted. tagWidth is 28 px per
            // counted icon plus, for list items, the marker width and gap. For example, two icons
            // and a 10 px marker at 96 dpi give 56 + 10 + 9.6 = 75.6.
            ln.tagWidth = count * 28f;
            if (ln.markerText != null && ln.markerPaint != null) {
                ln.tagWidth += ln.markerPaint.measureText(ln.markerText) + ln.markerGap;
            }
        }

        // Build text layouts of object
        applyStyleAndText(oe, ln, width);

        // Build children
        buildIndentedChildren(oe, ln, width);

        // Read images
        if (oe.Items_Image != null && oe.Items_Image.size() != 0) {
            // Only the first image of the element is laid out.
            Image image = oe.Items_Image.get(0);
            // The image's own mnpath meta is used first, with the element's meta as the fallback;
            // with neither, no image is added.
            String path = findPathMeta(image.Meta);
            if (path == null) {
                path = findPathMeta(oe.Meta);
            }
            if (path != null) {
                BitmapClip img = new BitmapClip(image);
                img.bitmap = loadBitmap(path);
                img.path = path;
                if (image.Size != null && image.Size.width != null && image.Size.height != null) {
                    // Image width and height has been saved in size
                    img.width = image.Size.width.floatValue() * zoom / 72;
                    img.height = image.Size.height.floatValue() * zoom / 72;
                } else if (img.bitmap != null) {
                    // Image width and height needs to be computed from bitmap
                    img.width = img.bitmap.getWidth() * zoom / imageDpi;
                    img.height = img.bitmap.getHeight() * zoom / imageDpi;
                }
                // Bounds are relative to the image's own origin, unlike page-level images, whose
                // bounds use page positions.
                img.bounds = new RectF(0, 0, img.width, img.height);
                ln.image = img;
                // The image height is added so that the ink, tables, files and media built next
                // sit below the image.
                ln.height += img.height;
            }
        }

        buildInkParagraphs(oe, ln);

        buildInkWords(oe, ln);

        // Build table
        buildTables(oe, ln);

        // Build inserted file view
        buildInsertedFiles(oe, ln);

        // Build media file view
        buildMediaFiles(oe, ln);

        return ln;
    }

    /**
     * Sets the element's bullet or number marker with the same rules as the marker block in
     * buildObject. When the number has no explicit text, it advances or restarts the shared
     * counter.
     */
    private void applyListMarker(OE oe, ElementNode ln, NumberingState numbering) {
        if (oe.List == null) {
            return;
        }
        if (oe.List.Bullet != null) {
            TextPaint bulletPaint = new TextPaint();
            bulletPaint.setAntiAlias(true);
            bulletPaint.setTextSize((int) (oe.List.Bullet.fontSize.floatValue() * zoom / 72));
            bulletPaint.setColor(CssSpanParser.parseColorOrDefault(oe.List.Bullet.fontColor, 0xff000000));
            bulletPaint.setTextAlign(Paint.Align.RIGHT);
            ln.markerText = bulletText;
            ln.markerPaint = bulletPaint;
            ln.markerGap = zoom * 0.1f;
        } else if (oe.List.Number != null) {
            Number number = oe.List.Number;
            TextPaint numberPaint = new TextPaint();
            numberPaint.setAntiAlias(true);
            numberPaint.setTextSize((int) (number.fontSize.floatValue() * zoom / 72));
            int style = Typeface.NORMAL;
            if (number.bold) {
                style = number.italic ? Typeface.BOLD_ITALIC : Typeface.BOLD;
            } else if (number.italic) {
                style = Typeface.ITALIC;
            }
            Typeface font = Typeface.create(number.font, style);
            numberPaint.setTypeface(font);
            numberPaint.setColor(CssSpanParser.parseColorOrDefault(number.fontColor, 0xff000000));
            numberPaint.setTextAlign(Paint.Align.RIGHT);
            String text = number.text;
            if (text == null) {
                if (number.restartNumberingAt != null) {
                    numbering.count = PageUtils.parseStartNumber(number.restartNumberingAt, 1);
                } else {
                    numbering.count += 1;
                }
                // TODO consolidate duplicate code
                if ("3".equals(number.numberSequence)) {
                    String sformat = formatNumberPattern(number.numberFormat, 's');
                    char c = (char) ('A' + ((numbering.count - 1) % 26));
                    char[] chars = new char[(numbering.count - 1) / 26 + 1];
                    Arrays.fill(chars, c);
                    text = String.format(sformat, new String(chars));
                } else if ("4".equals(number.numberSequence)) {
                    String sformat = formatNumberPattern(number.numberFormat, 's');
                    char c = (char) ('a' + ((numbering.count - 1) % 26));
                    char[] chars = new char[(numbering.count - 1) / 26 + 1];
                    Arrays.fill(chars, c);
                    text = String.format(sformat, new String(chars));
                } else {
                    String dformat = formatNumberPattern(number.numberFormat, 'd');
                    text = String.format(dformat, numbering.count);
                }
            }
            ln.markerText = text;
            ln.markerPaint = numberPaint;
            ln.markerGap = zoom * 0.1f;
        }
    }

    /**
     * Builds the element's tag icons and colour spans and sets tagWidth, as the tag block in
     * buildObject does.
     */
    private void applyTag(OE oe, ElementNode ln) {
        if (oe.Tag != null) {
            int count = buildTags(oe.Tag, ln.x - ln.tagWidth, ln.y, ln.tagItems, ln.spans, ln.oe.objectID);
            ln.tagWidth = count * 28f;
            if (ln.markerText != null && ln.markerPaint != null) {
                ln.tagWidth += ln.markerPaint.measureText(ln.markerText) + ln.markerGap;
            }
        }
    }

    /**
     * Looks up each tag's definition by index and skips tags with no definition. An icon item is
     * created when the definition's symbol is an integer, with the symbol minus one as its index.
     * The item is added both to the owner's tagItems and to the page-wide tag list. Returns how
     * many icons got an index of 0 or more.
     */
    private int buildTags(List<Tag> tags, float x, float y,
                          ArrayList<PageItem> tagItems, ArrayList<Object> spans, String objectId) {
        int count = 0;
        for (Tag tag : tags) {
            if (tag == null) {
                continue;
            }
            TagDef def = findTagDef(tag.index);
            if (def != null) {
                if (def.symbol != null) {
                    // Build tag icon
                    try {
                        PageItem tagItem = new PageItem(tag, def);
                        // A non-numeric symbol throws here, so that tag gets no icon, but its
                        // colours below are still applied.
                        tagItem.index = Integer.parseInt(def.symbol) - 1;
                        // A symbol of 0 or less gives a negative index; the item is still added
                        // and x still advances, but it is not counted.
                        if (tagItem.index >= 0) {
                            count += 1;
                        }
                        tagItem.objectId = objectId;
                        tagItem.x = x;
                        tagItem.y = y;
                        tagItems.add(tagItem);
                        x += 28f;
                        layout.tags.add(tagItem);
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
                // Page-level objects pass null spans, so only elements inside outlines get tag
                // colours.
                if (spans == null) {
                    continue;
                }
                // Build tag colors
                int fontColor = CssSpanParser.parseColorOrDefault(def.fontColor, 0xffffffff);
                if (0xffffffff != fontColor) {
                    spans.add(new ForegroundColorSpan(fontColor));
                }
                int highlightColor = CssSpanParser.parseColorOrDefault(def.highlightColor, 0xffffffff);
                if (0xffffffff != highlightColor) {
                    spans.add(new BackgroundColorSpan(highlightColor));
                }
            }
        }
        return count;
    }

    /**
     * Converts a '#' number format to a String.format pattern
     *
     * @param numberFormat number format with '#' placeholders
     * @param formatLetter Java format letter ('d' for digits, 's' for string)
     * @return String.format compatible pattern
     */
    private static String formatNumberPattern(String numberFormat, char formatLetter) {
        // With no format the pattern is "%2" plus the letter and a dot, e.g. "%2d.". Otherwise the
        // run from the first to the last '#' becomes one specifier whose width is that run's
        // length, and the text around it is kept. So "(##)" gives "(%2d)" and "#." gives "%1d.".
        // Characters between the first and last '#' are dropped, so "#-#" becomes "%3d".
        if (numberFormat == null) {
            return "%2" + formatLetter + ".";
        }
        StringBuilder jpattern = new StringBuilder();
        int p1 = numberFormat.indexOf('#');
        // A format without '#' is returned unchanged. If it holds no '%', String.format prints it
        // as is, since extra arguments are ignored.
        if (-1 == p1) {
            // There is no # in numberFormat, return it unchanged
            return numberFormat;
        }
        int p2 = numberFormat.lastIndexOf('#');
        jpattern.append(numberFormat.subSequence(0, p1))
                .append('%').append(p2 - p1 + 1).append(formatLetter);
        if (p2 + 1 < numberFormat.length()) {
            jpattern.append(numberFormat.subSequence(p2 + 1, numberFormat.length()));
        }
        return jpattern.toString();
    }

    /**
     * Builds one DynamicLayout per text range and adds each layout's height to ln.height. Spans
     * come first from the quick style, then the element's CSS style, then the tag colours already
     * in ln.spans, then each range's own style. SpanBuilder applies them to the range text.
     */
    private void applyStyleAndText(OE oe, ElementNode ln, float width) {
        if (oe.Items_T == null) {
            return;
        }
        float fontSize = 0;
        // Build element's spans
        ArrayList<Object> ospans = new ArrayList<>();
        if (oe.quickStyleIndex != null) {
            // The first quick style with a matching index supplies the base spans and the font
            // size, and the loop stops there.
            for (QuickStyleDef def : page.QuickStyleDef) {
                if (def != null && oe.quickStyleIndex.equals(def.index)) {
                    // Replaces the empty list, so the quick-style spans come first.
                    ospans = buildQuickStyleSpans(def);
                    fontSize = (float) def.fontSize;
                    break;
                }
            }
        }

        // Parse style attribute
        if (oe.style != null && oe.style.length() != 0) {
            ospans.addAll(CssSpanParser.parseSpans(oe.style, zoom));
        }
        ospans.addAll(ln.spans);

        // Set element margins
        ln.spaceBefore = oe.spaceBefore * zoom / 72f;
        ln.spaceAfter = oe.spaceAfter * zoom / 72f;
        ln.height += ln.spaceBefore + ln.spaceAfter;
        // Extra line spacing is the amount spaceBetween exceeds the font size by. For example, 15
        // pt between lines with an 11 pt font at 96 dpi adds 4 * 96 / 72 = 5.33 px. Without a
        // quick-style font size no spacing is added.
        if ((0 < fontSize) && (oe.spaceBetween > fontSize)) {
            ln.lineSpacing = (oe.spaceBetween - fontSize) * zoom / 72;
        } else {
            ln.lineSpacing = 0;
        }
        // Set base font preferences
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        if (0 < fontSize) {
            // Rounded to the nearest pixel: 11 pt at 96 dpi is 14.67, plus 0.5, cast to 15.
            textPaint.setTextSize((int) (fontSize * zoom / 72 + 0.5f));
        }
        // An element with an empty range list still gets one empty layout carrying its spans, so
        // it keeps one line of height.
        if (oe.Items_T.size() == 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder("");
            for (Object span : ospans) {
                builder.setSpan(span, 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            DynamicLayout layout = new DynamicLayout(builder, textPaint, (int) width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, ln.lineSpacing, false);
            ln.layouts.add(layout);
            ln.height += layout.getHeight();
            return;
        }
        // ospans is not reset between ranges, so each range's CSS spans also reach every later
        // range of the same element.
        for (TextRange tr : oe.Items_T) {
            // Append text ranges spans
            String style = tr.style;
            if (style != null && style.length() != 0) {
                ospans.addAll(CssSpanParser.parseSpans(style, zoom));
            }
            // A null value is written back into the model as an empty string, so the span builder
            // and getSpans below have text to work on.
            if (tr.Value == null) {
                tr.Value = "";
            }
            Spanned text = SpanBuilder.build(tr.Value, ospans, zoom);
            // The size equals a fresh TextPaint's default only when no quick-style size was set,
            // and then 11 pt is used. For empty text, the 11 pt size also replaces any quick-style
            // size.
            if (text.toString().equals("") || textPaint.getTextSize() == new TextPaint().getTextSize()) {
                // Empty text or no font size set: use the default font size
                textPaint.setTextSize(11f * zoom / 72);
            }
            // The largest AbsoluteSizeSpan over the range, in pixels, overrides the paint size;
            // e.g. spans of 14 and 20 give 20.
            AbsoluteSizeSpan[] sizeSpans = text.getSpans(0, tr.Value.length(), AbsoluteSizeSpan.class);
            int size = 0;
            for (int i = 0; i < sizeSpans.length; i++) {
                size = Math.max(size, sizeSpans[i].getSize());
            }
            if (size != 0) {
                textPaint.setTextSize(size);
            }
            int max;
            // A positive width wraps the text. Width 0, used for the title, measures the range
            // instead, so it stays on one line.
            if (0 < width) {
                max = (int) width;
            } else {
                // Width not specified. Measure the exact width of the line
                max = (int) measureSpannedWidth(text);
            }
            // Colour used for link spans drawn with this paint.
            textPaint.linkColor = 0xff0000ff;
            DynamicLayout layout = new DynamicLayout(text, textPaint, max,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, ln.lineSpacing, false);
            ln.layouts.add(layout);
            ln.height += layout.getHeight();
        }
    }

    /**
     * Sums the widths of the runs between MetricAffectingSpan boundaries. Each run is measured
     * with a paint that is reset and then updated by the spans covering it, so runs of different
     * sizes are measured at their own size. 10 px is added to the total, e.g. runs of 50 and 70
     * give 130.
     */
    private static float measureSpannedWidth(Spanned text) {
        float width = 0;
        int len = text.length();
        int start = 0;
        TextPaint paint = new TextPaint();
        while (true) {
            // end is the next span start or end after start, or len when none follows.
            int end = text.nextSpanTransition(start, len, MetricAffectingSpan.class);
            // Reset so that one run's size and style do not carry into the next run.
            paint.reset();
            MetricAffectingSpan[] spans = text.getSpans(start, end, MetricAffectingSpan.class);
            for (MetricAffectingSpan span : spans) {
                span.updateMeasureState(paint);
            }
            width += paint.measureText(text, start, end);
            if (end >= len) {
                break;
            }
            start = end;
        }
        return width + 10;
    }

    /**
     * Builds ArrayList of spans from a quick style
     *
     * @param quickStyle Quick style definition
     * @return ArrayList of spans
     */
    private ArrayList<Object> buildQuickStyleSpans(QuickStyleDef quickStyle) {
        // Spans are added in a fixed order: colour, font and size, bold, italic, strikethrough,
        // subscript, superscript, underline, highlight.
        ArrayList<Object> spans = new ArrayList<>();
        if (quickStyle.fontColor != null) {
            Integer fontColor = CssSpanParser.parseColor(quickStyle.fontColor);
            // null from parseColor means the colour could not be read.
            if (null != fontColor) {
                spans.add(new ForegroundColorSpan(fontColor));
            }
        }
        // A TextAppearanceSpan is added when a font name or a non-zero size is given. Its size is
        // the point size scaled and rounded, e.g. 11 pt at 96 dpi gives 15 px.
        if (quickStyle.font != null || 0.0 != quickStyle.fontSize) {
            spans.add(new TextAppearanceSpan(quickStyle.font, 0,
                    Math.round((float) quickStyle.fontSize * zoom / 72),
                    null, null));
        }
        // Bold and italic are separate StyleSpans, so both apply when both flags are set.
        if (quickStyle.bold) {
            spans.add(new StyleSpan(Typeface.BOLD));
        }
        if (quickStyle.italic) {
            spans.add(new StyleSpan(Typeface.ITALIC));
        }
        if (quickStyle.strikethrough) {
            spans.add(new StrikethroughSpan());
        }
        if (quickStyle.subscript) {
            spans.add(new SubscriptSpan());
        }
        if (quickStyle.superscript) {
            spans.add(new SuperscriptSpan());
        }
        if (quickStyle.underline) {
            spans.add(new UnderlineSpan());
        }
        if (quickStyle.highlightColor != null) {
            Integer highlightColor = CssSpanParser.parseColor(quickStyle.highlightColor);
            if (null != highlightColor) {
                spans.add(new BackgroundColorSpan(highlightColor));
            }
        }
        return spans;
    }

    /**
     * Builds indented children elements
     *
     * @param oe     Tree parent object
     * @param ln     Tree parent layout
     * @param width  Child width
     */
    private void buildIndentedChildren(OE oe, ElementNode ln, float width) {
        // Build children
        if (oe.OEChildren == null) {
            return;
        }
        // Each child list is placed below everything built so far for the element, shifted right
        // by its indent and narrowed by the same amount.
        for (OEChildren children : oe.OEChildren) {
            if (children == null) continue;
            // Children are indented by 24pt per indent level
            float offsetX = (float) ((children.indent == null ? 1 : children.indent) * 24) * zoom / 72;
            // The default of 1 is also stored back into the model.
            if (children.indent == null) {
                // Default the indent to one
                children.indent = 1;
            }
            // Child width shrinks by the offset, so a 400 px parent with a 64 px indent gives 336
            // px children.
            LayoutNode viewChild = buildChildren(children, ln.x + offsetX, ln.y + ln.height, width - offsetX);
            viewChild.indent = offsetX;
            ln.addLayout(viewChild);
            ln.height += viewChild.height;
        }
    }

    /**
     * Builds image from the element
     *
     * @param oe Source object
     * @param ln Destination layout
     */
    private void addImageToObject(OE oe, ElementNode ln) {
        // Attaches the element's first image with the same rules as the image block in
        // buildObject. The path comes from the image meta, then the element meta. The size comes
        // from the saved points, or else from the bitmap at 90 dpi, and the image height is added
        // to the element.
        if (oe.Items_Image == null || oe.Items_Image.size() == 0) {
            return;
        }
        Image image = oe.Items_Image.get(0);
        String path = findPathMeta(image.Meta);
        if (path == null) {
            path = findPathMeta(oe.Meta);
            if (path == null) {
                return;
            }
        }
        BitmapClip img = new BitmapClip(image);
        img.bitmap = loadBitmap(path);
        img.path = path;
        if (image.Size != null && image.Size.width != null && image.Size.height != null) {
            // Image width and height has been saved in size
            img.width = image.Size.width.floatValue() * zoom / 72;
            img.height = image.Size.height.floatValue() * zoom / 72;
        } else if (img.bitmap != null) {
            // Image width and height needs to be computed from bitmap
            img.width = img.bitmap.getWidth() * zoom / imageDpi;
            img.height = img.bitmap.getHeight() * zoom / imageDpi;
        }
        img.bounds = new RectF(0, 0, img.width, img.height);
        ln.image = img;
        ln.height += img.height;
    }

    /**
     * Each ink paragraph takes its position and size from the model in points, with missing values
     * becoming 0. Only its height is added to the element. Its ink words are built in order,
     * skipping nulls.
     */
    private void buildInkParagraphs(OE oe, ElementNode ln) {
        if (oe.Items_InkParagraph == null) {
            return;
        }
        for (InkParagraph paragraph : oe.Items_InkParagraph) {
            if (paragraph == null) {
                continue;
            }
            ImageGroup inkParagraph = new ImageGroup(paragraph);
            inkParagraph.x = (paragraph.x != null) ? paragraph.x.floatValue() * zoom / 72 : 0;
            inkParagraph.y = (paragraph.y != null) ? paragraph.y.floatValue() * zoom / 72 : 0;
            inkParagraph.width = (paragraph.width != null) ? paragraph.width.floatValue() * zoom / 72 : 0;
            inkParagraph.height = (paragraph.height != null) ? paragraph.height.floatValue() * zoom / 72 : 0;

            for (InkWord word : paragraph.InkWord) {
                if (word == null) continue;
                ImageItem inkWord = buildInkWord(word);
                inkParagraph.words.add(inkWord);
            }
            ln.inkParagraphs.add(inkParagraph);
            ln.height += inkParagraph.height;
        }
    }

    /**
     * Element-level ink words stack by height, as ink paragraphs do.
     */
    private void buildInkWords(OE oe, ElementNode ln) {
        if (oe.Items_InkWord == null) {
            return;
        }
        for (InkWord word : oe.Items_InkWord) {
            if (word == null) continue;
            ImageItem inkWord = buildInkWord(word);
            ln.inkWords.add(inkWord);
            ln.height += inkWord.height;
        }
    }

    /**
     * Loads the word's bitmap when its meta has an mnpath entry.
     */
    private ImageItem buildInkWord(InkWord word) {
        ImageItem ii = new ImageItem(word);
        String path = findPathMeta(word.Meta);
        if (path != null) {
            ii.bitmap = loadBitmap(path);
            ii.path = path;
        }
        // positioned is true only when both x and y are given; with either one missing, x and y
        // are not set here.
        if (word.x != null && word.y != null) {
            ii.x = word.x.floatValue() * zoom / 72;
            ii.y = word.y.floatValue() * zoom / 72;
            ii.positioned = true;
        } else {
            ii.positioned = false;
        }
        // Margins from the mnmarginx and mnmarginy meta are parsed by PageUtils.parseMargin and
        // scaled from points.
        String s = findMetaContent(word.Meta, "mnmarginx");
        if (s != null) {
            ii.marginX = PageUtils.parseMargin(s) * zoom / 72;
        }
        s = findMetaContent(word.Meta, "mnmarginy");
        if (s != null) {
            ii.marginY = PageUtils.parseMargin(s) * zoom / 72;
        }
        ii.width = (word.width != null) ? word.width.floatValue() * zoom / 72 : 0;
        ii.height = (word.height != null) ? word.height.floatValue() * zoom / 72 : 0;
        return ii;
    }

    /**
     * Each table is placed below the element's content so far. After buildTable, a second pass
     * widens any column narrower than an image in one of its cells. It then recomputes the row
     * heights, the table height and the table width.
     */
    private void buildTables(OE oe, ElementNode ln) {
        if (oe.Items_Table != null) {
            for (Table table : oe.Items_Table) {
                if (table == null) {
                    continue;
                }
                float x = ln.x;
                float y = ln.y;
                float top = y + ln.height;
                Paragraph tableParagraph = buildTable(table, x, top);

                // Widen columns to fit images and recompute the row heights
                float h = tableParagraph.paddingY;
                // Table height starts at one vertical padding and adds each row's height.
                for (RowLayout row : tableParagraph.rows) {
                    int i = 0;
                    float rowHeight = 0;
                    for (CellLayout cell : row.cells) {
                        // Through the index clamp, cells past the last column reuse the last
                        // column's width.
                        float colWidth = tableParagraph.columnWidths[Math.min(i, tableParagraph.columnWidths.length - 1)];
                        float cellHeight = 0;
                        for (LayoutNode node : cell.children) {
                            cellHeight += node.height;
                            for (ElementNode element : node.children) {
                                if (element.image != null && element.image.bounds != null) {
                                    float width = element.image.bounds.width();
                                    if (colWidth < width) {
                                        tableParagraph.columnWidths[Math.min(i, tableParagraph.columnWidths.length - 1)] = width;
                                        colWidth = width;
                                    }
                                }
                            }
                        }
                        // cell.top holds the cell's content height, the sum of its child lists.
                        cell.top = cellHeight;
                        rowHeight = rowHeight < cell.top ? cell.top : rowHeight;
                        i++;
                    }
                    // Row height is the tallest cell plus padding above and below; e.g. cells of
                    // 30 and 45 px at 96 dpi give 45 + 2 * 2.6 = 50.2.
                    row.height = 2 * tableParagraph.paddingY + rowHeight;
                    h += row.height;
                }
                tableParagraph.height = h;
                float w = 0;
                for (float colWidth : tableParagraph.columnWidths) {
                    // Width sums each column with padding on both sides; e.g. columns of 100 and
                    // 50 px at 72 dpi with 3 px padding give 106 + 56 = 162.
                    w += colWidth + 2 * tableParagraph.paddingX;
                }
                tableParagraph.width = w;
                tableParagraph.computeSize();
                ln.tables.add(tableParagraph);
                ln.height += tableParagraph.height;
            }
        }
    }

    /**
     * Converts the column widths to pixels, with null columns or widths becoming 0. Rows are
     * stacked from top, each placed at top plus the heights before it. Width is each column plus 3
     * pt padding on both sides.
     */
    private Paragraph buildTable(Table table, float x, float top) {
        Paragraph view = new Paragraph(table);
        view.x = x;
        view.y = top;
        view.bordersVisible = table.bordersVisible;
        // Padding is 3 pt horizontally and 1.95 pt vertically, i.e. 4 and 2.6 px at 96 dpi.
        view.paddingX = 3f * zoom / 72;
        view.paddingY = 1.95f * zoom / 72;
        float w;
        float[] cols;
        if (table.Columns == null) {
            cols = new float[0];
            w = 0;
        } else {
            float padding = 3f * zoom / 72;
            cols = new float[table.Columns.size()];
            int i = 0;
            w = 0;
            for (Column col : table.Columns) {
                cols[i] = ((col != null) && (col.width != null))
                        ? col.width.floatValue() * zoom / 72 : 0;
                w += cols[i] + padding * 2;
                i += 1;
            }
        }
        view.width = w;
        view.columnWidths = cols;

        float h = 0;
        if (table.Row != null) {
            for (Row row : table.Row) {
                // Rows share the column widths array, which buildTables may widen later.
                RowLayout viewRow = buildRow(row, view.columnWidths, x, top + h);
                view.rows.add(viewRow);
                h += viewRow.height;
            }
        }
        view.height = h;
        view.computeSize();
        return view;
    }

    /**
     * Sets the column widths and the total width as buildTable does, without building rows.
     */
    private void setTableColumns(Table table, Paragraph view) {
        float w;
        float[] cols;
        if (table.Columns == null) {
            cols = new float[0];
            w = 0;
        } else {
            int i = 0;
            float padding = 3f * zoom / 72;
            cols = new float[table.Columns.size()];
            w = 0;
            for (Column col : table.Columns) {
                cols[i] = ((col != null) && (col.width != null))
                        ? col.width.floatValue() * zoom / 72 : 0;
                w += cols[i] + padding * 2;
                i += 1;
            }
        }
        view.width = w;
        view.columnWidths = cols;
    }

    /**
     * Lays cells left to right. The first starts one padding in from left, and each next cell
     * starts a column width plus two paddings further; e.g. widths 100 and 50 with padding 3 put
     * cells at left + 3 and left + 109. Row height is the tallest cell plus 1.95 pt padding above
     * and below. A null row or cell list gives just the padding.
     */
    private RowLayout buildRow(Row row, float[] columns, float left, float top) {
        float cellPadding = 3f * zoom / 72;
        float h;
        float paddingY = 1.95f * zoom / 72;
        RowLayout viewRow = new RowLayout(row);
        if (row != null && row.Cell != null) {
            float l = cellPadding;
            int i = 0;
            h = 0;
            for (Cell col : row.Cell) {
                float w = columns[Math.min(i, columns.length - 1)];
                float x = left + l;
                CellLayout cell = buildCell(col, w, x, top);
                viewRow.cells.add(cell);
                l += w + cellPadding * 2;
                i += 1;
                if (cell.top > h) {
                    h = cell.top;
                }
            }
        } else {
            h = 0;
        }
        viewRow.height = h + paddingY * 2;
        return viewRow;
    }

    /**
     * Stacks the cell's child lists at the column width. top is set to the total content height
     * and left to the column width, and buildRow and buildTables read them as such.
     */
    private CellLayout buildCell(Cell cell, float w, float left, float top) {
        float h;
        CellLayout viewCell = new CellLayout(cell);
        if (cell != null && cell.OEChildren != null) {
            h = 0;
            for (OEChildren child : cell.OEChildren) {
                if (child == null) continue;
                LayoutNode viewChild = buildChildren(child, left, top + h, w);
                viewCell.children.add(viewChild);
                h += viewChild.height;
            }
        } else {
            h = 0;
        }
        viewCell.top = h;
        viewCell.left = w;
        return viewCell;
    }

    /**
     * Each inserted file is stacked below the element's content with a fixed 130 px width. Its
     * height is the name layout's height plus 96 px.
     */
    private void buildInsertedFiles(OE oe, ElementNode ln) {
        if (oe.Items_InsertedFile == null || oe.Items_InsertedFile.size() == 0) {
            return;
        }
        for (InsertedFile file : oe.Items_InsertedFile) {
            float x = ln.x;
            float y = ln.y + ln.height;
            InsertedFileText item = new InsertedFileText(file);
            item.x = x;
            item.y = y;
            // The displayed path comes from the element's meta, not the file's.
            item.text = findPathMeta(oe.Meta);
            item.layout = createTextLayout((file.preferredName == null) ? "" : file.preferredName, defaultFileWidth, zoom);
            item.width = defaultFileWidth;
            // 48 px above and 48 px below the name, not scaled by dpi.
            item.height = item.layout.getHeight() + 48 * 2;
            ln.insertedFiles.add(item);
            ln.height += item.height;
        }
    }

    /**
     * Creates one inserted file item at (x, y) with the same sizing as buildInsertedFiles, without
     * adding it to an element.
     */
    private InsertedFileText buildInsertedFile(InsertedFile file, OE oe, float x, float y) {
        InsertedFileText item = new InsertedFileText(file);
        item.x = x;
        item.y = y;
        item.text = findPathMeta(oe.Meta);
        item.layout = createTextLayout((file.preferredName == null) ? "" : file.preferredName, defaultFileWidth, zoom);
        item.width = defaultFileWidth;
        item.height = item.layout.getHeight() + 48 * 2;
        return item;
    }

    /**
     * Same stacking and sizing as inserted files. The caption is the element's mnpath meta, and
     * the media type comes from its mnmediatype meta.
     */
    private void buildMediaFiles(OE oe, ElementNode ln) {
        if (oe.Items_MediaFile == null || oe.Items_MediaFile.size() == 0) {
            return;
        }
        for (MediaFile file : oe.Items_MediaFile) {
            if (file == null) {
                continue;
            }
            float x = ln.x;
            float y = ln.y + ln.height;
            MediaItem item = new MediaItem(file);
            item.x = x;
            item.y = y;
            item.caption = findPathMeta(oe.Meta);
            item.mediaType = mediaTypeOf(findMetaContent(oe.Meta, "mnmediatype"));
            item.textLayout = createTextLayout(file.preferredName != null ? file.preferredName : "", defaultFileWidth, zoom);
            item.width = defaultFileWidth;
            item.height = item.textLayout.getHeight() + 48 * 2;
            ln.mediaItems.add(item);
            ln.height += item.height;
        }
    }

    /**
     * Creates one media item at (x, y) as buildMediaFiles does, without adding it to an element.
     */
    private MediaItem buildMediaFile(MediaFile file, OE oe, float x, float y) {
        MediaItem item = new MediaItem(file);
        item.x = x;
        item.y = y;
        item.caption = findPathMeta(oe.Meta);
        item.mediaType = mediaTypeOf(findMetaContent(oe.Meta, "mnmediatype"));
        item.textLayout = createTextLayout(file.preferredName != null ? file.preferredName : "", defaultFileWidth, zoom);
        item.width = defaultFileWidth;
        item.height = item.textLayout.getHeight() + 48 * 2;
        return item;
    }

    /**
     * Exact, case-sensitive match: "audio" and "video" map to their types, and anything else, null
     * included, is UNKNOWN.
     */
    private static MediaItem.MediaType mediaTypeOf(String value) {
        return "audio".equals(value) ? MediaItem.MediaType.AUDIO
                : "video".equals(value) ? MediaItem.MediaType.VIDEO
                        : MediaItem.MediaType.UNKNOWN;
    }

    /**
     * Page-level images keep the positions set by setItemBounds. When the saved size has a zero
     * dimension and the bitmap loads, both dimensions come from the bitmap at 90 dpi. Bounds are
     * absolute page coordinates and are set only when a bitmap loads.
     */
    private void buildImages() {
        if (page.Items_Image != null) {
            for (Image image : page.Items_Image) {
                if (image == null || !PageUtils.isValid(image)) {
                    continue;
                }
                BitmapClip imageView = new BitmapClip(image);
                setItemBounds(imageView, image);
                if (image.Meta != null) {
                    String path = findPathMeta(image.Meta);
                    if (path != null) {
                        // Read bitmap
                        Bitmap bitmap = loadBitmap(path);
                        if (bitmap != null) {
                            // For example, a 90 x 45 px bitmap at 96 dpi becomes 96 x 48.
                            if (0 == imageView.width || 0 == imageView.height) {
                                imageView.width = bitmap.getWidth() * zoom / imageDpi;
                                imageView.height = bitmap.getHeight() * zoom / imageDpi;
                            }
                            imageView.bitmap = bitmap;
                            imageView.bounds = new RectF(imageView.x, imageView.y,
                                    imageView.x + imageView.width,
                                    imageView.y + imageView.height);
                        }
                        imageView.path = path;
                    }
                    // Position is non-null here, since setItemBounds has already read it.
                    Log.d("MobileNoter.PageViewBuilder", "Image: x = " + image.Position.x + " y = " + image.Position.y);
                    Log.d("MobileNoter.PageViewBuilder", "ImageView: x = " + imageView.x + " y = " + imageView.y);
                    // Tags are read only inside the Meta check, so an image without meta gets no
                    // tag icons. tagWidth counts every tag at 28 px, including tags that get no
                    // icon.
                    if (image.Tag != null) {
                        imageView.tagWidth = image.Tag.size() * 28f;
                        buildTags(image.Tag, imageView.x - imageView.tagWidth, imageView.y,
                                imageView.tagItems, null, image.objectID);
                    }
                }
                layout.images.add(imageView);
                updateMaxBounds(imageView);
            }
        }
    }

    /**
     * Builds one page-level image as buildImages does, without adding it to the layout or its
     * bounds.
     */
    private BitmapClip buildImageItem(Image image) {
        BitmapClip imageView = new BitmapClip(image);
        setItemBounds(imageView, image);
        if (image.Meta != null) {
            String path = findPathMeta(image.Meta);
            if (path != null) {
                // Read bitmap
                Bitmap bitmap = loadBitmap(path);
                if (bitmap != null) {
                    if (0 == imageView.width || 0 == imageView.height) {
                        imageView.width = bitmap.getWidth() * zoom / imageDpi;
                        imageView.height = bitmap.getHeight() * zoom / imageDpi;
                    }
                    imageView.bitmap = bitmap;
                    imageView.bounds = new RectF(imageView.x, imageView.y,
                            imageView.x + imageView.width,
                            imageView.y + imageView.height);
                }
                imageView.path = path;
            }
            Log.d("MobileNoter.PageViewBuilder", "Image: x = " + image.Position.x + " y = " + image.Position.y);
            Log.d("MobileNoter.PageViewBuilder", "ImageView: x = " + imageView.x + " y = " + imageView.y);
            if (image.Tag != null) {
                imageView.tagWidth = image.Tag.size() * 28f;
                buildTags(image.Tag, imageView.x - imageView.tagWidth, imageView.y,
                        imageView.tagItems, null, image.objectID);
            }
        }
        return imageView;
    }

    /**
     * Ink drawings keep their saved size, and the loaded bitmap is stored only as a thumbnail.
     * Bounds are set only when it loads, and tags are read only when meta is present.
     */
    private void buildInkDrawings() {
        if (page.Items_InkDrawing != null) {
            for (InkDrawing drawing : page.Items_InkDrawing) {
                if (drawing == null || !PageUtils.isValid(drawing)) {
                    continue;
                }
                InkDrawingElement drawingView = new InkDrawingElement(drawing);
                setItemBounds(drawingView, drawing);
                if (drawing.Meta != null) {
                    String path = findPathMeta(drawing.Meta);
                    if (path != null) {
                        // Read bitmap
                        Bitmap thumbnail = loadBitmap(path);
                        if (thumbnail != null) {
                            drawingView.thumbnail = thumbnail;
                            drawingView.bounds = new RectF(drawingView.x, drawingView.y,
                                    drawingView.x + drawingView.width,
                                    drawingView.y + drawingView.height);
                        }
                        drawingView.path = path;
                    }
                    if (drawing.Tag != null) {
                        drawingView.tagWidth = drawing.Tag.size() * 28f;
                        buildTags(drawing.Tag, drawingView.x - drawingView.tagWidth, drawingView.y,
                                drawingView.tagItems, null, drawing.objectID);
                    }
                }
                layout.inkDrawings.add(drawingView);
                updateMaxBounds(drawingView);
            }
        }
    }

    /**
     * Builds one ink drawing as buildInkDrawings does, without adding it to the layout or its
     * bounds.
     */
    private InkDrawingElement buildInkDrawing(InkDrawing drawing) {
        InkDrawingElement drawingView = new InkDrawingElement(drawing);
        setItemBounds(drawingView, drawing);
        if (drawing.Meta != null) {
            String path = findPathMeta(drawing.Meta);
            if (path != null) {
                // Read bitmap
                Bitmap thumbnail = loadBitmap(path);
                if (thumbnail != null) {
                    drawingView.thumbnail = thumbnail;
                    drawingView.bounds = new RectF(drawingView.x, drawingView.y,
                            drawingView.x + drawingView.width,
                            drawingView.y + drawingView.height);
                }
                drawingView.path = path;
            }
            if (drawing.Tag != null) {
                drawingView.tagWidth = drawing.Tag.size() * 28f;
                buildTags(drawing.Tag, drawingView.x - drawingView.tagWidth, drawingView.y,
                        drawingView.tagItems, null, drawing.objectID);
            }
        }
        return drawingView;
    }

    /**
     * Page-level inserted files keep their saved bounds, and the name layout is truncated at the
     * item's pixel width.
     */
    private void buildInsertedFileItems() {
        if (page.Items_InsertedFile == null) {
            return;
        }
        for (InsertedFile f : page.Items_InsertedFile) {
            if (f == null || !PageUtils.isValid(f)) {
                continue;
            }
            InsertedFileText m = new InsertedFileText(f);
            setItemBounds(m, f);
            m.text = findPathMeta(f.Meta);
            // createTextLayout reads the text's length, so a null name is replaced with an empty
            // string.
            m.layout = createTextLayout((f.preferredName == null) ? "" : f.preferredName, (int) m.width, zoom);
            if (f.Tag != null) {
                m.tagWidth = f.Tag.size() * 28f;
                buildTags(f.Tag, m.x - m.tagWidth, m.y, m.tagItems, null, f.objectID);
            }
            layout.insertedFiles.add(m);
            updateMaxBounds(m);
        }
    }

    /**
     * Builds one page-level inserted file item as buildInsertedFileItems does, without adding it
     * to the layout or its bounds.
     */
    private InsertedFileText buildInsertedFileItem(InsertedFile f) {
        InsertedFileText m = new InsertedFileText(f);
        setItemBounds(m, f);
        m.text = findPathMeta(f.Meta);
        m.layout = createTextLayout(f.preferredName, (int) m.width, zoom);
        if (f.Tag != null) {
            m.tagWidth = f.Tag.size() * 28f;
            buildTags(f.Tag, m.x - m.tagWidth, m.y, m.tagItems, null, f.objectID);
        }
        return m;
    }

    /**
     * Page-level media items keep their saved bounds. The caption comes from their own mnpath meta
     * and the type from their mnmediatype meta.
     */
    private void buildMediaItems() {
        if (page.Items_MediaFile == null) {
            return;
        }
        for (MediaFile m : page.Items_MediaFile) {
            if (m == null || !PageUtils.isValid(m)) {
                continue;
            }
            MediaItem mediaItem = new MediaItem(m);
            setItemBounds(mediaItem, m);
            mediaItem.caption = findPathMeta(m.Meta);
            mediaItem.mediaType = mediaTypeOf(findMetaContent(m.Meta, "mnmediatype"));
            mediaItem.textLayout = createTextLayout(m.preferredName != null ? m.preferredName : "", (int) mediaItem.width, zoom);
            if (m.Tag != null) {
                mediaItem.tagWidth = m.Tag.size() * 28f;
                buildTags(m.Tag, mediaItem.x - mediaItem.tagWidth, mediaItem.y, mediaItem.tagItems, null, m.objectID);
            }
            layout.mediaItems.add(mediaItem);
            updateMaxBounds(mediaItem);
        }
    }

    /**
     * Builds one page-level media item as buildMediaItems does, without adding it to the layout or
     * its bounds.
     */
    private MediaItem buildMediaItem(MediaFile m) {
        MediaItem mediaItem = new MediaItem(m);
        setItemBounds(mediaItem, m);
        mediaItem.caption = findPathMeta(m.Meta);
        mediaItem.mediaType = mediaTypeOf(findMetaContent(m.Meta, "mnmediatype"));
        mediaItem.textLayout = createTextLayout(m.preferredName != null ? m.preferredName : "", (int) mediaItem.width, zoom);
        if (m.Tag != null) {
            mediaItem.tagWidth = m.Tag.size() * 28f;
            buildTags(m.Tag, mediaItem.x - mediaItem.tagWidth, mediaItem.y, mediaItem.tagItems, null, m.objectID);
        }
        return mediaItem;
    }

    /**
     * Returns a text layout, ellipsized at the given width
     *
     * @param title - text to lay out
     * @param width - layout width
     * @param dpi   - screen resolution
     * @return static layout of the text
     */
    public static StaticLayout createTextLayout(String title, int width, int dpi) {
        // Text is 11 pt and blue. Narrower text is centred in a layout of the given width. Wider
        // text gets a layout as wide as the text, with END truncation and the given width as the
        // ellipsized width. For example, at 96 dpi a name 80 px wide in 130 is centred, and a name
        // 200 px wide gets width 200.
        TextPaint paint = new TextPaint();
        paint.setTextSize(11f * dpi / 72);
        paint.setColor(0xff0000ff);
        paint.setAntiAlias(true);
        int textWidth = (int) paint.measureText(title);
        return new StaticLayout(title, 0, title.length(), paint,
                Math.max(textWidth, width), textWidth < width ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0f, false, TextUtils.TruncateAt.END, width);
    }

    /**
     * Position with x and y and Size with width and height must be non-null, since each is read
     * directly; the list builders check PageUtils.isValid first. Values are in points and are
     * scaled by zoom / 72.
     */
    private void setItemBounds(PageElement item, PageObject itemView) {
        item.x = itemView.Position.x.floatValue() * zoom / 72;
        item.y = itemView.Position.y.floatValue() * zoom / 72;
        // z is read from the element's pageObject by parseZIndex.
        item.zOrder = parseZIndex(item);
        item.width = itemView.Size.width.floatValue() * zoom / 72;
        item.height = itemView.Size.height.floatValue() * zoom / 72;
        item.dpi = zoom;
    }

    /**
     * Returns the integer z position. It returns -1 when the element, its page object, its
     * position or the z string is missing, or when z is not an integer; e.g. "5" gives 5 and "top"
     * gives -1.
     */
    private static int parseZIndex(PageElement e) {
        if (e == null) return -1;
        PageObject view = e.pageObject;
        if (view == null) return -1;
        Position pos = view.Position;
        if (pos == null) {
            return -1;
        }
        String str = pos.z;
        if (str == null) {
            return -1;
        }
        int z;
        try {
            z = Integer.parseInt(str);
        } catch (NumberFormatException ex) {
            z = -1;
        }
        return z;
    }

    /**
     * Retrieves the tag definition from page object model
     *
     * @param index key to the tag definition
     * @return tag definition or null if no tag definition found.
     */
    private TagDef findTagDef(String index) {
        // Linear search that returns the first definition with an equal index, skipping null
        // definitions.
        if (index != null) {
            for (TagDef def : page.TagDef) {
                if (def != null && index.equals(def.index)) {
                    return def;
                }
            }
        }
        return null;
    }

    private Bitmap loadBitmap(String path) {
        // A missing loader yields null, which callers treat like a bitmap that failed to load.
        return (this.bitmapLoader == null) ? null : this.bitmapLoader.load(path);
    }

    /**
     * Returns the content of the first mnpath entry that has content, or null for a null list or
     * no match.
     */
    private static String findPathMeta(List<Meta> metaList) {
        if (metaList != null) {
            for (Meta meta : metaList) {
                if (meta == null) {
                    continue;
                }
                if ("mnpath".equals(meta.name) && meta.content != null) {
                    return meta.content;
                }
            }
        }
        return null;
    }

    /**
     * The first matching entry with non-null content is returned, so a later entry with the same
     * name is ignored.
     */
    private static String findMetaContent(List<Meta> metaList, String metaName) {
        if (metaName != null && metaList != null) {
            for (Meta meta : metaList) {
                if (meta == null) {
                    continue;
                }
                if (metaName.equals(meta.name) && meta.content != null) {
                    return meta.content;
                }
            }
        }
        return null;
    }

    /**
     * items and layout.items are the same list, so clear empties it before it is refilled with
     * outlines, images, ink drawings, inserted files and media, in that order. The title and tag
     * icons are not included. The sort then orders them with StartOrderComparator.
     */
    private void sortItems() {
        ArrayList<PageElement> items = layout.items;
        layout.items.clear();
        items.addAll(layout.outlines);
        items.addAll(layout.images);
        items.addAll(layout.inkDrawings);
        items.addAll(layout.insertedFiles);
        items.addAll(layout.mediaItems);
        Collections.sort(items, new StartOrderComparator());
    }
}
