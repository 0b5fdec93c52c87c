/*
 * Synchronises a local note database and its page folders with a remote server. sync logs in,
 * fetchRemoteTree lists every remote notebook, section and page into the instance lists and id
 * sets, and syncPages runs one PageSyncTask per changed page on a two-thread pool to upload newer
 * local content or download newer remote content. applyRemoteChanges then prunes local entries
 * missing remotely, queues remote field changes in dbWriter and newer local notebooks and sections
 * in conflicts, pushes the conflicts to the server and applies the database writes. These steps
 * share the id sets, remote lists and pageContents, so they must run in this order on one
 * instance, after setRemoteServer.
 */
package com.gallevia.mobilenoter.sync.facade;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.gallevia.mobilenoter.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.AppException;
import unnamed.ColorKey;
import unnamed.CommandStore;
import unnamed.FeedEntry;
import unnamed.FeedSection;
import unnamed.FilesUtils;
import unnamed.NotebookStore;
import unnamed.NoteDatabaseHelper;
import unnamed.Notebook;
import unnamed.NotebookList;
import unnamed.OperationException;
import unnamed.PageSummary;
import unnamed.Preconditions;
import unnamed.QuickStartGuideBuilder;
import unnamed.Section;
import unnamed.SectionGroup;
import unnamed.SizeCallback;
import unnamed.SoapFault;
import unnamed.SyncUtils;

/**
 * Per-run state lives in instance fields that sync clears at its start, so one instance can serve
 * several runs, but the lists always describe the latest run only.
 */
public final class RemoteDataLoader {

    /**
     * Pool job for one remote page. syncPages chooses the action code: 1 uploads the local page
     * and then downloads it again, and 2 only downloads the remote page. syncPages reads the
     * PageRecord result through the task's Future.
     */
    private final class PageSyncTask implements Callable {

        @Override
        public final Object call() throws Exception {
            return syncPage();
        }

        /**
         * An exception from upload or download reaches syncPages as an ExecutionException. The
         * finally block still calls reportProgress, so every task that starts counts once towards
         * completedCount, whether it succeeds or fails.
         */
        private PageRecord syncPage()
                throws Exception {
            PageRecord result = null;

            try {
                // After an upload the page is downloaded again while the server is still
                // connected, so the local copy matches what the server now holds. When the server
                // is disconnected, only a bare record keyed by the page's external uid is returned.
                if (1 == action) {
                    // The content goes up first because it yields the descriptor that
                    // uploadPageInfo links to the page metadata. The section id comes from the
                    // remote listing, not from the local page.
                    ContentDescriptor descriptor = uploadPageContent(localPage, db);
                    String sectionId = remotePage.getSectionId();
                    uploadPageInfo(localPage, sectionId, descriptor);

                    if (remoteServer.isConnected()) {
                        result = downloadAndClearCommands();
                    } else {
                        // This record is not marked complete here, so syncPages leaves it out of
                        // pageContents and mergePages writes no content for it, yet the page still
                        // counts as synced.
                        result = new PageRecord(localPage.getExternalUid());
                    }
                } else if (2 == action) {
                    result = downloadAndClearCommands();
                }
            } finally {
                // The interrupt flag is only logged and stays set. downloadPageContent checks the
                // same flag before it marks a record complete.
                if (Thread.currentThread().isInterrupted()) {
                    Log.d(TAG, "Thread interrupted");
                }
                reportProgress();
            }

            return result;
        }

        /**
         * Queued commands for the local page are dropped only after downloadPageContent returns
         * without throwing. If that call throws, the commands stay queued for a later run. A page
         * that exists only remotely has no local entry, so this step is skipped for it.
         */
        private PageRecord downloadAndClearCommands() throws IOException {
            PageRecord result = downloadPageContent(remotePage);

            if (localPage != null) {
                deleteQueuedCommands(localPage, db);
            }

            return result;
        }

        /**
         * remotePage and db must be non-null. localPage may be null only with action 2, because
         * action 1 reads the local page's uid, name and content. syncPages chooses action 1 only
         * when a local page exists.
         */
        private PageSyncTask(SQLiteDatabase sqlitedatabase, RemotePageInfo remotepageinfo, FeedEntry feedentry, int action) {
            Preconditions.checkNotNull(remotepageinfo, "remotePage is null");
            Preconditions.checkNotNull(sqlitedatabase, "'db' must be non-null reference");
            db = sqlitedatabase;
            remotePage = remotepageinfo;
            localPage = feedentry;
            PageSyncTask.this.action = action;
        }

        /**
         * Every task of one run receives the same database handle. syncPages closes it when its
         * polling loop ends.
         */
        private final SQLiteDatabase db;
        private RemotePageInfo remotePage;
        private FeedEntry localPage;
        private int action;
    }

    /**
     * A null left argument sorts first, even when both arguments are null. Otherwise the orderNum
     * difference decides, so orders 3 and 5 give -2 and the section with 3 is listed first.
     */
    private static int compareByOrderNum(RemoteSectionInfo left, RemoteSectionInfo right) {
        if (left == null) {
            return -1;
        }
        if (right == null) {
            return 1;
        } else {
            return left.getOrderNum() - right.getOrderNum();
        }
    }

    /**
     * fetchRemoteTree sorts each notebook's sections with this comparator. mergeSections relies on
     * that ascending order when it walks backwards to find a section's parent group.
     */
    private final class SectionLevelComparator implements Comparator {

        @Override
        public final int compare(Object first, Object second) {
            RemoteSectionInfo left = (RemoteSectionInfo) first;
            RemoteSectionInfo right = (RemoteSectionInfo) second;

            return RemoteDataLoader.compareByOrderNum(left, right);
        }

        private SectionLevelComparator() {
            super();
        }
    }

    /**
     * Removes the pending commands stored for the page once its content has been refreshed from
     * the server.
     */
    private static void deleteQueuedCommands(FeedEntry feedentry, SQLiteDatabase sqlitedatabase) {
        CommandStore commandstore = new CommandStore(sqlitedatabase);
        commandstore.deleteCommandsForPage(feedentry);
    }

    /**
     * Only allocates empty collections and keeps the asset manager. sync also needs
     * setRemoteServer and mounted external storage.
     */
    public RemoteDataLoader(Context context) {
        sectionComparator = new SectionLevelComparator();
        progressLock = new Object();
        remoteServer = null;
        succeeded = true;
        errorMessage = null;
        notebookIds = new HashSet<String>();
        sectionIds = new HashSet<String>();
        pageIds = new HashSet<String>();
        remoteNotebooks = new ArrayList<RemoteNotebookInfo>();
        remoteSections = new ArrayList<RemoteSectionInfo>();
        remotePages = new ArrayList<RemotePageInfo>();
        pageContents = new HashMap<String, PageRecord>();
        conflicts = new SyncBatch();
        dbWriter = new SyncBatch2();
        this.context = context;
        assets = context.getAssets();
    }

    public final void setRemoteServer(RemoteServer remoteserver) {
        remoteServer = remoteserver;
    }

