/*
 * Base activity that, on creation, casts the application to SmileMore and keeps it so subclasses
 * can reach shared state.
 */
package com.welmevan.cyanideandhappiness.activities.base;

import android.app.Activity;
import android.os.Bundle;

import com.welmevan.cyanideandhappiness.app.SmileMore;

public class BaseActivity extends Activity {

    protected SmileMore splitMojiApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splitMojiApp = (SmileMore) getApplication();
    }
}
