/*
 * Undoable split of a text ElementNode at a character offset. The constructor snapshots the text
 * of the first run as fullText. onOpen cuts that text into prefix and remainder and builds the new
 * element on first use, copying indent, paint and any bullet or number list, with the number
 * raised by one. It then writes the prefix back into the source, inserts the new element right
 * after it in the parent, moves the annotations across and notifies the OutlineItem. onClose
 * restores fullText, removes the new element and returns the annotations; the private helpers
 * repeat the build steps of onOpen in smaller pieces.
 */
package unnamed;

import android.text.SpannableString;
import android.text.TextPaint;

import com.jallarix.OneNoteParser.model.OneNote.API.Bullet;
import com.jallarix.OneNoteParser.model.OneNote.API.List;
import com.jallarix.OneNoteParser.model.OneNote.API.OE;

import java.util.UUID;

/**
 * Splits a text element at the cursor position into two parts, the prefix (text from the start of the
 * element to the cursor position), which stays in the element, and the remainder, which goes into a new element
 */
public final class SplitTextAction extends DatedItem {
    /** Text preceding the cursor */
    private CharSequence prefix;
    /** Text following the cursor */
    private CharSequence remainder;
    /** Cursor position */
    private int splitOffset;
    /**
     * Order value given to the new element when it is built.
     */
    private final int order;

    /**
     * Told after each split and each undo so the outline can refresh.
     */
    private final OutlineItem listener;
    /** Original text of the element */
    private CharSequence fullText;

    /**
     * Written into the new element's style as the string "font-size:11".
     */
    private static final int maxFontSize = 11;
    /** The new ElementNode */
    private ElementNode newElement;
    /** The text block that is being split */
    private final ElementNode sourceElement;
    /** List formatting copied to the new element: 0 none, 1 bullet, 2 number */
    private int listMode = 0;

    private static int codeA;
    private static int codeB = 1;
    private static int codeC = 2;

    /**
     * The source must have at least one run; only the first run's text is split, and text in any
     * later runs is not part of fullText.
     */
    public SplitTextAction(
            OutlineItem listener,
            ElementNode sourceElement,
            int at,
            int order) {
        this.sourceElement = sourceElement;
        this.order = order;
        this.listener = listener;
        // The offset is not checked here, so onOpen's subSequence throws IndexOutOfBoundsException
        // unless 0 <= at <= the length of the first run's text.
        this.splitOffset = at;
        // Convert to span
        fullText = new SpannableString(sourceElement.runs.get(0).getText());
    }

    public final ElementNode getNewElement() {
        return newElement;
    }