    /**
     * Returns true only if page sync was not interrupted and no step cleared succeeded. A missing
     * server throws IllegalStateException, unmounted storage throws SoapFault, and a failed login
     * throws OperationException before any local state is touched.
     */
    public final boolean sync(ProgressListener progresslistener) throws IOException, AppException {
        if (remoteServer == null) {
            throw new IllegalStateException("remote server has not been provided");
        }
        if (!FilesUtils.isExternalStorageMounted()) {
            throw new SoapFault(R.string.error_no_sd_card);
        }
        // syncing stays false while the remote tree is fetched and tasks are queued. syncPages
        // sets it to true once all tasks are submitted, and it goes back to false after
        // applyRemoteChanges finishes.
        syncing = false;
        OperationResult operationresult = remoteServer.login();
        if (!operationresult.isSuccess()) {
            throw new OperationException(operationresult);
        } else {
            File file = Environment.getExternalStorageDirectory();
            rootDir = new File(file, ".mobilenoter");
            pagesDir = new File(rootDir, "pages");
            pagesUrl = (new StringBuilder()).append("file://").append(pagesDir.getPath()).append(File.separatorChar).toString();
            pageStore = new ZipUnpacker(pagesDir);
            ProgressListener progresslistener_ = progresslistener;
            // A null listener is replaced by the shared no-op listener, so reportProgress and
            // syncPages can call onProgress without null checks.
            if (progresslistener == null) {
                progresslistener_ = defaultProgressListener;
            }
            progressListener = progresslistener_;
            // These clears match reset(). They drop everything collected by a previous run, so ids
            // from an old run cannot keep local entries alive.
            notebookIds.clear();
            sectionIds.clear();
            pageIds.clear();
            remoteNotebooks.clear();
            remoteSections.clear();
            remotePages.clear();
            pageContents.clear();
            conflicts.clear();
            dbWriter.clear();
            succeeded = true;
            // Fills remoteNotebooks, remoteSections, remotePages and the id sets. syncPages
            // iterates remotePages, so this call must come first.
            fetchRemoteTree();

            if (!pagesDir.exists()) {
                pagesDir.mkdirs();
            }
            try {
                // The shared Design and JS asset folders are copied under the root so downloaded
                // page HTML can reference them. An IOException is wrapped in AppException and ends
                // the sync before any page is transferred.
                FilesUtils.copyAssetDirectory(assets, rootDir, "pages_shared_data", "/Design");
                FilesUtils.copyAssetDirectory(assets, rootDir, "pages_shared_data", "/JS");
            } catch (IOException ioexception) {
                throw new AppException("Failed to copy pages shared data to sdcard", ioexception);
            }

            // When syncPages returns false (interrupted), the database is left untouched and false
            // is returned without logout.
            boolean bool = syncPages();
            if (bool) {
                try {
                    // This is the same lock that syncPages acquires and releases, so the merge
                    // writes never overlap the page workers' use of the database.
                    NoteDatabaseHelper.getLock().acquire();
                    try {
                        SQLiteDatabase writableDatabase = (new NoteDatabaseHelper(context)).getWritableDatabase();
                        try {
                            // Apply remote changes to local db
                            applyRemoteChanges(writableDatabase);
                        } finally {
                            writableDatabase.close();
                        }
                    } finally {
                        NoteDatabaseHelper.getLock().release();
                    }
                } catch (InterruptedException interruptedexception) {
                    // If waiting for the lock is interrupted, the method returns syncPages' result
                    // at once. Nothing is applied and no logout happens.
                    return bool;
                }
                syncing = false;
                remoteServer.logout();
                // succeeded may have been cleared by page failures in syncPages, so a completed
                // merge can still report false.
                bool = succeeded;
            }
            return bool;
        }
    }

    /**
     * Only syncPages sets this, and only when a page failed for lack of storage space. Otherwise
     * it stays null.
     */
    public final String getErrorMessage() {
        return errorMessage;
    }

    public final boolean isSyncing() {
        return syncing;
    }

    public final void applyRemoteChanges(SQLiteDatabase sqlitedatabase) throws AppException {
        // The folder check uses the ids of every listed page, including pages whose sync failed,
        // so those pages keep their folders.
        HashSet<String> allPageIds = new HashSet<String>();
        for (RemotePageInfo remotePage : remotePages) {
            allPageIds.add(remotePage.getOnenoteId());
        }

        // Remove any stale page directories
        File[] pageDirs = pagesDir.listFiles();
        if (pageDirs != null) {
            File[] arrayOfFile = pageDirs;
            int length = pageDirs.length;
            for (int i = 0;i < length;i++) {
                File pageDir = arrayOfFile[i];
                // Plain files, listed pages and quick start guide folders are kept. Only other
                // directories are emptied and removed.
                if (pageDir.isDirectory() && !allPageIds.contains(pageDir.getName()) && !QuickStartGuideBuilder.isGuideFile(pageDir)) {
                    FilesUtils.deleteContents(pageDir);
                    // deleteContents is followed by a delete of the folder itself. A failure
                    // there is only logged and does not stop the sync.
                    if (!pageDir.delete()) {
                        Log.i("MobileNoterSync", (new StringBuilder()).append("failed to delete ").append(pageDir).toString());
                    }
                }
            }
        }

        NotebookStore notedatastore = new NotebookStore(sqlitedatabase);
        // Pruning comes before loading, so the index maps built next hold only entries whose ids
        // the server still lists.
        deleteUnsyncedEntries(notedatastore);
        NotebookList notebooks = notedatastore.loadNotebooks();
        HashMap<String, Notebook> notebooksMap = new HashMap<String, Notebook>();
        HashMap<String, SectionGroup> sectionGroupsMap = new HashMap<String, SectionGroup>();
        HashMap<String, FeedSection> sectionMap = new HashMap<String, FeedSection>();
        // Pages are keyed by id here, and indexEntities adds entries keyed by the page external
        // uid. The two keys match because copyPageFields stores the remote page id in the external
        // uid.
        HashMap<String, FeedEntry> pageMap = notedatastore.loadPagesById();
        indexEntities(notedatastore, notebooks, notebooksMap, sectionGroupsMap, sectionMap, pageMap);
        //add changes from remote source
        HashMap<String, SectionGroup> localSectionGroups = new HashMap<String, SectionGroup>();
        HashMap<String, FeedSection> localSections = new HashMap<String, FeedSection>();
        // The three merges run in this order because mergeNotebooks fills localSectionGroups with
        // notebook parents that mergeSections looks up. mergeSections fills localSections, which
        // mergePages needs to place pages.
        mergeNotebooks(localSectionGroups, notebooksMap);
        mergeSections(localSectionGroups, localSections, sectionGroupsMap, sectionMap);
        mergePages(localSections, pageMap);

        // Conflicts go to the server before any local write. If pushTo throws, dbWriter is never
        // applied and the local database keeps its pruned state.
        conflicts.pushTo(remoteServer);
        dbWriter.apply(sqlitedatabase);
    }

    /**
     * Clears the same collections as the start of sync.
     */
    private void reset() {
        notebookIds.clear();
        sectionIds.clear();
        pageIds.clear();
        remoteNotebooks.clear();
        remoteSections.clear();
        remotePages.clear();
        pageContents.clear();
        conflicts.clear();
        dbWriter.clear();
    }

    /**
     * Builds the flat remote lists in listing order: each notebook, then its sections sorted by
     * orderNum, then the pages of each non-group section. Interrupt checks throw AppException
     * "task cancelled" and leave the lists partly filled.
     */
    private void fetchRemoteTree()
            throws AppException, IOException {
        RemoteNotebookInfo arrayOfRemoteNotebookInfo[] = remoteServer.listNotebooks();
        int notebookCount = arrayOfRemoteNotebookInfo.length;
        for (int i = 0; i < notebookCount; i++) {
            RemoteNotebookInfo rNotebook = arrayOfRemoteNotebookInfo[i];
            remoteNotebooks.add(rNotebook);
            notebookIds.add(rNotebook.getOnenoteId());
            // The notebook is recorded before the check, so a cancel still leaves its id in
            // notebookIds.
            if (Thread.currentThread().isInterrupted()) {
                throw new AppException("task cancelled");
            }
            RemoteSectionInfo rSections[] = remoteServer.listSections(rNotebook);
            Arrays.sort(rSections, sectionComparator);
            int sectionCount = rSections.length;
            for (int j = 0; j < sectionCount; j++) {
                RemoteSectionInfo rSection = rSections[j];
                if (Thread.currentThread().isInterrupted()) {
                    throw new AppException("task cancelled");
                }
                remoteSections.add(rSection);
                sectionIds.add(rSection.getOnenoteId());

                String rNotebookId = rNotebook.getOnenoteId();
                // A section without a notebook id inherits the id of the notebook it was listed
                // under, with a leading "w" removed as in mergeNotebooks. mergeSections relies on
                // this id to find the parent.
                if (rSection.getNotebookId() == null) {
                    rSection.setNotebookId(rNotebookId.startsWith("w") ? rNotebookId.substring(1) : rNotebookId);
                }
                // Section groups are recognised by their colour and hold no pages of their own, so
                // they are never asked for pages.
                if (!isGroup(rSection)) {
                    RemotePageInfo arrayOfRemotePageInfo[] = remoteServer.listPages(rSection);
                    int pageCount = arrayOfRemotePageInfo.length;
                    for (int k = 0; k < pageCount; k++) {
                        RemotePageInfo rPage = arrayOfRemotePageInfo[k];
                        remotePages.add(rPage);
                        pageIds.add(rPage.getOnenoteId());

                        Log.d(TAG, (new StringBuilder()).append("remote page added ").append(rPage.getOnenoteId()).toString());
                        // A page without a section id gets the id of the section it was listed
                        // under, which is the key mergePages uses to find the parent.
                        if (rPage.getSectionId() == null) {
                            rPage.setSectionId(rSection.getOnenoteId());
                        }
                    }
                }
            }
        }
    }

