/*
 * Provides the editing layer of a page view: picking and dragging page objects, in-place text
 * editing, character formatting, search highlighting and an undo history. Each change to the page
 * is built as an action object, executed at once and added to `history`, so undo and redo replay
 * those same objects. Text is edited by overlaying a `ScalableEditText` on the block in
 * `editedBlock` and hiding that block while it is open. `syncEditTextToBlock` must run before the
 * editor switches blocks, closes or reformats, because that call is what writes typed text back
 * into the block as an undoable edit. The fields `selectedObject`, `activeTextBox` and
 * `dragHandler` describe the current selection together and are cleared together by `deselect`.
 */
package com.gallevia.mobilenoter.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Browser;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import unnamed.PageItem;
import unnamed.PageUtils;
import unnamed.PageElement;
import unnamed.SpanMerger;
import unnamed.StyleSpanMerger;
import unnamed.ListItemData;
import unnamed.StrikethroughFormat;
import unnamed.TextLayoutAttacher;
import unnamed.ElementHolder;
import unnamed.MediaItem;
import unnamed.TextBoxAction;
import unnamed.AbsoluteSizeStyle;
import unnamed.InsertedFileEdit;
import unnamed.NotebookEditor;
import unnamed.OutlineAction;
import unnamed.AttachmentOpenListener;
import unnamed.BulletAction;
import unnamed.TextTapListener;
import unnamed.TextEditAction;
import unnamed.EditAction;
import unnamed.BitmapLoader;
import unnamed.BitmapClip;
import unnamed.BulletCommand;
import unnamed.UndoHistory;
import unnamed.FreeformAction;
import unnamed.OutlineItem;
import unnamed.InsertedFileText;
import unnamed.LayoutNode;
import unnamed.SplitTextAction;
import unnamed.InkImageAction;
import unnamed.InkDrawingItem;
import unnamed.InkDrawingElement;
import unnamed.MediaFileItem;
import unnamed.SpanStyleWatcher;
import unnamed.LineAction;
import unnamed.InsertTextBoxAction;
import unnamed.TypefaceSpanMatcher;
import unnamed.PenEventListener;
import unnamed.DatedItem;
import unnamed.ForegroundColorSpanMatcher;
import unnamed.FileRequestListener;
import unnamed.ElementNode;
import unnamed.DragAction;
import unnamed.HitListener;
import unnamed.PageTraversal;

public final class MNPageEditor extends MNPageView
{
	/**
	 * Pixel gap kept between a scrolled-to target and the view edge; half of it also widens the
	 * drag strip of an outline on each side.
	 */
	private static final int scrollMargin = 20;

	/**
	 * Delete button edge length in pixels before zoom; `onMeasure` multiplies it by `scale`.
	 */
	private static final int handleSize = 80;

	/**
	 * Passed to the insert actions that create text boxes, ink images and media items.
	 */
	private FileRequestListener resourceCleaner;

	private Button deleteButton;

	/**
	 * The pen listener registered for the selected object's handle area; `deselect` unregisters it
	 * and drops the reference.
	 */
	private DragGestureHandler dragHandler;

	private com.gallevia.mobilenoter.widget.PageEditingListener pageEditingListener;

	AttachmentOpenListener attachmentListener;

	/**
	 * Read only when the delete button is first created, so a later change does not restyle an
	 * existing button.
	 */
	private int deleteButtonBackground;

	/**
	 * Holds every action executed by this editor; replaced wholesale only by `clear` when a new
	 * model is loaded.
	 */
	UndoHistory history = new UndoHistory();

	/**
	 * Mirrors `editable`; the tap handler uses it to choose between opening the editor and
	 * following a link.
	 */
	boolean editMode = false;

	/**
	 * Created lazily by the first `editBlock` call and then reused; closing the editor hides it
	 * rather than removing it.
	 */
	ScalableEditText editText;

	/**
	 * Block whose text currently lives in `editText`; it is marked invisible while edited so only
	 * the overlay is drawn.
	 */
	ElementNode editedBlock;

	/**
	 * Set by `requestLayoutUpdate`.
	 */
	boolean layoutPending = false;

	private final TextTapListener clickListener = new LinkClickHandler();

	/**
	 * Serializes `closeEditor`, which reads and clears `editedBlock`.
	 */
	private Object lock = new Object();

	private final HitListener modelListener = new com.gallevia.mobilenoter.widget.EditorHitListener(this);

	/**
	 * Search hits in traversal order; `currentMatch` indexes the one drawn with the active (green)
	 * highlight.
	 */
	private ArrayList<SearchHit> matches = new ArrayList<SearchHit>();

	private int currentMatch = 0;
	
	/**
	 * Outline that owns the edited block; `updatePageWidth` and `refreshActiveFrame` act on it.
	 */
	OutlineItem activeTextBox;

	/**
	 * Object with the drag handle and delete button; `deleteConfirmed` deletes this one.
	 */
	PageElement selectedObject;

	public MNPageEditor(Context context)
	{
		super(context);
	}

