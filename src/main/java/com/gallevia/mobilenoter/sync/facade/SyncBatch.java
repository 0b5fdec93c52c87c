/*
 * Accumulates notebook and section records in insertion order and hands them over in one pushTo
 * call, all notebooks first and then all sections. The lists are emptied afterwards whatever the
 * server type.
 */
package com.gallevia.mobilenoter.sync.facade;

import java.util.ArrayList;

import unnamed.AppException;
import unnamed.CloudSyncClient;

/**
 * The notebooks and sections that are newer here than on the server (the conflicts of a sync).
 * RemoteServer has no call to write them: only the cloud client takes them; for any other server
 * they are dropped.
 */
public final class SyncBatch {

    private final ArrayList<RemoteNotebookInfo> notebooks = new ArrayList<RemoteNotebookInfo>();

    private final ArrayList<RemoteSectionInfo> sections = new ArrayList<RemoteSectionInfo>();

    public final void addNotebook(RemoteNotebookInfo notebook) {
        notebooks.add(notebook);
    }

    public final void addSection(RemoteSectionInfo section) {
        sections.add(section);
    }

    public final void pushTo(RemoteServer server) throws AppException {
        // Any server that is not a CloudSyncClient receives nothing.
        if (server instanceof CloudSyncClient) {
            CloudSyncClient cloud = (CloudSyncClient) server;
            for (RemoteNotebookInfo notebook : notebooks) {
                cloud.writeNotebookChanges(notebook);
            }
            for (RemoteSectionInfo section : sections) {
                cloud.writeSectionChanges(section);
            }
        }
        // Reached only when every write has returned; if a write throws AppException, both lists
        // keep all their items, including those already written.
        clear();
    }

    public final void clear() {
        notebooks.clear();
        sections.clear();
    }
}
