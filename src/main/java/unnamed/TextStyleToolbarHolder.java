/*
 * Inflates the edit_popup_text_style toolbar and keeps references to its bold, italic, underline
 * and strikethrough toggle buttons, which callers read through the getters. Like the notebook row
 * holder, it stores itself as the root's tag in bindViews() and can attach itself as a property
 * change listener to one AbstractTask presenter at a time.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * <p>
 * This is a Holder pattern instance for text edit style toolbar.
 * 
 * <p>
 * Is not designed to be subclassed.
 * 
 * @see AbstractTask
 */
public final class TextStyleToolbarHolder
	implements PropertyChangeListener
{
	/***** FIELDS *****/
	/** Presenter source for this holder. **/
	private AbstractTask presenter;

	/** Root view for this holder. **/
	private LinearLayout	root;

	/** View's references. **/
	private ToggleButton	boldButton;
	private ToggleButton	italicButton;
	private ToggleButton	underlineButton;
	private ToggleButton	strikethroughButton;

	/*** CONSTRUCTION *****/

	/**
	 * Construct new instance that inflates root itself.
	 * 
	 * @param context
	 */
	public TextStyleToolbarHolder(final Context context, byte mode) {
		// Delegates to the private constructor, which inflates the toolbar.
		this(context);
	}
	
	private TextStyleToolbarHolder(final Context context) {
		// Inflate the root view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With a null parent the toolbar root gets no layout parameters from a container; the code
		// that adds it to a popup or layout has to provide them.
		this.root = (LinearLayout) inflater.inflate(R.layout.edit_popup_text_style, null, false);

		this.bindViews();
	}

	/**
	 * Construct new instance that uses a pooledRoot.
	 * 
	 * @param pooledRoot
	 */
	private TextStyleToolbarHolder(final View pooledRoot) {
		// The pooled view must be a LinearLayout containing the four button ids, or the cast fails
		// or the buttons come back null.
		this.root = (LinearLayout) pooledRoot;

		this.bindViews();
	}

	/***** INTERFACE *****/

	public LinearLayout getRoot() {
		return this.root;
	}

	public ToggleButton getBoldButton() {
		return this.boldButton;
	}

	public ToggleButton getItalicButton() {
		return this.italicButton;
	}

	public ToggleButton getUnderlineButton() {
		return this.underlineButton;
	}

	public ToggleButton getStrikethroughButton() {
		return this.strikethroughButton;
	}

	/**
	 * Bind local view fields to root view hierarchy.
	 */
	private void bindViews() {
		// Lets code that only has the root view get this holder back through getTag().
		this.root.setTag(this);
		// Bind views
		this.boldButton = (ToggleButton) this.root.findViewById(R.id.text_style_bold_button);
		this.italicButton = (ToggleButton) this.root.findViewById(R.id.text_style_italic_button);
		this.underlineButton = (ToggleButton) this.root.findViewById(R.id.text_style_underline_button);
		this.strikethroughButton = (ToggleButton) this.root.findViewById(R.id.text_style_strikethrough_button);

	}

	/*** MVP PATTERN *****/

	/** Set new Presenter for this holder. */
	private void setPresenter(final AbstractTask presenter) {
		// Detaching the old presenter first keeps at most one registration; the new presenter must
		// be non-null, because addListener is called on it.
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
