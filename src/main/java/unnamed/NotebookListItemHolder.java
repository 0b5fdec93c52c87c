/*
 * Inflates one notebook list row from the notebooks_list_item layout and keeps direct references
 * to its image, name, count, date and separator views. Every constructor ends in bindViews(),
 * which stores this holder as the root's tag; that is how NotebookListAdapter gets the holder back
 * from a recycled view. The holder can also register as a property change listener on an
 * AbstractTask presenter, keeping at most one registration at a time.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * <p>
 * Provides data binding for views from notebooks list item view <code>@layout/notebooks_list_item</code>.
 * 
 * <p>
 * Follow MVP pattern and consist of: View:
 * <ul>
 * <li>{@link #root}
 * <li>{@link #imageView}
 * <li>{@link #nameView}
 * <li>{@link #sectionCountView}
 * <li>{@link #pageCountView}
 * <li>{@link #lastModifiedView}
 * <li>{@link #separatorView}
 * </ul>
 * 
 * <p>
 * Presenter: {@link AbstractTask}.
 */
public final class NotebookListItemHolder
	implements PropertyChangeListener
{
	/***** FIELDS *****/
	/** Presenter source for this holder. **/
	private AbstractTask presenter;

	/**
	 * Filled once by bindViews(); the getters return null for any id the layout does not contain.
	 */
	private LinearLayout	root;
	private ImageView		imageView;
	private TextView		nameView;
	private TextView		sectionCountView;
	private TextView		pageCountView;
	private TextView		lastModifiedView;
	private View			separatorView;

	/***** CONSTRUCTION *****/
	
	/**
	 * Creates new instance that owns it's own root.
	 * 
	 * @param context
	 */
	private NotebookListItemHolder(Context context) {
		// A null parent means the inflated row gets no layout parameters from a parent.
		this(context, null);
	}

	/**
	 * Creates new instance.
	 * 
	 * @param context
	 * @param parent
	 *            Optional parent inflate root
	 */
	public NotebookListItemHolder(final Context context, final ViewGroup parent) {
		// Inflate the root view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing the parent with attachToRoot false lets its layout parameters apply without
		// adding the row to it; the adapter adds the row itself.
		root = (LinearLayout) inflater.inflate(R.layout.notebooks_list_item, parent, false);

		this.bindViews();
	}

	/**
	 * Creates new instance that use <code>pooledRoot</code> from pool.
	 * 
	 * @param pooledRoot
	 */
	private NotebookListItemHolder(final View pooledRoot) {
		// The pooled view must be a LinearLayout whose children carry the row ids, or the cast
		// fails or the views come back null.
		root = (LinearLayout) pooledRoot;

		this.bindViews();
	}

	/***** INTERFACE *****/

	/**
	 * @return Root android view.
	 */
	public LinearLayout getRoot() {
		return this.root;
	}

	public ImageView getImageView() {
		return this.imageView;
	}

	public TextView getNameView() {
		return this.nameView;
	}

	public TextView getSectionCountView() {
		return this.sectionCountView;
	}

	public TextView getPageCountView() {
		return this.pageCountView;
	}

	public TextView getLastModifiedView() {
		return this.lastModifiedView;
	}

	private View getSeparatorView() {
		return this.separatorView;
	}

	/** Bind local view fields to root view hierarchy. */
	private void bindViews() {
		// Overwrites any previous tag on the root, so a reused root always points to the latest
		// holder.
		root.setTag(this);

		// Bind views
		this.imageView = (ImageView) this.root.findViewById(R.id.notebook_image_id);
		this.nameView = (TextView) this.root.findViewById(R.id.notebook_name_id);
		this.sectionCountView = (TextView) this.root.findViewById(R.id.notebook_section_count_id);
		this.pageCountView = (TextView) this.root.findViewById(R.id.notebook_page_count_id);
		this.lastModifiedView = (TextView) this.root.findViewById(R.id.notebook_last_modified_date_id);
		this.separatorView = this.root.findViewById(R.id.separator);
	}

	/*** MVP PATTERN *****/

	/** Set new Presenter for this holder. */
	private void setPresenter(final AbstractTask presenter) {
		// The old presenter is detached first, so this holder never receives events from two
		// presenters. The new presenter must not be null, because addListener is called on it.
		if (this.presenter != null) {
			this.presenter.removeListener(this);
		}
		this.presenter = presenter;
		this.presenter.addListener(this);
	}

	/** @return Presenter for this holder. */
	private AbstractTask getPresenter() {
		return this.presenter;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		// ACCEPT presenter property change event
		event.getPropertyName();
	}

}
