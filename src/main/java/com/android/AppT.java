package com.android;

/**
 * Shared texts: the progress text given to executeWeb (a non-null text shows the progress
 * dialog) and the toast shown when a request cannot reach the server.
 */
public interface AppT {

    String DEFAULT_TASK_TEXT = "Loading...";

    String NET_WORK_UNABLE = "Network unavailable, please check your network settings";
}
