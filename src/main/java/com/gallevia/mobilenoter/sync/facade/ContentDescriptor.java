/*
 * Wraps one content id that names upload content in RemoteServer calls. The id is checked to be
 * non-null at construction and can only be read from outside.
 */
package com.gallevia.mobilenoter.sync.facade;

import unnamed.Preconditions;

/**
 * Descriptor for upload content.
 */
public final class ContentDescriptor {

    private String contentId;

    public ContentDescriptor(String contentId) {
        Preconditions.checkNotNull(contentId, "contentId is null");
        this.contentId = contentId;
    }

    public final String getContentId() {
        return this.contentId;
    }

    private void setContentId(String contentId) {
        this.contentId = contentId;
    }

}
