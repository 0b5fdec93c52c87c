/*
 * Inflates one group row of the pages list and looks up its icon, name, expand arrow, count and
 * separator views once. A list adapter can then rebind a recycled row without repeating the
 * findViewById calls.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.listview.item.AnimatedListViewElement;
import com.gallevia.mobilenoter.ui.lib.widgets.RotationAnimatedImage;

/**
 * Row holder of a section or group, twin of PagesListItemHolder. It stores itself as the root
 * view's tag.
 */
public final class SectionListItemHolder implements ListItemView
{
	private final AnimatedListViewElement rootView;
	private final ImageView iconView;
	private final TextView nameView;
	private final RotationAnimatedImage expandImage;
	private final TextView countText;
	private final View separatorView;

	public SectionListItemHolder(Context context, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the parent with false takes layout params from the list but leaves attaching to
		// the list; with true, inflate would return the parent instead of the row.
		rootView = (AnimatedListViewElement)inflater.inflate(R.layout.pages_list_group, parent, false);
		// The holder is stored as the root's tag, so an adapter handed a recycled view gets its
		// holder back with getTag instead of building a new one.
		rootView.setTag(this);
		iconView = (ImageView)rootView.findViewById(R.id.pages_list_element_icon);
		nameView = (TextView)rootView.findViewById(R.id.pages_list_element_name);
		// Each cast needs the layout to declare that view type under this id; otherwise the
		// constructor throws ClassCastException.
		expandImage = (RotationAnimatedImage)rootView.findViewById(R.id.pages_list_element_collapse);
		countText = (TextView)rootView.findViewById(R.id.pages_list_element_counts);
		separatorView = rootView.findViewById(R.id.pages_list_element_separator);
	}

	@Override
	public View getRootView()
	{
		return rootView;
	}

	@Override
	public TextView getNameView()
	{
		return nameView;
	}

	@Override
	public ImageView getIconView()
	{
		return iconView;
	}

	@Override
	public View getSeparatorView()
	{
		return separatorView;
	}

	public RotationAnimatedImage getExpandImage()
	{
		return expandImage;
	}

	public TextView getCountText()
	{
		return countText;
	}
}