    @Override
    public final void onOpen() {
        //extract prefix
        prefix = fullText.subSequence(0, splitOffset);
        // The new element and the remainder are made only on the first open. A redo after onClose
        // reinserts the same element with the same ID, and the remainder is not recomputed.
        if (newElement == null) {
            remainder = fullText.subSequence(splitOffset, fullText.length());
            //add new text block
            final CharSequence f_remainder = remainder;
            newElement = new ElementNode(new OE());
            newElement.element.objectID = UUID.randomUUID().toString();
            newElement.order = order;
            newElement.element.style = "font-size:" + maxFontSize;
            // The width of the source's first run is passed so the new text lays out in the same
            // width.
            newElement.setText(f_remainder, sourceElement.runs.get(0).getWidth());
            // List formatting is copied only when the source belongs to a list; otherwise listMode
            // stays 0.
            if(sourceElement.element.List != null) {
                newElement.leftIndent = sourceElement.leftIndent;
                newElement.paint = new TextPaint(sourceElement.paint);
                newElement.element.List = new List();
                // The bullet and the number are read from the source element's List and copied
                // into the new element's.
                final Bullet bullet = sourceElement.element.List.Bullet;
                // The bullet and number checks are independent. If both are present, listMode ends
                // at 2 and listText comes from the number.
                if(bullet != null) {

                    final Bullet copy = new Bullet();
                    copy.bullet = bullet.bullet;
                    copy.fontSize = bullet.fontSize;
                    copy.fontColor = bullet.fontColor;
                    newElement.element.List.Bullet = copy;
                    newElement.listText = sourceElement.listText;
                    listMode = 1;
                }
                final com.jallarix.OneNoteParser.model.OneNote.API.Number number = sourceElement.element.List.Number;
                if(number != null) {
                    final com.jallarix.OneNoteParser.model.OneNote.API.Number copy = new com.jallarix.OneNoteParser.model.OneNote.API.Number();
                    copy.bold = number.bold;
                    copy.font = number.font;
                    copy.fontColor = number.fontColor;
                    copy.fontSize = number.fontSize;
                    copy.italic = number.italic;
                    copy.numberFormat = number.numberFormat;
                    copy.numberSequence = number.numberSequence;
                    copy.restartNumberingAt = number.restartNumberingAt;
                    String num = number.text;
                    // Worked example: "3." loses its dot, parses to 3 and becomes "4.", while "12"
                    // becomes "13". Text that gives back -1, the default passed here, such as
                    // "iv.", is copied unchanged; number.text must be non-null.
                    boolean isStringContainDot = num.endsWith(".");
                    if(isStringContainDot) num = num.substring(0,num.length()-1);
                    int val = PageUtils.parseIntOrDefault(num,-1);
                    if(-1 != val) {
                        copy.text = String.valueOf(val + 1);
                        if(isStringContainDot) copy.text += ".";
                    } else {
                        copy.text = number.text;
                    }
                    newElement.element.List.Number = copy;
                    newElement.listText = copy.text;
                    listMode = 2;
                }

            }
        }
        // keep only the prefix in the source element
        sourceElement.replaceText(prefix, 0);
        // add the remainder
        final LayoutNode parent = sourceElement.getParent();
        // Index plus one places the remainder directly after the source. If the source is not
        // among the parent's children, indexOf gives -1 and the new element goes first.
        parent.insertChild(parent.children.indexOf(sourceElement) + 1, newElement);
        // move annotations to the new element
        if(sourceElement.annotations.size() > 0) {
            newElement.annotations.clear();
            newElement.annotations.addAll(sourceElement.annotations);
            sourceElement.annotations.clear();
        }
        listener.notifyChange();
    }

    @Override
    public final void onClose() {
        // A close without a prior open finds no new element and changes nothing.
        if (newElement != null) {
            // undo text split by adding back the original text and removing the new list element
            sourceElement.replaceText(fullText, 0);
            // The new element is detached again but kept, so a later onOpen can reinsert it.
            sourceElement.getParent().removeChild(newElement);
            // The source's annotations are replaced only when the new element holds some,
            // reversing the move made in onOpen.
            if(newElement.annotations.size() > 0) {
                sourceElement.annotations.clear();
                sourceElement.annotations.addAll(newElement.annotations);
                newElement.annotations.clear();
            }
            listener.notifyChange();
        }
    }

    /**
     * Creates the new element holding the given text, copying the list formatting of the source element
     *
     * @param data text of the new element
     */
    private void initElement(final CharSequence data) {
        // Performs the same build steps as the first open, using the given text instead of the
        // stored remainder.
        newElement = new ElementNode(new OE());
        newElement.element.objectID = UUID.randomUUID().toString();
        newElement.order = order;
        newElement.element.style = "font-size:" + maxFontSize;
        newElement.setText(data, sourceElement.runs.get(0).getWidth());
        if (sourceElement.element.List != null) {
            newElement.leftIndent = sourceElement.leftIndent;
            newElement.paint = new TextPaint(sourceElement.paint);
            newElement.element.List = new List();
            final Bullet bullet = sourceElement.element.List.Bullet;
            if (bullet != null) {

                final Bullet copy = new Bullet();
                copy.bullet = bullet.bullet;
                copy.fontSize = bullet.fontSize;
                copy.fontColor = bullet.fontColor;
                newElement.element.List.Bullet = copy;
                newElement.listText = sourceElement.listText;
                listMode = 1;
            }
            final com.jallarix.OneNoteParser.model.OneNote.API.Number number = sourceElement.element.List.Number;
            if (number != null) {
                final com.jallarix.OneNoteParser.model.OneNote.API.Number copy = new com.jallarix.OneNoteParser.model.OneNote.API.Number();
                copy.bold = number.bold;
                copy.font = number.font;
                copy.fontColor = number.fontColor;
                copy.fontSize = number.fontSize;
                copy.italic = number.italic;
                copy.numberFormat = number.numberFormat;
                copy.numberSequence = number.numberSequence;
                copy.restartNumberingAt = number.restartNumberingAt;
                String num = number.text;
                boolean isStringContainDot = num.endsWith(".");
                if(isStringContainDot) num = num.substring(0,num.length()-1);
                int val = PageUtils.parseIntOrDefault(num,-1);
                if(-1 != val) {
                    copy.text = String.valueOf(val + 1);
                    if(isStringContainDot) copy.text += ".";
                } else {
                    copy.text = number.text;
                }
                newElement.element.List.Number = copy;
                newElement.listText = copy.text;
                listMode = 2;
            }

        }
    }

