/*
 * Renders one tag row, reusing a recycled row view when it can and binding a new TagRowModel built
 * from the tag, its icon, the toggle action and the context. Icon loading is guarded by the
 * OutOfMemoryChecker that all rows from one builder share. After a load runs out of memory, each
 * later row gets an empty icon, and the user sees a dialog whose button or cancel finishes the
 * activity.
 */
package com.gallevia.mobilenoter.ui.screens.tags;

import static unnamed.Preconditions.checkNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.EmptyDrawable;

import unnamed.OutOfMemoryChecker;
import unnamed.PageSummary;
import unnamed.ValueAction;
import unnamed.ViewAnimation;

final class TagListItem extends ViewAnimation {
	private final PageSummary tag;
	private final Context context;
	private final TagIconFactory tagIconsProvider;
	private final OutOfMemoryChecker outOfMemoryChecker;
	private final ValueAction<PageSummary> tagToggleAction;

	public TagListItem(final PageSummary data,
			final Context context,
			final TagIconFactory tagIconsProvider,
			final OutOfMemoryChecker runtime,
			final ValueAction<PageSummary> toggleTagStateCode) {
		// Never reports expanded: a row has no rows under it.
		super(1, false);
		// All five arguments are checked before any field is set, so a partly built row cannot
		// exist.
		checkNotNull(data, "'data' must be non-null reference");
		checkNotNull(context, "'context' must be non-null reference");
		checkNotNull(tagIconsProvider, "'tagIconsProvider' must be non-null reference");
		checkNotNull(runtime, "'ranOutOfMemory' must be non-null reference");
		checkNotNull(toggleTagStateCode, "'toggleTagStateCode' must be non-null reference");

		this.outOfMemoryChecker = runtime;
		this.tagIconsProvider = tagIconsProvider;
		this.context = context;
		this.tag = data;
		this.tagToggleAction = toggleTagStateCode;
	}

	/**
	 * Read by the controller's navigate action to find the page id to open.
	 */
	public PageSummary getTag() {
		return tag;
	}

	@Override
	public boolean isExpanded() {
		return false;
	}

	@Override
	public View apply(final View oldView, final boolean isInputTouch) {
		TagListItemView view = null;

		//we can recycle the view...
		if ((null != oldView) && (oldView.getTag() instanceof TagListItemView)) {
			view = (TagListItemView)oldView.getTag();
		} else { //create one
			view = new TagListItemView(context, (byte) 0);
			// Stores the holder in its own root so the next apply can recover it from a recycled
			// view.
			view.getRoot().setTag(view);
		}

		Drawable toDraw;
		try {
			// After the first failure no further icon loads are tried, and the row falls back to
			// an empty icon.
			if (outOfMemoryChecker.ranOutOfMemory()) {
				toDraw = EmptyDrawable.INSTANCE;
			} else {
				toDraw = tagIconsProvider.drawableFor(tag);
			}
		} catch (final OutOfMemoryError oom) {
			toDraw = EmptyDrawable.INSTANCE;
			// The checker is marked out of memory after an OutOfMemoryError while an error dialog is
			// shown that closes the activity.
			outOfMemoryChecker.markOutOfMemory();

			if (context instanceof Activity) { //if the associated context is an activity, we can show the user an error.
				final Activity activity = (Activity)context;
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.screen_tags_oom_dialog_title);
				builder.setMessage(R.string.screen_tags_oom_dialog_message);
				builder.setCancelable(true);

				// The button and a cancel both finish the activity, so either way the dialog ends
				// by closing the screen.
				builder.setPositiveButton(R.string.screen_tags_oom_dialog_button_text,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						activity.finish();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						activity.finish();
					}
				});

				final AlertDialog dialog = builder.create();
				dialog.setOwnerActivity(activity);
				dialog.show();
			}
		}

		// A new row model is built on each bind, so text, style and icon always come from the
		// tag's current values.
		view.setItem(new TagRowModel(tag, toDraw, tagToggleAction, context));

		return view.getRoot();
	}
}