    /**
     * A section counts as a group only when all three colour parts are -1. For example, (-1,-1,-1)
     * is a group, while (-1,0,-1) is an ordinary section.
     */
    private static boolean isGroup(RemoteSectionInfo info) {
        return -1 == info.getColorR() && -1 == info.getColorG() && -1 == info.getColorB();
    }

    /**
     * Performs the same page listing as the inner loop of fetchRemoteTree, but for a single
     * section, with no interrupt check.
     */
    private void fetchSectionPages(RemoteSectionInfo section)
            throws AppException {
        RemotePageInfo arrayOfRemotePageInfo[] = remoteServer.listPages(section);
        int i = arrayOfRemotePageInfo.length;
        for (int j = 0; j < i; j++) {
            RemotePageInfo rPage = arrayOfRemotePageInfo[j];
            remotePages.add(rPage);
            pageIds.add(rPage.getOnenoteId());

            Log.d(TAG, (new StringBuilder()).append("remote page added ").append(rPage.getOnenoteId()).toString());
            if (rPage.getSectionId() == null) {
                rPage.setSectionId(section.getOnenoteId());
            }
        }
    }

    /**
     * Runs the same folder cleanup as the start of applyRemoteChanges: page directories whose
     * names no listed page uses are emptied and deleted, except quick start guide folders.
     */
    private void deleteStaleDirs() {
        HashSet<String> allPageIds = new HashSet<String>();
        for (Iterator<RemotePageInfo> iterator = remotePages.iterator(); iterator.hasNext();) {
            RemotePageInfo rPage = iterator.next();
            allPageIds.add(rPage.getOnenoteId());
        }
        File pageDirs[] = pagesDir.listFiles();
        if (pageDirs != null) {
            File arrayOfFile[] = pageDirs;
            int i = pageDirs.length;
            for (int j = 0; j < i; j++) {
                File localDir = arrayOfFile[j];
                if (localDir.isDirectory() && !allPageIds.contains(localDir.getName()) && !QuickStartGuideBuilder.isGuideFile(localDir)) {
                    FilesUtils.deleteContents(localDir);
                    if (!localDir.delete()) {
                        Log.i("MobileNoterSync", (new StringBuilder()).append("failed to delete ").append(localDir).toString());
                    }
                }
            }
        }
    }

    /**
     * Prunes, indexes and merges like applyRemoteChanges, but without the folder cleanup. The
     * merged results stay queued in conflicts and dbWriter; neither is pushed nor applied here.
     */
    private void mergeIntoDatabase(SQLiteDatabase sqlitedatabase)
            throws AppException {
        NotebookStore datastore = new NotebookStore(sqlitedatabase);
        //Load notebooks from the local store
        NotebookList notebooks = datastore.loadNotebooks();
        // All notebook removals share one transaction. setTransactionSuccessful is reached only if
        // every removal returned normally.
        datastore.beginTransaction();
        try {
            for (Notebook notebook : notebooks.getNotebooks()) {
                boolean isQuickStartGuide = "QuickStartQuide".equals(notebook.getOnenoteId());
                if (!isQuickStartGuide) {
                    Notebook localNotebook = datastore.loadNotebook(notebook.getId());
                    boolean isRemoteNotebook = notebookIds.contains(localNotebook.getOnenoteId());
                    if (isRemoteNotebook) {
                        removeStaleChildren(datastore, localNotebook);
                    } else {
                        datastore.removeNotebook(datastore.loadNotebook(localNotebook.getId()));
                    }
                }
            }
            datastore.setTransactionSuccessful();
        } finally {
            datastore.endTransaction();
        }

        NotebookList localNotebooks = datastore.loadNotebooks();
        HashMap<String, Notebook> notebooksMap = new HashMap<String, Notebook>();
        HashMap<String, SectionGroup> sectionGroupsMap = new HashMap<String, SectionGroup>();
        HashMap<String, FeedSection> sectionsMap = new HashMap<String, FeedSection>();
        HashMap<String, FeedEntry> pagesMap = datastore.loadPagesById();
        indexEntities(datastore, localNotebooks, notebooksMap, sectionGroupsMap, sectionsMap, pagesMap);
        //add changes from remote source
        HashMap<String, SectionGroup> localSectionGroups = new HashMap<String, SectionGroup>();
        HashMap<String, FeedSection> localSections = new HashMap<String, FeedSection>();
        mergeNotebooks(localSectionGroups, notebooksMap);
        mergeSections(localSectionGroups, localSections, sectionGroupsMap, sectionsMap);
        mergePages(localSections, pagesMap);
    }

    /**
     * Fills the four maps from the local tree. Notebooks and sections are keyed by OneNote id and
     * pages by external uid. Sections are taken both from section groups and directly from the
     * notebook; a later entry with the same key replaces an earlier one.
     */
    private static void indexEntities(NotebookStore notedatastore, NotebookList localNotebooks, HashMap<String, Notebook> notebooksMap, HashMap<String, SectionGroup> sectionGroupsMap, HashMap<String, FeedSection> sectionsMap, HashMap<String, FeedEntry> pagesMap) {
        Iterator<Notebook> notebookIterator = localNotebooks.getNotebooks().iterator();
        do {
            if (!notebookIterator.hasNext()) {
                break;
            }
            Notebook notebook = notebookIterator.next();
            // The maps hold the notebook reloaded by id rather than the list entry, so the child
            // groups and sections walked below come from that loaded copy.
            Notebook localNotebook = notedatastore.loadNotebook(notebook.getId());
            notebooksMap.put(notebook.getOnenoteId(), localNotebook);
            Iterator<SectionGroup> groupIterator = localNotebook.getChildGroups().iterator();
            do {
                if (!groupIterator.hasNext()) {
                    break;
                }
                SectionGroup sectionGroup = groupIterator.next();
                sectionGroupsMap.put(sectionGroup.getOnenoteId(), sectionGroup);
                Iterator<FeedSection> groupSectionIterator = sectionGroup.getSections().iterator();
                do {
                    if (!groupSectionIterator.hasNext()) {
                        break;
                    }
                    FeedSection section = groupSectionIterator.next();
                    sectionsMap.put(section.getOnenoteId(), section);
                    Iterator<FeedEntry> groupPageIterator = section.getPages().iterator();
                    do {
                        if (!groupPageIterator.hasNext()) {
                            break;
                        }
                        FeedEntry page = groupPageIterator.next();
                        pagesMap.put(page.getExternalUid(), page);
                    } while (true);
                } while (true);
            } while (true);
            Iterator<FeedSection> sectionIterator = localNotebook.getSections().iterator();
            do {
                if (!sectionIterator.hasNext()) {
                    break;
                }
                FeedSection section = sectionIterator.next();
                sectionsMap.put(section.getOnenoteId(), section);
                Iterator<FeedEntry> pageIterator = section.getPages().iterator();
                do {
                    if (!pageIterator.hasNext()) {
                        break;
                    }
                    FeedEntry page = pageIterator.next();
                    pagesMap.put(page.getExternalUid(), page);
                } while (true);
            } while (true);
        } while (true);
    }

