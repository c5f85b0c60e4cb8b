package com.obveren.iecxmiks.hd;

/**
 * An interface for callbacks on a puzzle task.
 */
public interface TaskListener {
    /**
     * Called when the first piece of the task is picked up.
     */
    void onTaskStarted();

    /**
     * Called when the last piece of the task is fixed in place.
     */
    void onTaskCompleted();
}
