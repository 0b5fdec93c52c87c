/*
 * Adds a new outline holding one empty, editable text element to the editor, and removes it again
 * on close. The outline, its text element and their random object IDs are built on the first
 * onOpen only. Later opens re-add those same objects, so a reopened outline is identical to the
 * one removed.
 */
package unnamed;

import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

import com.jallarix.OneNoteParser.model.OneNote.API.OE;
import com.jallarix.OneNoteParser.model.OneNote.API.OEChildren;
import com.jallarix.OneNoteParser.model.OneNote.API.Outline;

import java.util.ArrayList;
import java.util.UUID;

public final class OutlineAction extends DatedItem {
    private static final int FONT_SIZE_PT = 11;
    private final NotebookEditor callback;
    private final float offsetX;
    private final float offsetY;
    private final int dpi;
    
    private OutlineItem outline;
    private ElementNode textNode;
    private int width;
    
    public OutlineAction(NotebookEditor callback,
                         float offsetX, float offsetY,
                         int dpi, int width) {
        this.callback = callback;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.dpi = dpi;
        this.width = width;
    }

    public final OutlineItem getOutline() {
        return outline;
    }

    public final ElementNode getTextNode() {
        return textNode;
    }

    @Override
    public final void onOpen() {
        // This guard is what makes a reopen reuse the outline instead of creating a new one with
        // new IDs.
        if (outline == null || textNode == null) {
            TextPaint textPaint;
            LayoutNode layoutRoot;

            outline = new OutlineItem(new Outline());
            outline.dpi = dpi;
            outline.source.objectID = UUID.randomUUID().toString();
            outline.isNew = true;
            outline.width = width;
            
            layoutRoot = new LayoutNode(new OEChildren());
            textNode = new ElementNode(new OE());
            textNode.oe.objectID = UUID.randomUUID().toString();
            textNode.dpi = this.dpi;
            outline.scale = 100;

            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            // The 11 pt size becomes pixels as dpi * 11 / 72, for example 22 px at dpi 144, and
            // the same size is also written into the element's style string.
            textPaint.setTextSize(dpi * FONT_SIZE_PT / 72F);
            textNode.oe.style = "font-size:" + FONT_SIZE_PT;
            textNode.layouts.add(new DynamicLayout("", textPaint, width,
                                             Layout.Alignment.ALIGN_NORMAL, 1F, 0F, false));
            layoutRoot.appendChild(textNode);
            
            outline.setLayoutRoot(layoutRoot);
            
            // The new layout's OEChildren is added to the outline's source list, creating that
            // list first if it is absent, so the source model holds the new text.
            if (outline.source.OEChildren == null) {
                outline.source.OEChildren = new ArrayList<OEChildren>();
            }
            outline.source.OEChildren.add(layoutRoot.oe);

            // The offset is set before updateLayout so the layout is computed at the requested
            // position.
            outline.setOffset(offsetX, offsetY);
            outline.updateLayout();
        }

        callback.addOutline(outline);
    }

    @Override
    public final void onClose() {
        // Only removes an outline that an earlier onOpen actually built.
        if (outline != null && textNode != null) {
            callback.removeOutline(outline);
        }
    }
}