    /**
     * Removes every local notebook whose OneNote id is not in notebookIds and prunes the children
     * of those that are. This needs fetchRemoteTree to have filled the id sets first; with empty
     * sets, every notebook except the quick start one would be removed.
     */
    private void deleteUnsyncedEntries(NotebookStore datastore) {
        NotebookList notebooks = datastore.loadNotebooks();
        datastore.beginTransaction();
        try {
            for (Notebook notebook : notebooks.getNotebooks()) {
                boolean isQuickStartGuide = "QuickStartQuide".equals(notebook.getOnenoteId());
                // We leave the quick start guide untouched
                if (!isQuickStartGuide) {
                    Notebook localNotebook = datastore.loadNotebook(notebook.getId());
                    boolean isRemoteNotebook = notebookIds.contains(localNotebook.getOnenoteId());
                    if (isRemoteNotebook) {
                        removeStaleChildren(datastore, localNotebook);
                    } else {
                        // The notebook is loaded again by id before removal, so removeNotebook
                        // receives a freshly loaded instance.
                        datastore.removeNotebook(datastore.loadNotebook(localNotebook.getId()));
                    }
                }
            }
            datastore.setTransactionSuccessful();
        } finally {
            datastore.endTransaction();
        }
    }

    /**
     * Group ids are checked in sectionIds because fetchRemoteTree records groups and sections in
     * the same set. Sections placed directly in the notebook are always pruned page by page.
     */
    private void removeStaleChildren(NotebookStore notedatastore, Notebook notebook) {
        for (SectionGroup sectionGroup : notebook.getChildGroups()) {
            if (sectionIds.contains(sectionGroup.getOnenoteId())) {
                for (FeedSection section : sectionGroup.getSections()) {
                    removeStalePages(notedatastore, section);
                }

            } else {
                notedatastore.removeSectionGroup(sectionGroup);
            }
        }

        for (FeedSection section : notebook.getSections()) {
            removeStalePages(notedatastore, section);
        }
    }

    /**
     * A section missing from sectionIds is removed whole. Otherwise only its pages whose external
     * uid is missing from pageIds are removed.
     */
    private void removeStalePages(NotebookStore datastore, FeedSection section) {
        if (sectionIds.contains(section.getOnenoteId())) {
            for (FeedEntry page : section.getPages()) {
                if (!pageIds.contains(page.getExternalUid())) {
                    datastore.removePage(page);
                }
            }

        } else {
            datastore.removeSection(section);
        }
    }

    /**
     * Remote notebooks are matched to local ones by OneNote id. Each notebook, new, updated or in
     * conflict, is registered in sectionGroups so mergeSections can find it as the parent of
     * top-level sections.
     */
    private void mergeNotebooks(HashMap<String, SectionGroup> sectionGroups, HashMap<String, Notebook> notebooksMap) throws AppException {
        for (RemoteNotebookInfo remoteNotebook : remoteNotebooks) {
            Notebook notebook = notebooksMap.get(remoteNotebook.getOnenoteId());
            // If not existing notebook
            if (notebook == null) {
                notebook = new Notebook();
                copyNotebookFields(notebook, remoteNotebook);
                dbWriter.addNotebook(notebook);
            } else {
                // A result above zero means the local notebook is newer by more than one second.
                // Equal times within that margin, or a newer remote, let the remote fields win.
                int nDateResult = compareDates(notebook.getLastModifiedTime(), ticksToDate(remoteNotebook.getLastModifiedTicks()));
                if (nDateResult > 0) {
                    // The newer local notebook is kept as it is and described in a record for the
                    // server. The state, and later the version, is set twice, and the last call
                    // wins. This branch does not queue the notebook in dbWriter.
                    RemoteNotebookInfo notebookConflict = new RemoteNotebookInfo();
                    notebookConflict.setOnenoteId(notebook.getOnenoteId());
                    notebookConflict.setName(notebook.getName());
                    Date notebookDate = notebook.getLastModifiedTime();
                    notebookConflict.setLastModifiedTime(SyncUtils.formatIsoDate(notebookDate));
                    notebookConflict.setLastModifiedTicks(dateToTicks(notebookDate));
                    notebookConflict.setState("Updated");
                    ColorKey color = notebook.getColor();
                    notebookConflict.setColorR(color.red);
                    notebookConflict.setColorG(color.green);
                    notebookConflict.setColorB(color.blue);
                    notebookConflict.setState(notebook.getState());
                    notebookConflict.setVersion(String.valueOf(notebook.getVersionNumber()));
                    notebookConflict.setVersion(notebook.getVersion());
                    notebookConflict.setSectionsCount(notebook.getSectionsCount());
                    conflicts.addNotebook(notebookConflict);
                } else {
                    copyNotebookFields(notebook, remoteNotebook);
                    dbWriter.addNotebook(notebook);
                }
            }
            // The key drops a leading "w", as fetchRemoteTree does for a section's missing
            // notebook id. For example, notebook "wA1" is stored under "A1", which is the id its
            // sections carry.
            String notebookId = remoteNotebook.getOnenoteId();
            if (notebookId.startsWith("w")) {
                notebookId = notebookId.substring(1);
            }
            sectionGroups.put(notebookId, notebook);
            Log.d(TAG, (new StringBuilder()).append("Notebook: ").append(notebook.getName()).toString());
        }
    }

    /**
     * Copies the remote name, colour, id, counts and order onto the local notebook. The modified
     * time goes through ticksToDate and so loses anything below 100 ms.
     */
    private static void copyNotebookFields(Notebook local, RemoteNotebookInfo remote) throws AppException {
        local.setName(remote.getName());
        local.setColor(new ColorKey(remote.getColorR(), remote.getColorG(), remote.getColorB()));
        local.setOnenoteId(remote.getOnenoteId());
        local.setLastModifiedTime(ticksToDate(remote.getLastModifiedTicks()));
        local.setPagesCount(remote.getPagesCount());
        local.setSectionsCount(remote.getSectionsCount());
        local.setOrderNum(remote.getOrderNum());
    }

