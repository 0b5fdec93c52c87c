package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Binding class for the view hierarchy used for the widths picker.
 */
public final class BrushWidthPicker implements PropertyChangeListener
{
	private ScrollView scrollView;
	private LinearLayout widthsList;
	private ToggleButton widthItem0, widthItem1, widthItem2, widthItem3, widthItem4;
	/**
	 * Creates a new, unattached instance.
	 * @param context The context to use for creating the views.
	 */
	private BrushWidthPicker(Context context)
	{
		// A null parent inflates the hierarchy with no layout parameters from a parent.
		this(context, null);
	}
	
	/**
	 * Creates a new, unattached instance by inflating the view hierarchy
	 * with the given parent ViewGroup.
	 * @param context The context to use for creating the views.
	 * @param parent The ViewGroup which should be parent to the scroll view, or null.
	 */
	public BrushWidthPicker(Context context, ViewGroup parent)
	{
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false, so the caller has to add the scroll view to a parent itself.
		scrollView = (ScrollView)inflater.inflate(R.layout.edit_popup_ink_brush_width_picker,
			parent, false);
		findViews();
	}
	
	private BrushWidthPicker(View root)
	{
		this.scrollView = (ScrollView)root;
		findViews();
	}
	/**
	 * Gets the ScrollView for the widths picker view hierarchy.
	 * @return The ScrollView for the widths picker view hierarchy.
	 */
	public final ScrollView getScrollView()
	{
		return scrollView;
	}
	
	/**
	 * Gets the layout, whose children are the items for the various
	 * widths.
	 * @return The layout for the widths.
	 */
	public final LinearLayout getWidthsList()
	{
		return widthsList;
	}
	
	/**
	 * Gets the toggle button for one of the width items. 
	 * @return The toggle button for the width item.
	 */
	private ToggleButton getWidthItem0()
	{
		return widthItem0;
	}
	
	/**
	 * Gets the toggle button for one of the width items. 
	 * @return The toggle button for the width item.
	 */
	private ToggleButton getWidthItem1()
	{
		return widthItem1;
	}
	
	/**
	 * Gets the toggle button for one of the width items. 
	 * @return The toggle button for the width item.
	 */
	private ToggleButton getWidthItem2()
	{
		return widthItem2;
	}
	
	/**
	 * Gets the toggle button for one of the width items. 
	 * @return The toggle button for the width item.
	 */
	private ToggleButton getWidthItem3()
	{
		return widthItem3;
	}
	/**
	 * Gets the toggle button for one of the width items. 
	 * @return The toggle button for the width item.
	 */
	private ToggleButton getWidthItem4()
	{
		return widthItem4;
	}

	private void findViews()
	{
		// The binding is stored as the view tag, so it can be found again from the root view.
		scrollView.setTag(this);
		widthsList = (LinearLayout)scrollView.findViewById(R.id.brush_widths_list);
		// These casts assume the layout defines all five width items with these ids as
		// ToggleButtons.
		widthItem0 = (ToggleButton)scrollView.findViewById(R.id.brush_width_item_0);
		widthItem1 = (ToggleButton)scrollView.findViewById(R.id.brush_width_item_1);
		widthItem2 = (ToggleButton)scrollView.findViewById(R.id.brush_width_item_2);
		widthItem3 = (ToggleButton)scrollView.findViewById(R.id.brush_width_item_3);
		widthItem4 = (ToggleButton)scrollView.findViewById(R.id.brush_width_item_4);
	}
	
	private static void noop()
	{
	}
	private AbstractTask popup;
	private void setPopup(AbstractTask popup)
	{
		// The listener moves from the previous popup to the new one; a null popup throws when the
		// listener is added.
		if(this.popup != null) this.popup.removePropertyChangeListener(this);
		this.popup = popup;
		this.popup.addPropertyChangeListener(this);
	}
	private AbstractTask getPopup()
	{
		return popup;
	}
	@Override
	public final void propertyChange(PropertyChangeEvent evt)
	{
		// Property changes are received but nothing is done with them.
		evt.getPropertyName();
	}
}
