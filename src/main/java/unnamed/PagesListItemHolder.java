/*
 * Holds the views of one page row inflated from pages_list_item: the animated root element, icon,
 * name widget and separator. The root view is tagged with its holder so a reused row view leads
 * back to it, and the holder listens for property changes from one PagePresenter at a time.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.listview.item.AnimatedListViewElement;
import com.gallevia.mobilenoter.ui.lib.widgets.PageName;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class PagesListItemHolder
    implements PropertyChangeListener, ListItemView
{

    private void setPresenter(PagePresenter presenter)
    {
        // Unregistering from the previous presenter first keeps the holder from hearing two
        // presenters; the new presenter must not be null, since addListener is called on it.
        if(this.presenter != null)
            this.presenter.removeListener(this);
        this.presenter = presenter;
        this.presenter.addListener(this);
    }

    private PagePresenter getPresenter()
    {
        return presenter;
    }

    @Override
    public View getSeparatorView()
    {
        return separatorView;
    }

    @Override
    public ImageView getIconView()
    {
        return iconView;
    }

    private PagesListItemHolder(Context context)
    {
        this(context, ((ViewGroup) (null)));
    }

    public PagesListItemHolder(Context context, ViewGroup parent)
    {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it; the caller adds it.
        rootView = (AnimatedListViewElement)inflater.inflate(R.layout.pages_list_item, parent, false);
        bindViews();
    }

    private PagesListItemHolder(View rootView)
    {
        // Wraps an already inflated row, which must be an AnimatedListViewElement for the cast to
        // succeed.
        this.rootView = (AnimatedListViewElement)rootView;
        bindViews();
    }

    private void bindViews()
    {
        rootView.setTag(this);
        iconView = (ImageView)rootView.findViewById(R.id.pages_list_element_icon);
        nameView = (PageName)rootView.findViewById(R.id.pages_list_element_name);
        separatorView = rootView.findViewById(R.id.pages_list_element_separator);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        event.getPropertyName();
    }

    @Override
    public View getRootView()
    {
        return rootView;
    }

    @Override
    public TextView getNameView()
    {
        return nameView;
    }

    private AnimatedListViewElement getListElement()
    {
        return rootView;
    }

    private PageName getNameWidget()
    {
        return nameView;
    }

    private static void reset()
    {
    }

    private PageName nameView;
    private PagePresenter presenter;
    private AnimatedListViewElement rootView;
    private View separatorView;
    private ImageView iconView;
}
