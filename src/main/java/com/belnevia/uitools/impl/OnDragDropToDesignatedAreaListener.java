/*
 * Callbacks for a long-press drag: press at start, onMove per move, release on lift, with isTouch
 * reporting target overlap.
 */
package com.belnevia.uitools.impl;

import android.view.View;

public interface OnDragDropToDesignatedAreaListener {
   void press(View dragView, View onView);
   void release(boolean isTouch, View dragView, View onView);
   void onMove(boolean isTouch, View dragView, View onView);
}
