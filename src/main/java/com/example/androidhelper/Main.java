/*
 * Application subclass that adds nothing to the default startup.
 */
package com.example.androidhelper;

import android.app.Application;

public class Main extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
