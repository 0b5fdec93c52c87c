package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Persists PageEditor contents
 */
public final class PageCommandSaver {

    private static final String LOG_TAG = "PageEditor";
    private static final String COMMAND_SET_TAG_COMPLETION = "SetTagCompletion";
    private static final String KEY_OWNER_ID = "ownerID";
    private static final String KEY_INDEX = "index";
    private static final String KEY_COMPLETED = "completed";
    private static final String KEY_ID = "id";
    private static final String KEY_CONTENT = "content";
    private static String COMMAND_TEXT_EDIT = "TextEdit";
    private static final String COMMAND_INSERT_MEDIA_INDEX = "InsertMediaIndex";
    private static final String KEY_MEDIA_ID = "mediaID";
    private static final String KEY_TIME_INDEX = "timeIndex";

    /**
     * Meta-data and the data saved locally
     */
    private final FeedEntry page;

    /**
     * The context to act in
     */
    private final Context context;

    /**
     * HTML content to be saved to an HTML file
     */
    private String htmlContent;

    /**
     * Plain-text content to be saved to the DB index data
     */
    private String plainContent;

    /**
     * The JavaScript commands to apply into the DB
     */
    private ArrayList<Command> commands = new ArrayList<Command>();

    /**
     * Database in which the commands are saved
     */
    private SQLiteDatabase database;

    /**
     * Creates a new instance with the specified data source
     *
     * @param context The context to work in. Must be non-null reference.
     * @param page    The page to be saved
     */
    public PageCommandSaver(Context context, FeedEntry page) {
        // parameter check
        Preconditions.checkNotNull(context,
                "'context' must be non-null reference");

        Preconditions.checkNotNull(page,
                "page is null");

        // initialize member variables
        this.context = context;
        this.page = page;
    }

    /**
     * Sets the HTML content to be saved to the pages file.
     *
     * @param htmlContent non-null reference to the new content to be persisted into the pages' file.
     */
    public void setHtmlContent(String htmlContent) {
        // parameter check
        Preconditions.checkNotNull(htmlContent, "htmlContent is null");

        // store
        this.htmlContent = htmlContent;
    }

    /**
     * Sets the plain-text content of the page.
     *
     * @param plainContent non-null reference to the new page plain-text contents
     */
    public void setPlainContent(String plainContent) {
        // parameter check
        Preconditions.checkNotNull(plainContent, "plainContent is null");

        // store
        this.plainContent = plainContent;
    }

    /**
     * Adds the command of the specified type with the current date into the command queue.
     *
     * @param command The type of the command to be queued. Must be non-null reference.
     * @param args    The arguments to the command as a JSON object. Must be non-null reference, may be empty.
     */
    public void addCommand(String command, String args) {
        // parameter check
        Preconditions.checkNotNull(command, "type is null");
        Preconditions.checkNotNull(args, "args is null");

        // create a new command instance with the date
        Command cmd = new Command();
        // The command carries the page id, so every queued command is tied to the page it
        // was made on.
        cmd.setPageId(page.getId());
        cmd.setDate(new Date());
        cmd.setType(command);

        // extract and add the command arguments
        JSONTokener parser = new JSONTokener(args);
        try {
            // The args must parse to a JSON object. A top-level array or primitive is logged and
            // the command is dropped.
            Object content = parser.nextValue();
            if (content instanceof JSONObject) {
                JSONObject params = (JSONObject) content;

                Iterator<?> iterator = params.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // Every value is stored as a string, so numbers and booleans arrive as text
                    // and are parsed again when applied.
                    String value = params.getString(key);
                    KeyValuePair argument = new KeyValuePair(key, value);
                    cmd.addArgument(argument);
                }

                // command valid -> add
                commands.add(cmd);
            } else {
                Log.e(LOG_TAG, "JSONArray not expected in command args - skipping command");
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Invalid JSON in command args", e);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "Invalid type of command argument", e);
        }
    }

