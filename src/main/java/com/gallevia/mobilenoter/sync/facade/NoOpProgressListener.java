/*
 * Ignores every progress report, for callers that must supply a listener.
 */
package com.gallevia.mobilenoter.sync.facade;

final class NoOpProgressListener implements ProgressListener {

    @Override
    public final void onProgress(int current, int total) {
        // do nothing.
    }

}
