package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.RotationAnimatedImage;

/**
 * Presents a list of pages and groups 
 */
public final class PageListAdapter implements ListItemRenderer<FeedItem> {

	private final Context context;
	private FeedItem currentItem = null;

	public PageListAdapter(Context context) {
		Preconditions.checkNotNull(context, "'context' is null");
		this.context = context;
	}

	@Override
	public View getView(
			ListItem<FeedItem> item,
			View convertView,
			ViewGroup parent) {

		FeedItem cur = item.getValue();

		// check if we need to recreate the view (and associated layout) or can
		// just reuse (we need to recreate if the view type changed)
		View result = convertView;
		// A recycled view is kept only if the new item and the view's last item are both FeedEntry
		// or both not, because the two holders use different layouts. A view with no item tag
		// counts as non-entry.
		if(result != null) {
			FeedItem curTag = (FeedItem)result.getTag(R.id.tag_item);
			result = cur instanceof FeedEntry == curTag instanceof FeedEntry
					? result
					: null;
		}

		ListItemView itemView = null;
		if(result==null) {
			if(cur instanceof FeedEntry) {
				itemView = new PagesListItemHolder(context, parent);
			}
			else {
				itemView = new SectionListItemHolder(context, parent);
			}
		}
		else {
			// The holder was stored on the view by setTag below. Non-FeedEntry items therefore
			// always get a SectionListItemHolder, which the section cast later relies on.
			itemView = (ListItemView)result.getTag();
		}

		result = itemView.getRootView();
		itemView.getNameView().setText(cur.getName());

		// set the padding based on the indent level
		int indentLevel = cur.getIndentLevel();
		// Indent is 20dp per level, e.g. level 2 gives 40dp converted to pixels.
		int iconPadding = UiUtils.dpToPixels(context, 20 * indentLevel);
		ImageView icon = itemView.getIconView();

		// Choose the icon for the item, and apply the proper text
		// style to the list item.
		if(!(cur instanceof FeedEntry)) {

			if(cur instanceof SectionGroup) {
				icon.setImageResource(R.drawable.i_pages_group);
				// Text style is set on every call because a recycled view would otherwise keep the
				// previous item's style.
				itemView.getNameView().setTextAppearance(context, R.style.pages_list_group_text_style);
			}

			else {
				icon.setImageResource(cur.getIconResId());
				itemView.getNameView().setTextAppearance(context, R.style.pages_list_section_text_style);
			}
		}
		else {
			itemView.getNameView().setTextAppearance(context, R.style.pages_list_page_text_style);
		}

		icon.setPadding(iconPadding, icon.getPaddingTop(),
				icon.getPaddingRight(), icon.getPaddingBottom());

		View divider = itemView.getSeparatorView();
		if(divider != null) {
			// The divider starts 5dp to the right of the icon's indent.
			int dividerPadding =
					iconPadding + UiUtils.dpToPixels(context, 5.0F);
			divider.setPadding(dividerPadding,
					divider.getPaddingTop(),
					divider.getPaddingRight(),
					divider.getPaddingBottom());
		}

		// if the item is an expandable section (rather than a page) set up the
		// arrow
		// and the unread/unviewed count text view

		if(!(cur instanceof FeedEntry)) {

			//show the group, section's/all pages unviewed count next to
			// the text, in parens
			SectionListItemHolder sectionHolder = (SectionListItemHolder)itemView;

			// create arrows and rotate to appropriate start and end angles if
			// needed
			RotationAnimatedImage expandCollapseImage = (RotationAnimatedImage)
					sectionHolder.getExpandImage();

			// Only the item last given to setToggledItem animates (compared by identity). Its arrow
			// starts at the angle for the opposite state and rotates to the current one. Others
			// jump straight to their angle.
			if(cur==currentItem) {
				expandCollapseImage.setAngle(DataStore.getArrowAngle(!cur.isExpanded()));
				expandCollapseImage.startRotation(DataStore.getArrowAngle(cur.isExpanded()));
			}
			else {
				expandCollapseImage.setAngle(DataStore.getArrowAngle(cur.isExpanded()));
			}

			// set section's unviewed count
			if(cur instanceof FeedSection) {
				sectionHolder.getCountText().setText(String.valueOf(cur.getUnviewedCount()));
			}

			// for groups display the unread count AND the total unviewed count
			else {
				// Groups show the unread count in bold, then the unviewed count in parentheses,
				// e.g. "<b>3</b>(7)".
				Spanned countStr =
						Html.fromHtml(
								String.format(
										"<b>%d</b>(%d)",
										cur.getUnreadCount(),
										cur.getUnviewedCount()));
				sectionHolder.getCountText().setText(countStr);
			}
		}

		// Both tags are written on every call so the next reuse check sees this item and its
		// holder.
		result.setTag(R.id.tag_item, cur);
		result.setTag(itemView);
		return result;
	}

	@Override
	public void setToggledItem(ListItem<FeedItem> item) {
		Preconditions.checkNotNull(item, "'item' must be non-null reference");
		// Records which item's arrow animates on its next getView.
		currentItem = item.getValue();
	}
}
