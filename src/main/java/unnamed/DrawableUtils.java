/*
 * Static helper that copies the drawables of a TypedArray into a plain array.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public final class DrawableUtils {

    private DrawableUtils() {}

    /**
     * Reads every item of an array resource of drawables and recycles the array.
     */
    public static Drawable[] toDrawableArray(TypedArray array) {
        Drawable[] drawables = new Drawable[array.length()];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = array.getDrawable(i);
        }
        // Recycled only after every item is read, so the caller must not use the TypedArray after
        // this call.
        array.recycle();
        return drawables;
    }
}