    /**
     * Requires newElement to exist and the source to have a non-null List, since both are
     * dereferenced without checks.
     */
    private void applyListFormatting() {
        newElement.leftIndent = sourceElement.leftIndent;
        newElement.paint = new TextPaint(sourceElement.paint);
        newElement.element.List = new List();
        final Bullet bullet = sourceElement.element.List.Bullet;
        if (bullet != null) {
            final Bullet copy = new Bullet();
            copy.bullet = bullet.bullet;
            copy.fontSize = bullet.fontSize;
            copy.fontColor = bullet.fontColor;
            newElement.element.List.Bullet = copy;
            newElement.listText = sourceElement.listText;
            listMode = 1;
        }
        final com.jallarix.OneNoteParser.model.OneNote.API.Number number = sourceElement.element.List.Number;
        if (number != null) {
            final com.jallarix.OneNoteParser.model.OneNote.API.Number copy = new com.jallarix.OneNoteParser.model.OneNote.API.Number();
            copy.bold = number.bold;
            copy.font = number.font;
            copy.fontColor = number.fontColor;
            copy.fontSize = number.fontSize;
            copy.italic = number.italic;
            copy.numberFormat = number.numberFormat;
            copy.numberSequence = number.numberSequence;
            copy.restartNumberingAt = number.restartNumberingAt;
            String num = number.text;
            boolean isStringContainDot = num.endsWith(".");
            if(isStringContainDot) num = num.substring(0,num.length()-1);
            int val = PageUtils.parseIntOrDefault(num,-1);
            if(-1 != val) {
                copy.text = String.valueOf(val + 1);
                if(isStringContainDot) copy.text += ".";
            } else {
                copy.text = number.text;
            }
            newElement.element.List.Number = copy;
            newElement.listText = copy.text;
            listMode = 2;
        }
    }

    /**
     * The new element's List must already exist, because the copied bullet is stored into it;
     * listMode becomes 1.
     */
    private void copyBullet(Bullet bullet) {
        final Bullet copy = new Bullet();
        copy.bullet = bullet.bullet;
        copy.fontSize = bullet.fontSize;
        copy.fontColor = bullet.fontColor;
        newElement.element.List.Bullet = copy;
        newElement.listText = sourceElement.listText;
        listMode = 1;
    }

    /**
     * Applies the same rule of raising the number by one and keeping any dot as onOpen: "7." gives
     * "8.". The new element's List must already exist.
     */
    private void copyNumber(com.jallarix.OneNoteParser.model.OneNote.API.Number number) {
        final com.jallarix.OneNoteParser.model.OneNote.API.Number copy = new com.jallarix.OneNoteParser.model.OneNote.API.Number();
        copy.bold = number.bold;
        copy.font = number.font;
        copy.fontColor = number.fontColor;
        copy.fontSize = number.fontSize;
        copy.italic = number.italic;
        copy.numberFormat = number.numberFormat;
        copy.numberSequence = number.numberSequence;
        copy.restartNumberingAt = number.restartNumberingAt;
        String num = number.text;
        boolean isStringContainDot = num.endsWith(".");
        if(isStringContainDot) num = num.substring(0,num.length()-1);
        int val = PageUtils.parseIntOrDefault(num,-1);
        if(-1 != val) {
            copy.text = String.valueOf(val + 1);
            if(isStringContainDot) copy.text += ".";
        } else {
            copy.text = number.text;
        }
        newElement.element.List.Number = copy;
        newElement.listText = copy.text;
        listMode = 2;
    }

    /**
     *
     * @return the text block that is being split
     */
    public final ElementNode getSourceElement() {
        return sourceElement;
    }

    public final CharSequence getPrefix() {
        return prefix;
    }

    public final CharSequence getRemainder() {
        return remainder;
    }

    /**
     * Returns 0 until list formatting is copied, then 1 for a bullet or 2 for a number. The value
     * is set on the first open and persists across undo.
     */
    public final int getListMode() {
        return listMode;
    }

}