    /**
     * Walks remoteSections in listing order. It resolves each section's parent from the sections
     * before it, then creates or updates a local group or section and queues it in dbWriter under
     * that parent. A section whose parent cannot be found is logged and skipped.
     */
    private void mergeSections(HashMap<String, SectionGroup> sectionGroups, HashMap<String, FeedSection> sections, HashMap<String, SectionGroup> sectionGroupsMap, HashMap<String, FeedSection> sectionsMap) throws AppException {
        SectionGroup parentGroup;
        String parentSectionId;
        for (int count = 0; count < remoteSections.size(); count++) {
            RemoteSectionInfo section = remoteSections.get(count);
            int sectionLevel = section.getLevel();
            Log.d(TAG, (new StringBuilder()).append("RemoteSection: ").append(section.getName()).append(", level: ").append(sectionLevel).toString());
            parentGroup = null;
            String notebookId = section.getNotebookId();
            parentSectionId = notebookId;
            // Walk back over the preceding sections of the same notebook to find the parent group
            for (int i = count - 1; i >= 0 && sectionLevel > 0; i--) {
                RemoteSectionInfo candidate = remoteSections.get(i);
                if (!notebookId.equals(candidate.getNotebookId())) {
                    break;
                }
                int candidateLevel = candidate.getLevel();
                if (candidateLevel < sectionLevel) {
                    parentSectionId = candidate.getOnenoteId();
                    break;
                }
            }

            // sectionGroups holds only notebooks and groups merged so far. A parent id that
            // belongs to an ordinary section, or to a group not merged yet, therefore finds
            // nothing.
            parentGroup = sectionGroups.get(parentSectionId);
            if (parentGroup == null) {
                Log.e(TAG, "Parent section group not found");
                continue;
            }

            Log.d(TAG, (new StringBuilder()).append("Parent group: ").append(parentGroup.getName()).toString());
            if (isGroup(section)) {
                SectionGroup localGroup = sectionGroupsMap.get(section.getOnenoteId());
                if (localGroup == null) {
                    localGroup = new SectionGroup();
                    copySectionGroupFields(localGroup, section);
                    dbWriter.addSectionGroup(localGroup, parentGroup);
                } else {
                    // If the local group is newer by more than one second, a conflict record is
                    // built from it and its fields stay unchanged. In both branches the group is
                    // queued again under its parent.
                    int nDateResult = compareDates(localGroup.getLastModifiedTime(), ticksToDate(section.getLastModifiedTicks()));
                    if (nDateResult > 0) {
                        RemoteSectionInfo sectionConflict = new RemoteSectionInfo();
                        sectionConflict.setNotebookId(notebookId);
                        sectionConflict.setOnenoteId(localGroup.getOnenoteId());
                        sectionConflict.setName(localGroup.getName());
                        Date groupDate = localGroup.getLastModifiedTime();
                        sectionConflict.setLastModifiedTime(SyncUtils.formatIsoDate(groupDate));
                        sectionConflict.setLastModifiedTicks(dateToTicks(groupDate));
                        sectionConflict.setState("Updated");
                        // Colour -1 in all three parts lets the server side read the record as a
                        // group, matching isGroup.
                        sectionConflict.setColorR(-1);
                        sectionConflict.setColorG(-1);
                        sectionConflict.setColorB(-1);
                        sectionConflict.setNotebookId(localGroup.getNotebookId());
                        sectionConflict.setVersion(String.valueOf(localGroup.getVersionNumber()));
                        sectionConflict.setVersion(localGroup.getVersionTag());
                        conflicts.addSection(sectionConflict);
                    } else {
                        copySectionGroupFields(localGroup, section);
                    }
                    dbWriter.addSectionGroup(localGroup, parentGroup);
                }
                // The group is registered so that deeper sections later in the list can resolve it
                // as their parent.
                sectionGroups.put(section.getOnenoteId(), localGroup);
                Log.d(TAG, "Section group saved");
            } else {
                FeedSection localSection = sectionsMap.get(section.getOnenoteId());
                if (localSection == null) {
                    localSection = new FeedSection();
                    copySectionFields(localSection, section);
                    dbWriter.addSection(localSection, parentGroup);
                } else {
                    // The same one-second rule as for groups applies: a newer local section
                    // becomes a conflict record and keeps its fields, and it is still queued under
                    // the parent.
                    int nDateResult = compareDates(localSection.getLastModifiedTime(), ticksToDate(section.getLastModifiedTicks()));
                    if (nDateResult > 0) {
                        RemoteSectionInfo sectionConflict = new RemoteSectionInfo();
                        sectionConflict.setNotebookId(notebookId);
                        sectionConflict.setOnenoteId(localSection.getOnenoteId());
                        sectionConflict.setName(localSection.getName());
                        Date sectionDate = localSection.getLastModifiedTime();
                        sectionConflict.setLastModifiedTime(SyncUtils.formatIsoDate(sectionDate));
                        sectionConflict.setLastModifiedTicks(dateToTicks(sectionDate));
                        sectionConflict.setState("Updated");
                        ColorKey color = localSection.getColor();
                        sectionConflict.setColorR(color.red);
                        sectionConflict.setColorG(color.green);
                        sectionConflict.setColorB(color.blue);
                        sectionConflict.setNotebookId(localSection.getNotebookId());
                        sectionConflict.setVersion(String.valueOf(localSection.getVersionNumber()));
                        sectionConflict.setVersion(localSection.getVersion());
                        conflicts.addSection(sectionConflict);
                    } else {
                        copySectionFields(localSection, section);
                    }
                    dbWriter.addSection(localSection, parentGroup);
                }
                // Only ordinary sections go into this map, which mergePages uses to place each
                // page.
                sections.put(section.getOnenoteId(), localSection);
                Log.d(TAG, "Section saved");
            }
        }
    }

    /**
     * Marks the section as synced and copies the remote colour, so a group's (-1,-1,-1) never
     * reaches a section through this path.
     */
    private static void copySectionFields(FeedSection local, RemoteSectionInfo remote) throws AppException {
        local.setName(remote.getName());
        local.setColor(new ColorKey(remote.getColorR(), remote.getColorG(), remote.getColorB()));
        local.setLastModifiedTime(ticksToDate(remote.getLastModifiedTicks()));
        local.setPagesCount(remote.getPagesCount());
        local.setOnenoteId(remote.getOnenoteId());
        local.setSynced(true);
        local.setOrderNum(remote.getOrderNum());
    }

    /**
     * Copies no colour, because a group's remote colour only marks it as a group.
     */
    private static void copySectionGroupFields(SectionGroup local, RemoteSectionInfo remote) throws AppException {
        local.setName(remote.getName());
        local.setOnenoteId(remote.getOnenoteId());
        local.setLastModifiedTime(ticksToDate(remote.getLastModifiedTicks()));
        local.setPagesCount(remote.getPagesCount());
        local.setSynced(true);
        local.setOrderNum(remote.getOrderNum());
    }

    /**
     * Queues every remote page whose section was merged. Pages without a merged section are logged
     * and skipped.
     */
    private void mergePages(HashMap<String, FeedSection> sectionsMap,
                            HashMap<String, FeedEntry> pagesMap) {
        FeedSection section;
        for (RemotePageInfo remotePage : remotePages) {
            String pageId = remotePage.getOnenoteId();
            Log.d(TAG, (new StringBuilder()).append("Process remote page ").append(pageId).toString());
            try {
                section = sectionsMap.get(remotePage.getSectionId());
                if (section == null) {
                    Log.e(TAG, "Parent section not found");
                    continue;
                }

                // The lookup uses the remote id. That works because pagesMap is keyed by external
                // uid and copyPageFields stores the remote id there.
                FeedEntry entry = pagesMap.get(remotePage.getOnenoteId());
                if (entry == null) {
                    entry = new FeedEntry();
                    // New entries get the zero date before the remote fields are copied, so they
                    // never carry a null date.
                    entry.setDate(EPOCH_DATE);
                    copyPageFields(entry, remotePage);
                    dbWriter.addPage(entry, section);
                } else {
                    int nDateResult = compareDates(entry.getModifiedDate(), ticksToDate(remotePage.getLastModifiedTicks()));
                    // A local page that is not newer by more than a second takes the remote
                    // fields. Either way the entry is queued, so a newer local page is rewritten
                    // with its own values.
                    if (nDateResult <= 0) {
                        copyPageFields(entry, remotePage);
                    }

                    dbWriter.addPage(entry, section);
                }
                // Content is written only for pages whose download finished and marked the record
                // complete.
                PageRecord pageRecord = pageContents.get(pageId);
                if (pageRecord != null && pageRecord.isComplete()) {
                    dbWriter.addPageContent(pageRecord, entry);
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "Error", throwable);
            }

        }

    }

    /**
     * A link is set only for pages marked as downloaded, so a page whose content never arrived
     * has no link. syncPages treats a missing link as "download".
     */
    private void copyPageFields(FeedEntry local, RemotePageInfo remote) throws AppException {
        local.setName(remote.getName());
        local.setModified(ticksToDate(remote.getLastModifiedTicks()));
        local.setExternalUid(remote.getOnenoteId());
        local.setOrderNum(remote.getOrderNum());
        // The remote subpage flag is stored in the selected flag. uploadPageInfo turns it back
        // into the subpage value.
        local.setSelected(remote.isSubpage());
        if (remote.isDownloaded()) {
            String url = pagesUrl + remote.getOnenoteId() + "/index.html";
            Log.d(TAG, (new StringBuilder()).append("Set url for page ").append(local.getName()).append(" ").append(url).toString());
            local.setLink(url);
        }
    }

