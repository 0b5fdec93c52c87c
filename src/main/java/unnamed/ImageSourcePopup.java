package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Holds the views of the image source popup: one button for the camera, one for the SD card.
 */
public final class ImageSourcePopup implements PropertyChangeListener {
    /** Button for launching the photo camera */
    private Button cameraButton;
    /** Button for inserting an image from the SD card */
    private Button galleryButton;
    /** Source this popup listens to for property changes */
    private AbstractTask owner;

    /** Popup's main layout container */
    private LinearLayout root;

    /**
     * The byte argument is not used; it only gives this constructor a distinct signature.
     */
    public ImageSourcePopup(Context context, byte internal) {
        this(context);
    }

    private ImageSourcePopup(Context context) {
        // inflate the popup layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = (LinearLayout) inflater.inflate(R.layout.edit_popup_image_source, null, false);
        bindViews();
    }

    private ImageSourcePopup(View root) {
        this.root = (LinearLayout) root;
        bindViews();
    }

    /**
     *
     * @return popup layout
     */
    public final LinearLayout getRoot() {
        return root;
    }

    /**
     *
     * @return the camera button
     */
    public final Button getCameraButton() {

        return cameraButton;
    }
    /**
     *
     * @return the button for inserting an image from the SD card
     */
    public final Button getGalleryButton() {
        return galleryButton;
    }

    private void bindViews() {
        // store this holder in the layout's tag
        root.setTag(this);
        cameraButton = (Button) root.findViewById(R.id.launch_photo_camera_button);
        galleryButton = (Button) root.findViewById(R.id.insert_image_from_sd_button);
    }

    private static void reset() {
    }

    /**
     * The previous owner is unregistered first so this popup never listens to two owners; next
     * must not be null.
     */
    private void setOwner(AbstractTask next) {
        // stop listening to the previous owner
        if (null != owner) {
            owner.removeListener(this);
        }
        owner = next;
        owner.addListener(this);
    }

    private AbstractTask getOwner() {
        return owner;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        // The property name is read but nothing is done with it.
        event.getPropertyName();
    }


}
