/*
 * Abstract base for a note page editor that keeps UI state as observable properties and turns
 * button clicks into editing calls. The constructor loads the page's attachments from the database
 * and resolves icon drawables, while subclasses carry out the actual text, image, ink and audio
 * operations through the abstract hooks near the end. Each setter stores a value and fires a named
 * change on propertyChangeSupport, so the property name strings are what bound views depend on.
 * Listener factories open popups on a ComboToolPanel; the input blocker and attachments panel must
 * be injected before the expand listener or an ink save runs, because those use them without a
 * null check. Audio recording shares its recorder, file, id, start time and wake lock between the
 * start path, a one-second timer and the stop paths.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.ComboToolPanel;
import com.gallevia.mobilenoter.ui.lib.widgets.InkDrawer;
import com.gallevia.mobilenoter.ui.lib.widgets.TouchInputBlocker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public abstract class PageEditor extends AbstractTask{
    /**
     * Tag for the screen-dim wake lock held while a recording runs; startAudioRecording acquires
     * it and the stop paths release it.
     */
    private static String AUDIO_WAKE_LOCK_TAG = "MobileNoter.AudioRecord";
    /**
     * Free-space thresholds checked on every timer tick: below 1,048,576 bytes the recording is
     * stopped, and below 2,097,152 bytes a warning toast is shown once per recording.
     */
    private static int LOW_SPACE_STOP_BYTES = 1 * 1024 * 1024;
    private static int LOW_SPACE_WARNING_BYTES = 2 * 1024 * 1024;
    /**
     * Request codes passed to startActivityForResult; the activity's result callback receives the
     * same code back with the gallery pick or the camera capture.
     */
    private static int PICK_IMAGE_REQUEST_CODE = 123321;
    private static int CAPTURE_IMAGE_REQUEST_CODE = 321123;
    
    private static int INVALID_INDEX = -1;
    private static String LOG_TAG = "MobileNoterEditor";
    private static int MILLIS_IN_SECOND = 1000;
    /**
     * Used both as the timer tick interval and as the divisor that turns elapsed milliseconds into
     * seconds in updateAudioTimer.
     */
    private static long TIMER_DELAY_MILLIS = 1000L;
    /**
     * Sixty seconds per minute and sixty minutes per hour, used when updateAudioTimer splits
     * elapsed time into fields.
     */
    private static int MAX_TIMER_SECONDS = 60;
    private static int MAX_TIMER_MINUTES = 60;
    
    public final Activity activity;
    public final FeedEntry page;
    /**
     * Copied from page in the constructor and used as the key of the attachment query in
     * loadAttachments.
     */
    private long pageId;
    /**
     * Replaced as a whole by loadAttachments together with attachmentsAdapter, so positions
     * reported by the adapter index this same list.
     */
    protected ArrayList<Attachment> attachments;
    protected ItemListAdapter attachmentsAdapter;
    protected View attachmentsPanel;
    protected TouchInputBlocker inputBlocker;
    private String searchQuery;
    private int foundOccurrencesCount;
    private int searchPanelVisibility;
    
    private AudioRecorder audioRecorder;
    private int attachmentsVisibility;
    private int attachmentsExpandButtonVisibility;
    private int progressBarVisibility;
    private int editingBarVisibility;
    private int editTextBarVisibility;
    private int inksBarVisibility;
    /**
     * Handed to InkSaveTask with each save; starts at 0 and changes through setMaxZIndex.
     */
    private int maxZIndex;
    
    protected final TextStyle textStyle = new TextStyle();
    
    //Ink objects
    protected InkDrawer inkDrawer;
    /**
     * Maps a ParagraphType key to its toolbar icon and the type itself; the constructor fills it
     * with the three text modes.
     */
    protected HashMap<String, Pair<Drawable, ParagraphType>> paragraphTypeIcons;
    /**
     * Icon shown for the paragraph type; it starts as the plain-text icon and changes through
     * setParagraphTypeIcon.
     */
    private Drawable paragraphTypeIcon;
    
    /**
     * Indexed by the same positions as TextStyle.FONT_SIZES and InkBitmapRenderer.strokeWidths
     * respectively; the icon getters fall back to element 0 when an index lies beyond the array.
     */
    private Drawable[] textSizeIcons;
    private Drawable[] brushWidthIcons;
    
    /**
     * Index into InkBitmapRenderer.strokeWidths and brushWidthIcons; it starts at
     * DEFAULT_BRUSH_INDEX and within this class changes only through setBrushWidth.
     */
    protected int brushWidthIndex;
    /**
     * inkScale and the two document offsets are not read here except to be handed to InkSaveTask
     * when strokes are saved.
     */
    protected float inkScale;
    protected int documentOffsetX;
    protected int documentOffsetY;
    
    /**
     * Recording state shared by startAudioRecording, the timer runnable, the name dialog and the
     * stop paths. audioId and audioFile stay set after the recorder stops, so the dialog buttons
     * can still reach them; audioWarningShown is reset for each new recording.
     */
    String audioId;
    File audioFile;
    String audioTimerText;
    long audioStartTime;
    boolean audioWarningShown;
    private PowerManager.WakeLock audioWakeLock;
    
    /**
     * Runs a synchronous database read through loadAttachments on the calling thread, so
     * constructing an editor waits until the attachment query finishes.
     */
    public PageEditor(Activity activity, FeedEntry page){
        super();
        //Initialize default values
        this.searchPanelVisibility = View.GONE;
        this.attachmentsVisibility = View.GONE;
        this.attachmentsExpandButtonVisibility = View.GONE;
        this.progressBarVisibility = View.GONE;
        this.editingBarVisibility = View.GONE;
        this.editTextBarVisibility = View.GONE;
        this.inksBarVisibility = View.GONE;
        this.maxZIndex = 0;
        this.paragraphTypeIcons = new HashMap<String, Pair<Drawable, ParagraphType>>(3);
        
        this.brushWidthIndex = DEFAULT_BRUSH_INDEX;
        this.inkScale = 1.0f;
        this.documentOffsetX = 0;
        this.documentOffsetY = 0;
        
        this.audioTimerText = "";
        this.audioWarningShown = false;
        
        // Both arguments pass through Preconditions.checkNotNull before they are stored.
        Preconditions.checkNotNull(activity, "context is null");
        Preconditions.checkNotNull(page, "page is null");
        
        this.activity = activity;
        
        if (page != null) {
            this.pageId = page.getId();
        }
        this.page = page;
        
        // Must come after pageId is assigned, because the query selects attachments by that id.
        this.loadAttachments();
        
        // The expand button appears only when the page already has attachments; with none, every
        // bar and panel stays GONE.
        if(attachments.size()>0){
            this.setAttachmentsExpandButtonVisibility(View.VISIBLE);
        }
        
        // Typed arrays are turned into drawable arrays once here, so the icon getters later index
        // plain arrays without going back to resources.
        Resources resources = activity.getResources();
        this.textSizeIcons = DrawableUtils.toDrawableArray(resources.obtainTypedArray(R.array.screen_page_text_sizes));
        this.brushWidthIcons = DrawableUtils.toDrawableArray(resources.obtainTypedArray(R.array.screen_page_ink_brush_widths));
        this.paragraphTypeIcon = resources.getDrawable(R.drawable.i_edit_plain_text);
        // One entry per text mode, each keyed by the type's own key so the icon and type can be
        // looked up together.
        this.paragraphTypeIcons.put(ParagraphType.TEXT_MODE_PLAIN.getKey(), 
                new Pair<Drawable, ParagraphType>(
                        resources.getDrawable(R.drawable.i_edit_plain_text), ParagraphType.TEXT_MODE_PLAIN));
        this.paragraphTypeIcons.put(ParagraphType.TEXT_MODE_BULLET_LIST.getKey(),
                new Pair<Drawable, ParagraphType>(
                        resources.getDrawable(R.drawable.i_edit_bullet_list), ParagraphType.TEXT_MODE_BULLET_LIST));
        this.paragraphTypeIcons.put(ParagraphType.TEXT_MODE_NUMBERED_LIST.getKey(),
                new Pair<Drawable, ParagraphType>(
                        resources.getDrawable(R.drawable.i_edit_numbered_list), ParagraphType.TEXT_MODE_NUMBERED_LIST));
    }

    public final FeedEntry getPage() {
        return page;
    }

    /**
     * Reads the page's attachments under the shared NoteDatabaseHelper lock. The nested finally
     * blocks close the database before releasing the lock, and the lock is released even when the
     * query throws. If waiting for the lock is interrupted, the error is logged and attachments
     * and attachmentsAdapter keep their previous values.
     */
    protected final void loadAttachments(){
        AttachmentDao attachmentDao = null;
        try {
            NoteDatabaseHelper.getLock().acquire();
            try {
                // A new helper and readable database are opened for each call and closed in the
                // finally block below.
                SQLiteDatabase db = new NoteDatabaseHelper(activity).getReadableDatabase();
                try {
                    attachmentDao = new AttachmentDao(db);
                    attachments = attachmentDao.findByPage(pageId);
                    // The adapter wraps the same list instance that getAttachmentItemClickListener
                    // indexes by position.
                    attachmentsAdapter = new ItemListAdapter(activity, attachments);
                } finally {
                   db.close();
                }
            } finally {
                NoteDatabaseHelper.getLock().release();
            }
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "Thread Interrupted", e);
        }
    }
    
    /**
     * Reloads attachments off the UI thread and then announces the new adapter, info text and
     * count. The old texts are captured before the list is replaced, so each change event carries
     * the before and after values.
     */
    public final void reloadAttachments(){
        final CharSequence attachmentsInfo = getAttachmentsInfoText();
        final CharSequence attachmentsCount = getAttachmentsCountText();
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on an AsyncTask worker thread; attachments and attachmentsAdapter are
                // reassigned there.
                loadAttachments();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the UI thread, so bound views are updated there; the
                // adapter event passes null as its old value.
                propertyChangeSupport.firePropertyChange("attachmentsAdapter", 
                        null, 
                        PageEditor.this.attachmentsAdapter);
                
                propertyChangeSupport.firePropertyChange("attachmentsInfo", 
                        attachmentsInfo, 
                        PageEditor.this.getAttachmentsInfoText());
                
                propertyChangeSupport.firePropertyChange("attachmentsCount", 
                        attachmentsCount, 
                        PageEditor.this.getAttachmentsCountText());
            }
            
        }.execute();
        
    }

    public final int getAttachmentsVisibility() {
        return this.attachmentsVisibility;
    }

    /**
     * The pattern used by every setter below: remember the old value, assign, then fire a change
     * under a fixed property name that bound views listen for.
     */
    protected final void setAttachmentsVisibility(int attachmentsVisibility) {
        int oldValue = this.attachmentsVisibility;
        this.attachmentsVisibility = attachmentsVisibility;
        propertyChangeSupport.firePropertyChange("attachmentsVisibility", oldValue, attachmentsVisibility);
    }

    public final int getAttachmentsExpandButtonVisibility() {
        return this.attachmentsExpandButtonVisibility;
    }

    protected final void setAttachmentsExpandButtonVisibility(int showAttachmentsPopupButtonVisibility) {
        int oldValue = this.attachmentsExpandButtonVisibility;
        this.attachmentsExpandButtonVisibility = showAttachmentsPopupButtonVisibility;
        propertyChangeSupport.firePropertyChange("attachmentsExpandButtonVisibility", oldValue, showAttachmentsPopupButtonVisibility);
    }

    /**
     * Shows the expand button when there is at least one attachment; with an empty list the
     * current visibility is left as it is.
     */
    public final void showAttachmentsExpandButton(){
    	if(attachments.size()>0){
    		setAttachmentsExpandButtonVisibility(View.VISIBLE);
    	}
    }
    
    public final ListAdapter getAttachmentsAdapter(){
        return this.attachmentsAdapter;
    }
    
    public final AdapterView.OnItemClickListener getAttachmentItemClickListener(){
        final PageEditor editor = this;
        return new AdapterView.OnItemClickListener(){

            // position is used directly as an index into editor.attachments, the list backing the
            // adapter.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Attachment attachment = editor.attachments.get(position);
                String path = attachment.getPath();
                String mimeType = attachment.getMimeType();
                
                // Open new activity
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The stored path is made absolute and opened with ACTION_VIEW using the
                // attachment's MIME type, so the system chooses a viewer app for that type.
                intent.setDataAndType(
                        Uri.fromFile(new File(path).getAbsoluteFile()), mimeType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // When no installed app handles the type, startActivity throws
                // ActivityNotFoundException and a short toast is shown instead.
                try {
                    editor.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                            editor.activity, R.string.screen_page_could_not_open_attachment, 
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    
    /**
     * Reports "0" while no list has been loaded, otherwise the list size as text.
     */
    public final CharSequence getAttachmentsCountText(){
        return attachments == null ? "0" : String.valueOf(attachments.size());
    }

    /**
     * Combines the count with the formatted total size in parentheses; for example a count of 3
     * and a formatted size S give "3(S)".
     */
    public final CharSequence getAttachmentsInfoText(){
        return String.format("%1$s(%2$s)", 
            getAttachmentsCountText(), 
            formatAttachmentsSize());
    }
    
    /**
     * Sums getSize over all attachments into a long and lets SizeFormatter render it with the
     * app's resources; an empty list formats 0 bytes.
     */
    private String formatAttachmentsSize(){
        long sizeBytes = 0l;
        for (Attachment attachment : attachments) {
            sizeBytes += attachment.getSize();
        }
        return SizeFormatter.format(sizeBytes, activity.getResources());
    }
    
    /**
     * Collapsing hides the panel, brings back the expand button and releases the touch blocker,
     * reversing what the expand listener does.
     */
    public final View.OnClickListener getCollapseAttachmentsListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){

            public void onClick(View v) {
                editor.setAttachmentsVisibility(View.GONE);
                editor.setAttachmentsExpandButtonVisibility(View.VISIBLE);
                editor.unblockInput();
            }
          
        };
    }

    /**
     * Hides both the panel and the expand button, whereas the collapse listener leaves the button
     * visible.
     */
    public final void hideAttachments() {
        setAttachmentsExpandButtonVisibility(View.GONE);
        setAttachmentsVisibility(View.GONE);
        unblockInput();
    }
    
    /**
     * Tolerates a missing blocker, whereas blockInput calls it directly.
     */
    private void unblockInput(){
        if (inputBlocker != null) {
            inputBlocker.unblock();
        }
    }

    /**
     * Needed before the expand listener runs, because that listener calls requestFocus on this
     * view.
     */
    public final void setAttachmentsPanel(View attachmentsPanel) {
        Preconditions.checkNotNull(attachmentsPanel, "attachmentsPanel is null");
        this.attachmentsPanel = attachmentsPanel;
    }

    public final void setInputBlocker(TouchInputBlocker inputBlocker) {
        Preconditions.checkNotNull(inputBlocker, "webViewInputBlocker is null");
        this.inputBlocker = inputBlocker;
    }

    /**
     * Shows the panel, hides the expand button, moves focus to the panel and blocks touches on the
     * page behind it; setAttachmentsPanel and setInputBlocker must have been called before a click
     * arrives.
     */
    public final View.OnClickListener getExpandAttachmentsListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){

            public void onClick(View v) {
                editor.setAttachmentsVisibility(View.VISIBLE);
                editor.setAttachmentsExpandButtonVisibility(View.GONE);
                editor.attachmentsPanel.requestFocus();
                editor.blockInput();
            }
        
        };
    }
    
    protected void blockInput(){
        this.inputBlocker.block();
    }

    public final String getSearchQuery() {
        return this.searchQuery;
    }
    
    public final void setSearchQuery(String searchText){
        String oldValue = this.searchQuery;
        this.searchQuery = searchText;
        propertyChangeSupport.firePropertyChange("searchQuery", oldValue, searchText);
    }

    public final String getFoundOccurrencesCountText() {
        return String.valueOf(this.foundOccurrencesCount);
    }
    
    /**
     * The event name is "foundOccurencesCount", spelled exactly as here; listeners must subscribe
     * with that same string.
     */
    public final void setFoundOccurrencesCount(int count){
        int oldValue = this.foundOccurrencesCount;
        this.foundOccurrencesCount = count;
        propertyChangeSupport.firePropertyChange("foundOccurencesCount", oldValue, count);
    }

    public final int getSearchPanelVisibility() {
        return this.searchPanelVisibility;
    }

    public final void setSearchPanelVisibility(int panelVisibility) {
        int oldValue = this.searchPanelVisibility;
        this.searchPanelVisibility = panelVisibility;
        propertyChangeSupport.firePropertyChange("searchPanelVisibility", oldValue, panelVisibility);
    }

    public final int getProgressBarVisibility() {
        return this.progressBarVisibility;
    }

    public final void setProgressBarVisibility(int progressBarVisibility) {
        int oldValue = this.progressBarVisibility;
        this.progressBarVisibility = progressBarVisibility;
        propertyChangeSupport.firePropertyChange("progressBarVisibility", oldValue, progressBarVisibility);
    }

    public final int getEditingBarVisibility() {
        return this.editingBarVisibility;
    }

    public final void setEditingBarVisibility(int editingBarVisibility) {
        int oldValue = this.editingBarVisibility;
        this.editingBarVisibility = editingBarVisibility;
        propertyChangeSupport.firePropertyChange("editingBarVisibility", oldValue, editingBarVisibility);
    }

    public final int getEditTextBarVisibility() {
        return this.editTextBarVisibility;
    }

    public final void setEditTextBarVisibility(int editTextBarVisibility) {
        int oldValue = this.editTextBarVisibility;
        this.editTextBarVisibility = editTextBarVisibility;
        propertyChangeSupport.firePropertyChange("editTextBarVisibility", oldValue, editTextBarVisibility);
    }

    public final int getInksBarVisibility() {
        return this.inksBarVisibility;
    }

    public final void setInksBarVisibility(int inksBarVisibility) {
        int oldValue = this.inksBarVisibility;
        this.inksBarVisibility = inksBarVisibility;
        propertyChangeSupport.firePropertyChange("inksBarVisibility", oldValue, inksBarVisibility);
    }
    
    /**
     * The three show methods keep exactly one of the editing, text and ink bars visible;
     * hideAllBars hides all three.
     */
    public final void showEditingBar(){
        setEditingBarVisibility(View.VISIBLE);
        setEditTextBarVisibility(View.GONE);
        setInksBarVisibility(View.GONE);
    }
    
    public final void showEditTextBar(){
        setEditingBarVisibility(View.GONE);
        setEditTextBarVisibility(View.VISIBLE);
        setInksBarVisibility(View.GONE);
    }
    
    public final void showInksBar(){
        setEditingBarVisibility(View.GONE);
        setEditTextBarVisibility(View.GONE);
        setInksBarVisibility(View.VISIBLE);
    }
    
    private void hideAllBars(){
        setEditingBarVisibility(View.GONE);
        setEditTextBarVisibility(View.GONE);
        setInksBarVisibility(View.GONE);
    }
    
    public final void setInkDrawer(InkDrawer inkDrawer){
        Preconditions.checkNotNull(inkDrawer, "inkDrawer is null");
        this.inkDrawer = inkDrawer;
    }
    
    /**
     * Returns a callback for the ink drawer to run when its strokes change; it republishes whether
     * undo and clear are possible, passing null as the old value.
     */
    public final VoidAction getInkStateCallback(){
        final PageEditor editor = this;
        return new VoidAction(){

            public void invoke() {
                editor.propertyChangeSupport.firePropertyChange("inkUndoButtonEnabled", null, editor.canUndoInk());
                editor.propertyChangeSupport.firePropertyChange("inkClearButtonEnabled", null, editor.canClearInk());
            }
            
        };
    }
    
    /**
     * Both checks report whether a drawer is attached and holds at least one stroke.
     */
    public final boolean canClearInk() {
        return inkDrawer != null && inkDrawer.getStrokeCount() != 0;
    }

    public final boolean canUndoInk() {
        return inkDrawer != null && inkDrawer.getStrokeCount() != 0;
    }
    
    public Drawable getParagraphTypeIcon(){
        return paragraphTypeIcon;
    }

    public final void setParagraphTypeIcon(Drawable paragraphTypeIcon) {
        Drawable oldValue = this.paragraphTypeIcon;
        this.paragraphTypeIcon = paragraphTypeIcon;
        propertyChangeSupport.firePropertyChange("paragraphTypeIcon", oldValue, paragraphTypeIcon);
    }
    
    /**
     * Closes any open popup of the enclosing ComboToolPanel before the subclass starts adding
     * text.
     */
    public final View.OnClickListener getAddTextListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View parent) {
                final ComboToolPanel panel = ComboToolPanel.findPanel(parent);
                if(panel != null){
                    panel.hidePopup();
                }
                editor.startAddText();
            }
        };
    }

    /**
     * The popup view is built lazily inside the Task given to showPopup. The gallery and camera
     * buttons get the pick and capture listeners, and the camera button is hidden on devices
     * without PackageManager.FEATURE_CAMERA.
     */
    public final View.OnClickListener getInsertImageListener() {
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(final View parent) {
                final ComboToolPanel panel = ComboToolPanel.findPanel(parent);
                if(panel != null){
                    panel.showPopup(parent, new Task() {
                        
                        public Object run() {
                            final ImageSourcePopup popup = new ImageSourcePopup(editor.activity, (byte)0);
                            popup.getGalleryButton().setOnClickListener(editor.getPickImageListener());
                            popup.getCameraButton().setOnClickListener(editor.getCaptureImageListener());
                            final PackageManager pm = editor.activity.getPackageManager();
                            if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                popup.getCameraButton().setVisibility(View.GONE);
                            }
                            return popup.getRoot();
                        }
                    });
                }
            }
        };
    }
    
    /**
     * Starts the system picker over external images. Without mounted external storage it shows a
     * toast and returns; in either case the finally block hides the popup.
     */
    public final View.OnClickListener getPickImageListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View parent) {
                try{
                    if (!FilesUtils.isExternalStorageMounted()) {
                        Toast.makeText(editor.activity, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
                        ComboToolPanel.hidePopupFor(parent);
                        return;
                    }
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    editor.activity.startActivityForResult(galleryIntent, PICK_IMAGE_REQUEST_CODE);
                } finally {
                    ComboToolPanel.hidePopupFor(parent);
                }
            }
            
        };
        
    }
    
    public final View.OnClickListener getCaptureImageListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View parent) {
                try{
                    if (!FilesUtils.isExternalStorageMounted()) {
                        Toast.makeText(editor.activity, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT tells the camera app to write the full image to the URI created
                    // for this page instead of returning it in the result.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FilesUtils.createImageUri(editor.page));
                    editor.activity.startActivityForResult(cameraIntent, CAPTURE_IMAGE_REQUEST_CODE);
                } finally {
                    ComboToolPanel.hidePopupFor(parent);
                }
                
            }
        };
    }

    /**
     * Opens the image URI through the ContentResolver and hands a URI to setImage. With saveFile
     * the stream is first copied into a new image file for this page and that file's URI is used;
     * a failed copy shows a toast and returns without calling setImage. A URI that cannot be
     * opened shows the not-found toast.
     */
    public final void insertImage(Uri imageUri, boolean saveFile) {
        try {
            ContentResolver cr = activity.getContentResolver();
            InputStream inputStream = cr.openInputStream(imageUri);
            Uri finalUri = imageUri;
            if (saveFile) {
                try {
                    File imageFile = FilesUtils.createImageFile(page);
                    FilesUtils.writeStreamToFile(inputStream, imageFile.getPath());
                    finalUri = Uri.parse("file://" + imageFile.getPath());
                } catch (IOException e) {
                    Toast.makeText(activity, R.string.error_operation_failed, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    return;
                }
            }

            setImage(finalUri);
        } catch (FileNotFoundException e) {
            Toast.makeText(activity, R.string.error_image_resource_not_found, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Enters ink mode: turns drawing on, calls stopInkEditing, switches to the ink bar and
     * reapplies the stored brush index so the drawer receives the scaled width. Nothing happens
     * when no drawer is set.
     */
    public final View.OnClickListener getInkModeListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View v) {
                if(editor.inkDrawer != null){
                    editor.inkDrawer.setDrawingEnabled(true);
                    editor.stopInkEditing();
                    editor.showInksBar();
                    editor.setBrushWidth(brushWidthIndex);
                }
            }
        };
    }
    
    /**
     * Passes a null action, so saving ends ink mode without a follow-up callback.
     */
    public final View.OnClickListener getInkCompleteListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View view) {
                editor.saveInk(null);
            }
        };
    }
    
