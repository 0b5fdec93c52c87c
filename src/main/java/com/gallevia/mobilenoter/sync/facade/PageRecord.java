/*
 * Mutable holder that a page download fills step by step. The id is fixed at construction, the
 * text, tag lists and attachment list are set as they are read, and markComplete flags the end.
 */
package com.gallevia.mobilenoter.sync.facade;

import java.util.ArrayList;

import unnamed.Attachment;
import unnamed.PageSummary;
import unnamed.Section;

/**
 * What a page download brought: the searchable text, the tags and the attachments of one page,
 * and whether the download completed.
 */
public final class PageRecord {

    private final String pageId;

    /**
     * Starts false; only markComplete sets it, and nothing resets it.
     */
    private boolean complete;

    /**
     * The text and the three lists stay null until their setters run.
     */
    private String searchContent;

    /**
     * The setters store the given lists by reference, so later changes by the caller show through
     * the getters.
     */
    private ArrayList<PageSummary> tagItems;

    private ArrayList<Section> tagTypes;

    private ArrayList<Attachment> attachments;

    public PageRecord(String pageId) {
        this.pageId = pageId;
    }

    public final String getPageId() {
        return pageId;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final void markComplete() {
        complete = true;
    }

    /** The searchable text of the page. */
    public final String getSearchContent() {
        return searchContent;
    }

    public final void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public final ArrayList<PageSummary> getTagItems() {
        return tagItems;
    }

    public final void setTagItems(ArrayList<PageSummary> tagItems) {
        this.tagItems = tagItems;
    }

    public final ArrayList<Section> getTagTypes() {
        return tagTypes;
    }

    public final void setTagTypes(ArrayList<Section> tagTypes) {
        this.tagTypes = tagTypes;
    }

    public final ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public final void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }
}