    /**
     * Only whole units of 1000000 ticks survive, each becoming 100 ms, before a fixed offset is
     * subtracted. For example, 621355968012345678 loses 345678, gives 62135596801200 ms and then
     * Date(1200). A tick count of 0 gives a date far before 1970.
     */
    private static Date ticksToDate(long ticks)
            throws AppException {
        long remainder = ticks % 1000000L;
        long truncated = ticks - remainder;
        long normalizedTicks = truncated / 1000000L * 100L;
        long ms = normalizedTicks - 62135596800000L;
        return new Date(ms);
    }

    /**
     * Inverse of ticksToDate at 10000 ticks per ms. Date(1200) gives 621355968012000000, so a
     * round trip keeps whole 100 ms steps only. A null date becomes 0 ticks.
     */
    private static long dateToTicks(Date date) {
        long ticks;
        if (date == null) {
            ticks = 0L;
        } else {
            ticks = (date.getTime() + 62135596800000L) * 10000L;
        }
        return ticks;
    }

    /**
     * Returns false if the lock wait or the polling loop is interrupted, and true otherwise, even
     * when pages failed. Page failures only clear succeeded and mark the pages unsynced.
     */
    private boolean syncPages()
            throws AppException {
        // Each future is polled for 100 ms before the loop moves to the next one. Two pages
        // transfer at the same time.
        int queueWaitTime = 100;
        int runThreadsCount = 2;
        boolean bool = false;
        try {
            // The database lock is held for the whole page transfer and released in the outer
            // finally block.
            NoteDatabaseHelper.getLock().acquire();
        } catch (InterruptedException e) {
            return bool;
        }

        ArrayList<RemotePageInfo> submittedPages = new ArrayList<RemotePageInfo>();
        boolean bRcv = false;
        try {
            ExecutorService service = Executors.newFixedThreadPool(runThreadsCount);
            SQLiteDatabase db2 = (new NoteDatabaseHelper(context)).getWritableDatabase();
            Set<String> syncedPageIds;
            try {
                //read all current pages as key-value map
                HashMap<String, FeedEntry> pagesMap = (new NotebookStore(db2)).loadPagesById();
                // A cancel request is checked once before tasks are queued. The AppException
                // leaves this method after the finally blocks close the database, shut down the
                // pool and release the lock.
                if (Thread.currentThread().isInterrupted()) {
                    throw new AppException("task cancelled");
                }
                ArrayList<Future<PageRecord>> list = new ArrayList<Future<PageRecord>>();
                Iterator<RemotePageInfo> iterator = remotePages.iterator();

                while (iterator.hasNext()) {
                    RemotePageInfo remotePage = iterator.next();
                    try {
                        FeedEntry localPage = pagesMap.get(remotePage.getOnenoteId());
                        // 0 - skip, 1 - upload the local page, 2 - download the remote page
                        int action;
                        int nDateResult;
                        //If page content is not found in local storage
                        if (localPage == null || localPage.getLink() == null) //then the remote page should be downloaded
                        {
                            action = 2;
                        } else {
                            //get current page modification date
                            Date localDate = localPage.getModifiedDate();
                            if (localDate == null) {
                                action = 2;
                            } else {
                                // compare it with the remote one
                                nDateResult = compareDates(localDate, ticksToDate(remotePage.getLastModifiedTicks()));
                                if (nDateResult < 0) {
                                    // local modification date < remote modification date then the remote page should be downloaded
                                    action = 2;
                                } else {
                                    if (nDateResult > 0) {
                                        // local modification date > remote modification date then the local page should be uploaded
                                        action = 1;
                                    } else {
                                        // modification dates are equal nothing to do then
                                        action = 0;
                                    }
                                }
                            }
                        }

                        if (action == 0) {
                            Log.d(TAG, (new StringBuilder()).append("Page ").append(remotePage.getName()).append(" not updated, skipping").toString());
                            continue;
                        }

                        // Every queued page is remembered so that pages whose task never reported
                        // back can be marked unsynced after the loop.
                        RemotePageInfo target = remotePage;
                        submittedPages.add(target);
                        //and the task as future to the queue
                        FeedEntry content = localPage;
                        list.add(service.submit(new PageSyncTask(db2, target, content, action)));
                    } catch (AppException ex) {
                        Log.e(TAG, (new StringBuilder()).append("Failed to sync content for page").append(remotePage.getName()).toString(), ex);
                        markPageUnsynced(remotePage);
                        succeeded = false;
                    }
                }
                //get total count and set the completed count to zero
                completedCount = 0;
                totalCount = list.size();
                progressListener.onProgress(0, totalCount);
                syncing = true;
                //create a set of ids of the synced pages
                syncedPageIds = new HashSet<String>(totalCount);
                // Round-robin poll: i is advanced before use. With three futures it checks indices
                // 1, 2, 0, 1 and so on. When a finished future is removed, the later futures shift
                // down one place. The loop ends when the list is empty, on an interrupt, or at the
                // first failed task.
                int i = 0;
                do {
                    if (list.isEmpty()) {
                        bRcv = false;
                        break;
                    }
                    i++;
                    i %= list.size();
                    Future<PageRecord> future = list.get(i);
                    try {
                        //if the thread is interrupted then
                        if (Thread.currentThread().isInterrupted()) {
                            // breaks the cycle
                            bRcv = true;
                            break;
                        }

                        // A task still running throws TimeoutException, which is ignored, so the
                        // loop moves on to the next future.
                        PageRecord record = future.get(queueWaitTime, TimeUnit.MILLISECONDS);
                        String pageId = record.getPageId();
                        // Only complete records reach pageContents, which mergePages reads to
                        // write the content. An incomplete record still marks the page as synced.
                        if (record.isComplete()) {
                            pageContents.put(pageId, record);
                        }
                        syncedPageIds.add(pageId);
                        list.remove(future);
                    } catch (InterruptedException interruptedexception) {
                        succeeded = false;
                        bRcv = true;
                        break;
                    } catch (ExecutionException executionexception) {
                        Log.e(TAG, "Failed to sync content for page", executionexception.getCause());
                        succeeded = false;
                        if (executionexception.getCause() instanceof SizeMismatchException) {
                            errorMessage = context.getString(R.string.sync_no_space_on_sd_card);
                        }
                        bRcv = false;
                        break;
                    } catch (TimeoutException timeoutexception) {
                    }
                } while (true);
            } finally {
                // The shared handle is closed first, then shutdownNow interrupts the tasks still
                // running, and their results are no longer awaited.
                db2.close();
                if (service != null) {
                    service.shutdownNow();
                    Log.i(TAG, "Pool is shutdowned");
                }
            }

            // For example, if pages P1 and P2 were queued and only P1 was collected, P2's tick
            // count is set to zero so the merge keeps its local fields.
            for (RemotePageInfo submittedPage : submittedPages) {
                if (!syncedPageIds.contains(submittedPage.getOnenoteId())) {
                    markPageUnsynced(submittedPage);
                }
            }
            // Only an interrupt gives false. A failed task breaks the loop with bRcv false, so it
            // still returns true.
            bool = !bRcv;
        } finally {
            NoteDatabaseHelper.getLock().release();
        }
        return bool;
    }

    /**
     * Called from both worker threads, so the count and the listener call share one lock and each
     * completion reports a distinct count.
     */
    private void reportProgress() {
        synchronized (progressLock) {
            completedCount = completedCount + 1;
            progressListener.onProgress(completedCount, totalCount);
        }
    }

    /**
     * Zero ticks converts to a date far in the past, so compareDates finds any dated local page
     * newer and mergePages keeps the local fields. A page that is new locally gets that early
     * date.
     */
    private static void markPageUnsynced(RemotePageInfo remotepageinfo) {
        remotepageinfo.setLastModifiedTicks(0L);
    }

