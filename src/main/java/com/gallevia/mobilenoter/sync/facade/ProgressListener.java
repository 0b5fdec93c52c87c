/*
 * Callback that receives the current count and the total as some piece of work advances.
 */
package com.gallevia.mobilenoter.sync.facade;

public interface ProgressListener {
    void onProgress(int current, int total);
}