    /**
     * Adds the specified command into the queue of commands
     *
     * @param command The command to be queued into the command queue. Must be non-null reference.
     */
    public void queueCommand(Command command) {
        // parameter check
        Preconditions.checkNotNull(command, "command is null");

        // set the page id into the command
        command.setPageId(page.getId());

        // add into the queue
        commands.add(command);
    }

    /**
     * Detects if the page has content, making it a valid entry to be saved.
     *
     * @return <code>true</code> if the entry has content, <code>false</code> if not
     */
    public boolean hasContent() {
        // Both contents must have been set since the last save. save() needs both and clears them
        // on success.
        return plainContent != null && htmlContent != null;
    }

    /**
     * Persists all the changes to the entry
     *
     * @param db The database in which the save shall be made. Must be non-null reference.
     * @throws IOException iff the page html file cannot be written; nothing is then saved
     */
    public void save(SQLiteDatabase db) throws IOException {
        // parameter check
        Preconditions.checkNotNull(db, "db is null");
        this.database = db;

        // start transaction
        database.beginTransaction();
        // Every write below shares one transaction, so a failed file write rolls back the command
        // and metadata rows too.
        try {
            // open the database and create tag saver instance
            TagDatabase tagDb = new TagDatabase(database);
            CommandStore commandStore = new CommandStore(database);

            // apply local changes
            boolean resyncNeeded = false;
            // Each command is first stored for id sync. One that fails to store is skipped and not
            // applied locally.
            for (Command cmd : commands) {
                // store the command for ids sync
                if (!commandStore.insertCommand(cmd)) {
                    Log.e(LOG_TAG, "Failed to store command in db");
                    continue;
                }

                // tag completion
                if (cmd.getType().equals(COMMAND_SET_TAG_COMPLETION)) {
                    KeyValuePair ownerIdArg = cmd.getArgument(KEY_OWNER_ID);
                    KeyValuePair tagIndexArg = cmd.getArgument(KEY_INDEX);
                    KeyValuePair completedArg = cmd.getArgument(KEY_COMPLETED);

                    boolean updated = false;
                    // Missing arguments, a null owner id or a negative index count as a failed
                    // update and set the resync flag.
                    if (completedArg != null && ownerIdArg != null && tagIndexArg != null) {
                        String ownerId = ownerIdArg.getValue();
                        int index = SizeFormatter.parseIndex(tagIndexArg.getValue());
                        boolean completed = Boolean.parseBoolean(completedArg.getValue());
                        if (ownerId != null && index >= 0) {
                            updated = tagDb.updateState(ownerId, index, completed ? 1 : 0)
                                    ;
                        }
                    }
                    // Any failed tag update, for whatever reason, means the local tag state may
                    // differ from the page, so the user is told to resync.
                    if (!updated) {
                        // force-resync needed
                        resyncNeeded = true;
                    }
                }

                // text edit
                if (cmd.getType().equals(COMMAND_TEXT_EDIT)) {
                    KeyValuePair idArg = cmd.getArgument(KEY_ID);
                    if (idArg != null && idArg.getValue() != null) {
                        // get the value
                        KeyValuePair htmlArg = cmd.getArgument(KEY_CONTENT);
                        if (htmlArg != null && htmlArg.getValue() != null) {
                            // Tags are stripped before Html.fromHtml, so that call only decodes
                            // entities into the plain text.
                            String plain =
                                    Html.fromHtml(htmlArg.getValue().replaceAll("<[a-zA-Z/][^>]*>", ""), null, null).toString();

                            // store
                            tagDb.updateText(idArg.getValue(), plain);
                        }
                    }
                }
            }

            //check if we need to force resync after applying the local changes
            if (resyncNeeded) {
                // Toast must be shown from a thread with a Looper, so save() is expected to run on
                // the UI thread.
                Toast.makeText(context,
                        R.string.error_need_to_tags_resync_due_db_update, Toast.LENGTH_LONG).show();
            }

            // update the page content in db
            updatePlainText(plainContent);

            // update the last update date of the page
            updateModifiedDate();

            // save html, omitting the jscript extension
            writeHtmlFile(htmlContent);

            // commit the transaction
            db.setTransactionSuccessful();

            // clear the page for reuse
            reset();

        } catch (IOException e) {
            // The failed write is logged and passed on to the caller. Database or null content
            // errors also end the transaction in finally and then propagate.
            Log.e(LOG_TAG, "Failed to save page html content", e);
            throw e;
        } finally {
            // always end the transaction
            database.endTransaction();
        }
    }

