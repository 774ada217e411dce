/*
 * Callback interface with one method, triggerSearch, for whatever starts a search.
 */
package com.quamelio.randomvideocall.livetalk.videocallback.callbacks;

public interface SearchTriggerListener {
    void triggerSearch();
}
