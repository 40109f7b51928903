package com.brametra.kjvbible.common.controller;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application class. Keeps the application context for code that has no context
 * of its own.
 */
public class CustomApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