	public MNPageEditor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MNPageEditor(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Extends the page extent so it covers `obj` and reports whether any edge moved; it never
	 * shrinks the extent. Example: with `maxX` 500, an object at x 450 and width 100 has right
	 * edge 550, so `maxX` becomes 550 and the result is true.
	 */
	private boolean growBounds(PageElement obj)
	{
		float right = obj.x + obj.width;
		float bottom = obj.y + obj.height;
		boolean grown = false;
		if (right > pageViewModel.maxX)
		{
			grown = true;
			pageViewModel.maxX = right;
		}
		if (bottom > pageViewModel.maxY)
		{
			grown = true;
			pageViewModel.maxY = bottom;
		}
		if (obj.x < pageViewModel.minX)
		{
			grown = true;
			pageViewModel.minX = obj.x;
		}
		if (obj.y < pageViewModel.minY)
		{
			grown = true;
			pageViewModel.minY = obj.y;
		}
		return grown;
	}

	/**
	 * Rebuilds the extent from scratch, so it can shrink after deletions or moves. Because every
	 * edge restarts at zero, the extent always contains the origin: `minX` and `minY` can never
	 * end above zero, nor `maxX` and `maxY` below it.
	 */
	final void recalculateBounds()
	{
		pageViewModel.maxX = 0.0f;
		pageViewModel.maxY = 0.0f;
		pageViewModel.minX = 0.0f;
		pageViewModel.minY = 0.0f;
		for (BitmapClip clip : pageViewModel.bitmapClips)
		{
			growBounds(clip);
		}
		for (InkDrawingElement d : pageViewModel.inkDrawings)
		{
			growBounds(d);
		}
		for (InsertedFileText itb : pageViewModel.insertedFiles)
		{
			growBounds(itb);
		}
		for (MediaItem iii : pageViewModel.mediaItems)
		{
			growBounds(iii);
		}
		for (OutlineItem textFrame : pageViewModel.outlines)
		{
			growBounds(textFrame);
		}
		// Page items get the same grow-only rule, written out inline.
		for (PageItem pi : pageViewModel.pageItems)
		{
			pageViewModel.minX = Math.min(pageViewModel.minX, pi.x);
			pageViewModel.minY = Math.min(pageViewModel.minY, pi.y);
			float furthestX = pi.x + pi.width;
			float furthestY = pi.y + pi.height;
			if (furthestX > pageViewModel.maxX)
			{
				pageViewModel.maxX = furthestX;
			}
			if (furthestY > pageViewModel.maxY)
			{
				pageViewModel.maxY = furthestY;
			}
		}
	}

	@Override
	public final void setPageViewModel(NotebookEditor pvm)
	{
		super.setPageViewModel(pvm);
		history.clear();
		touchDispatcher.setHitListener(modelListener);
		touchDispatcher.setTextTapListener(clickListener);
		postInvalidate();
	}
	
	/**
	 * Same as `setPageViewModel` but keeps the history; used after an action changes the page
	 * extent so the base view picks up the new bounds.
	 */
	public final void setPageViewModelForUpdateSize(NotebookEditor pvm)
	{
		super.setPageViewModel(pvm);
		touchDispatcher.setHitListener(modelListener);
		touchDispatcher.setTextTapListener(clickListener);
		postInvalidate();
	}
	

	public final boolean isEditMode()
	{
		return editMode;
	}
	
	/**
	 * Leaving edit mode closes the editor, which also commits typed text. Entering it on a display
	 * with either side of at least 1024 pixels resets zoom to 1 and scrolls to the origin; in
	 * every case search highlights are then stripped.
	 */
	public final void setEditMode(boolean editMode)
	{
		this.editMode = editMode;
		this.editable = editMode;
		if (!editMode)
		{
			closeEditor();
		}
		else
		{
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (display.getWidth() >= 1024 || display.getHeight() >= 1024)
			{
				scale = 1.0f;
				scrollToPosition(0, 0);
			}
			refreshHighlights();
		}
	}

	public final void setOnAttachmentOpenListener(AttachmentOpenListener l)
	{
		this.attachmentListener = l;
	}

	public final void setPageEditingListener(com.gallevia.mobilenoter.widget.PageEditingListener l)
	{
		this.pageEditingListener = l;
	}

	public final void setDeleteButtonBackgroundResource(int resId)
	{
		this.deleteButtonBackground = resId;
	}

	public final void setResourcesCleaner(FileRequestListener rc)
	{
		this.resourceCleaner = rc;
	}

	/**
	 * Only raises the `layoutPending` flag; no layout is requested here.
	 */
	public final void requestLayoutUpdate()
	{
		layoutPending = true;
	}

	public final void undo()
	{
		// Selection handles and the editor may refer to objects the undo changes, so they are
		// dropped first.
		deselect();
		history.undo();
		requestLayout();
		invalidate();
	}

	/**
	 * Drops the selection and editor first for the same reason as `undo`.
	 */
	public final void redo()
	{
		deselect();
		history.redo();
		requestLayout();
		invalidate();
	}

	public final boolean canUndo()
	{
		return history.canUndo();
	}

	public final boolean canRedo()
	{
		return history.canRedo();
	}

	public final ArrayList<DatedItem> getUndoItems()
	{
		return history.getUndoItems();
	}

	public final ArrayList<DatedItem> getRedoItems()
	{
		return history.getRedoItems();
	}

	public final void clearHistory()
	{
		history.clear();
	}

	/**
	 * Applies a style merger to the selection, or to the word around a collapsed cursor. If there
	 * is still nothing to cover, the merger is parked in a zero-width holder so that text typed
	 * there can pick it up. Example: in "hello world" with the cursor at 3, the word bounds give
	 * 0..5, so `sm.apply` covers "hello".
	 */
	private <T> void applySpan(SpanMerger<T> sm)
	{
		if (editText == null)
		{
			return;
		}
		Editable e = editText.getText();
		int spanStart = Selection.getSelectionStart(e);
		if (-1 == spanStart)
		{
			return;
		}
		int spanEnd = Selection.getSelectionEnd(e);
		if (-1 == spanEnd)
		{
			return;
		}
		// A selection made backwards has start after end; the swap puts the range in order.
		if (spanStart > spanEnd)
		{
			int t = spanStart;
			spanStart = spanEnd;
			spanEnd = t;
		}
		// A caret expands to the surrounding word; a caret between two whitespace characters stays
		// empty.
		if (spanStart == spanEnd)
		{
			spanStart = findWordStart(e, spanStart);
			spanEnd = findWordEnd(e, spanEnd);
		}
		if (spanStart == spanEnd)
		{
			// Nothing to cover yet: keep the style pending in an empty holder span
			ElementHolder snh = new ElementHolder(sm);
			e.setSpan(snh, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		else
		{
			// Exclusive start and inclusive end let text typed at the right edge take on the
			// style, but not text typed before it.
			sm.apply(e, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}

    /**
     * Reaches the private `TextView` field `mCursorDrawable` by reflection and puts the same
     * drawable into both slots. Any failure is printed and otherwise ignored, leaving the platform
     * cursor in place.
     */
    private void applyCursorDrawable()
    {
    	try
        {
	    	Class<?> tv = TextView.class;
	        Field f = tv.getDeclaredField("mCursorDrawable");
	        f.setAccessible(true);
	        Drawable[] cursor = (Drawable[]) f.get(editText);
	        cursor[0] = getResources().getDrawable(R.drawable.text_cursor_holo_light);
	        cursor[1] = cursor[0];
        }
        catch (Throwable t) {
        	t.printStackTrace();
        }
    }
    
	/**
	 * Scans forward to the first whitespace character or the end of the text and returns that
	 * index as an exclusive end. Example: "ab cd" from 1 returns 2; from 2 it returns 2, because
	 * the character there is already a space.
	 */
	private static int findWordEnd(Editable e, int spanEnd)
	{
		int textLength = e.length();
		while (spanEnd < textLength)
		{
			char ch = e.charAt(spanEnd);
			if (Character.isWhitespace(ch))
			{
				break;
			}
			spanEnd++;
		}
		return spanEnd;
	}

	/**
	 * Scans backward while the preceding character is not whitespace. Example: "ab cd" from 4
	 * returns 3; from 0 it returns 0.
	 */
	private static int findWordStart(Editable e, int spanStart)
	{
		while (spanStart > 0)
		{
			if (Character.isWhitespace(e.charAt(spanStart - 1)))
			{
				break;
			}
			spanStart--;
		}
		return spanStart;
	}

	private boolean isEditorVisible()
	{
		return editText != null && editText.getVisibility() == View.VISIBLE;
	}

	/**
	 * Checks only the selection end (the focus), so a partly bold range reports whatever applies
	 * at that single point.
	 */
	public final boolean isBold()
	{
		if (!hasEditorSelection())
		{
			return false;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		ArrayList<StyleSpan> spans = getBoldSpans(e, pos);
		return spans.size() > 0;
	}

	public final boolean isItalic()
	{
		if (!hasEditorSelection())
		{
			return false;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		ArrayList<StyleSpan> spans = getItalicSpans(e, pos);
		return spans.size() > 0;
	}

	public final boolean isUnderlined()
	{
		if (!hasEditorSelection())
		{
			return false;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		ArrayList<UnderlineSpan> spans = getSpansAt(e, pos, UnderlineSpan.class);
		return null != spans && spans.size() > 0;
	}

	public final boolean isStrikethrough()
	{
		if (!hasEditorSelection())
		{
			return false;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		ArrayList<StrikethroughSpan> spans = getSpansAt(e, pos, StrikethroughSpan.class);
		return null != spans && spans.size() > 0;
	}

	/**
	 * The last span in the list wins when several typefaces overlap; the result is empty when
	 * there is no selection or no span.
	 */
	private String getFontFamily()
	{
		if (!hasEditorSelection())
		{
			return "";
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		ArrayList<TypefaceSpan> spans = getSpansAt(e, pos, TypefaceSpan.class);
		return null == spans || 0 == spans.size() ? "" : spans.get(spans.size() - 1).getFamily();
	}

	/**
	 * Converts the pixel size to points with pt = 72 × px / dpi. Example: 40 px at 320 dpi gives
	 * 72 × 40 / 320 = 9.
	 */
	public final int getFontSize()
	{
		if (!hasEditorSelection())
		{
			return 0;
		}
		return Math.round(72.0f * this.getFontSizePx() / getDpi());
	}

	/**
	 * Precedence is: an `AbsoluteSizeSpan`, then a `TextAppearanceSpan`, then a size parked in a
	 * holder, and finally the editor paint. The caller must ensure `editText` is non-null, which
	 * the public callers do through `hasEditorSelection`.
	 */
	private int getFontSizePx()
	{
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		int size;
		ArrayList<AbsoluteSizeSpan> sizes = getSpansAt(e, pos, AbsoluteSizeSpan.class);
		if (null == sizes || 0 == sizes.size())
		{
			ArrayList<TextAppearanceSpan> ap = getSpansAt(e, pos, TextAppearanceSpan.class);
			if (null == ap || 0 == ap.size())
			{
				ArrayList<ElementHolder> nhs = getSpansAt(e, pos, ElementHolder.class);
				if (null == nhs || 0 == nhs.size())
				{
					size = (int) editText.getPaint().getTextSize();
				}
				else
				{
					size = (int) editText.getPaint().getTextSize();
					// The first holder carrying either an `AbsoluteSizeStyle` as data or an
					// `AbsoluteSizeSpan` as payload decides the size.
					for (ElementHolder snh : nhs)
					{
						Object matcher = snh.getData();
						if (matcher instanceof AbsoluteSizeStyle)
						{
							size = ((AbsoluteSizeStyle) matcher).getSize();
							break;
						}
						Object span = snh.getPayload();
						if (span instanceof AbsoluteSizeSpan)
						{
							size = ((AbsoluteSizeSpan) span).getSize();
							break;
						}
					}
				}
			}
			else
			{
				size = ap.get(ap.size() - 1).getTextSize();
			}
		}
		else
		{
			size = ((AbsoluteSizeSpan) sizes.get(sizes.size() - 1)).getSize();
		}
		return size;
	}

	/**
	 * Returns white when there is no selection. Otherwise the precedence is: a foreground span,
	 * then a text-appearance color, then a parked holder, then the paint color. A
	 * `TextAppearanceSpan` without a color list falls through to the holder check.
	 */
	public final int getFontColor()
	{
		if (!hasEditorSelection())
		{
			return Color.WHITE;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		int color;
		ArrayList<ForegroundColorSpan> colors = getSpansAt(e, pos, ForegroundColorSpan.class);
		if (null == colors || 0 == colors.size())
		{
			ArrayList<TextAppearanceSpan> ap = getSpansAt(e, pos, TextAppearanceSpan.class);
			if (null != ap && 0 != ap.size())
			{
				ColorStateList cs = ap.get(ap.size() - 1).getTextColor();
				if (null != cs)
				{
					return cs.getDefaultColor();
				}
			}
			ArrayList<ElementHolder> nhs = getSpansAt(e, pos, ElementHolder.class);
			color = editText.getPaint().getColor();
			if (null != nhs)
			{
				for (ElementHolder snh : nhs)
				{
					Object matcher = snh.getData();
					if (matcher instanceof ForegroundColorSpanMatcher)
					{
						color = ((ForegroundColorSpanMatcher) matcher).getColor();
						break;
					}
					Object span = snh.getPayload();
					if (span instanceof ForegroundColorSpan)
					{
						color = ((ForegroundColorSpan) span).getForegroundColor();
						break;
					}
				}
			}
		}
		else
		{
			ForegroundColorSpan lastSpan = colors.get(colors.size() - 1);
			color = lastSpan.getForegroundColor();
		}
		return color;
	}

	/**
	 * True when the editor exists and its text has a selection end.
	 */
	private boolean hasEditorSelection()
	{
		if (null == editText)
		{
			return false;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		if (-1 == pos)
		{
			return false;
		}
		return true;
	}

	private static ArrayList<StyleSpan> getBoldSpans(Spannable s, int pos)
	{
		return getStyleSpans(s, pos, Typeface.BOLD);
	}

	private static ArrayList<StyleSpan> getItalicSpans(Spannable s, int pos)
	{
		return getStyleSpans(s, pos, Typeface.ITALIC);
	}

	/**
	 * Keeps only `StyleSpan`s whose style equals `type` exactly, so a `BOLD_ITALIC` span matches
	 * neither the bold nor the italic query.
	 */
	private static ArrayList<StyleSpan> getStyleSpans(Spannable s, int pos, int type)
	{
		ArrayList<StyleSpan> allBoldSpans = new ArrayList<StyleSpan>();
		ArrayList<StyleSpan> boldSpans = getSpansAt(s, pos, StyleSpan.class);
		if (null != boldSpans)
		{
			for (StyleSpan boldSpan : boldSpans)
			{
				if (type == boldSpan.getStyle())
				{
					allBoldSpans.add(boldSpan);
				}
			}
		}
		return allBoldSpans;
	}

	/**
	 * Finds the spans in effect at a cursor position. At the text end or before whitespace it
	 * looks at the preceding character and keeps only spans with an inclusive end, because only
	 * those would extend over newly typed text. Example: "ab cd" at 2 checks [1,2].
	 */
	private static <T> ArrayList<T> getSpansAt(Spannable s, int pos, Class<T> cls)
	{
		if (s.length() < pos)
		{
			pos = s.length();
		}
		ArrayList<T> allBoldSpans;
		// The `pos > 0` test keeps the look-back from reaching index -1.
		if (pos > 0
				&& (pos == s.length() || Character.isWhitespace(s.charAt(pos))))
		{
			T[] boldSpans = s.getSpans(pos - 1, pos, cls);
			allBoldSpans = new ArrayList<T>(boldSpans.length);

			for (T boldSpan : boldSpans)
			{
				// Only spans whose end is inclusive, so they continue at this position
				int spanFlags = s.getSpanFlags(boldSpan);
				if (Spanned.SPAN_EXCLUSIVE_INCLUSIVE == spanFlags
						|| Spanned.SPAN_INCLUSIVE_INCLUSIVE == spanFlags)
				{
					allBoldSpans.add(boldSpan);
				}
			}
		}
		else
		{
			allBoldSpans = new ArrayList<T>();
			// A zero-width query also returns spans that start or end at `pos`, as well as
			// zero-length spans located there.
			Collections.addAll(allBoldSpans, s.getSpans(pos, pos, cls));
		}
		return allBoldSpans;
	}

	public final void applyBold()
	{
		applySpan(new StyleSpanMerger(Typeface.BOLD));
	}

	/**
	 * Removes bold from the word at the cursor by splitting any bold span around that word.
	 */
	public final void applyBoldToSpans()
	{
		applyStyleSpans(Typeface.BOLD);
	}

	/**
	 * For each span of `style` at the cursor, `replaceSpan` cuts the current word out of it; the
	 * caller's bold or italic state is read again afterwards through `getStyleSpans`.
	 */
	private void applyStyleSpans(int style)
	{
		if (editText == null)
		{
			return;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		if (-1 == pos)
		{
			return;
		}
		ArrayList<StyleSpan> spans = getStyleSpans(e, pos, style);
		for (StyleSpan span : spans)
		{
			replaceSpan(e, pos, span, new StyleSpan(style), new StyleSpan(style));
		}
	}

	/**
	 * Removes `span` and re-adds the parts that lie outside the word containing `pos`. Example: a
	 * span over [0,11] in "hello world" with `pos` 8 gives the word [6,11]; `left` is set on [0,6]
	 * and `right` is skipped because the span ends where the word ends. `left` and `right` must be
	 * separate objects, because setting the same span object again only moves it.
	 */
	private static <T> void replaceSpan(Editable e, int pos, T span, T left, T right)
	{
		int fullStart = e.getSpanStart(span);
		int fullEnd = e.getSpanEnd(span);
		int wordStart = findWordStart(e, pos);
		int wordEnd = findWordEnd(e, pos);
		e.removeSpan(span);
		if (fullStart < wordStart)
		{
			e.setSpan(left, fullStart, wordStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		if (fullEnd > wordEnd)
		{
			e.setSpan(right, wordEnd, fullEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}

	public final void applyItalic()
	{
		applySpan(new StyleSpanMerger(Typeface.ITALIC));
	}

	public final void applyItalicToSpans()
	{
		applyStyleSpans(Typeface.ITALIC);
	}

	public final void applyBulletStyle()
	{
		applySpan(new BulletCommand());
	}

	/**
	 * Removes underline spans from the word at the cursor by splitting them around it; no
	 * underline is added here.
	 */
	public final void toggleUnderline()
	{
		if (editText == null)
		{
			return;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		if (-1 == pos)
		{
			return;
		}
		ArrayList<UnderlineSpan> spans = getSpansAt(e, pos, UnderlineSpan.class);
		for (UnderlineSpan span : spans)
		{
			replaceSpan(e, pos, span, new UnderlineSpan(), new UnderlineSpan());
		}
	}

	/**
	 * Hands a `StrikethroughFormat` merger to `applySpan`.
	 */
	public final void applyListStyle()
	{
		applySpan(new StrikethroughFormat());
	}

	public final void toggleStrikethrough()
	{
		if (editText == null)
		{
			return;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		if (-1 == pos)
		{
			return;
		}
		ArrayList<StrikethroughSpan> spans = getSpansAt(e, pos, StrikethroughSpan.class);
		for (StrikethroughSpan span : spans)
		{
			replaceSpan(e, pos, span, new StrikethroughSpan(), new StrikethroughSpan());
		}
	}

	/**
	 * With a range selection, existing typefaces are first cut out of the word at the focus. With
	 * a caret, the new span simply layers over the old ones, and `getFontFamily` reads the last of
	 * them.
	 */
	public final void setFontFamily(String fontName)
	{
		if (!hasEditorSelection())
		{
			return;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		int spanStart = Selection.getSelectionStart(e);
		if (pos != spanStart)
		{
			ArrayList<TypefaceSpan> spans = getSpansAt(e, pos, TypefaceSpan.class);
			for (TypefaceSpan span : spans)
			{
				// cut the existing span out of the current word
				replaceSpan(e, pos, span, new TypefaceSpan(span.getFamily()), new TypefaceSpan(span.getFamily()));
			}
		}
		applySpan(new TypefaceSpanMatcher(fontName));
	}

	/**
	 * After cutting old sizes out of the word, converts points to pixels with px = dpi × pt / 72,
	 * so 12 pt at 240 dpi gives 40 px. The text is then committed, the outline is re-laid out and
	 * resized, and the editor is reloaded so the overlay matches the re-laid block.
	 */
	public final void setFontSize(int size)
	{
		if (!hasEditorSelection())
		{
			return;
		}
		Editable e = editText.getText();
		int pos = Selection.getSelectionEnd(e);
		ArrayList<AbsoluteSizeSpan> spans = getSpansAt(e, pos, AbsoluteSizeSpan.class);
		for (AbsoluteSizeSpan span : spans)
		{
			// cut the existing span out of the current word
			replaceSpan(e, pos, span, new AbsoluteSizeSpan(span.getSize(), span.getDip()), new AbsoluteSizeSpan(span.getSize(), span.getDip()));
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		applySpan(new AbsoluteSizeStyle((int) ((float) dm.densityDpi * size / 72.0f)));
		this.syncEditTextToBlock();
		refreshActiveFrame();
		updatePageWidth();
		this.editBlock(this.editedBlock, editText.getSelectionEnd());
	}

	/**
	 * Cuts existing colors out of the word and applies the new color. It also pins the current
	 * pixel size over the selection with a `TextAppearanceSpan`, which is read after the color
	 * merger runs; the text is then committed and the editor reloaded.
	 */
	public final void setFontColor(int color)
	{
		if (!hasEditorSelection())
		{
			return;
		}
		Editable e = editText.getText();
		int spanStart = Selection.getSelectionStart(e);
		int pos = Selection.getSelectionEnd(e);
		ArrayList<ForegroundColorSpan> spans = getSpansAt(e, pos, ForegroundColorSpan.class);
		for (ForegroundColorSpan span : spans)
		{
			replaceSpan(e, pos, span, new ForegroundColorSpan(span.getForegroundColor()), new ForegroundColorSpan(span.getForegroundColor()));
		}
		applySpan(new ForegroundColorSpanMatcher(color));
		// Keep the current text size on the selection
		e.setSpan(new TextAppearanceSpan(null, 0, getFontSizePx(), null, null), Math.min(spanStart, pos), Math.max(spanStart, pos), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		this.syncEditTextToBlock();
		this.editBlock(this.editedBlock, editText.getSelectionEnd());
	}

	/**
	 * Places the new box at the viewport center in page units: (scroll + size / 2) / scale, where
	 * size / 2 is integer division. Example: scrollX 200, width 800 and scale 2 give (200 + 400) /
	 * 2 = 300.
	 */
	public final void addTextBox(String text)
	{
		float cx = (getScrollX() + getWidth() / 2) / scale;
		float cy = (getScrollY() + getHeight() / 2) / scale;
		int dpi = getDpi();
		InsertTextBoxAction action = new InsertTextBoxAction(text, (int) cx, (int) cy, pageViewModel, dpi, bitmapLoader, resourceCleaner, scale, getWidth());
		action.execute();
		history.add(action);
		OutlineItem outline = action.getOutline();
		growBounds(outline);
		setPageViewModelForUpdateSize(pageViewModel);
		selectObject(outline);
	}

	/**
	 * Gives up when the first layout is narrower than a 24 pt indent at the block's dpi; at 160
	 * dpi that is 24 × 160 / 72 = 53 px. Pending typing is committed before the `BulletAction`, so
	 * it forms its own history entry; the editor is then reloaded and the saved cursor range
	 * restored.
	 */
	public final void splitBlockAtCursor()
	{
		if (editedBlock == null)
		{
			return;
		}
		ElementNode node = editedBlock;
		if (node.layouts.size() > 0)
		{
			Layout l = node.layouts.get(0);
			// Needs room for a 24pt indent
			int w = l.getWidth();
			if (w - (int)(24.0f * node.dpi / 72.0f) < 0)
			{
				return;
			}
		}
		// Record cursor position
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		syncEditTextToBlock();
		BulletAction splitAction = new BulletAction(editedBlock);
		splitAction.execute();
		history.add(splitAction);
		syncEditTextToBlock();
		refreshActiveFrame();
		invalidate();
		editBlock(editedBlock, 0);

		// Restore cursor position
		editText.setSelection(start, end);
		updatePageWidth();
	}

	/**
	 * Commits typing, runs `TextLayoutAttacher` on the edited block as an undoable action, then
	 * reloads the editor at the same cursor offset and resizes the outline.
	 */
	public final void mergeBlocks()
	{
		if (editedBlock == null || editText == null)
		{
			return;
		}
		syncEditTextToBlock();
		TextLayoutAttacher tla = new TextLayoutAttacher(editedBlock);
		tla.execute();
		history.add(tla);
		editBlock(editedBlock, editText.getSelectionEnd());
		updatePageWidth();
	}

	/**
	 * False when no block is being edited.
	 */
	public final boolean hasAttachment()
	{
		return null != editedBlock ? null != editedBlock.attachment : false;
	}

	/**
	 * Does nothing if `po` is already selected. For an outline the drag area is a 40-unit strip
	 * above its top edge, widened by 10 on each side; other objects drag from their own bounds.
	 * Example: an outline at x 100, y 200, width 300 gets left 90, right 410, bottom 190 and top
	 * 150.
	 */
	private void selectObject(PageElement po)
	{
		if (po != selectedObject)
		{
			deselect();
			selectedObject = po;
			po.selected = true;
			RectF handleRect = new RectF();
			if (po instanceof OutlineItem)
			{
				activeTextBox = (OutlineItem) po;
				handleRect.left = po.x - scrollMargin / 2;
				handleRect.right = po.x + po.width + scrollMargin / 2;
				handleRect.bottom = po.y - scrollMargin / 2;
				handleRect.top = handleRect.bottom - 40.0f;
			}
			else
			{
				handleRect.left = po.x;
				handleRect.right = po.x + po.width;
				handleRect.top = po.y;
				handleRect.bottom = po.y + po.height;
			}

			dragHandler = new DragGestureHandler(po);
			touchDispatcher.addPenListener(handleRect, dragHandler);
			// The button is created and added once, then only shown and hidden.
			if (deleteButton == null)
			{
				deleteButton = createDeleteButton();
				addView(deleteButton);
			}
			deleteButton.setVisibility(View.VISIBLE);
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Builds the delete button at `handleSize` pixels; `onMeasure` later replaces that size with
	 * the zoomed one.
	 */
	private Button createDeleteButton()
	{
		Button b = new Button(getContext())
		{
			@Override
			public boolean onTouchEvent(MotionEvent ev)
			{
				return super.onTouchEvent(ev);
			}
		};
		b.setBackgroundResource(deleteButtonBackground);
		b.setWidth(handleSize);
		b.setHeight(handleSize);
		b.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				confirmDelete();
			}
		});
		return b;
	}

	/**
	 * Deletion happens only through the OK button's handler; Cancel just dismisses the dialog.
	 */
	private void confirmDelete()
	{
		DialogInterface.OnClickListener confirm = new DeleteConfirmedHandler();
		DialogInterface.OnClickListener cancel = new CancelHandler();
		AlertDialog confirmDialog = new AlertDialog.Builder(getContext()).setMessage("Delete this outline?").setPositiveButton("OK", confirm)
				.setNegativeButton("Cancel", cancel).create();
		confirmDialog.show();
	}

	/**
	 * Closes the editor first, which commits typing, then clears both selection flags, unregisters
	 * the drag listener and hides the delete button.
	 */
	public final void deselect()
	{
		closeEditor();
		if (activeTextBox != null)
		{
			activeTextBox.selected = false;
			activeTextBox = null;
		}
		if (selectedObject != null)
		{
			selectedObject.selected = false;
			selectedObject = null;
		}
		if (dragHandler != null)
		{
			touchDispatcher.removePenListener(dragHandler);
			dragHandler = null;
		}
		if (deleteButton != null)
		{
			deleteButton.setVisibility(View.GONE);
		}
		postInvalidate();
	}

	/**
	 * Ignores null nodes and nodes without layouts. It commits the text of the block being left,
	 * shows that block again and hides the new one. Zero-length character spans in the new text
	 * are wrapped in `ElementHolder`s with their flags, so the size and color getters can read
	 * them as pending styles.
	 */
	public final void editBlock(ElementNode node, int pos)
	{
		if (node == null || node.layouts.size() <= 0)
		{
			return;
		}
		syncEditTextToBlock();
		if (editedBlock != null)
		{
			editedBlock.visible = true;
		}
		editedBlock = node;
		editedBlock.visible = false;
		if (editText == null)
		{
			createEditText();
		}

		Layout layout = node.layouts.get(0);

		editText.setScaleFactor(scale);

		CharSequence text = layout.getText();
		if (text instanceof Spannable)
		{
			Spannable s = (Spannable) text;
			for (CharacterStyle cs : s.getSpans(0, s.length(), CharacterStyle.class))
			{
				int start = s.getSpanStart(cs);
				int end = s.getSpanEnd(cs);
				int flags = s.getSpanFlags(cs);
				if (start == end)
				{
					s.removeSpan(cs);
					ElementHolder snh = new ElementHolder(cs, flags);
					s.setSpan(snh, start, end, flags);
				}
			}
		}

		// Loads the block text into an editable buffer of the editor.
		editText.setText(text, TextView.BufferType.EDITABLE);
		// The base text size comes from the block layout's paint, so unstyled text has the same
		// size in the overlay and in the block.
		editText.getPaint().setTextSize(layout.getPaint().getTextSize());
		editText.setTextColor(Color.BLACK);
		editText.setLineSpacing(node.lineSpacing, 1.0f);

		// Focus is requested only when the editor becomes visible, not when it switches between
		// blocks.
		if (editText.getVisibility() != View.VISIBLE)
		{
			editText.setVisibility(View.VISIBLE);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
		}

		editText.setSelection(pos);

		// An inclusive-inclusive span over the whole text grows with typing, so the watcher keeps
		// seeing selection moves everywhere in the text.
		editText.getText().setSpan(new SelectionWatcher(), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// Scrolls so that the top of the block sits `scrollMargin` pixels below the top of the
		// view.
		int y = (int) (node.y * scale - scrollMargin);
		scrollToY(y);

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		if (pageEditingListener != null)
		{
			// Listener exceptions are swallowed so that the editor still opens.
			try
			{
				pageEditingListener.onEditStarted();
			}
			catch (Exception e)
			{
			}
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Performs the same zero-length-span-to-holder conversion as `editBlock`, for any text.
	 */
	private static void restoreCharacterStyles(CharSequence text)
	{
		if (text instanceof Spannable)
		{
			Spannable s = (Spannable) text;
			for (CharacterStyle cs : s.getSpans(0, s.length(), CharacterStyle.class))
			{
				int start = s.getSpanStart(cs);
				int end = s.getSpanEnd(cs);
				int flags = s.getSpanFlags(cs);
				if (start == end)
				{
					s.removeSpan(cs);
					ElementHolder snh = new ElementHolder(cs, flags);
					s.setSpan(snh, start, end, flags);
				}
			}
		}
	}

	/**
	 * Clears the hit list and traverses the page; the visitor highlights each hit in yellow and
	 * records it. The first hit is then switched to the active highlight and scrolled into view.
	 * Returns the visitor's count, which equals the number of hits recorded.
	 */
	public final int searchText(String searchString)
	{
		matches.clear();
		currentMatch = 0;
		SearchVisitor finder = new SearchVisitor(searchString);
		PageTraversal pteb = new PageTraversal(finder);
		pteb.traverse(pageViewModel);
		if (matches.size() > 0)
		{
			SearchHit hit = matches.get(0);
			highlightMatch(hit);
			scrollToMatch(hit);
		}
		return finder.matchCount;
	}

	/**
	 * The guard is false for an empty list. The current hit is demoted to yellow and the index
	 * wraps forward; with 3 hits, going forward from 2 gives 0.
	 */
	public final void selectNextMatch()
	{
		if (matches.size() > currentMatch)
		{
			SearchHit hit = matches.get(currentMatch);
			clearHighlight(hit);
			currentMatch = (currentMatch + 1) % matches.size();
			hit = matches.get(currentMatch);
			highlightMatch(hit);
			scrollToMatch(hit);
			invalidate();
		}
	}

	/**
	 * Wraps backward; from 0 with 3 hits it goes to 2.
	 */
	public final void selectPreviousMatch()
	{
		if (matches.size() > currentMatch)
		{
			SearchHit hit = matches.get(currentMatch);
			clearHighlight(hit);
			currentMatch = currentMatch > 0 ? currentMatch - 1 : matches.size() - 1;
			hit = matches.get(currentMatch);
			highlightMatch(hit);
			scrollToMatch(hit);
			invalidate();
		}
	}

	/**
	 * Scales the page-unit bounds of the hit to pixels and scrolls just enough to show it with a
	 * margin. The left and top tests run after the right and bottom ones, so a hit larger than the
	 * view aligns to its left and top edges. Example: view width 800 at scrollX 0 and a right edge
	 * of 900 give x = 900 + 20 − 800 = 120.
	 */
	private void scrollToMatch(SearchHit hit)
	{
		int x = getScrollX();
		int y = getScrollY();

		float newLeft = (hit.left) * scale;
		float newTop = (hit.top) * scale;
		float newRight = (hit.right) * scale;
		float newBottom = (hit.bottom) * scale;

		int sw = getWidth();
		int sh = getHeight();

		if (newRight > x + sw)
		{
			x = (int) (newRight + scrollMargin - sw);
		}
		if (newLeft < x)
		{
			x = (int) (newLeft - scrollMargin);
		}
		if (newBottom > y + sh)
		{
			y = (int) (newBottom + scrollMargin - sh);
		}
		if (newTop < y)
		{
			y = (int) (newTop - scrollMargin);
		}
		scrollToPosition(x, y);
	}

	/**
	 * Replaces the active highlight on the hit with the ordinary yellow one.
	 */
	private static void clearHighlight(SearchHit hit)
	{
		ElementNode node = hit.node;
		if (node.layouts.size() > hit.layoutIndex)
		{
			Layout l = node.layouts.get(hit.layoutIndex);
			if (l.getText() instanceof Spannable)
			{
				Spannable text = (Spannable) l.getText();
				removeHighlightSpans(text, hit.start, hit.end);
				applyHighlight(text, hit.start, hit.end);
			}
		}
	}

	/**
	 * Replaces any highlight on the hit's range with the green active one.
	 */
	private static void highlightMatch(SearchHit hit)
	{
		ElementNode node = hit.node;
		if (node.layouts.size() > hit.layoutIndex)
		{
			Layout l = node.layouts.get(hit.layoutIndex);
			if (l.getText() instanceof Spannable)
			{
				Spannable text = (Spannable) l.getText();
				removeHighlightSpans(text, hit.start, hit.end);
				applyActiveHighlight(text, hit.start, hit.end);
			}
		}
	}

	/**
	 * The `SPAN_COMPOSING` bit marks these spans as highlights, so `removeHighlightSpans` can find
	 * them; `BaseInputConnection.removeComposingSpans` also strips them from text saved by
	 * `syncEditTextToBlock`.
	 */
	private static void applyHighlight(Spannable text, int start, int end)
	{
		text.setSpan(new BackgroundColorSpan(Color.YELLOW), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE | Spanned.SPAN_COMPOSING);
		text.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE | Spanned.SPAN_COMPOSING);
	}

	private static void applyActiveHighlight(Spannable text, int start, int end)
	{
		text.setSpan(new BackgroundColorSpan(Color.GREEN), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE | Spanned.SPAN_COMPOSING);
		text.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE | Spanned.SPAN_COMPOSING);
	}

	/**
	 * Strips every highlight span from every layout of each hit's node, while keeping the hit list
	 * itself.
	 */
	public final void refreshHighlights()
	{
		for (SearchHit hit : matches)
		{
			for (DynamicLayout l : hit.node.layouts)
			{
				CharSequence text = l.getText();
				if (text instanceof Spannable)
				{
					Spannable sp = (Spannable) text;
					removeHighlightSpans(sp, 0, sp.length());
				}
			}
		}
		invalidate();
	}

	private static void clearHighlights(Spannable text)
	{
		removeHighlightSpans(text, 0, text.length());
	}

	/**
	 * Removes only character styles flagged `SPAN_COMPOSING` that touch the range, so regular
	 * formatting spans stay.
	 */
	private static void removeHighlightSpans(Spannable text, int start, int end)
	{
		CharacterStyle[] allStyles = text.getSpans(start, end, CharacterStyle.class);
		if (allStyles != null)
		{
			for (CharacterStyle section : allStyles)
			{
				if ((text.getSpanFlags(section) & Spannable.SPAN_COMPOSING) != 0)
				{
					text.removeSpan(section);
				}
			}
		}
	}

	/**
	 * A transparent, zero-padding, top-aligned editor without font padding is used so its text
	 * lands where the hidden block drew it.
	 */
	private void createEditText()
	{
		editText = new ScalableEditText(getContext());
		applyCursorDrawable();
		editText.setScaleFactor(scale);
		editText.setPadding(0, 0, 0, 0);
		editText.setGravity(Gravity.TOP);

		editText.setHorizontallyScrolling(false);
		editText.setHorizontalScrollBarEnabled(false);
		editText.setVerticalScrollBarEnabled(false);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setIncludeFontPadding(false);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setVisibility(View.VISIBLE);

		editText.getPaint().setSubpixelText(true);

		editText.setOnEditorActionListener(new EnterKeyHandler());

		// When a size-bearing holder changes, the text is committed and the outline is re-laid out
		// and resized, because the line heights may have changed.
		editText.addTextChangedListener(new SpanStyleWatcher(new SpanStyleWatcher.SpanListener()
		{
			@Override
			public void onSpanChanged(ElementHolder span)
			{
				if (span != null && ((span.getData() instanceof AbsoluteSizeStyle) || ((span.getPayload() instanceof AbsoluteSizeSpan))))
				{
					syncEditTextToBlock();
					refreshActiveFrame();
					updatePageWidth();
					invalidate();
				}
			}
		}));

		// Commits text to the block only when the line count changes, so the outline is re-laid
		// out on wrapping rather than on every keystroke; it also keeps the caret in view.
		editText.addTextChangedListener(new TextWatcher()
		{
			// Line count before the edit, compared in `afterTextChanged`.
			private int lineCountBefore;

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				Layout l = editText.getLayout();
				if (l != null)
				{
					lineCountBefore = l.getLineCount();
				}
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				Log.d("MobileNoter", "BeforeTextChanged: " + s.toString());

				Layout newl = editText.getLayout();
				if (newl != null)
				{
					int lineCountAfter = newl.getLineCount();
					if (lineCountAfter != lineCountBefore)
					{
						syncEditTextToBlock();
						refreshActiveFrame();
						invalidate();
					}

					if (editedBlock != null)
					{
						// Caret x in pixels is scale × (block x + caret offset in the line); for
						// example, scale 2, block x 50 and offset 30 give 160.
						int left = (int) (scale * (editedBlock.x + newl.getPrimaryHorizontal(editText.getSelectionEnd())));
						if (getScrollX() + getWidth() < left || getScrollX() > left)
						{
							scrollToX(left - getWidth() + scrollMargin);
						}
						int line = newl.getLineForOffset(editText.getSelectionEnd());
						int bottom = (int) (scale * (editedBlock.y + newl.getLineBottom(line)));
						if (getScrollY() + getHeight() < bottom || getScrollY() > bottom)
						{
							scrollToY(bottom - getHeight() + scrollMargin);
						}
						updatePageWidth();
					}
					Log.d("MobileNoter", "AfterTextChanged: " + s.toString());
				}
			}
		});

		addView(editText);
		editText.requestFocus();
	}

	/**
	 * Writes each character span with its range and point/mark mode to the debug log.
	 */
	private static void logSpans(CharSequence text)
	{
		if (text instanceof Spanned)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Text: ").append(text).append("\nSpans:\n");
			Spanned s = (Spanned) text;
			CharacterStyle[] allStyles = s.getSpans(0, s.length(), CharacterStyle.class);
			if (allStyles != null)
			{
				for (CharacterStyle section : allStyles)
				{
					int sectionStart = s.getSpanStart(section);
					int sectionEnd = s.getSpanEnd(section);
					// Masking with 0xff drops higher flag bits such as `SPAN_COMPOSING` (0x100),
					// so highlight spans still print their IE/EE/EI/II mode.
					int flags = s.getSpanFlags(section) & 0xff;
					sb.append(section.getClass().getSimpleName()).append(" [").append(sectionStart).append(",").append(sectionEnd).append("] - ");
					switch (flags)
					{
						case Spannable.SPAN_INCLUSIVE_EXCLUSIVE:
							sb.append("IE");
							break;
						case Spannable.SPAN_EXCLUSIVE_EXCLUSIVE:
							sb.append("EE");
							break;
						case Spannable.SPAN_EXCLUSIVE_INCLUSIVE:
							sb.append("EI");
							break;
						case Spannable.SPAN_INCLUSIVE_INCLUSIVE:
							sb.append("II");
							break;
						default:
							sb.append("unknown");
							break;
					}
					sb.append("\n");
				}
			}
			Log.d("MNPageEditor", sb.toString());
		}
	}

	/**
	 * Only auto-width outlines are resized. Every block is visited breadth-first through child
	 * columns and measured as its layout width plus its offset from the box's left edge. The
	 * edited block is measured from the live editor layout instead of its stored one. The result
	 * is clamped to at most `maxWidth` and at least 100, applied in that order, so the floor wins.
	 */
	final void updatePageWidth()
	{
		if (activeTextBox != null && activeTextBox.autoWidth)
		{
			Layout layout = editText == null ? null : editText.getLayout();

			float bestWidth = 0.0f;

			Queue<ElementNode> queue = new LinkedList<ElementNode>();
			for (LayoutNode columnEntry : activeTextBox.nodes)
			{
				queue.addAll(columnEntry.elements);
				while (!queue.isEmpty())
				{
					ElementNode child = queue.poll();
					
					float measuredWidth = 0.0f;
					for (DynamicLayout childLayout : child.layouts)
					{
						if (child == editedBlock && layout != null)
						{
							// We measure the layout in EditText later
						}
						else
						{
							measuredWidth = measureBlockWidth(child, childLayout);
							if (measuredWidth > bestWidth)
							{
								bestWidth = measuredWidth;
							}
						}
					}
					
					for (LayoutNode column : child.childNodes)
					{
						queue.addAll(column.elements);
					}
				}
			}
			if (editedBlock != null && layout != null)
			{
				float measuredWidth = measureBlockWidth(editedBlock, layout);
				if (measuredWidth > bestWidth)
				{
					bestWidth = measuredWidth;
				}
			}
			bestWidth = Math.min(bestWidth, activeTextBox.maxWidth);
			bestWidth = Math.max(bestWidth, 100.0f);
			activeTextBox.setSize(bestWidth, activeTextBox.height);
			invalidate();
		}
	}

	private float measureBlockWidth(ElementNode child, Layout l)
	{
		float paragraphWidth = measureLayoutWidth(l);
		float blockRight = paragraphWidth + (child.x - activeTextBox.x);
		return blockRight;
	}

	/**
	 * A multi-line layout counts as its full width, since wrapped text fills it; a single line
	 * uses its actual width; an empty layout counts as zero.
	 */
	private static float measureLayoutWidth(Layout l)
	{
		float paragraphWidth;
		if (l.getLineCount() == 0)
		{
			paragraphWidth = 0;
		}
		else if (l.getLineCount() > 1)
		{
			paragraphWidth = l.getWidth();
		}
		else
		{
			paragraphWidth = l.getLineWidth(0);
		}
		return paragraphWidth;
	}

	/**
	 * Re-lays out the active outline; does nothing when no outline is active.
	 */
	final void refreshActiveFrame()
	{
		if (activeTextBox != null)
		{
			activeTextBox.relayout();
		}
	}

	/**
	 * Acts only when a block, the editor and an outline are all set. It commits the text, shows
	 * the block again, hides the overlay and the keyboard, and notifies the listener while
	 * ignoring its exceptions.
	 */
	public final void closeEditor()
	{
		synchronized(lock)
		{
			if (editedBlock != null && editText != null && activeTextBox != null)
			{
				syncEditTextToBlock();
				editedBlock.visible = true;
				editedBlock = null;
				editText.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (pageEditingListener != null)
				{
					try
					{
						pageEditingListener.onEditFinished();
					}
					catch (Exception e)
					{
					}
				}
			}
		}		
	}

	/**
	 * Moves the caret one step using the editor's own layout, so wrapped lines are respected.
	 */
	public final void moveCursorLeft()
	{
		if (editText != null)
		{
			Selection.moveLeft(editText.getText(), editText.getLayout());
		}
	}

	public final void moveCursorRight()
	{
		if (editText != null)
		{
			Selection.moveRight(editText.getText(), editText.getLayout());
		}
	}

	/**
	 * Copies the editor text and strips composing spans (search highlights included) and the
	 * selection. It records a `TextEditAction` only when text or spans differ from the block, so
	 * repeated calls without changes add no history. The outline's bounds can grow afterwards.
	 */
	final void syncEditTextToBlock()
	{
		Log.i("MNCustomEditor", "updateOEViewText");
		if (editText == null || editedBlock == null || editedBlock.layouts.size() == 0)
		{
			return;
		}

		SpannableString newText = new SpannableString(editText.getText());
		BaseInputConnection.removeComposingSpans(newText);
		Selection.removeSelection(newText);

		CharSequence oldText = editedBlock.layouts.get(0).getText();
		SpannableString oldSpannable = new SpannableString(oldText);

		if (!PageUtils.spansEqual(oldSpannable, newText, CharacterStyle.class, ElementHolder.class))
		{
			TextEditAction action = new TextEditAction(oldSpannable, newText, editedBlock, activeTextBox);
			action.execute();
			history.add(action);
			if (activeTextBox != null)
			{
				growBounds(activeTextBox);
				setPageViewModelForUpdateSize(pageViewModel);
			}
		}
	}

	/**
	 * Returns when nothing is selected. Picks an undoable removal action by runtime type and
	 * throws for any other type. Bounds are then recomputed from scratch, because removing an
	 * object can shrink the extent.
	 */
	private void deleteObject(PageElement po)
	{
		if (selectedObject == null)
		{
			return;
		}
		if (po == selectedObject)
		{
			deselect();
		}
		EditAction action;
		NotebookEditor pvm = pageViewModel;
		BitmapLoader bm = bitmapLoader;
		if (po instanceof OutlineItem)
		{
			action = new TextBoxAction(pvm, (OutlineItem) po, bm);
		}
		else if (po instanceof BitmapClip)
		{
			action = new LineAction(pvm, (BitmapClip) po, bm);
		}
		else if (po instanceof InkDrawingElement)
		{
			action = new InkDrawingItem(pvm, (InkDrawingElement) po, bm);
		}
		else if (po instanceof InsertedFileText)
		{
			action = new InsertedFileEdit(pvm, (InsertedFileText) po);
		}
		else if (po instanceof MediaItem)
		{
			action = new FreeformAction(pvm, (MediaItem) po);
		}
		else
		{
			throw new IllegalArgumentException("Invalid type of page object");
		}
		action.execute();
		history.add(action);
		invalidate();
		recalculateBounds();
		setPageViewModelForUpdateSize(pageViewModel);
	}

	/**
	 * The editor is placed at the block's page position plus `topOffset`, scaled and rounded by
	 * adding 0.5. Its size is the measured size times `scale`, because it was measured in page
	 * units. The delete button is centered on the object's top-right corner, 30 units higher for
	 * outlines so it sits on the drag strip.
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (getChildCount() > 0)
		{
			if (editedBlock != null && editText != null)
			{
				float x = l + editedBlock.x;
				float y = t + editedBlock.y + editedBlock.topOffset;
				float left = x * scale;
				float top = y * scale;
				editText.layout((int) (left + 0.5f), (int) (top + 0.5f), (int) (left + editText.getMeasuredWidth() * scale + 0.5f),
						(int) (top + editText.getMeasuredHeight() * scale + 0.5f));
			}
			if (deleteButton != null && selectedObject != null)
			{
				int width = deleteButton.getMeasuredWidth();
				int height = deleteButton.getMeasuredHeight();
				int right = (int) ((selectedObject.x + selectedObject.width) * scale - width / 2 + 0.5f);
				float selectedY = selectedObject.y;
				if (selectedObject instanceof OutlineItem)
				{
					selectedY -= 30.0f;
				}
				int top = (int) (selectedY * scale - height / 2 + 0.5f);
				deleteButton.layout(right, top, right + width, top + height);
			}
		}
	}

	/**
	 * The editor is measured exactly to its block's first layout, in page units; the button is
	 * measured to `handleSize × scale`, for example 40 px at scale 0.5.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (editedBlock != null && editText != null)
		{
			Layout layout = editedBlock.layouts.get(0);
			int measuredWidth = layout.getWidth();
			int measuredHeight = layout.getHeight();
			editText.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight,
					MeasureSpec.EXACTLY));
		}

		if (deleteButton != null)
		{
			deleteButton.measure(MeasureSpec.makeMeasureSpec((int) (handleSize * scale + 0.5f), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					(int) (handleSize * scale + 0.5f), MeasureSpec.EXACTLY));
		}
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean handled;
		handled = super.dispatchTouchEvent(ev);
		return handled;
	}

	/**
	 * Creates an outline at a page point, selects it and opens the editor on its first element at
	 * offset 0.
	 */
	private void addObjectAt(float x, float y)
	{
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int availableWidth = dm.widthPixels;
		OutlineAction action = new OutlineAction(pageViewModel, x, y, getDpi(), availableWidth);
		action.execute();
		history.add(action);
		selectObject(action.getOutline());
		editBlock(action.getFirstElement(), 0);
		if (activeTextBox != null)
		{
			growBounds(activeTextBox);
			setPageViewModelForUpdateSize(pageViewModel);
		}
	}

	/**
	 * Inserts an ink image from `path`; bounds are rebuilt fully afterwards.
	 */
	public final void addObject(ListItemData path)
	{
		InkImageAction action = new InkImageAction(pageViewModel, bitmapLoader, path, getDpi(), resourceCleaner);
		action.execute();
		history.add(action);
		recalculateBounds();
		setPageViewModelForUpdateSize(pageViewModel);
	}

	/**
	 * Centers the media item on the viewport in the same way as `addTextBox`, then selects it.
	 */
	public final void addImageObject(String src, String fileName, String mimeType)
	{
		float cx = (getScrollX() + getWidth() / 2) / scale;
		float cy = (getScrollY() + getHeight() / 2) / scale;
		int dpi = getDpi();
		MediaFileItem action = new MediaFileItem(src, fileName, mimeType, (int) cx, (int) cy, pageViewModel, dpi, resourceCleaner);
		action.execute();
		history.add(action);
		selectObject(action.getItem());
	}

	/**
	 * Splits the edited block at the caret when Enter is pressed.
	 */
	private final class EnterKeyHandler implements TextView.OnEditorActionListener
	{
		private MNPageEditor editor;

		EnterKeyHandler()
		{
			this.editor = MNPageEditor.this;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// Only a non-null Enter key-down event is handled; returning false leaves every other
			// event to `TextView`.
			if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || KeyEvent.KEYCODE_ENTER != event.getKeyCode())
			{
				return false;
			}

			if (editor.editedBlock != null)
			{
				int left = (int) (editor.scale * (editor.editedBlock.x));
				if (getScrollX() + getWidth() < left || getScrollX() > left)
				{
					scrollToX(left - getWidth() + scrollMargin);
				}
			}

			// Record cursor position
			int pos = editText.getSelectionEnd();

			ElementNode oldNode = editor.editedBlock;
			syncEditTextToBlock();
			// `editedBlock` is cleared before `editBlock(newNode)` so that the sync inside it
			// returns early. Otherwise the old block's full text, still in the editor, would be
			// compared with the new block and recorded as an edit to it.
			editedBlock.visible = true;
			editedBlock = null;
			SplitTextAction action = new SplitTextAction(editor.activeTextBox, oldNode, pos, getDpi());
			action.execute();
			history.add(action);
			ElementNode newNode = action.getNewElement();
			editor.editBlock(newNode, 0);

			if (editor.activeTextBox != null)
			{
				updatePageWidth();
				growBounds(editor.activeTextBox);
				setPageViewModelForUpdateSize(pageViewModel);
			}
			return true;
		}
	}

	private final class DeleteConfirmedHandler implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which)
		{
			deleteObject(selectedObject);
			dialog.dismiss();
		}
	}

	private final class CancelHandler implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}

	/**
	 * Moves the selected object with the pen and records a single `DragAction` from the start
	 * point to the end point, so undo returns it to where the drag began.
	 */
	private final class DragGestureHandler implements PenEventListener
	{
		private MNPageEditor editor;

		private final PageElement target;

		private float startX;

		private float startY;

		DragGestureHandler(PageElement pe)
		{
			this.editor = MNPageEditor.this;
			target = pe;
		}

		@Override
		public void onDragStart()
		{
			// Pending typing is committed before the object moves.
			editor.closeEditor();
			startX = target.x;
			startY = target.y;
		}

		@Override
		public void onDragMove(float x, float y)
		{
			if (target instanceof OutlineItem)
			{
				// For an outline, the pen point is shifted by +10 on x and +50 on y before use as
				// the position; for example, a pen point of (100, 150) places it at (110, 200).
				x+= scrollMargin / 2;
				y+= 50.0f;
			}
			target.moveTo(x, y);
			editor.requestLayout();
			editor.invalidate();
		}

		@Override
		public void onDragEnd(float x, float y)
		{
			int dpi = getContext().getResources().getDisplayMetrics().densityDpi;
			if (target instanceof OutlineItem)
			{
				y+= 50.0f;
				x+= scrollMargin / 2;
			}
			DragAction action = new DragAction(target, startX, startY, x, y, dpi);
			action.execute();
			history.add(action);
			editor.invalidate();
			// If the move did not enlarge the extent, it may have shrunk it, so the bounds are
			// rebuilt.
			if (!editor.growBounds(target))
			{
				editor.recalculateBounds();
			}
			editor.commitLayout();
			editor.selectObject(target);
		}
	}

	/**
	 * Handles the tap upon text box
	 */
	private final class LinkClickHandler implements TextTapListener
	{
		private MNPageEditor editor;

		LinkClickHandler()
		{
			editor = MNPageEditor.this;
		}

		/**
		 * In edit mode a tap opens the editor at the tapped offset. Otherwise the first `URLSpan`
		 * at that offset is opened with a view intent tagged with this app's package, so the
		 * browser can reuse its window; a failure shows a toast instead.
		 */
		@Override
		public void onTextTapped(ElementNode block, Layout layout, int off)
		{
			if (editor.editMode)
			{
				editor.editBlock(block, off);
			}
			else
			{
				CharSequence text = layout.getText();
				if (text instanceof Spannable)
				{
					Context context = editor.getContext();
					URLSpan[] spans = ((Spannable) text).getSpans(off, off, URLSpan.class);
					if (spans.length > 0)
					{
						String url = spans[0].getURL();
						if (url != null)
						{
							Uri webpage = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
							intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
							try
							{
								context.startActivity(intent);
							}
							catch (Exception e)
							{
								Toast.makeText(context, "Can not open link: " + url, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reacts only to the selection-start marker being added or moved, and posts the listener call
	 * so it runs after the span update completes.
	 */
	private final class SelectionWatcher implements SpanWatcher
	{
		public void onSpanAdded(Spannable text, Object what, int start, int end)
		{
			if (what == Selection.SELECTION_START)
			{
				post(new Runnable()
				{
					public void run()
					{
						pageEditingListener.onSelectionChanged();
					}
				});
			}
		}

		public void onSpanRemoved(Spannable text, Object what, int start, int end)
		{
		}

		public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend)
		{
			if (what == Selection.SELECTION_START)
			{
				post(new Runnable()
				{
					public void run()
					{
						pageEditingListener.onSelectionChanged();
					}
				});
			}
		}
	}

	/**
	 * `layoutIndex` indexes `node.layouts`; `start` and `end` are character offsets in that
	 * layout; `left`, `top`, `right` and `bottom` are page-unit bounds used for scrolling.
	 */
	private static final class SearchHit
	{
		ElementNode node;

		int layoutIndex;

		int start;

		int end;

		int left;

		int top;

		int right;

		int bottom;

		SearchHit(ElementNode node, int line, int from, int to)
		{
			this.node = node;
			this.layoutIndex = line;
			this.start = from;
			this.end = to;
		}
	}

	/**
	 * Search is case-insensitive because both sides are lowercased, and matches do not overlap
	 * because scanning resumes after each hit. Example: query "aa" in "aaaa" hits at 0 and 2. An
	 * empty query matches nothing, and text that is not spannable is skipped.
	 */
	private final class SearchVisitor extends PageTraversal.Visitor
	{
		private MNPageEditor editor;

		private final String query;

		int matchCount = 0;

		public SearchVisitor(String query)
		{
			this.editor = MNPageEditor.this;
			this.query = query;
		}

		@Override
		public void visit(ElementNode child)
		{
			// Search text in the child
			int top = 0;
			for (int i = 0, childLen = child.layouts.size(); i < childLen; i++)
			{
				Layout l = child.layouts.get(i);
				CharSequence s = l.getText();
				String text = s.toString();
				if (s instanceof Spannable && query.length() > 0)
				{
					Spannable spannable = (Spannable) s;
					int from = 0;
					int matchedPos;
					do
					{
						matchedPos = text.toLowerCase().indexOf(query.toLowerCase(), from);
						if (-1 != matchedPos)
						{
							from = matchedPos + query.length();
							applyHighlight(spannable, matchedPos, from);
							SearchHit hit = new SearchHit(child, i, matchedPos, from);
							// Record the match bounds in page coordinates
							hit.left = (int) (child.x + l.getPrimaryHorizontal(matchedPos));
							int startLine = l.getLineForOffset(matchedPos);
							hit.top = (int) (child.y + top + l.getLineTop(startLine));
							hit.right = (int) (child.x + l.getPrimaryHorizontal(from));
							int endLine = l.getLineForOffset(from);
							hit.bottom = l.getLineBottom(endLine) + ((int) child.y + top);
							editor.matches.add(hit);
							++matchCount;
						}
					}
					while (-1 != matchedPos && from < text.length());
				}
				top += l.getHeight();
			}
		}
	}
}