/**
 * Delegates to the subclass's undo; unlike indent and outdent it leaves the combo panel open.
 */
public final View.OnClickListener getUndoListener(){
    final PageEditor editor = this;
    return new View.OnClickListener(){
        public void onClick(View view) {
            editor.undo();
        }
    };
}
    
public final View.OnClickListener getIndentListener(){
    final PageEditor editor = this;
    return new View.OnClickListener(){
        public void onClick(View view) {
            editor.indent();
            editor.dismissComboPanel();
        }
    };
}

public final View.OnClickListener getOutdentListener(){
    final PageEditor editor = this;
    return new View.OnClickListener(){
        public void onClick(View view) {
            editor.outdent();
            editor.dismissComboPanel();
        }
    };
}

    /**
     * Opens a popup of four toggles whose checked state mirrors the current selection, each wired
     * to its matching toggle listener. dismissComboPanel runs right after, whether or not an
     * enclosing panel was found.
     */
    public final View.OnClickListener getTextStyleMenuListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(final View parent) {
                final ComboToolPanel panel = ComboToolPanel.findPanel(parent);
                if(panel != null){
                    panel.showPopup(parent, new Task() {
                        
                        public Object run() {
                            final TextStyleToolbarHolder holder = new TextStyleToolbarHolder(editor.activity, (byte)0);
                            holder.getBoldButton().setChecked(editor.isBold());
                            holder.getBoldButton().setOnClickListener(editor.getToggleBoldListener());
                            holder.getItalicButton().setChecked(editor.isItalic());
                            holder.getItalicButton().setOnClickListener(editor.getToggleItalicListener());
                            holder.getStrikethroughButton().setChecked(editor.isStrikethrough());
                            holder.getStrikethroughButton().setOnClickListener(editor.getToggleStrikeListener());
                            holder.getUnderlineButton().setChecked(editor.isUnderlined());
                            holder.getUnderlineButton().setOnClickListener(editor.getToggleUnderlineListener());
                            return holder.getRoot();
                        }
                    });
                }
                editor.dismissComboPanel();
            }
        };
    }
    
    public final View.OnClickListener getToggleBoldListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View v) {
                editor.toggleBold();
                editor.dismissComboPanel();
            }
        };
    }
    
    public final View.OnClickListener getToggleItalicListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View v) {
                editor.toggleItalic();
                editor.dismissComboPanel();
            }
        };
    }
    
    public final View.OnClickListener getToggleStrikeListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View v) {
                editor.toggleStrike();
                editor.dismissComboPanel();
            }
        };
    }
    
    public final View.OnClickListener getToggleUnderlineListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View v) {
                editor.toggleUnderline();
                editor.dismissComboPanel();
            }
        };
    }
    
    public final View.OnClickListener getParagraphMenuListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(final View parent) {
                final ComboToolPanel panel = ComboToolPanel.findPanel(parent);
                if(panel != null){
                    panel.showPopup(parent, new Task() {
                        
                        public Object run() {
                            final ParagraphTypeMenu menu = new ParagraphTypeMenu(editor.activity);
                            menu.getBulletButton().setOnClickListener(editor.getBulletListListener());
                            menu.getPlainButton().setOnClickListener(editor.getPlainParagraphListener());
                            menu.getNumberedButton().setOnClickListener(editor.getNumberedListListener());
                            
                            // Preselects the button for the current paragraph type; any other type
                            // throws IllegalStateException while the popup is being built.
                            switch (editor.getParagraphType()) {
                            case TEXT_MODE_BULLET_LIST:
                                menu.getBulletButton().setChecked(true);
                                break;
                            case TEXT_MODE_NUMBERED_LIST:
                                menu.getNumberedButton().setChecked(true);
                                break;
                            case TEXT_MODE_PLAIN:
                                menu.getPlainButton().setChecked(true);
                                break;
                            default:
                                throw new IllegalStateException("unknown paragraph type");
                            }
                            return menu.getRoot();
                        }
                    });
                }
                editor.dismissComboPanel();
            }
        };
    }
    
    /**
     * Each paragraph listener applies its type, then closes the popup and the combo panel.
     */
    public final View.OnClickListener getPlainParagraphListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View parent) {
                editor.setPlainParagraph();
                ComboToolPanel.hidePopupFor(parent);
                editor.dismissComboPanel();
            }
        };
    }
    
    public final View.OnClickListener getBulletListListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View parent) {
                editor.setBulletList();
                ComboToolPanel.hidePopupFor(parent);
                editor.dismissComboPanel();
            }
        };
    }
    
    public final View.OnClickListener getNumberedListListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View parent) {
                editor.setNumberedList();
                ComboToolPanel.hidePopupFor(parent);
                editor.dismissComboPanel();
            }
        };
    }

    /**
     * Lists the TextStyle.PALETTE colors in a popup. A click inside the palette range applies the
     * color and fires textColor with the values read before and after applyTextColor; every click
     * closes the popup and the panel.
     */
    public final View.OnClickListener getTextColorListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(final View parent) {
                final ComboToolPanel panel = ComboToolPanel.findPanel(parent);
                if(panel != null){
                    panel.showPopup(parent, new Task() {
                        
                        public Object run() {
                            ListPanel listPanel = new ListPanel(editor.activity, panel.getPopupContainer());
                            listPanel.getListView().setAdapter(new ColorAdapter(TextStyle.PALETTE, editor.activity));
                            listPanel.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

                                public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                                    // Positions outside PALETTE apply nothing but still close the
                                    // popup.
                                    if(arg2 >=0 && arg2 < TextStyle.PALETTE.length){
                                        int oldValue = editor.getTextColor();
                                        editor.applyTextColor(TextStyle.PALETTE[arg2]);
                                        editor.propertyChangeSupport.firePropertyChange("textColor", oldValue, editor.getTextColor());
                                    }
                                    ComboToolPanel.hidePopupFor(parent);
                                    editor.dismissComboPanel();
                                }
                            });
                            return listPanel.getRoot();
                        }
                    });
                    editor.dismissComboPanel();
                }
            }
        };
    }
    
