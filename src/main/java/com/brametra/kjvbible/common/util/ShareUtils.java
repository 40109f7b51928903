/*
 * Static helpers for sharing and for the visit history: a per-day date key, a check for whether a
 * package is installed, and a ready-made plain-text share intent. The date key is reached through
 * the lazily created instance from getInstance, while the other two are static and need no
 * instance.
 */
package com.brametra.kjvbible.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brametra.kjvbible.R;
import com.brametra.kjvbible.common.controller.CustomApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShareUtils {

    private static ShareUtils mInstance;

    /**
     * The instance is created on first call and reused afterwards; it has no fields of its own.
     */
    public static ShareUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ShareUtils();
        }
        return mInstance;
    }

    /**
     * One string per calendar day, so a set of them holds each day once.
     */
    public String getCurrentDateString() {
        // Locale.US keeps the digits ASCII whatever the device language, so keys written under one
        // locale match keys written under another; the day follows the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for no extra detail, since only existence matters; a package that is
            // not installed surfaces as NameNotFoundException and becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A plain-text share of the app's name and its store link.
     */
    public static Intent getShareIntent() {
        // Needs CustomApplication.onCreate to have run first, because the static context is null
        // until then.
        String appName = CustomApplication.getContext().getString(R.string.app_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, appName
                + " https://play.google.com/store/apps/details?id=com.johndoe.englishswahilibible");
        return shareIntent;
    }
}
