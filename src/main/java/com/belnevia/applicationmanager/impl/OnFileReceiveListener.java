/*
 * Callback interface with hooks for start, integer progress updates and end.
 */
package com.belnevia.applicationmanager.impl;

public interface OnFileReceiveListener {
    void start();

    void progress(int progress);

    void end();

}
