/*
 * A reversible edit that turns a paragraph into a bulleted item and back. onOpen puts a new empty
 * element in the paragraph's slot and nests the paragraph under it inside a fresh list layout. It
 * indents that list if no bullet is found higher up, adds a bullet character sized from the
 * paragraph's text, and relays out. onClose undoes this only after onOpen has run, putting the
 * paragraph back into the same slot and position.
 */
package unnamed;

import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

import com.jallarix.OneNoteParser.model.OneNote.API.OE;
import com.jallarix.OneNoteParser.model.OneNote.API.OEChildren;

public final class BulletAction extends DatedItem {
    private final ElementNode paragraphNode;
    private ElementNode bulletNode;

    public BulletAction(ElementNode paragraphNode) {
        this.paragraphNode = paragraphNode;
    }
    
    @Override
    public final void onOpen() {
        LayoutNode root = this.paragraphNode.getOwner();
        // The index is read before removal so the new element can take exactly the paragraph's old
        // slot.
        int index = root.children.indexOf(this.paragraphNode);
        root.removeChild(paragraphNode);

        // Create the node taking the paragraph's place and holding the new list
        this.bulletNode = createCopyNode();
        root.insertChild(index, this.bulletNode);

        // Create the list element and add the main text to it
        LayoutNode layoutNode = new LayoutNode(new OEChildren());
        LayoutNode iter = root;
        boolean style = false;
        // Checks every sibling at each level, then jumps two owners up, from a layout to its
        // element to that element's layout, until a layout with no owner is reached.
        while (iter != null) {
            for (ElementNode elementNode:  iter.children) {
                if (elementNode.bullet != null) {
                    style = true;
                    break;
                }
            }
            // Stop at the top
            if (iter.getOwner() == null) {
                break;
            }
            // Othervise we move up the stack
            iter = iter.getOwner().getOwner();
        }

        if (!style) {
            // No bullet found up the tree: indent the new list
            layoutNode.indent =
                    24 * this.paragraphNode.dpi / 72F; // A third of an inch for the bullet, hardcoded
            layoutNode.oe.indent = 1;
        } else {
            layoutNode.oe.indent = 0;
        }

        this.bulletNode.attachLayout(layoutNode);
        layoutNode.appendChild(paragraphNode);

        TextPaint textPaintBullet = null;
        if (this.paragraphNode.layouts.size() > 0) {
            Layout layout = this.paragraphNode.layouts.get(0);
            SpannableString spannableString = new SpannableString(layout.getText());
            AbsoluteSizeSpan[] before = ((Spanned) spannableString).getSpans(0, spannableString.length(),
                    AbsoluteSizeSpan.class);
            // The bullet takes the largest AbsoluteSizeSpan size in the text: with spans of 12 and
            // 18 the paint is set to 18. With no spans maxSize stays 0 and the paint is left as it
            // was.
            int maxSize = 0;
            for (int i = 0; i < before.length; i++) {
                maxSize = Math.max(maxSize, before[i].getSize()); // Use max size of char to calc bullet
            }
            if (maxSize != 0) {
                layout.getPaint().setTextSize(maxSize);
            }
            // we must shrink layout to be able to show the bullet
            if (layoutNode.indent != 0) {
                // The paragraph's first layout is rebuilt narrower by the indent, for example 600
                // - 48 = 552 px, keeping its paint, alignment and spacing.
                DynamicLayout newLayout =
                        new DynamicLayout(spannableString, layout.getPaint(), layout.getWidth() - (int) layoutNode.indent,
                                layout.getAlignment(), layout.getSpacingMultiplier(),
                                this.paragraphNode.spacingAdd, false);
                this.paragraphNode.layouts.set(0, newLayout);
            }
            textPaintBullet = new TextPaint(layout.getPaint());
        } else {
            textPaintBullet = new TextPaint();
            // When the paragraph has no layout, a default 11 pt size is scaled to pixels: at dpi
            // 144 this is 22.
            textPaintBullet.setTextSize((int) (11F * this.paragraphNode.dpi / 72F)); // Size 11 hardcoded
        }

        this.paragraphNode.addText(
                "\u2022",
                textPaintBullet,
                this.paragraphNode.dpi * 0.16F);
        bulletNode.relayout();
    }

    /**
     * Builds an empty element with the paragraph's left, top and dpi, so it sits where the
     * paragraph was; onClose later copies these coordinates back.
     */
    private ElementNode createCopyNode() {
        OE oe = new OE();
        ElementNode copyBullet = new ElementNode(oe);
        copyBullet.left = this.paragraphNode.left;
        copyBullet.top = this.paragraphNode.top;
        copyBullet.dpi = this.paragraphNode.dpi;
        return copyBullet;
    }

    @Override
    public final void onClose() {
        // bulletNode is only set by onOpen and is cleared at the end, so a close without an open,
        // or a second close, does nothing.
        if (this.bulletNode != null) {
            LayoutNode root = this.bulletNode.getOwner();
            int index = root.children.indexOf(this.bulletNode);
            root.removeChild(this.bulletNode);
            // At this point the paragraph is owned by the list layout inside bulletNode, so it has
            // to be detached from there before it can be reinserted.
            LayoutNode ll = this.paragraphNode.getOwner();
            ll.removeChild(this.paragraphNode);
            root.insertChild(index, this.paragraphNode);
            this.paragraphNode.left = this.bulletNode.left;
            this.paragraphNode.top = this.bulletNode.top;
            this.paragraphNode.refresh();
            this.paragraphNode.relayout();
            this.bulletNode = null;
        }
    }

    public final ElementNode getParagraphNode() {
        return paragraphNode;
    }
}
