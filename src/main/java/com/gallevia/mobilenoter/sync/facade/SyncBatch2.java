/*
 * Queues notebook, section group, section, page and page content changes, then writes them all to
 * SQLite in one transaction. The add and remove methods only check for nulls and append to
 * in-memory lists. apply then replays the lists through NotebookStore, TagDatabase and
 * AttachmentDao, all built on the same database, in this order: notebooks with removals first,
 * section groups, sections, pages, and finally complete page contents. Each list is replayed in
 * the order it was queued. The lists are emptied after a committed apply or by clear, so one
 * instance can gather successive batches.
 */
package com.gallevia.mobilenoter.sync.facade;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;

import unnamed.Attachment;
import unnamed.AttachmentDao;
import unnamed.FeedEntry;
import unnamed.FeedItem;
import unnamed.FeedSection;
import unnamed.Notebook;
import unnamed.PageSummary;
import unnamed.Preconditions;
import unnamed.Section;
import unnamed.SectionGroup;
import unnamed.NotebookStore;
import unnamed.TagDatabase;

public final class SyncBatch2 {

    /**
     * Action codes stored in each Change. The apply loops act only on these two values.
     */
    private static final int ACTION_ADD = 0;

    private static final int ACTION_REMOVE = 1;

    /**
     * One queued add or remove of an item under its parent.
     */
    private static final class Change<Item, Parent> {
        final Item item;

        final Parent parent;

        final int action;

        Change(Item item, Parent parent, int action) {
            this.item = item;
            this.parent = parent;
            this.action = action;
        }

        static <Item, Parent> Change<Item, Parent> create(Item item, Parent parent, int action) {
            return new Change<Item, Parent>(item, parent, action);
        }
    }

    private ArrayList<Notebook> notebooksToAdd = new ArrayList<Notebook>();

    private ArrayList<Notebook> notebooksToRemove = new ArrayList<Notebook>();

    /**
     * Adds and removes share one list, so they are applied interleaved, in the order they were
     * queued.
     */
    private ArrayList<Change<SectionGroup,SectionGroup>> sectionGroupChanges = new ArrayList<Change<SectionGroup, SectionGroup>>();

    private ArrayList<Change<FeedSection,SectionGroup>> sectionChanges = new ArrayList<Change<FeedSection, SectionGroup>>();

    private ArrayList<Change<FeedEntry, FeedSection>> pageChanges = new ArrayList<Change<FeedEntry, FeedSection>>();

    // first - PageContent, second - Page
    private ArrayList<Pair<PageRecord, FeedEntry>> pageContents = new ArrayList<Pair<PageRecord, FeedEntry>>();

    public final void addNotebook(Notebook notebook) {
        Preconditions.checkNotNull(notebook, "notebook is null");

        this.notebooksToAdd.add(notebook);
    }

    public final void removeNotebook(Notebook notebook) {
        Preconditions.checkNotNull(notebook, "notebook is null");

        this.notebooksToRemove.add(notebook);
    }

    public final void addSectionGroup(SectionGroup sectionGroup, SectionGroup parent) {
        Preconditions.checkNotNull(sectionGroup, "sectionGroup is null");
        Preconditions.checkNotNull(parent, "parent is null");

        this.sectionGroupChanges.add(new Change<SectionGroup, SectionGroup>(sectionGroup, parent, ACTION_ADD));
    }

    public final void removeSectionGroup(SectionGroup sectionGroup, SectionGroup parent) {
        Preconditions.checkNotNull(sectionGroup, "sectionGroup is null");
        Preconditions.checkNotNull(parent, "parent is null");

        this.sectionGroupChanges.add(new Change<SectionGroup, SectionGroup>(sectionGroup, parent, ACTION_REMOVE));
    }

    public final void addSection(FeedSection section, SectionGroup parent) {
        Preconditions.checkNotNull(section, "section is null");
        Preconditions.checkNotNull(parent, "parent is null");

        this.sectionChanges.add(Change.create(section, parent, ACTION_ADD));
    }

    public final void removeSection(FeedSection section, SectionGroup parent) {
        Preconditions.checkNotNull(section, "section is null");
        Preconditions.checkNotNull(parent, "parent is null");

        this.sectionChanges.add(Change.create(section, parent, ACTION_REMOVE));
    }

    public final void addPage(FeedEntry page, FeedSection parent) {
        Preconditions.checkNotNull(page, "page is null");
        Preconditions.checkNotNull(parent, "parent is null");

        this.pageChanges.add(Change.create(page, parent, ACTION_ADD));
    }

    public final void removePage(FeedEntry page, FeedSection parent) {
        Preconditions.checkNotNull(page, "page is null");
        Preconditions.checkNotNull(parent, "parent is null");

        this.pageChanges.add(Change.create(page, parent, ACTION_REMOVE));
    }

    /**
     * Only contents that report isComplete when apply runs are written. Incomplete ones are
     * dropped when the lists are cleared.
     */
    public final void addPageContent(PageRecord pageContent, FeedEntry page) {
        Preconditions.checkNotNull(pageContent, "pageContent is null");
        Preconditions.checkNotNull(page, "page is null");

        this.pageContents.add(Pair.create(pageContent, page));
    }