    /**
     * Resets the command saver for another content saving.
     */
    private void reset() {
        // After this hasContent() is false until both contents are set again.
        plainContent = null;
        htmlContent = null;
        commands.clear();
    }

    /**
     * Writes the specified string into the page html file
     *
     * @param htmlContent The html content to be saved. Mustn't be null.
     * @throws IOException iff an I/O error occurs
     */
    private void writeHtmlFile(String htmlContent) throws IOException {
        // parameter check
        Preconditions.checkNotNull(htmlContent, "htmlContent is null");

        // clear the JavaScript hint
        htmlContent = htmlContent.replaceFirst("<script [^>]*mobilenoter.js[^>/]*(>\\p{Space}*</script>|/>)", "");

        // open the file
        final Uri fileUri = Uri.parse(page.getLink());
        Environment.getExternalStorageDirectory();
        final String filename = fileUri.getPath();
        final File file = new File(filename);
        final FileOutputStream stream = new FileOutputStream(file);
        try {
            // save the html
            final String content = htmlContent;
            // String.getBytes() uses the platform default charset.
            stream.write(content.getBytes());
        } finally {
            // close the stream
            stream.close();
        }
    }

    /**
     * Updates the plain-text index of the page
     *
     * @param plainContent the plain-text content to update. Must be non-null reference.
     */
    private void updatePlainText(String plainContent) {
        // parameter check
        Preconditions.checkNotNull(plainContent, "plainContent is null");

        // store
        NotebookStore store = new NotebookStore(database);
        // The index text is stored lower-cased for case-insensitive matching.
        store.setSearchContent(page, plainContent.toLowerCase());
    }

    /**
     * Sets the date of last modification
     *
     * @param date the specific date. Must be non-null reference.
     */
    private void setModifiedDate(Date date) {
        // parameter check
        Preconditions.checkNotNull(date, "date is null");

        // store
        NotebookStore store = new NotebookStore(database);
        page.setDate(date);
        store.saveDate(page, date);
    }

    /**
     * Updates the date of last modification to the current date
     */
    private void updateModifiedDate() {
        // get and update
        Date date = new Date();
        Preconditions.checkNotNull(date, "date is null");

        // store
        NotebookStore store = new NotebookStore(database);
        page.setDate(date);
        store.saveDate(page, date);
    }


