package com.obveren.iecxmiks.hd;

/**
 * An interface for callbacks on background tasks.
 */
public interface TaskListener {
    /**
     * Called when the background task has started.
     */
    void onTaskStarted();

    /**
     * Called when the background task has completed.
     */
    void onTaskCompleted();
}
