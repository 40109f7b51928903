/*
 * Tracks how many distinct date strings have been recorded across creations of the activity, and
 * shows a rating dialog once that count passes a threshold. onCreate opens a private preferences
 * file and calls showPopup, which reads the rated flag and the set of recorded dates from it. Each
 * dialog button clears the date set, so counting starts over. Only the rate button also sets the
 * rated flag, after which showPopup neither records dates nor shows the dialog again. Any subclass
 * that calls super.onCreate runs this check.
 */
package com.brametra.kjvbible.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.brametra.kjvbible.R;
import com.brametra.kjvbible.common.controller.CustomApplication;
import com.brametra.kjvbible.common.util.ShareUtils;

import java.util.HashSet;
import java.util.Set;

public class BasePopupAtv extends AppCompatActivity {


    /**
     * Holds the rated flag and the date set; it is assigned in onCreate, and both showPopup and
     * the dialog's click handlers depend on it having been set there.
     */
    private SharedPreferences mSharePreference;

    private static final String HISTORY_SAW_APP = "history saw app";
    private static final String HISTORY_DATE_LIST = "history date list of seeing app";
    private static final String RATED = "rated";
    /**
     * Compared with strictly greater-than: with 100000 dates stored, a new current date is still
     * added (making 100001), and the dialog appears on the next creation.
     */
    private static final int NUMBER_TIME_NOT_RATE = 100000;
    public static final String POSITIVE_BTN = "Rate App";
    public static final String NEGATIVE_BTN = "No, thanks";
    public static final String NEUTRAL_BTN = "Feedback";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before showPopup, which reads and writes this file.
        mSharePreference = CustomApplication.getContext().getSharedPreferences(HISTORY_SAW_APP, Context.MODE_PRIVATE);

        showPopup();

    }

    /**
     * Either shows the dialog or records the current date, never both in one call; a date already
     * in the set is not added again, so the size counts distinct date strings rather than
     * launches.
     */
    private void showPopup() {
        // copy the stored set, the instance returned by SharedPreferences must not be modified
        Set<String> dateList = new HashSet<String>(mSharePreference.getStringSet(HISTORY_DATE_LIST, new HashSet<String>()));
        boolean isRated = mSharePreference.getBoolean(RATED, false);
        if (!isRated) {
            if (dateList.size() > NUMBER_TIME_NOT_RATE) {
                showPopupReview();
            } else {
                String currentDate = ShareUtils.getInstance().getCurrentDateString();
                if (!dateList.contains(currentDate)) {
                    dateList.add(currentDate);
                    // The set is written only when it changed, so repeat creations on the same
                    // date cause no write.
                    mSharePreference.edit().putStringSet(HISTORY_DATE_LIST, dateList).apply();
                }
            }
        }
    }

    private void showPopupReview() {
        new AlertDialog.Builder(BasePopupAtv.this,R.style.AppCompatDialogStyle)
                .setTitle(CustomApplication.getContext().getResources()
                        .getString(R.string.rate_app, CustomApplication.getContext().getResources().getString(R.string.app_name)))
                .setPositiveButton(POSITIVE_BTN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.johndoe.englishswahilibible"));
                        startActivity(intent);
                        // Setting the rated flag stops all later prompting and date recording in
                        // showPopup; clearing the dates also resets the count.
                        mSharePreference.edit().putBoolean(RATED, true).apply();
                        mSharePreference.edit().putStringSet(HISTORY_DATE_LIST, new HashSet<String>()).apply();
                    }
                })
                .setMessage(CustomApplication.getContext().getResources()
                        .getString(R.string.rate_message_app, CustomApplication.getContext().getResources().getString(R.string.app_name)))
                .setNegativeButton(NEGATIVE_BTN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Declining only clears the dates, so counting restarts from zero and the
                        // dialog can return once the threshold is passed again.
                        mSharePreference.edit().putStringSet(HISTORY_DATE_LIST, new HashSet<String>()).apply();
                    }
                }).setNeutralButton(NEUTRAL_BTN, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSharePreference.edit().putStringSet(HISTORY_DATE_LIST, new HashSet<String>()).apply();

                // When the named mail app is installed, its compose screen is targeted directly;
                // otherwise a generic send intent goes through a chooser so the user can pick any
                // app that handles it.
                if (ShareUtils.isPackageInstalled("com.google.android.gm", CustomApplication.getContext())) {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    emailIntent.setType("plain/text");
                    emailIntent.setData(Uri.parse("johndoe@mail.example"));
                    emailIntent.setClassName("com.google.android.gm",
                            "com.google.android.gm.ComposeActivityGmail");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{"johndoe@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Feedback from user of King James Bible App !");
                    emailIntent.putExtra(Intent.EXTRA_TEXT,"Dear JohnDoe, ");
                    startActivity(emailIntent);
                } else {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{"johndoe@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from user of King James Bible App !");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear JohnDoe, ");
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
            }
        })
                .show();
    }
}
