/*
 * Collects static UI helpers: a density-based dp to pixel conversion and a layout inflater hook
 * that restyles icon menu items with black text and a highlight background.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;

public final class UiUtils {
    private static final String LOG_TAG = "NotesApp.UiUtils";

    private UiUtils() {
    }

    public static int dpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The product is truncated: density 1.5 and 10 dp give 15, and density 2.0 and 0.7 dp give
        // 1.
        return (int) (metrics.density * dp);
    }

    /**
     * Interjects a factory into the layout inflation mechanism so that
     * a selected highlight image is used for menu items.
     *
     * @param activity an <code>Activity</code> value used to install a
     * new layout inflation hook.
     */
    public static void installMenuBackground(final Activity activity) {
        // A null activity is ignored; the outer catch logs any failure from setFactory, which
        // throws if the inflater already has a factory.
        if (null != activity) try {
            activity.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
                    @Override
                    public View onCreateView(String name,
                                             Context context,
                                             AttributeSet attributes) {
                        // Only this framework menu item class is handled; returning null for other
                        // names lets the inflater build them the usual way.
                        if ("com.android.internal.view.menu.IconMenuItemView".equalsIgnoreCase(name)) {
                            try {
                                LayoutInflater inflater = activity.getLayoutInflater();
                                // The name is a full class name, so no prefix is passed.
                                final View view = inflater.createView(name, null, attributes);

                                if (null != view) {
                                    if (view instanceof TextView)
                                        ((TextView) view).setTextColor(Color.BLACK);

                                    // The background is set in a later pass of the message loop.
                                    new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.setBackgroundResource(R.drawable.menu_item_highlight);
                                            }
                                        });
                                }

                                // Returns the restyled view so the inflater uses it instead of
                                // creating its own.
                                return view;
                            } catch (InflateException exception) {
                                Log.e(LOG_TAG, "Failed to setup custom background for menu");
                                exception.printStackTrace();
                            } catch (ClassNotFoundException exception) {
                                Log.e(LOG_TAG, "Failed to setup custom background for menu");
                                exception.printStackTrace();
                            }
                        }

                        // Also reached after a caught failure, so inflation falls back to the
                        // default instead of failing.
                        return null;
                    }
                });
        } catch (Throwable exception) {
            Log.e(LOG_TAG, "Failed to setup custom background for menu");
            exception.printStackTrace();
        }
    }
}
