/*
 * Callback interface with hooks for start, integer progress updates and completion.
 */
package com.belnevia.applicationmanager.impl;

public interface OnCompleteListener {
    void start();

    void progress(int progress);

    void complete();
}
