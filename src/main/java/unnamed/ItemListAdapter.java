/*
 * Feeds a list of Attachment objects to an Android adapter view. Each row is bound through an
 * AttachmentItemView holder to a new AttachmentItem, built from the attachment and the context's
 * resources.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class ItemListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Attachment> items;

    ItemListAdapter(Context context, ArrayList<Attachment> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // A null list reports zero rows.
        return null == items ? 0 : items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the ID, so IDs shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // reuse the holder stored in the recycled view's tag
        AttachmentItemView holder;
        if (convertView == null) {
            holder = new AttachmentItemView(context, (byte) 0);
        } else {
            // A recycled view must carry an AttachmentItemView in its tag, or the cast fails or
            // yields null.
            holder = (AttachmentItemView) convertView.getTag();
        }

        Attachment item = (Attachment) items.get(position);
        AttachmentItem model = new AttachmentItem(item, context.getResources());
        holder.setAttachment(model);
        return holder.getView();
    }
}
