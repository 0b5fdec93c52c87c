/*
 * Routes taps and presses on page items, which arrive through HitListener, to an MNPageEditor.
 * Almost every callback first clears the editor's selection state and then branches on editMode.
 * In edit mode the tapped item goes to handleEditTap. Otherwise links open in a browser and
 * attachments go to the editor's attachment listener. A long press can add an object, and inserted
 * objects are applied as commands and recorded in the editor's history.
 */
package com.gallevia.mobilenoter.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import unnamed.BitmapClip;
import unnamed.HitListener;
import unnamed.InkDrawingElement;
import unnamed.InsertObjectCommand;
import unnamed.InsertedFileText;
import unnamed.MediaItem;
import unnamed.OutlineItem;
import unnamed.PageItem;

final class PageEditorListener implements HitListener
{
	PageEditorListener(MNPageEditor editor)
	{
		this.editor = editor;
	}

	@Override
	public final void onPenStroke(OutlineItem item)
	{
		MNPageEditor.clearSelectionState(editor);
		if (editor.editMode)
		{
			// Ink strokes have no view-mode action, so outside edit mode the tap only clears the
			// selection.
			MNPageEditor.handleEditTap(editor, item);
		}
	}

	@Override
	public final void onLinkTap(BitmapClip bitmap)
	{
		MNPageEditor.clearSelectionState(editor);
		if (!editor.editMode)
		{
			String link = bitmap.data.hyperlink;
			if (link != null)
			{
				Context context = editor.getContext();
				Uri uri = Uri.parse(link);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				// Sends the app's package name under the browser's application-id extra, with the
				// parsed link as the VIEW data.
				intent.putExtra("com.android.browser.application_id", context.getPackageName());
				try
				{
					// Covers the case where no activity can handle the link; the user gets a short
					// toast instead of a crash.
					context.startActivity(intent);
				}
				catch (Exception e)
				{
					Toast.makeText(context, "Can not open link: " + link, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			MNPageEditor.handleEditTap(editor, bitmap);
		}
	}

	@Override
	public final void onImageTap(InkDrawingElement image)
	{
		MNPageEditor.clearSelectionState(editor);
		if (editor.editMode)
		{
			MNPageEditor.handleEditTap(editor, image);
		}
	}

	@Override
	public final void onFormFieldTap(InsertedFileText text)
	{
		MNPageEditor.clearSelectionState(editor);
		if (editor.editMode)
		{
			boolean foundFile = false;
			// Hands the item to the editor only when its insertedFile equals one already held by
			// the page model; otherwise the tap is ignored.
			for (InsertedFileText file : editor.pageModel.insertedFiles)
			{
				if (file.insertedFile.equals(text.insertedFile))
				{
					foundFile = true;
					break;
				}
			}
			if (foundFile)
			{
				MNPageEditor.handleEditTap(editor, text);
			}
		}
		else
		{
			// In view mode the tap passes the item's text and the file's preferred name to the
			// attachment listener.
			editor.attachmentListener.onAttachment(text.text, text.insertedFile.preferredName);
		}
	}

	@Override
	public final void onFormFieldEdit(MediaItem item)
	{
		MNPageEditor.clearSelectionState(editor);
		if (editor.editMode)
		{
			boolean foundMediaItem = false;
			// Same membership check as for inserted files, matched on the media object with
			// equals.
			for (MediaItem mediaItem : editor.pageModel.mediaItems)
			{
				if (mediaItem.media.equals(item.media))
				{
					foundMediaItem = true;
					break;
				}
			}
			if (foundMediaItem)
			{
				MNPageEditor.handleEditTap(editor, item);
			}
		}
		else
		{
			editor.attachmentListener.onAttachment(item.caption, item.media.preferredName);
		}
	}

	@Override
	public final void onLongPressAt(float contentX, float contentY)
	{
		// Deselects on every long press; an object is added at the content point only while
		// layoutPending is set.
		editor.deselect();
		if (editor.layoutPending)
		{
			MNPageEditor.clearSelectionState(editor);
			editor.addObjectAt(contentX, contentY);
		}
	}

	@Override
	public final void onObjectInserted(PageItem pageItem)
	{
		if (editor.editMode && (pageItem != null) && (pageItem.tag != null))
		{
			InsertObjectCommand command = new InsertObjectCommand(pageItem);
			// The command runs before it is recorded, so on this path the history holds only
			// commands that have already been applied.
			command.execute();
			editor.history.record(command);
			editor.invalidate();
		}
	}

	private MNPageEditor editor;
}
