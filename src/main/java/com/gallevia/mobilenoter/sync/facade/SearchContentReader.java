/*
 * Reads the whole text of a page's search_content.txt, either from a directory or from a stream,
 * line by line into one string. Every line, including the last, ends with '\n', so "a\r\nb"
 * becomes "a\nb\n".
 */
package com.gallevia.mobilenoter.sync.facade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import unnamed.Preconditions;

public final class SearchContentReader {

    private static final String SEARCH_CONTENT_FILE_NAME = "search_content.txt";

    public static String readFromDirectory(String directoryPath) throws IOException {
        Preconditions.checkNotNull(directoryPath, "dirPath is null");
        final File file = new File(directoryPath, SEARCH_CONTENT_FILE_NAME);
        // A missing file gives an empty string instead of an exception.
        if (!file.exists()) {
            return "";
        } else {
            return readAll(new BufferedReader(new FileReader(file)));
        }
    }

    /**
     * The given stream is closed when reading ends, because readAll closes the reader that wraps
     * it. Bytes are decoded with the platform default charset.
     */
    public static String readFromStream(InputStream inputStream) throws IOException {
        Preconditions.checkNotNull(inputStream, "inputStream is null");
        return readAll(new BufferedReader(new InputStreamReader(inputStream)));
    }

    private static String readAll(BufferedReader reader) throws IOException {
        try {
            final StringBuilder stringBuilder = new StringBuilder();
            String tmpStr = reader.readLine();
            while (tmpStr != null) {
                stringBuilder.append(tmpStr).append('\n');
                tmpStr = reader.readLine();
            }
            return stringBuilder.toString();
        } finally {
            reader.close();
        }
    }

}
