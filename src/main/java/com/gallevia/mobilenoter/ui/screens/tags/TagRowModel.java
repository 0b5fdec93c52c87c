package com.gallevia.mobilenoter.ui.screens.tags;

import static unnamed.Preconditions.checkNotNull;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.gallevia.mobilenoter.R;

import java.util.ArrayList;

import unnamed.AbstractTask;
import unnamed.PageSummary;
import unnamed.SizeFormatter;
import unnamed.ValueAction;

/**
 * Display model for one tag row: icon, text, text style, ellipsize side and the toggle action.
 */
final class TagRowModel extends AbstractTask {
	private final Drawable icon;
	private final Context context;
	private String text;
	private int textStyle;
	private TextUtils.TruncateAt ellipsize;

	final PageSummary tag;
	ValueAction<PageSummary> toggleAction;

	public TagRowModel(final PageSummary tag, final Drawable icon,
			final ValueAction<PageSummary> toggle, final Context context) {
		checkNotNull(tag, "tag is null");
		// A tag without a type is rejected here.
		checkNotNull(tag.getType(), "tag's type is null");
		checkNotNull(icon, "icon is null");
		checkNotNull(toggle, "toggleTagStateCode is null");
		checkNotNull(context, "context is null");

		this.tag = tag;
		this.icon = icon;
		this.toggleAction = toggle;
		this.context = context;

		final String tagTitle = tag.getText();
		//do we have a text?
		if ((null != tagTitle) && !isBlank(tagTitle)) {
			text = tagTitle;
			textStyle = R.style.screen_tags_tag_text_style;
			ellipsize = TextUtils.TruncateAt.END;
		} else {
		 	//... no? use text from root page elements array
			final ArrayList<String> elements = tag.getPagePath();

			if (null != elements) {
				// With no text, the joined elements are shown and truncated at the start so the
				// end of the path stays visible.
				text = SizeFormatter.joinPath(elements);

			} else {
				// Neither a text nor elements: the row shows empty text.
				text = "";
			}
			textStyle = R.style.screen_tags_parent_page_path_style;
			ellipsize = TextUtils.TruncateAt.START;
		}
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public Context getContext() {
		return context;
	}

	public int getTextStyle() {
		return textStyle;
	}

	public TextUtils.TruncateAt getEllipsize() {
		return ellipsize;
	}

	private void updateText() {
		final String tagTitle = tag.getText();
		//do we have a text?
		if ((null != tagTitle) && !isBlank(tagTitle)) {
			text = tagTitle;
			textStyle = R.style.screen_tags_tag_text_style;
			ellipsize = TextUtils.TruncateAt.END;
		} else {
		 	//... no? use text from root page elements array
			final ArrayList<String> elements = tag.getPagePath();

			if (null != elements) {
				text = SizeFormatter.joinPath(elements);

			} else {
				text = "";
			}
			textStyle = R.style.screen_tags_parent_page_path_style;
			ellipsize = TextUtils.TruncateAt.START;
		}
	}

	private static boolean isBlank(final String toCheck) {
		// 0xA0 is the non-breaking space; mapping it to a space lets trim() remove it.
		return toCheck.replace((char)0xA0, ' ').trim().length() == 0;
	}

	public View.OnClickListener createClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				toggleAction.invoke(tag);
			}
		};
	}
}
