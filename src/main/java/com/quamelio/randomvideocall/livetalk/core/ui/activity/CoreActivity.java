/*
 * Base activity that captures the support action bar after super.onCreate, so subclasses can set
 * titles through setActionBarTitle.
 */
package com.quamelio.randomvideocall.livetalk.core.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Keeps the window's action bar, null when the screen has none.
 */
public abstract class CoreActivity extends AppCompatActivity {
    protected ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getDelegate().getSupportActionBar();
    }

    public void setActionBarTitle(String title) {
        // Screens without an action bar silently skip the title.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