    /**
     * Repeats the command loop of save() without a transaction, and uses the database from the
     * last save call.
     */
    private void applyCommands() {


        // open the database and create tag saver instance
        TagDatabase tagDb = new TagDatabase(database);
        CommandStore commandStore = new CommandStore(database);

        // apply local changes
        boolean resyncNeeded = false;
        for (Command cmd : commands) {
            // store the command for ids sync
            if (!commandStore.insertCommand(cmd)) {
                Log.e(LOG_TAG, "Failed to store command in db");
                continue;
            }

            // tag completion
            if (cmd.getType().equals(COMMAND_SET_TAG_COMPLETION)) {
                KeyValuePair ownerIdArg = cmd.getArgument(KEY_OWNER_ID);
                KeyValuePair tagIndexArg = cmd.getArgument(KEY_INDEX);
                KeyValuePair completedArg = cmd.getArgument(KEY_COMPLETED);

                boolean updated = false;
                if (completedArg != null && ownerIdArg != null && tagIndexArg != null) {
                    String ownerId = ownerIdArg.getValue();
                    int index = SizeFormatter.parseIndex(tagIndexArg.getValue());
                    boolean completed = Boolean.parseBoolean(completedArg.getValue());
                    if (ownerId != null && index >= 0) {
                        updated = tagDb.updateState(ownerId, index, completed ? 1 : 0)
                                ;
                    }
                }
                if (!updated) {
                    // force-resync needed
                    resyncNeeded = true;
                }
            }

            // text edit
            if (cmd.getType().equals(COMMAND_TEXT_EDIT)) {
                // get the id
                KeyValuePair idArg = cmd.getArgument(KEY_ID);
                if (idArg != null && idArg.getValue() != null) {

                    // get the value
                    KeyValuePair htmlArg = cmd.getArgument(KEY_CONTENT);
                    if (htmlArg != null && htmlArg.getValue() != null) {
                        String plain =
                                Html.fromHtml(htmlArg.getValue().replaceAll("<[a-zA-Z/][^>]*>", ""),
                                        null, null).toString();

                        // store
                        tagDb.updateText(idArg.getValue(), plain);
                    }
                }
            }
        }

        //check if we need to force resync after applying the local changes
        if (resyncNeeded) {
            Toast.makeText(context,
                    R.string.error_need_to_tags_resync_due_db_update, Toast.LENGTH_LONG).show();
        }
    }


    private static void applyTextEdit(Command command, TagDatabase tagSaver) {
        // get the id
        KeyValuePair idArg = command.getArgument(KEY_ID);
        if (idArg != null && idArg.getValue() != null) {

            // get the value
            KeyValuePair htmlArg = command.getArgument(KEY_CONTENT);
            if (htmlArg != null && htmlArg.getValue() != null) {
                String plain =
                        Html.fromHtml(htmlArg.getValue().replaceAll("<[a-zA-Z/][^>]*>", ""),
                                null, null).toString();

                // store
                tagSaver.updateText(idArg.getValue(), plain);
            }
        }
    }

    /**
     * Returns false for missing arguments, a null owner id or a negative parsed index, and
     * otherwise the result of updateState.
     */
    private static boolean applySetTagCompletion(Command command, TagDatabase tagSaver) {

        KeyValuePair ownerIdArg = command.getArgument(KEY_OWNER_ID);
        KeyValuePair tagIndexArg = command.getArgument(KEY_INDEX);
        KeyValuePair completedArg = command.getArgument(KEY_COMPLETED);

        if (completedArg == null || ownerIdArg == null || tagIndexArg == null) {
            return false;
        }
        String ownerId = ownerIdArg.getValue();
        int index = SizeFormatter.parseIndex(tagIndexArg.getValue());
        boolean completed = Boolean.parseBoolean(completedArg.getValue());
        if (ownerId == null || index < 0) {
            return false;
        }

        // store
        return tagSaver.updateState(ownerId, index, completed ? 1 : 0);
    }


    /**
     * Adds an insert media index command with the current date into the queue.
     *
     * @param id        The identifier of the command. Must be non-null reference.
     * @param mediaId   The media identifier. Must be non-null reference.
     * @param timeIndex The time index from the beginning of the audio file.
     */
    public void addInsertMedia(String id, String mediaId, long timeIndex) {
        // parameter check
        Preconditions.checkNotNull(id, "id is null");
        Preconditions.checkNotNull(mediaId, "mediaId is null");

        // create a new command instance with the date
        Command cmd = new Command();
        // Same page id stamp as addCommand. queueCommand below sets it again to the same value.
        cmd.setPageId(page.getId());
        cmd.setDate(new Date());
        cmd.setType(COMMAND_INSERT_MEDIA_INDEX);

        // add the command arguments
        cmd.addArgument(new KeyValuePair(KEY_ID, id));
        cmd.addArgument(new KeyValuePair(KEY_MEDIA_ID, mediaId));
        // The time index is stored as decimal text, as all argument values are strings.
        cmd.addArgument(new KeyValuePair(KEY_TIME_INDEX, String.valueOf(timeIndex)));

        // add into queue
        queueCommand(cmd);
    }

}
