/*
 * Contract for a remote notebook service. It covers connection state, login and logout, and
 * browsing notebooks, their sections and those sections' pages. It also covers deleting sections
 * and notebooks, and moving page content to and from the server in chunks. Failures surface as
 * AppException, and openContent may also throw IOException.
 */
package com.gallevia.mobilenoter.sync.facade;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.AppException;

/**
 * Interface specifying interaction with remote server.
 */
public interface RemoteServer {

    boolean isConnected();

    String getDisplayName(Context context);

    void logout() throws AppException;

    RemoteNotebookInfo[] listNotebooks() throws AppException;

    RemoteSectionInfo[] listSections(RemoteNotebookInfo notebookInfo) throws AppException;

    RemotePageInfo[] listPages(RemoteSectionInfo sectionInfo) throws AppException;
    ContentChunkInfo getPageContentInfo(RemotePageInfo page) throws AppException;
    void linkPageContent(RemotePageInfo page, ContentDescriptor contentDescriptor) throws AppException;

    OperationResult login() throws AppException;

    OutputStream createUploadStream() throws AppException;

    void uploadContent(ContentDescriptor contentDescriptor, byte[] bytes) throws AppException;

    void deleteSection(RemoteSectionInfo sectionInfo) throws AppException;
    void deleteNotebook(RemoteNotebookInfo notebookInfo) throws AppException;

    InputStream openContent(String contentType, int index) throws IOException, AppException;
    ContentDescriptor startUpload(String pageId) throws AppException;

    /**
     * Must be positive. RemoteUploadStream reads it once and uses it as both its buffer capacity
     * and the byte count that triggers each upload.
     */
    int getChunkSize();

    int getDialogIconId();

}
