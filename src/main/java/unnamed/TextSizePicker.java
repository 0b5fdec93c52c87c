/*
 * Builds the text-size picker popup from a layout: a scroll view holding a list and five size
 * toggle buttons, each bound to a field after inflation. The root view is tagged with its picker
 * so code holding only the view can get the picker back. An attached listener is told when the
 * picker is attached to it or detached from it.
 */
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

public final class TextSizePicker implements
    PropertyChangeListener {
  private ScrollView root;

  private LinearLayout textSizesList;

  private ToggleButton sizeItem1;
  private ToggleButton sizeItem2;
  private ToggleButton sizeItem3;
  private ToggleButton sizeItem4;
  private ToggleButton sizeItem5;

  private TextSizePicker(Context context) {
    this(context, null);
  }

  public TextSizePicker(Context context, ViewGroup root) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Passing root with attachToRoot false gives the inflated view layout parameters from root
    // without adding it; root may be null, as in the one-argument constructor.
    this.root = (ScrollView) inflater.inflate(R.layout.edit_popup_text_size_picker, root, false);
    this.bindViews();
  }

  private TextSizePicker(View view) {
    // The given view must be the picker's ScrollView holding the ids bound below; any missing id
    // leaves its field null.
    this.root = (ScrollView) view;
    this.bindViews();
  }

  public final ScrollView getRoot() {
    return this.root;
  }

  public final LinearLayout getTextSizesList() {
    return this.textSizesList;
  }

  private ToggleButton getSizeItem1() {
    return this.sizeItem1;
  }

  private ToggleButton getSizeItem2() {
    return this.sizeItem2;
  }

  private ToggleButton getSizeItem3() {
    return this.sizeItem3;
  }

  private ToggleButton getSizeItem4() {
    return this.sizeItem4;
  }

  private ToggleButton getSizeItem5() {
    return this.sizeItem5;
  }

  private void bindViews() {
    this.root.setTag(this);
    this.textSizesList = ((LinearLayout) this.root.findViewById(R.id.text_sizes_list));
    this.sizeItem1 = ((ToggleButton) this.root.findViewById(R.id.text_size_item_1));
    this.sizeItem2 = ((ToggleButton) this.root.findViewById(R.id.text_size_item_2));
    this.sizeItem3 = ((ToggleButton) this.root.findViewById(R.id.text_size_item_3));
    this.sizeItem4 = ((ToggleButton) this.root.findViewById(R.id.text_size_item_4));
    this.sizeItem5 = ((ToggleButton) this.root.findViewById(R.id.text_size_item_5));
  }

  private static void noop() {
  }

  private TextSizeListener listener;

  /**
   * The old listener gets onPickerDetached before it is replaced, and the new one is called
   * unconditionally, so value must not be null.
   */
  private void setListener(final TextSizeListener value) {
    if (this.listener != null) {
      this.listener.onPickerDetached(this);
    }
    this.listener = value;
    this.listener.onPickerAttached(this);
  }

  private TextSizeListener getListener() {
    return this.listener;
  }

  @Override
  public final void propertyChange(final PropertyChangeEvent event) {
    event.getPropertyName();
  }
}