/**
 * Builds the text-size picker inside the popup and keeps it in textSizePanel so the per-button
 * listeners can reach it. The button at the index closest to the current font size starts checked.
 */
public final View.OnClickListener getTextSizeListener(){
    final PageEditor editor = this;
    return new View.OnClickListener(){
        public void onClick(final View parent) {
            final ComboToolPanel panel = ComboToolPanel.findPanel(parent);
            if(panel != null){
                panel.showPopup(parent, new Task() {
                    
                    public Object run() {
                        editor.textSizePanel = new TextSizePicker(editor.activity, panel.getPopupContainer());
                        
                        int index = editor.findTextSizeIndex();
                        
                        for(int i = 0; i < TEXT_SIZE_ITEM_IDS.length; i++){
                            // A one-element final array holds this iteration's value of i so the
                            // anonymous listener can read it.
                            final int[] iArray = new int[]{i};
                            final ToggleButton button = (ToggleButton) editor.textSizePanel.getTextSizesList().findViewById(TEXT_SIZE_ITEM_IDS[i]);
                            button.setOnClickListener(new View.OnClickListener(){

                                public void onClick(View view) {
                                    //First reset selection of previous button
                                    for(int id : TEXT_SIZE_ITEM_IDS){
                                        ((ToggleButton) editor.textSizePanel.getTextSizesList().findViewById(id)).setChecked(false);
                                    }
                                    // The guard ties TEXT_SIZE_ITEM_IDS to FONT_SIZES: a button
                                    // whose index is beyond FONT_SIZES unchecks the others and
                                    // checks itself without changing the size.
                                    if(iArray[0] >= 0 && iArray[0] < TextStyle.FONT_SIZES.length){
                                        // The icon is read before setFontSize so the textSizeImage
                                        // event carries the old and the new icon.
                                        Drawable oldIcon = editor.getTextSizeIcon();
                                        editor.setFontSize(TextStyle.FONT_SIZES[iArray[0]]);
                                        editor.propertyChangeSupport.firePropertyChange("textSizeImage", oldIcon, editor.getTextSizeIcon());
                                    }
                                    button.setChecked(true);
                                    ComboToolPanel.hidePopupFor(view);
                                    editor.dismissComboPanel();
                                }
                            });
                            if(i == index){
                                button.setChecked(true);
                            }
                        }

                        return editor.textSizePanel.getRoot();
                    }
                });
                editor.dismissComboPanel();
            }
        }
    };
}

