/*
 * Handles a tap on a row of the visible feed list: an entry opens its page, and any other item
 * toggles its selection and animates the rows beneath it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class ListItemClickListener implements AdapterView.OnItemClickListener
{
	private final Context context;
	private final DataStore<FeedItem> dataStore;
	private final DataListAdapter dataUiAdapter;
	private final AnimationView uiAnimation;
	
	public ListItemClickListener(Context context, DataStore<FeedItem> dataStore,
		DataListAdapter dataUiAdapter, AnimationView uiAnimation)
	{
		Preconditions.checkNotNull(context, "'context' is null");
		Preconditions.checkNotNull(dataStore, "'dataStore' is null");
		Preconditions.checkNotNull(dataUiAdapter, "'dataUiAdapter' is null");
		Preconditions.checkNotNull(uiAnimation, "'uiAnimation' is null");
		this.uiAnimation = uiAnimation;
		this.dataUiAdapter = dataUiAdapter;
		this.dataStore = dataStore;
		this.context = context;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// position indexes the store's current visible list, so the adapter must be showing that
		// same list.
		FeedItem item = dataStore.getVisibleItems().get(position);
		
		if (item instanceof FeedEntry)
		{
			FeedEntry feedEntry = (FeedEntry)item;
			// The context must be an Activity, or this cast throws ClassCastException.
			Activity activity = (Activity)context;
			Preconditions.checkNotNull(feedEntry, "page is null");
			PageNavigator.navigate(feedEntry.getPageId(), activity, null, null);
		}
		else
		{
			item.setSelected(!item.isSelected());
			
			if (item.isSelected())
			{
				// After selecting, the visible list is rebuilt before counting, so the descendants
				// counted are those in the rebuilt list.
				dataStore.rebuildVisibleItems();
				ArrayList<FeedItem> items = dataStore.getVisibleItems();
				int idx = CollectionUtils.indexOfIdentity(items, item);
				int descCount = TreeItems.countDescendants(items, idx);
				if (descCount > 0) uiAnimation.prepareCollapse(view, idx, descCount);
			}
			else
			{
				// After deselecting, counting happens before the rebuild, while the descendants
				// are still in the list.
				ArrayList<FeedItem> items = dataStore.getVisibleItems();
				int idx = CollectionUtils.indexOfIdentity(items, item);
				int descCount = TreeItems.countDescendants(items, idx);
				if (descCount > 0) uiAnimation.prepareExpand(view, idx, descCount);
				dataStore.rebuildVisibleItems();
			}
			
			// position is still the tapped row's index from before any rebuild.
			dataUiAdapter.notifyItemToggled(position);
		}
	}
}
