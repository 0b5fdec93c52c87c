/*
 * Temporarily moves a text element out of a nested children view and into the container of that
 * view's owner, then puts everything back. onOpen saves the text, paint and width, clears the
 * text, detaches the single-child view from its owner and inserts the element at the owner's
 * position. The owner is replaced there when it has no other content, and the element goes right
 * after it otherwise. onClose restores the text and undoes the moves using the fields saved by
 * onOpen, so the two must be called as a pair.
 */
package unnamed;

import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;

public final class TextLayoutAttacher extends DatedItem {

    private int childIndex;
    private boolean wrapping;
    private final ElementNode oeElement;
    private String text;
    private TextPaint paint;
    private float width;
    private ElementNode oeParent;
    private ChildrenView oeChildrenView;

    public TextLayoutAttacher(ElementNode e) {
        this.oeElement = e;
    }

    @Override
    public final void onOpen() {
        text = this.oeElement.text;
        paint = this.oeElement.paint;
        width = this.oeElement.width;

        this.oeElement.clearText();

        oeChildrenView = oeElement.getContainer();
        // When the view holds other children besides this element, nothing is moved. In that case
        // only the text is cleared, and onClose just restores it.
        if (null == oeChildrenView || 1 < oeChildrenView.children.size()) {
            // nothing to detach
            return;
        }
        oeParent = oeChildrenView.getOwner();
        if (null == oeParent) {
            // box has no parent
            return;
        }
        float paragraphIndent = oeChildrenView.indent;
        // The element leaves the indented view, so the first layout is widened by the indent.
        // Example: an indent of 20 and a width of 300 give a layout width of 320.
        if (0 < oeElement.layouts.size() && 0 != paragraphIndent) {
            // widen the first layout by the paragraph indent
            Layout lay = oeElement.layouts.get(0);
            SpannableString s = new SpannableString(lay.getText());
            lay =
                    new DynamicLayout(s, lay.getPaint(),
                            (int) paragraphIndent + lay.getWidth(), lay.getAlignment(),
                            lay.getSpacingMultiplier(), oeElement.spacingAdd, false);
            oeElement.layouts.set(0, lay);
        }

        // detach the children view from its owner
        ElementNode parent = oeParent;
        ChildrenView child = oeChildrenView;
        if (null == child) {
            throw new IllegalArgumentException("oeChildrenView is null");
        }
        if (null == child.oe) {
            throw new IllegalArgumentException(
                    "oeChildrenView.oeChildren is null");
        }
        parent.detachChildrenView(child);

        if (null != parent.oe.OEChildren) {
            parent.oe.OEChildren.remove(child.oe);
        }

        // remove text
        oeChildrenView.removeChild(oeElement);

        // get root parent
        ChildrenView root = oeParent.getContainer();
        // find index in root
        childIndex = root.children.indexOf(oeParent);
        // Only a parent with no content left in any of these collections is removed, and the
        // element then takes the parent's own index. Example: a parent at index 3 puts the element
        // at 3 when it is removed, and at 4 when it is kept.
        if (oeParent.layouts.isEmpty() && oeParent.images.isEmpty() && oeParent.table == null
                && oeParent.drawings.isEmpty() && oeParent.attachments.isEmpty()
                && oeParent.mediaFiles.isEmpty() && oeParent.tags.isEmpty()
                && oeParent.subItems.isEmpty()) {
            // do not keep empty children
            root.removeChild(oeParent);
            wrapping = true;
        } else {
            // insert after the parent
            childIndex++;
            wrapping = false;
        }

        // keep text to be shown
        root.insertChild(childIndex, oeElement);
        root.layoutChildren();
    }

    @Override
    public final void onClose() {
        oeElement.setText(text, paint, width);
        // Both fields are set only when onOpen got past its early returns, so only then are there
        // moves to undo.
        if (null != oeParent && null != oeChildrenView) {
            // remove text from parent
            ChildrenView root = oeElement.getContainer();
            root.removeChild(oeElement);

            oeChildrenView.appendChild(oeElement);
            oeParent.attachChildrenView(oeChildrenView);

            // put back the removed empty parent
            if (wrapping) {
                // Reinserting at the saved index puts the removed parent back where it was, just
                // before the element that had taken its place is moved away.
                root.insertChild(childIndex, oeParent);
            }
            root.layoutChildren();
            oeParent = null;
            oeChildrenView = null;
            text = null;
            paint = null;
        }
    }


    public ElementNode getElement() {
        return oeElement;
    }
}
