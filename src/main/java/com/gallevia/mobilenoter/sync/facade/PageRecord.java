package com.gallevia.mobilenoter.sync.facade;

import java.util.ArrayList;

import unnamed.Attachment;
import unnamed.PageSummary;
import unnamed.Section;

/**
 * What a page download brought: the searchable text, the tags and the attachments of one page,
 * and whether the download completed (modified).
 */
public final class PageRecord {

    private final String pageId;

    private boolean modified;

    private String title;

    private ArrayList<PageSummary> tagItems;

    private ArrayList<Section> tags;

    private ArrayList<Attachment> attachments;

    public PageRecord(String pageId) {
        this.pageId = pageId;
    }

    public final String getPageId() {
        return pageId;
    }

    public final boolean isModified() {
        return modified;
    }

    public final void markModified() {
        modified = true;
    }

    /** The searchable text of the page. */
    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final ArrayList<PageSummary> getTagItems() {
        return tagItems;
    }

    public final void setTagItems(ArrayList<PageSummary> tagItems) {
        this.tagItems = tagItems;
    }

    public final ArrayList<Section> getTags() {
        return tags;
    }

    public final void setTags(ArrayList<Section> tags) {
        this.tags = tags;
    }

    public final ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public final void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }
}
