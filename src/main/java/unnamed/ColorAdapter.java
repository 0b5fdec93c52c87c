/*
 * Supplies colour swatches to a list: each position holds one packed colour int, getItem boxes it,
 * and getView paints the item layout's color_item view with it, reusing a recycled row when one is
 * given. ColorKey arrays are first turned into opaque colours.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gallevia.mobilenoter.R;

/**
 * Shows one swatch per colour of the colour picker popup.
 */
public final class ColorAdapter extends BaseAdapter {
    private final int[] colors;
    private final Context context;

    public ColorAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    public ColorAdapter(ColorKey[] colors, Context context) {
        this(toArgb(colors), context);
    }

    private static int[] toArgb(ColorKey[] keys) {
        int[] result = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Color.rgb sets alpha to 255, so ColorKey(255, 0, 0) becomes 0xFFFF0000.
            result[i] = Color.rgb(keys[i].red, keys[i].green, keys[i].blue);
        }
        return result;
    }

    @Override
    public final int getCount() {
        return colors.length;
    }

    @Override
    public final Object getItem(int position) {
        return Integer.valueOf(colors[position]);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.edit_popup_color_picker_item, parent, false);
        view.findViewById(R.id.color_item).setBackgroundColor(colors[position]);
        return view;
    }
}
