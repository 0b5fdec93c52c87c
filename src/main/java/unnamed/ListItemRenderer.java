package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Provides multimethod API for list item renderer.
 */
public interface ListItemRenderer<T>
{
	public View getView(ListItem<T> item, View convertView, ViewGroup parent);

	public void setToggledItem(ListItem<T> item);
}
