/*
 * Inflates or wraps the notebook list header view, keeps its icon, count and separator child
 * views, and can listen for property changes on an AbstractTask model.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class NotebookHeaderHolder implements PropertyChangeListener
{
	private RelativeLayout root;
	@SuppressWarnings("unused")
	private ImageView icon;
	private TextView notebooksCount;
	@SuppressWarnings("unused")
	private View separator;
	private AbstractTask model;
	
	public RelativeLayout getRoot()
	{
		return root;
	}
	
	private ImageView getIcon()
	{
		return icon;
	}
	
	public TextView getNotebooksCount()
	{
		return notebooksCount;
	}
	
	private View getSeparator()
	{
		return separator;
	}
	
	private void bindViews()
	{
		// Tagging the root with this holder lets the holder be recovered later from the view
		// alone.
		root.setTag(this);
		icon = (ImageView)root.findViewById(R.id.notebooks_list_header_icon);
		notebooksCount = (TextView)root.findViewById(R.id.notebooks_list_header_notebooks_count);
		separator = root.findViewById(R.id.separator);
	}
	
	private NotebookHeaderHolder(Context context)
	{
		this(context, null);
	}
	
	public NotebookHeaderHolder(Context context, ViewGroup parent)
	{
		super();
		LayoutInflater inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the parent with false gives the inflated view the parent's layout parameters
		// without attaching it; the parent may be null.
		this.root =
			(RelativeLayout)inflater.inflate(R.layout.notebooks_list_header, parent, false);
		bindViews();
	}
	
	private NotebookHeaderHolder(View view)
	{
		super();
		this.root = (RelativeLayout)view;
		bindViews();
	}
	
	private static void noOp() {}
	
	private void setModel(AbstractTask model)
	{
		// The holder unregisters from the previous model first, so it is registered with at most
		// one model; a null model makes addListener throw NullPointerException.
		if (this.model != null) this.model.removeListener(this);
		this.model = model;
		this.model.addListener(this);
	}
	
	private AbstractTask getModel()
	{
		return this.model;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		event.getPropertyName();
	}
}
