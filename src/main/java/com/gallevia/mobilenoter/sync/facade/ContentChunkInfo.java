package com.gallevia.mobilenoter.sync.facade;

/**
 * What the server tells about a page's content before it is read: the id to read it by, how many
 * chunks it has and whether they are encrypted.
 */
public final class ContentChunkInfo {

    private final String contentId;

    private final int chunksCount;

    private final boolean encrypted;

    public ContentChunkInfo(String contentId, int chunksCount, boolean encrypted) {
        this.contentId = contentId;
        this.chunksCount = chunksCount;
        this.encrypted = encrypted;
    }

    public final String getContentId() {
        return contentId;
    }

    public final int getChunksCount() {
        return chunksCount;
    }

    public final boolean isEncrypted() {
        return encrypted;
    }
}
