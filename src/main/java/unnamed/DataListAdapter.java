/*
 * Backs a ListView with a DataStore's visible rows: the count and items come from the store, and
 * the renderer makes each row view, which is then given to AnimationView with its position. After
 * a group toggles, notifyItemToggled tells the renderer which row changed before the list redraws.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gallevia.mobilenoter.ui.lib.listview.item.AnimatedListViewElement;

/**
 * Adapter of the tree-like lists: shows the visible rows of a DataStore through a renderer and
 * hands each row to the expand/collapse animation.
 */
public final class DataListAdapter<T> extends BaseAdapter
{
	private final DataStore<T> store;
	private final ListItemRenderer<T> renderer;
	private final AnimationView animationView;

	public DataListAdapter(DataStore<T> store, ListItemRenderer<T> renderer, AnimationView animationView)
	{
		this.store = store;
		this.renderer = renderer;
		this.animationView = animationView;
	}

	@Override
	public int getCount()
	{
		return store.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return store.getItem(position).getValue();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = renderer.getView(store.getItem(position), convertView, parent);
		// The renderer must return AnimatedListViewElement views, or this cast fails.
		animationView.animateElement((AnimatedListViewElement) row, position);
		return row;
	}

	/** The row at the position was expanded or collapsed. */
	public void notifyItemToggled(int position)
	{
		// The position is looked up among the visible rows, so the store must be rebuilt first, as
		// AnimationController does.
		renderer.setToggledItem(store.getItem(position));
		notifyDataSetChanged();
	}
}
