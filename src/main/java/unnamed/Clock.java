/*
 * Builds each row's view through the row's own ViewAnimation and passes true only for the value
 * last set as toggled.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Row renderer of AnimationManager: each row's {@link ViewAnimation} builds its own view; the row
 * last given to setToggledItem (the one just toggled) animates.
 */
public final class Clock implements ListItemRenderer<ViewAnimation>
{
	private ViewAnimation current;

	@Override
	public View getView(ListItem<ViewAnimation> item, View convertView, ViewGroup parent)
	{
		ViewAnimation value = item.getValue();
		// The values are compared by identity; before any toggle current is null, so no row
		// animates.
		return value.apply(convertView, value == this.current);
	}

	@Override
	public void setToggledItem(ListItem<ViewAnimation> item)
	{
		this.current = item.getValue();
	}
}
