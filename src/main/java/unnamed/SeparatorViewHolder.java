/*
 * Holds a list separator row that is a single ImageView, tags that view with its holder, and
 * follows one AbstractTask presenter at a time as a property listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class SeparatorViewHolder implements PropertyChangeListener
{
    private ImageView iconView;

    private void setPresenter(AbstractTask presenter)
    {
        if(this.presenter != null)
            this.presenter.removeListener(this);
        this.presenter = presenter;
        this.presenter.addListener(this);
    }

    private AbstractTask getPresenter()
    {
        return presenter;
    }

    private ImageView getIconView()
    {
        return iconView;
    }

    /**
     * The byte argument has no effect; the row is built as by the one-argument context
     * constructor.
     */
    private SeparatorViewHolder(Context context, byte variant)
    {
        this(context);
    }

    private SeparatorViewHolder(View view)
    {
        iconView = (ImageView)view;
        bindTag();
    }

    private void bindTag()
    {
        iconView.setTag(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        event.getPropertyName();
    }

    private SeparatorViewHolder(Context context)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        // Inflating with a null root means the layout_ attributes on the layout's root element are
        // not applied to the separator.
        iconView = (ImageView)inflater.inflate(R.layout.list_elements_separator, null, false);
        bindTag();
    }

    private static void reset()
    {
    }

    private AbstractTask presenter;
}
