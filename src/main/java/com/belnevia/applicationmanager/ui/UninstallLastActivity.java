/*
 * Only runs the base onCreate, with no layout, no intent reading and no finish call.
 */
package com.belnevia.applicationmanager.ui;

import android.app.Activity;
import android.os.Bundle;

public class UninstallLastActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
