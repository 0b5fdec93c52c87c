/*
 * Handles a click on a tree list row by looking up the row among the DataStore's visible values. A
 * ToggleSetting flips its expanded flag, the store recomputes its visible rows, AnimationView is
 * told how many child rows open or close, and the adapter redraws with that row animating. Any
 * other row goes to the ValueAction, if one is set.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click handler of AnimationManager's lists: a group header ({@link ToggleSetting}) collapses or
 * expands its rows with an animation; any other row is handed to the value action.
 */
public final class AnimationController implements AdapterView.OnItemClickListener
{
	private final DataStore<ViewAnimation> dataStore;
	private final DataListAdapter<ViewAnimation> dataUiAdapter;
	private final AnimationView uiAnimation;
	private ValueAction<ViewAnimation> valueAction;

	public AnimationController(DataStore<ViewAnimation> dataStore,
		DataListAdapter<ViewAnimation> dataUiAdapter, AnimationView uiAnimation)
	{
		this.dataStore = dataStore;
		this.dataUiAdapter = dataUiAdapter;
		this.uiAnimation = uiAnimation;
	}

	public void setValueAction(ValueAction<ViewAnimation> valueAction)
	{
		this.valueAction = valueAction;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The position indexes the visible rows, the same list DataListAdapter shows.
		ViewAnimation item = dataStore.getVisibleItems().get(position);

		if (item instanceof ToggleSetting)
		{
			ToggleSetting group = (ToggleSetting) item;
			group.setExpanded(!group.isExpanded());
			int rows = group.getChildCount();

			if (group.isExpanded())
			{
				// On expand the store is rebuilt first, so the children are visible before the
				// animation is prepared; on collapse the animation is prepared while they are
				// still visible, and the rebuild comes after.
				dataStore.rebuildVisibleItems();
				// A group with no children gets no animation.
				if (rows > 0) uiAnimation.prepareExpand(view, position, rows);
			}
			else
			{
				if (rows > 0) uiAnimation.prepareCollapse(view, position, rows);
				dataStore.rebuildVisibleItems();
			}

			dataUiAdapter.notifyItemToggled(position);
		}
		else if (valueAction != null)
		{
			valueAction.invoke(item);
		}
	}
}
