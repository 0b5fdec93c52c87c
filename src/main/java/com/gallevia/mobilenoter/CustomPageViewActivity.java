/*
 * Hosts a page editor: it reads a page directory's page.xml, builds a view model from it, hands
 * that model to the editor, and wires the toolbar buttons and options menu to editing calls.
 * Loading and saving each run inside a ProgressTask, which shows a spinner while its background
 * step starts a worker thread with a 256 KB stack and joins it. The FileResources created during
 * loading is shared with the editor as its bitmap source and is released in onStop. onResume loads
 * only while the editor holds no page. When the activity comes back into view, onRestart rebuilds
 * the view from the page already in memory instead of reading the disk again.
 */
package com.gallevia.mobilenoter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jallarix.OneNoteParser.model.OneNote.API.Page;
import com.gallevia.mobilenoter.widget.MNPageEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.simpleframework.xml.core.Persister;

import unnamed.BitmapLoader;
import unnamed.NotebookEditor;
import unnamed.OnAttachmentOpenListener;
import unnamed.PageUtils;
import unnamed.PageViewBuilder;

public final class CustomPageViewActivity extends Activity {

    /**
     * Intent extra holding the page directory path. PageListActivity writes the same literal, so
     * the two strings must stay identical.
     */
    private static String PAGE_DIR_PATH_KEY = "mobilenoter.customeditor.page_dir_path";
    private static final String LOG_TAG = "CustomPageViewActivity";
    MNPageEditor pageEditor;
    private Button undoButton, redoButton, normalScaleButton;
    /**
     * Null until loadPage runs on its worker thread. showPage passes it to the view builder, and
     * onStop releases it.
     */
    FileResources resources;
    /**
     * Set in onResume from the intent extra or the fallback path. The save actions and image
     * insertion use it as the target directory.
     */
    private String pageDir;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custom_page_view);
        pageEditor = findViewById(R.id.page_view);
        undoButton = findViewById(R.id.btn_undo);
        redoButton = findViewById(R.id.btn_redo);
        normalScaleButton = findViewById(R.id.btn_normal_scale);
        // Captured so the anonymous listeners below can reach the editor field through an explicit
        // reference.
        final CustomPageViewActivity activity = this;
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                activity.pageEditor.undo();
                // An undo can make a redo possible, so the redo button's enabled state is re-read
                // from the editor after each step.
                redoButton.setEnabled(activity.pageEditor.canRedo());
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                activity.pageEditor.redo();
                redoButton.setEnabled(activity.pageEditor.canRedo());
            }
        });
        normalScaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                activity.pageEditor.setScale(1.0f);
            }
        });
        final ToggleButton boldButton = findViewById(R.id.btn_bold);
        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The toggle asks the editor for the current style rather than trusting the
                // button's own checked state, then forces the button to match. The italic,
                // underline and strikethrough buttons below follow the same pattern.
                if (activity.pageEditor.isBold()) {
                    activity.pageEditor.clearBold();
                    boldButton.setChecked(false);
                }
                else {
                    activity.pageEditor.setBold();
                    boldButton.setChecked(true);
                }
            }
        });
        final ToggleButton italicButton = findViewById(R.id.btn_italic);
        italicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (activity.pageEditor.isItalic()) {
                    activity.pageEditor.clearItalic();
                    italicButton.setChecked(false);
                }
                else {
                    activity.pageEditor.setItalic();
                    italicButton.setChecked(true);
                }
            }
        });
        final ToggleButton underlineButton = findViewById(R.id.btn_underline);
        underlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (activity.pageEditor.isUnderline()) {
                    activity.pageEditor.clearUnderline();
                    underlineButton.setChecked(false);
                }
                else {
                    activity.pageEditor.setUnderline();
                    underlineButton.setChecked(true);
                }
            }
        });
        final ToggleButton strikethroughButton = findViewById(R.id.btn_strikethrough);
        strikethroughButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (activity.pageEditor.isStrikethrough()) {
                    activity.pageEditor.clearStrikethrough();
                    strikethroughButton.setChecked(false);
                }
                else {
                    activity.pageEditor.setStrikethrough();
                    strikethroughButton.setChecked(true);
                }
            }
        });
        final Button textSizeButton = findViewById(R.id.btn_text_size);
        textSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The labels are parsed to integers when chosen: picking index 2 gives "16", so
                // setFontSize(16) is called and the button shows "16".
                final CharSequence[] sizes = new CharSequence[]{"11", "14", "16", "18"};
                final AlertDialog dialog =
                        new AlertDialog.Builder(activity).setItems(sizes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        // Rejects any index outside the list before it is used to index sizes.
                        if (which >= 0 && sizes.length > which) {
                            try {
                                final String selectedText = sizes[which].toString();
                                final int fontSize = Integer.parseInt(selectedText);
                                activity.pageEditor.setFontSize(fontSize);
                                textSizeButton.setText(selectedText);
                            } catch (final NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).create();
                dialog.show();
            }
        });

        final Button textColorButton = findViewById(R.id.btn_text_color);
        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // textColors and colors are parallel arrays matched by index, so choosing "Blue"
                // at index 1 applies Color.BLUE.
                final CharSequence[] textColors = new CharSequence[]{"Red", "Blue", "Green", "Black"};
                final int[] colors = new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.BLACK};
                final AlertDialog dialog =
                        new AlertDialog.Builder(activity).setItems(textColors, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        if (which >= 0 && colors.length > which) {
                            activity.pageEditor.setFontColor(colors[which]);
                        }
                    }
                }).create();
                dialog.show();
            }
        });
        final ToggleButton paragraphNormalButton = findViewById(R.id.btn_paragraph_normal);
        final ToggleButton paragraphListButton = findViewById(R.id.btn_paragraph_list);
        paragraphNormalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Converts the paragraph only when it is a list. Both toggles are then set from
                // the editor's state, so exactly one of them ends up checked.
                if (activity.pageEditor.isListParagraph()) {//turn a list paragraph back into a normal one
                    activity.pageEditor.setNormalParagraph();
                }
                final boolean isChecked = activity.pageEditor.isListParagraph();
                paragraphListButton.setChecked(isChecked);
                paragraphNormalButton.setChecked(!isChecked);
            }
        });
        paragraphListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Mirror of the handler above: converts only a normal paragraph, then syncs both
                // toggles from the editor.
                if (!activity.pageEditor.isListParagraph()) {//turn a normal paragraph into a list
                    activity.pageEditor.setListParagraph();
                }
                final boolean isChecked = activity.pageEditor.isListParagraph();
                paragraphListButton.setChecked(isChecked);
                paragraphNormalButton.setChecked(!isChecked);
            }
        });
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
        // Rebuilds the view model from the page object the editor already holds, so edits made in
        // memory survive without re-reading page.xml.
        if (this.pageEditor != null && this.pageEditor.getPage() != null) {
            showPage(this.pageEditor.getPage());
        }
    }

    private void showPage(final Page page) {
        if (page != null) {
            // The builder receives the FileResources set up by loadPage together with the density
            // in dpi. The model it returns replaces whatever the editor was showing.
            final int screenDensity = getResources().getDisplayMetrics().densityDpi;
            final NotebookEditor notebookModel =
                    new PageViewBuilder(resources).buildPage(page, screenDensity);
            pageEditor.setPageViewModel(notebookModel);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Loading happens only while the editor has no page, so resuming after a pause does not
        // overwrite the in-memory page with the file on disk.
        if (this.pageEditor.getPage() == null) {
            this.pageDir = getIntent().getStringExtra(PAGE_DIR_PATH_KEY);
            if (this.pageDir == null) {
                // Fallback directory used when the intent carries no path extra.
                this.pageDir = "/mnt/sdcard/.mobilenoter/pages/{D415C3F7-B810-4459-B503-2ED718C48C47}{1}{B0}";
            }
            new ProgressTask("Loading page..."){
                @Override
                protected Object doInBackground(Object[] params) {
                    // execute() receives a String[], which becomes the varargs array itself, so
                    // this cast succeeds.
                    return loadInBackground((String[]) params);
                }
                private Void loadInBackground(String... params) {
                    if (params == null || params.length == 0)
                        return null;
                    final String path = params[0];
                    // loads on a thread with a larger stack
                    final Thread loadThread = new Thread(Thread.currentThread().getThreadGroup(), () -> loadPage(path), "loadPageThread", 256 * 1024);
                    // The loader thread runs loadPage, which reads the file and hands the result
                    // to the editor.
                    loadThread.start();
                    try {
                        // Joining keeps doInBackground busy until loading ends, so onPostExecute
                        // dismisses the spinner only afterwards. If the join is interrupted, the
                        // task ends early while the loader thread may still be running.
                        loadThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute(new String[]{this.pageDir});
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Recycles and drops every cached bitmap. A later showPage, for example from onRestart,
        // makes the loader decode them afresh.
        if (resources != null)
            resources.release();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_page_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        // Pending editing is committed first, so the undo and redo states read below include it.
        pageEditor.commitEditing();
        final MenuItem undoButton = menu.findItem(R.id.menu_page_view_undo);
        // Each item is looked up by id and skipped if the inflated menu does not contain it.
        if (undoButton != null) {
            undoButton.setEnabled(pageEditor.canUndo());
        }
        final MenuItem redoButton = menu.findItem(R.id.menu_page_view_redo);
        if (redoButton != null) {
            redoButton.setEnabled(pageEditor.canRedo());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_page_view_undo) {
            pageEditor.undo();
        }
        else if (item.getItemId() == R.id.menu_page_view_redo) {
            pageEditor.redo();
        }
        else if (item.getItemId() == R.id.menu_page_view_save) {
            // Saving needs the directory chosen in onResume; without it the request is only
            // logged.
            if (this.pageDir == null) {
                Log.e("MNCustomEditor", "Failed to save page: pageDir is null");
            }
            else {
                // Same save flow as savePage: the background step hands pageDir to savePageSync,
                // which blocks until writing ends.
                new ProgressTask("Saving page..."){
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return savePageFromArgs((String[]) params);
                    }
                    private Void savePageFromArgs(String... params) {
                        if (params == null || params.length == 0)
                            return null;
                        final String dir = params[0];
                        savePageSync(dir);
                        return null;
                    }
                }.execute(new String[]{this.pageDir});
            }
        }

        // Handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask base for load and save. Subclasses supply doInBackground. The dialog is
     * created and shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    abstract class ProgressTask extends AsyncTask
    {
        private final String message;
        private ProgressDialog progressDialog;
        private CustomPageViewActivity activity = CustomPageViewActivity.this;

        public ProgressTask(String message)
        {
            this.message = message;
        }
        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(Object result) {
            dismissProgress();
        }
        private void dismissProgress()
        {
            progressDialog.dismiss();
            // Redraws the editor once the background work has finished, so a freshly loaded or
            // saved page appears.
            activity.pageEditor.invalidate();
        }
    }

    private void flushEdits() {
        this.pageEditor.flushEdits();
    }

    // copies /sdcard/test.png into the page's Image folder and inserts it into the page
    private void copyTestImage() {
        try {
            final File imageDir = new File(pageDir, "Image");
            // If the Image folder is missing and cannot be created, the method returns without
            // copying or inserting anything.
            if (!imageDir.exists() && !imageDir.mkdir())
                return;

            final FileInputStream in = new FileInputStream("/sdcard/test.png");
            try {
                final FileOutputStream out = new FileOutputStream(new File(imageDir, "test.png"));
                try {
                    // Copies the whole source file from channel to channel, from offset 0 up to
                    // its current size.
                    in.getChannel().transferTo(0, in.getChannel().size(), out.getChannel());
                } finally {
                    // The nested finally blocks close the output stream first, then the input,
                    // even if the transfer throws.
                    out.close();
                }
            } finally {
                in.close();
            }
            // The path is relative to the page directory, the same base FileResources.loadBitmap
            // resolves against.
            this.pageEditor.insertImage("Image/test.png");

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same background save as the options menu's save item, guarded the same way against a missing
     * pageDir.
     */
    private void savePage() {
        if (this.pageDir == null) {
            Log.e("MNCustomEditor", "Failed to save page: pageDir is null");
        }
        else {
            new ProgressTask("Saving page..."){
                @Override
                protected Object doInBackground(Object[] params) {
                    return savePageFromArgs((String[]) params);
                }
                private Void savePageFromArgs(String... params) {
                    if (params == null || params.length == 0)
                        return null;
                    final String dir = params[0];
                    savePageSync(dir);
                    return null;
                }
            }.execute(new String[]{this.pageDir});
        }
    }



    /**
     * Runs on loadPageThread. FileResources is created and given to the editor before parsing, so
     * the view builder and the editor share one bitmap source and cache.
     */
    private void loadPage(final String dir) {
          resources = new FileResources(new File(dir));
          this.pageEditor.setResourcesProvider(resources);
        try {
            final File pageManifest = new File(dir, "page.xml");
            final FileInputStream manifestStream = new FileInputStream(pageManifest);
            final InputStreamReader pageReader = new InputStreamReader(manifestStream);

            // The Simple XML persister reads page.xml in non-strict mode, where the third argument
            // false lets the file contain elements and attributes the Page class does not map.
            final Page page = PageUtils.createPersister().read(Page.class, pageReader, false);
            Log.i("CustomPageView","Page name: " + page.name);
            showPage(page);
            this.pageEditor.setOnAttachmentOpenListener(new OnAttachmentOpenListener() {
                @Override
                public final void onAttachmentOpen(final String attachmentPath, final String attachmentName) {
                    if (attachmentPath == null) {
                        Log.e("CustomPageViewActivity", "path is null");
                    }
                    else {
                        // Attachment paths are resolved against the same page directory the page
                        // was loaded from.
                        final Uri uri = Uri.parse("file:///" + dir + "/" + attachmentPath);
                        // The MIME type comes from the file extension, so "a.pdf" gives "pdf" and
                        // then "application/pdf". An unknown extension gives a null type.
                        final String extension = MimeTypeMap.getFileExtensionFromUrl(attachmentPath);
                        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        try {
                            final Intent attachmentIntent = new Intent(Intent.ACTION_VIEW);
                            attachmentIntent.setDataAndType(uri, type);
                            attachmentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(attachmentIntent);
                        } catch (ActivityNotFoundException e) {
                        final String message = "Can't open attachment " + (attachmentName == null ? "" : attachmentName);
                        final Toast toast = Toast.makeText(CustomPageViewActivity.this, message, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                }
            });
        } catch (final IOException e) {
            // Any read or parse failure is only logged; showPage is not reached, so the editor
            // stays without a page model.
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void savePageSync(final String dir)
    {
        // Writing mirrors loading: a 256 KB stack thread, and the caller waits in join(). Any
        // exception during serialization is logged and shown in a toast, and the old page.xml
        // outcome is left to the serializer; the progress dialog closes either way.
        Thread savePageThread = new Thread(Thread.currentThread().getThreadGroup(), new Runnable() {
            @Override
            public final void run() {
                // Reads the editor's current page on this worker thread.
                final Page model = pageEditor.getPage();
                final Persister serializer = PageUtils.createPersister();
                try {
                    serializer.write(model, new File(dir, "page.xml"));
                    Log.i("MNCustomEditor", "Page saved successfully");
                } catch (final Exception e) {
                    Log.e("MNCustomEditor", "Failed to save page xml content", e);
                    // The toast is posted to the UI thread, since this failure path runs on
                    // savePageThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Toast.makeText(CustomPageViewActivity.this, R.string.error_operation_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }, "savePageThread", 256 * 1024);
        savePageThread.start();
        try {
            savePageThread.join();
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bitmap source backed by the page's directory on disk. Decoded bitmaps are cached by path
     * string, and one map serves both page and design images.
     */
    private static final class FileResources implements BitmapLoader {

        private final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
        private final File pageDir;
        private final File designDir;

        FileResources(final File pageDir) {
            this.pageDir = pageDir;
            // Design images live two levels above the page folder: for pageDir /a/pages/P this
            // resolves to /a/Design.
            this.designDir = new File(pageDir, "../../Design");
        }

        @Override
        public final void release() {
            for (final Bitmap bitmap : this.bitmapCache.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            this.bitmapCache.clear();
        }

        @Override
        public final Bitmap loadBitmap(final String path) {
            Bitmap bitmap = this.bitmapCache.get(path);
            // A missing entry or a recycled one causes a fresh decode from disk.
            if (bitmap == null || bitmap.isRecycled()) {
                try {
                    // decodeStream returns null for undecodable data. A cached null counts as
                    // missing, so the next call tries again.
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(pageDir, path)));
                    this.bitmapCache.put(path, bitmap);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public final Bitmap loadDesignBitmap(final String path) {
            Bitmap bitmap = this.bitmapCache.get(path);
            // Unlike loadBitmap, only a missing entry triggers a decode; a recycled bitmap still
            // in the map is returned as is.
            if (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(designDir, path)));
                    this.bitmapCache.put(path, bitmap);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }
    }

    /**
     * Same loader contract, reading from the app's assets. Page images come from basePath + path
     * and design images from the SharedDesign/ prefix.
     */
    private static final class AssetResources implements BitmapLoader {

        private final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
        private final AssetManager assets;
        private final String basePath;
        private final String designDirPrefix = "SharedDesign/";

        private AssetResources(final AssetManager assets, final String basePath) {
            this.assets = assets;
            this.basePath = basePath;
        }

        /**
         * Nothing is recycled or cleared here; cached bitmaps stay in the map.
         */
        @Override
        public final void release() {
        }

        @Override
        public final Bitmap loadBitmap(final String path) {
            Bitmap bitmap = this.bitmapCache.get(path);
            if (bitmap == null) {
                try {
                    final InputStream is = assets.open(basePath + path);
                    bitmap = BitmapFactory.decodeStream(is);
                    this.bitmapCache.put(path, bitmap);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public final Bitmap loadDesignBitmap(final String path) {
            Bitmap bitmap = this.bitmapCache.get(path);
            if (bitmap == null) {
                try {
                    final InputStream is = assets.open(this.designDirPrefix + path);
                    bitmap = BitmapFactory.decodeStream(is);
                    this.bitmapCache.put(path, bitmap);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }
    }
}
