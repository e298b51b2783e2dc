/*
 * Listener handed to Statistics.registerCallback when recorded events are flushed.
 */
package com.drarinor.cxystatistics.core;

public interface Callback {
    void onReady();
}
