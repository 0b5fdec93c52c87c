/*
 * Holds one inflated list-row layout and keeps its name, extension and size text views in step
 * with an AttachmentItem. setAttachment subscribes this view as a property listener and fills all
 * three fields. Later "name", "size" and "extension" change events refresh only the matching
 * field. The root view is tagged with this holder so code that has only the View can find it
 * again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class AttachmentItemView implements PropertyChangeListener {
  
	
	/**
	 * The byte argument is ignored; it only gives this public constructor a different signature
	 * from the private one.
	 */
	public AttachmentItemView(final Context context, final byte b) {
		this(context);
	}

	private AttachmentItemView(final Context context) {
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root_ = (LinearLayout)inflater.inflate(R.layout.screen_page_attachments_item, null, false);
		findViews();
	}
  
	/**
	 * Wraps an already inflated row instead of inflating a new one.
	 */
	private AttachmentItemView(final View view) {
		root_ = (LinearLayout)view;
		findViews();
	}

	public final LinearLayout getView() {
		return root_;
	}	
		
	private TextView getNameView() {
		return nameView_;
	}

	private void bindName() {
		nameView_.setText(attachment_.getName());
	}

	private TextView getExtensionView() {
		return extensionView_;
	}

	private void bindExtension() {
		extensionView_.setText(attachment_.getExtension());
	}

	private TextView getSizeView() {
		return sizeView_;
	}

	private void bindSize() {
		sizeView_.setText(attachment_.getSize());
	}

	private void findViews() {
		// Tagging the root lets row-recycling code recover this holder from the View alone.
		root_.setTag(this);
		nameView_ = (TextView)root_.findViewById(R.id.name);
		extensionView_ = (TextView)root_.findViewById(R.id.extension);
		sizeView_ = (TextView)root_.findViewById(R.id.size);
	}
	
	private void bindAll() { 
		bindName();
		bindExtension();
		bindSize();
	}
	
	/**
	 * The listener is removed from the previous item first, so that item's later changes no longer
	 * rewrite this row. A null argument throws when registering the listener, after the old item
	 * was already detached.
	 */
	public final void setAttachment(final AttachmentItem attachment) {
		if (attachment_ != null) attachment_.removePropertyChangeListener(this);
		attachment_ = attachment;
		attachment_.addPropertyChangeListener(this);
		bindName();
		bindExtension();
		bindSize();
	}

	private AttachmentItem getAttachment() {
		return attachment_;
	}
		  	
	/**
	 * Event names other than the three handled ones are ignored.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		final String propertyName = event.getPropertyName();
		if ("name".equals(propertyName)) bindName();
		else if ("size".equals(propertyName)) bindSize();
		else if ("extension".equals(propertyName)) bindExtension();
	}
	  
	private LinearLayout root_;

	private TextView nameView_;

	private TextView extensionView_;
	
	private TextView sizeView_;
	
	private AttachmentItem attachment_;
}