    /**
     * Replaces the page folder with freshly unpacked content, then reads the searchable text, tag
     * summary and attachments from it. The record is marked complete, and the page marked
     * downloaded, only if the thread was not interrupted.
     */
    private PageRecord downloadPageContent(RemotePageInfo remotePage) throws IOException {
        final String pageId = remotePage.getOnenoteId();
        // The page id becomes a folder name, so it is checked to stay inside the pages folder
        // before anything is deleted.
        final File pageDir = resolvePageDir(pageId);
        // Old content is deleted before the download, so a failed download leaves the folder empty
        // or partly filled, never with the previous version.
        if (pageDir.isDirectory()) {
            FilesUtils.deleteContents(pageDir);
        }
        PageRecord pageRecord = new PageRecord(pageId);
        Log.d(TAG, (new StringBuilder()).append("Download page content for ").append(remotePage.getName()).toString());

        // An IOException is retried after a 1 s pause until maxRetries; with 3 that allows up to
        // four attempts. A space shortfall is thrown at once without retrying. An interrupt during
        // the pause returns a record that is not marked complete.
        int nAttempt = 0;
        do {
            try {
                PageContentInputStream pageStream = new PageContentInputStream(remotePage, remoteServer);
                // The stream reports a size, and the callback compares it with the free space in
                // the page folder before content is written.
                pageStream.setProgressListener(new SizeCallback() {
                    @Override
                    public void check(Object data) throws Throwable {
                        checkSpace((Long) data);
                    }

                    private void checkSpace(Long actualSize) throws IOException {
                        StatFs fs = new StatFs(pageDir.getPath());
                        // Free bytes are block size times free blocks. For example, 4096 × 1000
                        // gives 4096000, so a reported size of 5000000 throws.
                        long available = (long) fs.getBlockSize() * fs.getAvailableBlocks();
                        if (actualSize > available) {
                            throw new SizeMismatchException(actualSize, available);
                        }
                    }

                });
                pageStore.extract(pageId, pageStream);
                break;
            } catch (SizeMismatchException ex) {
                Log.e(TAG, String.format("No space on SD card. Available %d, required %d", ex.getAvailableSize(), ex.getActualSize()), ex);
                throw ex;
            } catch (IOException ex) {
                if (maxRetries <= nAttempt) {
                    throw ex;
                }
                Log.e(TAG, "Connection failed, attempt #" + nAttempt, ex);
                nAttempt++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex1) {
                    return pageRecord;
                }
            }
        } while(true);

        Log.d(TAG, (new StringBuilder()).append("Parsing search content for ").append(remotePage.getName()).toString());
        String searchableContent = SearchContentReader.readFromDirectory(pageDir.getPath());
        pageRecord.setSearchContent(searchableContent);

        Log.d(TAG, (new StringBuilder()).append("Parsing tag summary for ").append(remotePage.getName()).toString());
        ArrayList<PageSummary> pageSummaries = new ArrayList<PageSummary>();
        ArrayList<Section> sectionSummaries = new ArrayList<Section>();
        String pagePath = pageDir.getPath();

        // The tag summary is optional. Without it, both lists stay empty and are still set on the
        // record.
        File summaryFile = new File(pagePath, SUMMARY_FILE_NAME);
        if (summaryFile.exists()) {
            TagSummaryParser parser = new TagSummaryParser();
            try {
                parser.parseReader(new FileReader(summaryFile), pageSummaries, sectionSummaries);
            } catch (FileNotFoundException e) {
                Log.e("TagSummaryProcessor", "Failed to parse tag summary", e);
            }
        }
        pageRecord.setTagItems(pageSummaries);
        pageRecord.setTagTypes(sectionSummaries);

        Log.d(TAG, (new StringBuilder()).append("Parsing attachments info for ").append(remotePage.getName()).toString());
        pageRecord.setAttachments(AttachmentsParser.parseAttachments(pageDir.getPath()));

        // An interrupt raised during parsing leaves the page unmarked and the record incomplete,
        // so nothing from this download is merged.
        if (!Thread.currentThread().isInterrupted()) {
            remotePage.markDownloaded();
            pageRecord.markComplete();
            Log.d(TAG, (new StringBuilder()).append("Page content for ").append(remotePage.getName()).append(" downloaded successfully").toString());
        }

