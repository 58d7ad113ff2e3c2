package com.jaldalio.lite.core;

/**
 * Told when a hint dialog closes; flag says which hint it was.
 */
public interface HintListener {
    void onDismiss(int flag);
}