    /**
     * NotebookStore.prepare and every queued change run inside one transaction. An exception from
     * any step therefore rolls back everything this call wrote.
     */
    public final void apply(SQLiteDatabase db) {
        final NotebookStore syncDb = new NotebookStore(db);
        final TagDatabase tagDb = new TagDatabase(db);
        final AttachmentDao attachmentDao = new AttachmentDao(db);

        db.beginTransaction();
        try {
            syncDb.prepare();

            applyNotebookChanges(syncDb);
            applySectionGroupChanges(syncDb);

            applySectionChanges(syncDb);
            applyPageChanges(syncDb);

            applyPageContents(syncDb, tagDb, attachmentDao);

            // Reached only if no step threw. Without this call, endTransaction rolls the work
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Skipped when a step throws, so the queued changes remain and apply can be called again.
        clear();
    }

    public final void clear() {
        notebooksToRemove.clear();
        notebooksToAdd.clear();
        sectionGroupChanges.clear();
        sectionChanges.clear();
        pageChanges.clear();
        pageContents.clear();
    }

    private void applyPageChanges(NotebookStore syncDb) {
        for (Change<FeedEntry, FeedSection> change : pageChanges) {
            if (ACTION_REMOVE == change.action) {
                syncDb.removePage(change.item, change.parent);
            } else if (change.action == ACTION_ADD) {
                syncDb.insertPage(change.item, change.parent);
            }
        }
    }

    /**
     * For each complete content, the search content is stored, with null stored as an empty
     * string. deleteByPage then runs before updatePage and before any tag insert for that page.
     * Tag types are inserted next, then tag items, then attachments.
     */
    private void applyPageContents(NotebookStore syncDb, TagDatabase tagDb, AttachmentDao attachmentDao) {
        for (Pair<PageRecord, FeedEntry> pair : pageContents) {
            // Incomplete contents are skipped entirely.
            if (pair.first.isComplete()) {

                final FeedEntry page = pair.second;
                final PageRecord content = pair.first;
                final String title = content.getSearchContent();
                syncDb.setSearchContent(page, title != null ? title : "");
                tagDb.deleteByPage(page);
                syncDb.updatePage(page);

                final ArrayList<Section> tags = content.getTagTypes();
                if (tags != null) {
                    for (Section tag : tags) {
                        tagDb.insertTagType(tag);
                    }
                }

                final ArrayList<PageSummary> tagItems = content.getTagItems();
                if (tagItems != null) {
                    // insertItem is called once per content, and the id it returns is set on every
                    // tag item of that content before the item is linked to the page.
                    final long itemId = syncDb.insertItem((FeedItem) page);
                    for (PageSummary item : tagItems) {
                        item.setNotebookId(itemId);
                        tagDb.insertTagOnPage(page, item);
                    }
                }

                final ArrayList<Attachment> attachments = content.getAttachments();
                if (attachments != null) {
                    for (Attachment attachment : attachments) {
                        attachmentDao.addToPage(page, attachment);
                    }
                }

            }
        }
    }

    private void applySectionChanges(NotebookStore syncDb) {
        for (Change<FeedSection, SectionGroup> change : sectionChanges) {
            if (ACTION_REMOVE == change.action) {
                syncDb.removeSection(change.item, change.parent);
            } else if (change.action == ACTION_ADD) {
                syncDb.insertSection(change.item, change.parent);
            }
        }
    }

    private void applySectionGroupChanges(NotebookStore syncDb) {
        for (Change<SectionGroup, SectionGroup> change : sectionGroupChanges) {
            if (ACTION_REMOVE == change.action) {
                syncDb.removeSectionGroup(change.item, change.parent);
            } else if (change.action == ACTION_ADD) {
                syncDb.insertSectionGroup(change.item, change.parent);
            }
        }
    }

    /**
     * Removals run before additions, so a notebook queued for both is inserted last.
     */
    private void applyNotebookChanges(NotebookStore syncDb) {
        for (Notebook notebook : notebooksToRemove) {
            syncDb.removeNotebook(notebook);
        }
        for (Notebook notebook : notebooksToAdd) {
            syncDb.insertNotebook(notebook);
        }
    }

    /**
     * Performs the same writes, in the same order, that applyPageContents makes for one complete
     * entry.
     */
    private static void writePageContent(FeedEntry page, PageRecord content, NotebookStore syncDb, TagDatabase tagDb, AttachmentDao attachmentDao) {
        final String title = content.getSearchContent();
        syncDb.setSearchContent(page, title != null ? title : "");
        tagDb.deleteByPage(page);
        syncDb.updatePage(page);

        final ArrayList<Section> tags = content.getTagTypes();
        if (tags != null) {
            for (Section tag : tags) {
                tagDb.insertTagType(tag);
            }
        }

        final ArrayList<PageSummary> tagItems = content.getTagItems();
        if (tagItems != null) {
            final long itemId = syncDb.insertItem((FeedItem) page);
            for (PageSummary item : tagItems) {
                item.setNotebookId(itemId);
                tagDb.insertTagOnPage(page, item);
            }
        }

        final ArrayList<Attachment> attachments = content.getAttachments();
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                attachmentDao.addToPage(page, attachment);
            }
        }
    }

}
