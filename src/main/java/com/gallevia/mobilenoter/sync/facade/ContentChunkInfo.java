/*
 * Immutable pair of the content id and the chunk count that PageContentInputStream uses to fetch
 * chunks 0 to count-1.
 */
package com.gallevia.mobilenoter.sync.facade;

/**
 * What the server tells about a page's content before it is read: the id to read it by and how
 * many chunks it has (whether they are encrypted is not kept: nothing in the app decrypts).
 */
public final class ContentChunkInfo {

    private final String contentId;

    /**
     * A count of 0 makes the reader end at once with no data.
     */
    private final int chunksCount;

    public ContentChunkInfo(String contentId, int chunksCount, boolean encrypted) {
        this.contentId = contentId;
        this.chunksCount = chunksCount;
    }

    public final String getContentId() {
        return contentId;
    }

    public final int getChunksCount() {
        return chunksCount;
    }
}