        return pageRecord;
    }

    /**
     * Rejects ids whose canonical path is not strictly inside the pages folder. For example,
     * "../x" resolves outside it, and "." resolves to the folder itself, which lacks the trailing
     * separator; both throw IOException.
     */
    private File resolvePageDir(String pageId) throws IOException {
        File pageDir = new File(pagesDir, pageId);
        String basePath = pagesDir.getCanonicalPath();
        String pagePath = pageDir.getCanonicalPath();
        if (!pagePath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid page id: " + pageId);
        }
        return pageDir;
    }

    /**
     * Each attempt starts a new upload and exports the local page into it. The stream is closed
     * even when the export fails. Retries follow the download rule: a 1 s pause, up to maxRetries
     * extra attempts.
     */
    private ContentDescriptor uploadPageContent(FeedEntry localPage, SQLiteDatabase db) throws AppException, IOException {
        final String pageId = localPage.getExternalUid();
        Log.d(TAG, (new StringBuilder()).append("Upload page content for ").append(localPage.getName()).toString());

        int nAttempt = 0;
        ContentDescriptor result = null;
        do {
            try {
                result = remoteServer.startUpload(pageId);
                RemoteUploadStream pageStream = new RemoteUploadStream(result, remoteServer);
                try {
                    PageExporter exporter = new PageExporter(pagesDir);
                    exporter.export(localPage, db, pageStream);
                } finally {
                    pageStream.close();
                }
                break;

            } catch (IOException ex) {
                if (maxRetries <= nAttempt) {
                    throw ex;
                }
                Log.e(TAG, "Connection failed, attempt #" + nAttempt, ex);
                nAttempt++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex1) {
                    // An interrupt during the pause returns the descriptor from the last
                    // startUpload, or null if none succeeded.
                    return result;
                }
            }
        } while(true);
        Log.d(TAG, (new StringBuilder()).append("Page content for ").append(localPage.getName()).append(" uploaded successfully").toString());
        return result;
    }

    /**
     * Builds the remote metadata from the local page and links it to the uploaded content. The
     * modified time goes to the server both as ISO text and as ticks, and the state is "Updated".
     */
    private void uploadPageInfo(FeedEntry localPage, String sectionId, ContentDescriptor desc) throws AppException {
        RemotePageInfo remotepageinfo = new RemotePageInfo();
        remotepageinfo.setOnenoteId(localPage.getExternalUid());
        Date lastModifyDate = localPage.getModifiedDate();
        remotepageinfo.setLastModifiedTime(SyncUtils.formatIsoDate(lastModifyDate));
        remotepageinfo.setLastModifiedTicks(dateToTicks(lastModifyDate));
        remotepageinfo.setSectionId(sectionId);
        remotepageinfo.setName(localPage.getName());
        remotepageinfo.setState("Updated");
        remotepageinfo.setLastModifiedTime(SyncUtils.formatIsoDate(new Date(localPage.getModifiedTime())));
        remotepageinfo.resetSize();
        // Turns the local selected flag back into the subpage number that copyPageFields read from
        // the server.
        remotepageinfo.setSubpage(localPage.isSelected() ? 1 : 0);
        remotepageinfo.clearBroken();
        remotepageinfo.setVersion(String.valueOf(localPage.getVersion()));
        remoteServer.linkPageContent(remotepageinfo, desc);
    }

    /**
     * Builds the same record that mergeNotebooks creates for a newer local notebook. The state and
     * the version are each set twice, and the last call wins.
     */
    private static RemoteNotebookInfo toRemoteNotebook(Notebook notebook) {
        RemoteNotebookInfo remotenotebookinfo = new RemoteNotebookInfo();
        remotenotebookinfo.setOnenoteId(notebook.getOnenoteId());
        remotenotebookinfo.setName(notebook.getName());
        Date date = notebook.getLastModifiedTime();
        remotenotebookinfo.setLastModifiedTime(SyncUtils.formatIsoDate(date));
        remotenotebookinfo.setLastModifiedTicks(dateToTicks(date));
        remotenotebookinfo.setState("Updated");
        ColorKey colorkey = notebook.getColor();
        remotenotebookinfo.setColorR(colorkey.red);
        remotenotebookinfo.setColorG(colorkey.green);
        remotenotebookinfo.setColorB(colorkey.blue);
        remotenotebookinfo.setState(notebook.getState());
        remotenotebookinfo.setVersion(String.valueOf(notebook.getVersionNumber()));
        remotenotebookinfo.setVersion(notebook.getVersion());
        remotenotebookinfo.setSectionsCount(notebook.getSectionsCount());
        return remotenotebookinfo;
    }

    /**
     * The notebook id passed in is replaced by the section's own notebook id a few lines later.
     * The colour comes from the local section.
     */
    private static RemoteSectionInfo toRemoteSection(FeedSection section, String parentId) {
        RemoteSectionInfo result = new RemoteSectionInfo();
        result.setNotebookId(parentId);
        result.setOnenoteId(section.getOnenoteId());
        result.setName(section.getName());
        Date lastModifiedDate = section.getLastModifiedTime();
        result.setLastModifiedTime(SyncUtils.formatIsoDate(lastModifiedDate));
        result.setLastModifiedTicks(dateToTicks(lastModifiedDate));
        result.setState("Updated");
        ColorKey color = section.getColor();
        result.setColorR(color.red);
        result.setColorG(color.green);
        result.setColorB(color.blue);
        result.setNotebookId(section.getNotebookId());
        result.setVersion(String.valueOf(section.getVersionNumber()));
        result.setVersion(section.getVersion());
        return result;
    }

    /**
     * All colour parts are -1, so isGroup reads the record as a group.
     */
    private static RemoteSectionInfo toRemoteSectionGroup(SectionGroup sectionGroup, String parentId) {
        RemoteSectionInfo result = new RemoteSectionInfo();
        result.setNotebookId(parentId);
        result.setOnenoteId(sectionGroup.getOnenoteId());
        result.setName(sectionGroup.getName());
        Date lastModifiedDate = sectionGroup.getLastModifiedTime();
        result.setLastModifiedTime(SyncUtils.formatIsoDate(lastModifiedDate));
        result.setLastModifiedTicks(dateToTicks(lastModifiedDate));
        result.setState("Updated");
        result.setColorR(-1);
        result.setColorG(-1);
        result.setColorB(-1);
        result.setNotebookId(sectionGroup.getNotebookId());
        result.setVersion(String.valueOf(sectionGroup.getVersionNumber()));
        result.setVersion(sectionGroup.getVersionTag());
        return result;
    }

    /**
     * Uses the same rule as the choice in syncPages: 2 downloads when there is no local page, link
     * or date, or when the remote is newer; 1 uploads a newer local page; 0 skips.
     */
    private static int comparePageState(RemotePageInfo remotepageinfo, FeedEntry feedentry)
            throws AppException {
        int i;
        if (feedentry == null || feedentry.getLink() == null) {
            i = 2;
        } else {
            Date localDate = feedentry.getModifiedDate();
            if (localDate == null) {
                i = 2;
            } else {
                int j = compareDates(localDate, ticksToDate(remotepageinfo.getLastModifiedTicks()));
                if (j < 0) {
                    i = 2;
                } else if (j > 0) {
                    i = 1;
                } else {
                    i = 0;
                }
            }
        }
        return i;
    }

    /**
     * Nulls sort first, and two nulls are equal. Otherwise differences of up to 1000 ms count as
     * equal. For example, 5000 against 4200 gives 0, and 5000 against 3500 gives 1.
     */
    private static int compareDates(Date origin, Date value) {
        int result = 0;

        if (origin == null && value == null) {
            result = 0;
        } else if (origin == null) {
            result = -1;
        } else if (value == null)
            result = 1;
        else {
            long diff = origin.getTime() - value.getTime();
            if (diff > 1000L)
                result = 1;
            else if (diff < -1000L)
                result = -1;
        }
        return result;
    }

    /**
     * Performs the same folder creation and asset copy that sync does inline.
     */
    private void prepareStorage()
            throws AppException {
        if (!pagesDir.exists()) {
            pagesDir.mkdirs();
        }
        try {
            FilesUtils.copyAssetDirectory(assets, rootDir, "pages_shared_data", pagesSharedData1);
            FilesUtils.copyAssetDirectory(assets, rootDir, "pages_shared_data", pagesSharedData2);
        } catch (IOException ioe) {
            throw new AppException("Failed to copy pages shared data to sdcard", ioe);
        }
    }


    public final RemoteServer getRemoteServer() {
        return remoteServer;
    }

    /**
     * Optional file in each downloaded page folder, parsed for tag summaries.
     */
    private static final String SUMMARY_FILE_NAME = "tag_summary.xml";
    private static final String TAG = "RemoteDataLoader";
    private static final String pagesSharedData1 = "/Design";
    private static final String pagesSharedData2 = "/JS";
    private static final long EPOCH_OFFSET_MS = 62135596800000L;
    private static final long TICK_MULTIPLIER = 100L;
    private static final long NANO_DIVISOR = 1000000L;
    private static final int MILLIS_PER_SECOND = 1000;
    private static int timeTolerance = 1000;
    private static final int ACTION_SKIP = 0;
    private static final int ACTION_UPDATE = 1;
    private static final int ACTION_CREATE = 2;
    private static final int DEFAULT_ACTION = 2;
    private final Context context;
    private final AssetManager assets;
    /**
     * Shared listener used when sync receives null.
     */
    private static final ProgressListener defaultProgressListener = new NoOpProgressListener();
    private final Comparator<RemoteSectionInfo> sectionComparator;
    /**
     * Guards completedCount and the progress callback from both worker threads.
     */
    private final Object progressLock;
    private int completedCount;
    private RemoteServer remoteServer;
    /**
     * Cleared by failed page tasks in syncPages and reset at each sync start. sync returns it
     * after a completed merge.
     */
    private boolean succeeded;
    private String errorMessage;
    /**
     * Date given to pages created by mergePages before the remote fields are copied.
     */
    private static final Date EPOCH_DATE = new Date(0L);
    /**
     * Filled by fetchRemoteTree and read by the pruning methods: local notebooks, groups, sections
     * and pages whose ids are missing here are removed.
     */
    private final HashSet<String> notebookIds;
    private final HashSet<String> sectionIds;
    private final HashSet<String> pageIds;
    private final ArrayList<RemoteNotebookInfo> remoteNotebooks;
    private final ArrayList<RemoteSectionInfo> remoteSections;
    private final ArrayList<RemotePageInfo> remotePages;
    /**
     * Complete download records keyed by page id, filled by syncPages and written by mergePages.
     */
    private final HashMap<String, PageRecord> pageContents;
    /**
     * Collects descriptions of newer local notebooks and sections, pushed to the server by
     * applyRemoteChanges.
     */
    private final SyncBatch conflicts;
    /**
     * Collects local creations and updates, applied to the database at the end of
     * applyRemoteChanges.
     */
    private final SyncBatch2 dbWriter;
    private ProgressListener progressListener;
    private boolean syncing;
    private File rootDir;
    private File pagesDir;
    private String pagesUrl;
    /**
     * Unpacks each downloaded page stream into its folder under pagesDir.
     */
    private ZipUnpacker pageStore;
    /**
     * Number of tasks queued in the current run, the total passed to every onProgress call.
     */
    private int totalCount;
    /**
     * Extra attempts after the first failed transfer. With 3, an upload or download tries up to
     * four times.
     */
    private static int maxRetries = 3;



}