/**
 * Maps the current font size to its nearest FONT_SIZES index and returns the icon at that index,
 * falling back to the first icon when textSizeIcons is too short for it.
 */
public final Drawable getTextSizeIcon() { 
    int index = findTextSizeIndex();
    return index >= 0 && this.textSizeIcons.length > index ?
        this.textSizeIcons[index] :
        this.textSizeIcons[0]; 
}

/**
 * Finds the FONT_SIZES entry with the smallest absolute difference from the current size. The
 * comparison is strict, so ties keep the lower index: with sizes 10, 12, 14 and a font of 13 the
 * distances are 3, 1, 1 and index 1 wins. An empty FONT_SIZES yields 0.
 */
private int findTextSizeIndex() {
    int fontSize = getFontSize();
    int closestIndex = 0;
    int minDisharmony = Integer.MAX_VALUE;
    for(int i = 0; i < TextStyle.FONT_SIZES.length; i++) {
        int disharmony = TextStyle.FONT_SIZES[i] - fontSize;
        disharmony = disharmony<0 ?
            -disharmony :
            disharmony;
        if(disharmony < minDisharmony) {
            minDisharmony = disharmony;
            closestIndex = i;
        }

    }
    return closestIndex;
}

    public final void setMaxZIndex(int maxZIndex) {
        this.maxZIndex = maxZIndex;
    }

    /**
     * Does nothing without an ink drawer. Otherwise it shows a picker whose button at index i of
     * BRUSH_WIDTH_ITEM_IDS calls setBrushWidth(i), with the button for the current brushWidthIndex
     * checked at first.
     */
    public final View.OnClickListener getBrushWidthListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(final View parent) {
                if(editor.inkDrawer != null){
                    final ComboToolPanel panel = ComboToolPanel.findPanel(parent);
                    if(panel != null){
                        panel.showPopup(parent, new Task() {
                            
                            public Object run() {
                                final BrushWidthPicker picker = new BrushWidthPicker(editor.activity, panel.getPopupContainer());
                                for(int i = 0; i < BRUSH_WIDTH_ITEM_IDS.length; i++){
                                    final int[] iArray = new int[]{i};
                                    final ToggleButton button = (ToggleButton) picker.getWidthsList().findViewById(BRUSH_WIDTH_ITEM_IDS[i]);
                                    button.setOnClickListener(new View.OnClickListener(){

                                        public void onClick(View view) {
                                            editor.setBrushWidth(iArray[0]);
                                            button.setChecked(true);
                                            ComboToolPanel.hidePopupFor(view);
                                        }
                                    });
                                    if(i == editor.brushWidthIndex){
                                        button.setChecked(true);
                                    }
                                }

                                return picker.getScrollView();
                            }
                        });
                    }
                }
            }
        };
    }
    
    /**
     * Falls back to the first icon when brushWidthIndex is negative or past the end of the icon
     * array.
     */
    private Drawable getBrushWidthIcon() { 
        return this.brushWidthIndex >= 0 && this.brushWidthIcons.length > brushWidthIndex ? 
            this.brushWidthIcons[brushWidthIndex] : 
            this.brushWidthIcons[0]; 
    }

    /**
     * Out-of-range indexes and a missing drawer are ignored without firing any event.
     */
    public final void setBrushWidth(int widthIndex) {
        if(widthIndex < 0 || InkBitmapRenderer.strokeWidths.length <= widthIndex || this.inkDrawer == null){
            return;
        }
        // Read before brushWidthIndex changes so the event pairs the previous icon with the new
        // one.
        Drawable oldIcon = getBrushWidthIcon();

        this.brushWidthIndex = widthIndex;

        // Table widths are multiplied by the display scale. For example, a width of 3 at scale
        // 1.5 becomes 4.5 px.
        float width = InkBitmapRenderer.strokeWidths[widthIndex] * getDisplayScale();
        this.inkDrawer.setBrushWidth(width);
        propertyChangeSupport.firePropertyChange("inkBrushWidthImage", oldIcon, getBrushWidthIcon());
    }

    /**
     * Same pattern as the text color list, but over InkBitmapRenderer.strokeColors; the color goes
     * straight to the drawer and the event's old value comes from getInkColor.
     */
    public final View.OnClickListener getInkColorListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(final View parent) {
                if(editor.inkDrawer != null){
                    final ComboToolPanel panel = ComboToolPanel.findPanel(parent);
                    if(panel != null){
                        panel.showPopup(parent, new Task() {
                            
                            public Object run() {
                                ListPanel listPanel = new ListPanel(editor.activity, panel.getPopupContainer());
                                listPanel.getListView().setAdapter(new ColorAdapter(InkBitmapRenderer.strokeColors, editor.activity));
                                listPanel.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

                                    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                                        if(arg2 >=0 && arg2 < InkBitmapRenderer.strokeColors.length){
                                            int oldValue = editor.getInkColor();
                                            int color = InkBitmapRenderer.strokeColors[arg2];
                                            editor.inkDrawer.setColor(color);
                                            editor.propertyChangeSupport.firePropertyChange("inkColor", oldValue, color);
                                        }
                                        ComboToolPanel.hidePopupFor(parent);
                                    }
                                });
                                return listPanel.getRoot();
                            }
                        });
                    }
                }
            }
        };
    }
    
    /**
     * Reports black when no drawer is attached.
     */
    public final int getInkColor(){
        return inkDrawer == null ? Color.BLACK : inkDrawer.getColor();
    }
    
    public final View.OnClickListener getInkUndoListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View v) {
                if(editor.inkDrawer != null){
                    editor.inkDrawer.undo();
                }
            }
        };
    }
    
    public final View.OnClickListener getInkClearListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){
            public void onClick(View v) {
                if(editor.inkDrawer != null){
                    editor.inkDrawer.clear();
                }
            }
        };
    }
    
    /**
     * Toggles recording. Starting fires the checked and timer-visible events, shows the timer at
     * once and schedules one-second ticks; these events fire even if startAudioRecording could not
     * begin, and the ticks then stop at their first run. Stopping goes through the name prompt.
     */
    public final View.OnClickListener getAudioRecordListener(){
        final PageEditor editor = this;
        return new View.OnClickListener(){

            public void onClick(View v) {
                if(!editor.isRecording()){
                    editor.startAudioRecording();
                    editor.propertyChangeSupport.firePropertyChange("audioButtonChecked", false, true);
                    editor.propertyChangeSupport.firePropertyChange("audioTimerVisibility", View.GONE, View.VISIBLE);
                    editor.updateAudioTimer();
                    editor.startAudioTimer();
                } else {
                    editor.stopRecordingAndPromptName();
                    editor.propertyChangeSupport.firePropertyChange("audioButtonChecked", true, false);
                    editor.propertyChangeSupport.firePropertyChange("audioTimerVisibility", View.VISIBLE, View.GONE);
                }
            }
        };
    }
    
    /**
     * Stops without asking for a name: the attachment is named with the current Date's toString.
     * The wake lock is released when it is still held. Does nothing unless a recording is in
     * progress.
     */
    public final void stopAudioRecording() {
        if (isRecording()) {
            audioRecorder.stop();
            audioRecorder.release();
            audioRecorder = null;
            insertAudio(audioId, audioFile, new Date().toString());
            propertyChangeSupport.firePropertyChange("audioButtonChecked", true, false);
            propertyChangeSupport.firePropertyChange("audioTimerVisibility", true, false);
            if(audioWakeLock != null && audioWakeLock.isHeld()) {
                audioWakeLock.release();
            }
        }
    }

    /**
     * Stops and releases the recorder, releases the wake lock and asks for a name in a dialog. Add
     * inserts the audio under the entered name, which insertAudio replaces with the default when
     * blank; Cancel deletes the recorded file. The buttons read audioId and audioFile when
     * pressed, so a recording started before the choice would change what they act on.
     */
    private void stopRecordingAndPromptName() {
        if (audioRecorder != null) {
            audioRecorder.stop();
            audioRecorder.release();
            audioRecorder = null;
            
            if (audioFile != null) {
                if(audioWakeLock != null && audioWakeLock.isHeld()) {
                    audioWakeLock.release();
                }
                final PageEditor editor = this;
                final EditText text = new EditText(editor.activity);
                text.setText(R.string.screen_page_default_audio_record_name);
                text.setSingleLine(true);
                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(R.string.screen_page_enter_audio_record_name_message)
                        .setPositiveButton(R.string.screen_page_add_audio_record_button, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                if (audioFile != null) {
                                    final String audioName = text.getText().toString();
                                    insertAudio(audioId, audioFile, audioName);
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setNegativeButton(R.string.screen_page_cancel_audio_record_button, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                if (audioFile != null) {
                                    audioFile.delete();
                                }
                                dialog.dismiss();
                            }
                        })
                        .create();
                // Places the EditText inside the dialog with 10 pixels of spacing on each side.
                dialog.setView(text, 10, 10, 10, 10);
                dialog.show();
            }
        }
    }

    /**
     * Shows the same name dialog as stopRecordingAndPromptName without touching the recorder or
     * the wake lock.
     */
    private void promptAudioName() {
        final PageEditor editor = this;
        final EditText text = new EditText(editor.activity);
        text.setText(R.string.screen_page_default_audio_record_name);
        text.setSingleLine(true);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.screen_page_enter_audio_record_name_message)
                .setPositiveButton(R.string.screen_page_add_audio_record_button, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (audioFile != null) {
                            final String audioName = text.getText().toString();
                            insertAudio(audioId, audioFile, audioName);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.screen_page_cancel_audio_record_button, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (audioFile != null) {
                            audioFile.delete();
                        }
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setView(text, 10, 10, 10, 10);
        dialog.show();
    }
    
    /**
     * Ignores a null file. A null id gets a random UUID and a null or blank name gets the default
     * record name; the file is then registered through insertAttachment under "Media/" followed by
     * the file's own name.
     */
    public final void insertAudio(String audioId, final File audioFile, String name) {
        if (audioFile != null) {
            if (audioId == null) {
                audioId = UUID.randomUUID().toString();
            }
            if (name == null || name.trim().length() == 0) {
                name = activity.getResources().getString(R.string.screen_page_default_audio_record_name);
            }
            final String path = "Media/" + audioFile.getName();
            insertAttachment(
                    audioId, path, name, audioFile);
        }
    }
    
    public final boolean isRecordingAudio(){
        return isRecording();
    }
    
    /**
     * Derived from the recorder state each time rather than from a stored field.
     */
    public final int getAudioTimerVisibility(){
        return isRecording() ?
                View.VISIBLE :
                    View.GONE;
    }
    
    public final String getAudioTimerText(){
        return audioTimerText;
    }
    
    /**
     * True while a recorder exists and reports RECORDING; a recorder that failed to start is
     * discarded, so this then returns false.
     */
    public final boolean isRecording() {
        return audioRecorder != null && audioRecorder.getState() == AudioRecorder.AudioState.RECORDING;
    }
    
    /**
     * Needs mounted external storage. Creates a new id and .wav file for the page, makes its
     * parent directories and builds the recorder from the quality settings. If the recorder is not
     * in RECORDING after start, the user is told the microphone is unavailable, the recorder is
     * released and the file deleted; otherwise a screen-dim wake lock is acquired.
     */
    private void startAudioRecording() {
        if (!FilesUtils.isExternalStorageMounted()) {
        	Toast.makeText(activity, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
        } else {
            audioId = UUID.randomUUID().toString();
            audioFile = FilesUtils.createMediaFile(page, audioId, ".wav");
            File audioFileDir = audioFile.getParentFile();
            if (!audioFileDir.exists()) {
                if(!audioFileDir.mkdirs()){
                    // If the directories cannot be made, the method returns before any recorder
                    // exists, so isRecording stays false.
                    Toast.makeText(activity, "Audio file can not be created", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            audioRecorder = AudioQualities.fromSettings(activity);
            audioRecorder.setOutputFile(audioFile.getPath());
            audioRecorder.prepare();
            audioRecorder.start();
            
            // This start time feeds both updateAudioTimer and finishAudioRecording.
            audioStartTime = System.currentTimeMillis();
            
            if(AudioRecorder.AudioState.RECORDING != audioRecorder.getState()) {
                Toast.makeText(activity, R.string.screen_page_microphone_not_available_message, Toast.LENGTH_SHORT).show();
                audioRecorder.release();
                audioRecorder = null;
                audioFile.delete();
            } else {
                PowerManager pm = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
                // SCREEN_DIM_WAKE_LOCK keeps the CPU running and the screen on at reduced
                // brightness for the length of the recording.
                audioWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, AUDIO_WAKE_LOCK_TAG);
                audioWakeLock.acquire();
            }
            
            audioWarningShown = false;
        }
    }
    
    /**
     * The Handler binds to the calling thread's Looper, here the UI thread handling the click.
     * Each tick runs one second after the previous one, updates the timer, checks free space and
     * reposts itself; once isRecording is false it stops reposting.
     */
    private void startAudioTimer() {
        final PageEditor editor = this;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(editor.isRecording()) {
                    updateAudioTimer();
                    checkAudioSpace();
                    handler.postDelayed(this, TIMER_DELAY_MILLIS);
                }
            }
            
        }, TIMER_DELAY_MILLIS);
    }
    
    /**
     * Splits the time since audioStartTime into fields. For example 3,725,000 ms gives 3725 s, 62
     * min and 1 h; after the remainders that is 1 h 2 min 5 s, printed as "01:02:05". Under one
     * hour only minutes and seconds appear, so 125,000 ms prints "02:05".
     */
    private void updateAudioTimer() {
        long currentTime = System.currentTimeMillis();
        long elapsedTimeSeconds = (currentTime - audioStartTime) / TIMER_DELAY_MILLIS;
        int elapsedTimeMinutes = (int)(elapsedTimeSeconds / MAX_TIMER_SECONDS);
        int elapsedTimeHours = (int)(elapsedTimeMinutes / MAX_TIMER_MINUTES);
        elapsedTimeMinutes = elapsedTimeMinutes % MAX_TIMER_MINUTES;
        elapsedTimeSeconds = elapsedTimeSeconds % MAX_TIMER_SECONDS;

        String oldValue = this.audioTimerText;
            if (elapsedTimeHours == 0) {
            this.audioTimerText = String.format("%1$02d:%2$02d", 
                    elapsedTimeMinutes, elapsedTimeSeconds);
        } else {
            this.audioTimerText = String.format("%1$02d:%2$02d:%3$02d", 
                    elapsedTimeHours, elapsedTimeMinutes, elapsedTimeSeconds);
        }
        propertyChangeSupport.firePropertyChange("audioTimerText", oldValue, this.audioTimerText);
    }
    
    /**
     * Stops and prompts below the stop threshold; between the two thresholds the warning shows
     * once until the next recording resets the flag. The stop branch fires the same unchecked and
     * hidden events as the record button.
     */
    private void checkAudioSpace() {
        long spaceLeft = StorageUtils.getAvailableBytes();
        if(spaceLeft < LOW_SPACE_STOP_BYTES) {
            stopRecordingAndPromptName();
            Toast.makeText(activity, R.string.screen_page_audio_stopped_because_of_little_space_left, Toast.LENGTH_SHORT).show();
            propertyChangeSupport.firePropertyChange("audioButtonChecked", true, false);
            propertyChangeSupport.firePropertyChange("audioTimerVisibility", View.VISIBLE, View.GONE);
        } else if(spaceLeft < LOW_SPACE_WARNING_BYTES && !audioWarningShown) {
            Toast.makeText(activity, R.string.screen_page_sdcard_space_close_to_end_warning_message, Toast.LENGTH_SHORT).show();
            audioWarningShown = true;
        }
    }
    
    /**
     * Passes the duration in milliseconds, for example 90,500 for a start 90.5 seconds ago, and
     * does nothing unless a recording with an id is active.
     */
    public final void finishAudioRecording(String name) {
        if (audioId != null && isRecording()) {
            long endTime = System.currentTimeMillis();
            long duration = endTime - audioStartTime;
            insertAudioRecording(name, audioId, duration);
        }
    }
    
    /**
     * Leaves ink mode and saves the drawn strokes. With no drawer the action runs at once.
     * Otherwise drawing is disabled and the editing bar shown; non-empty strokes go to an
     * InkSaveTask and the action runs after that save finishes, while an empty list runs the
     * action immediately.
     */
    public final void saveInk(final VoidAction action) {
        if (inkDrawer == null) {
            if(action!=null){
                action.invoke();
            }
            return;
        }
        inkDrawer.setDrawingEnabled(false);
        showEditingBar();
        ArrayList<InkDrawer.Stroke> strokes = inkDrawer.copyStrokes();
        if(strokes.size() != 0){
            InkSaveTask task = new InkSaveTask(page, getInkSaveOptions()){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The progress bar and touch blocker keep the page from changing while the
                    // save runs; setInputBlocker must have been called beforehand.
                    setProgressBarVisibility(View.VISIBLE);
                    inputBlocker.block();
                }
                
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // Strokes are cleared from the drawer only after the save completes, in
                    // onPostExecute on the UI thread.
                    inkDrawer.clear();
                    setProgressBarVisibility(View.GONE);
                    inputBlocker.unblock();
                    if(action!=null){
                        action.invoke();
                    }
                }
                
            };
            // The task receives the inverse of the scale. For example, 1/1.5 ≈ 0.667 maps screen
            // pixels back to unscaled units.
            float displayScale = 1.0f/getDisplayScale();
            task.setDocumentOffsetX(this.documentOffsetX);
            task.setDocumentOffsetY(this.documentOffsetY);
            task.setMaxZIndex(this.maxZIndex);
            task.setInkScale(this.inkScale);
            task.setDisplayScale(displayScale);
            task.setViewScrollX(getViewScrollX());
            task.setViewScrollY(getViewScrollY());
            task.execute(strokes);
        } else {
            if(action!=null){
                action.invoke();
            }
        }
    }
    
    /**
     * Same save as in saveInk, but for strokes supplied by the caller, without leaving ink mode or
     * checking for an empty list.
     */
    private void saveInkStrokes(ArrayList<InkDrawer.Stroke> strokes, final VoidAction action) {
        InkSaveTask task = new InkSaveTask(page, getInkSaveOptions()){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressBarVisibility(View.VISIBLE);
                inputBlocker.block();
            }
            
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                inkDrawer.clear();
                setProgressBarVisibility(View.GONE);
                inputBlocker.unblock();
                if(action!=null){
                    action.invoke();
                }
            }
            
        };
        // Same setup as in saveInk: the inverse scale plus the document offset, scale and view
        // scroll.
        float displayScale = 1.0f/this.getDisplayScale();
        task.setDocumentOffsetX(this.documentOffsetX);
        task.setDocumentOffsetY(this.documentOffsetY);
        task.setMaxZIndex(this.maxZIndex);
        task.setInkScale(this.inkScale);
        task.setDisplayScale(displayScale);
        task.setViewScrollX(getViewScrollX());
        task.setViewScrollY(getViewScrollY());
        task.execute(strokes);
    }
    
    public final void setInkScale(final float inkScale){
        this.inkScale = inkScale;
    }
    
    /**
     * Kept until the next ink save, which passes both offsets to the task.
     */
    public final void setDocumentOffset(int documentOffsetX, int documentOffsetY){
        this.documentOffsetX = documentOffsetX;
        this.documentOffsetY = documentOffsetY;
    }
    
    /**
     * Hooks each subclass implements against its document view; the listeners above call them on
     * the UI thread as buttons are pressed.
     */
    protected abstract void toggleItalic();
    
    protected abstract void toggleStrike();

    protected abstract void toggleUnderline();

    protected abstract void setPlainParagraph();
    
    protected abstract void setBulletList();
    
    protected abstract void setNumberedList();
    
    /**
     * Must return one of the three text modes, or the paragraph menu throws while being built.
     */
    protected abstract ParagraphType getParagraphType();
    
    /**
     * Read by findTextSizeIndex to choose the nearest preset size and its icon.
     */
    protected abstract int getFontSize();
    
    /**
     * Dismisses the active tool panel.
     */
    protected abstract void dismissComboPanel();
    
    /**
     * Sets the font size
     * @param fontSize one of TextStyle.FONT_SIZES
     */
    protected abstract void setFontSize(int fontSize);
    
    /**
     * Sets document ImageAttachment
     * @param fileUri Uri to a document image file
     */
    protected abstract void setImage(Uri fileUri);

    protected abstract void applyTextColor(ColorKey format);
    
    protected abstract void insertAudioRecording(final String name, final String audioId, long duration);
    
    protected abstract void insertAttachment(final String attachmentId, final String path, final String name, final File attachmentFile);
    
    public abstract int getTextColor();

    protected abstract void startAddText();
    
    protected abstract void stopInkEditing();
    
    protected abstract InkSaveTask.InkSaveOptions getInkSaveOptions();
    
    protected abstract int getViewScrollY();
    
    protected abstract int getViewScrollX();
    
    /**
     * Multiplies brush widths and is inverted for InkSaveTask, so a zero value would give an
     * infinite inverse.
     */
    protected abstract float getDisplayScale();
    
    protected abstract void undo();
    
    protected abstract void indent();
    
    protected abstract void outdent();
    
    protected abstract boolean isStrikethrough();
    
    protected abstract boolean isUnderlined();
    
    protected abstract boolean isItalic();
    
    protected abstract boolean isBold();
    
    protected abstract void toggleBold();
    
    /**
     * Button ids of the text-size picker; index i selects TextStyle.FONT_SIZES[i] when that index
     * exists.
     */
    protected int[] TEXT_SIZE_ITEM_IDS = {
        R.id.text_size_item_1, R.id.text_size_item_2, R.id.text_size_item_3, R.id.text_size_item_4, R.id.text_size_item_5
    };
    
    /**
     * Button ids of the brush picker; index i selects InkBitmapRenderer.strokeWidths[i] through
     * setBrushWidth.
     */
    protected static final int[] BRUSH_WIDTH_ITEM_IDS = {
        R.id.brush_width_item_0, R.id.brush_width_item_1, R.id.brush_width_item_2, R.id.brush_width_item_3, R.id.brush_width_item_4
    };
    /**
     * Initial brush index, the third of the five width buttons.
     */
    private static final int DEFAULT_BRUSH_INDEX = 2;
    
    /**
     * Set each time the text-size popup is built; the per-button listeners read it to uncheck
     * every size button.
     */
    protected TextSizePicker textSizePanel;

}
