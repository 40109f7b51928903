/*
 * Robolectric tests that launch the launcher activity and check what it shows and what it starts:
 * the header and three menu rows, the bundled database copy and its stored version, the
 * once-per-day visit record, and the rate dialog with its three buttons. Preferences are seeded
 * before a launch to reach the dialog's threshold, static singletons are cleared before each test,
 * and every click is followed by a main-looper idle so the started intent can be read back.
 */
package com.brametra.kjvbible.screen.bibleapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametra.kjvbible.R;
import com.brametra.kjvbible.common.business.SqliteConnectionManager;
import com.brametra.kjvbible.common.util.ShareUtils;
import com.brametra.kjvbible.screen.bibleapp.adapter.TheBibleAdapter;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test launches the launcher activity as the app does, through the first commit's classes.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleAppAtvTest {

    /**
     * The store link that the rate row, the dialog's positive button and the share text must all
     * carry; it matches the link in ShareUtils.getShareIntent.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.johndoe.englishswahilibible";
    /**
     * Key of the string set of visit dates inside the "history saw app" preferences.
     */
    private static final String DATES = "history date list of seeing app";

    private Context app;
    private BibleAppAtv atv;

    /**
     * Static state outlives a single test, so Glide's singleton is torn down through its private
     * tearDown method and the database manager's cached instance is cleared before each launch.
     */
    @Before
    public void resetStatics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
        resetDatabaseManager();
    }

    /**
     * Nulling the private static field makes the next getInstance build a new manager, so the
     * copy-and-version check runs again within the same test.
     */
    private static void resetDatabaseManager() throws Exception {
        Field instance = SqliteConnectionManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * setup drives the activity through create, start and resume; idling the main looper then runs
     * posted work, so dialogs and bound rows exist before any assertion.
     */
    private void launch() {
        atv = Robolectric.buildActivity(BibleAppAtv.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The first child of the content frame is the RecyclerView that BibleAppAtv.onCreate set as
     * its content view.
     */
    private RecyclerView list() {
        return (RecyclerView) ((ViewGroup) atv.findViewById(android.R.id.content)).getChildAt(0);
    }

    private SharedPreferences history() {
        return app.getSharedPreferences("history saw app", Context.MODE_PRIVATE);
    }

    /**
     * Only the size of the set matters: count 3 gives "day 0", "day 1" and "day 2", none of which
     * can equal a real date key. commit writes synchronously, so the activity reads these values
     * when it launches.
     */
    private void storeDates(int count, boolean rated) {
        Set<String> dates = new HashSet<>();
        for (int i = 0; i < count; i++) {
            dates.add("day " + i);
        }
        history().edit().putStringSet(DATES, dates).putBoolean("rated", rated).commit();
    }

    private void installGmail() {
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        shadowOf(app.getPackageManager()).installPackage(gmail);
    }

    /**
     * getNextStartedActivity removes the intent it returns and gives null when nothing was
     * started, so consecutive clicks each read their own intent.
     */
    private Intent clickAndGetStarted(android.view.View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(atv).getNextStartedActivity();
    }

    /**
     * which is one of the DialogInterface.BUTTON_ constants, and the button is taken from the most
     * recently shown dialog.
     */
    private Intent clickDialogButton(int which) {
        return clickAndGetStarted(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    /**
     * With Gmail installed the mail intent must name its compose activity directly; otherwise it
     * must be a chooser wrapping ACTION_SEND with exactly one recipient address.
     */
    private static void assertMail(Intent started, boolean gmail) {
        if (gmail) {
            assertEquals("com.google.android.gm.ComposeActivityGmail", started.getComponent().getClassName());
        } else {
            assertEquals(Intent.ACTION_CHOOSER, started.getAction());
            Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[]{"johndoe@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        }
    }

    @Test
    public void startShowsHeaderRowAndMenuRowsWithIcons() throws Exception {
        launch();
        RecyclerView list = list();
        assertTrue(list.getAdapter() instanceof TheBibleAdapter);
        // Four children: the header at position 0 plus the rate, share and contact rows.
        assertEquals(4, list.getChildCount());
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof TheBibleAdapter.BibleHeadHolder);
        int[] headers = {R.string.rate_us, R.string.share_this_app, R.string.contact};
        // Index into the content array equals the adapter position, so entry 0 is not checked
        // here.
        String[] contents = app.getResources().getStringArray(R.array.arr_bible_content_item);
        for (int row = 1; row <= 3; row++) {
            assertEquals(app.getString(headers[row - 1]),
                    ((TextView) list.getChildAt(row).findViewById(R.id.tv_bible_header)).getText().toString());
            assertEquals(contents[row],
                    ((TextView) list.getChildAt(row).findViewById(R.id.tv_bible_content)).getText().toString());
            ImageView icon = list.getChildAt(row).findViewById(R.id.img_icon);
            // Icons load asynchronously through Glide, so the loop polls up to 200 times at 20 ms,
            // about 4 seconds, idling the looper each round before giving up.
            for (int wait = 0; icon.getDrawable() == null && wait < 200; wait++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
            assertNotNull(icon.getDrawable());
        }
    }

    @Test
    public void firstStartCopiesBundledDatabaseAndStoresVersion() {
        launch();
        // Default 0 tells a missing value apart from the stored version 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("db_ver", 0));
        SqliteConnectionManager helper = (SqliteConnectionManager) SqliteConnectionManager.getInstance(app);
        assertTrue(helper.openDataBase());
        // Reading row 1 of the texts table proves the copied file is the real database and not
        // just a file of the right name.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT text FROM texts WHERE _id = ?", new String[]{"1"});
        assertTrue(cursor.moveToFirst());
        assertEquals("In the beginning God created the heaven and the earth.", cursor.getString(0));
        cursor.close();
        helper.close();
    }

    /**
     * Two phases: a file with no stored version is overwritten by the asset, and once version 2 is
     * stored a replaced file is left alone by a fresh manager.
     */
    @Test
    public void startReplacesUnversionedFileButKeepsVersionTwoFile() throws Exception {
        File db = app.getDatabasePath("bible_en_es.sqlite");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), "old".getBytes());
        launch();
        try (InputStream asset = app.getAssets().open("bible_en_es.sqlite")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(db.toPath()));
        }

        Files.write(db.toPath(), "old".getBytes());
        // Preferences still hold version 2 from the first launch, so the new manager sees the file
        // as current and keeps the three bytes.
        resetDatabaseManager();
        launch();
        assertEquals("old", new String(Files.readAllBytes(db.toPath())));
    }

    @Test
    public void launchesRecordTodayOnce() {
        launch();
        // A second launch on the same day adds the same key to a set, so exactly one element
        // remains.
        launch();
        assertEquals(Collections.singleton(ShareUtils.getInstance().getCurrentDateString()),
                history().getStringSet(DATES, null));
    }

    @Test
    public void rateDialogShowsPastLimitOnlyWhileNotRated() {
        // Over the threshold but already rated, so no dialog may appear.
        storeDates(100001, true);
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // Trace: 100000 stored dates show no dialog, and that launch then records today, giving
        // 100001; the third launch sees 100001 and shows the dialog. So the check runs before
        // today is added and needs more than 100000 dates.
        storeDates(100000, false);
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String appName = app.getString(R.string.app_name);
        assertEquals(app.getString(R.string.rate_app, appName),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(app.getString(R.string.rate_message_app, appName),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void rateAppOpensStoreMarksRatedAndClearsDates() {
        // 100001 unrated dates guarantee the dialog on this launch.
        storeDates(100001, false);
        launch();
        Intent started = clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(STORE, started.getDataString());
        assertTrue(history().getBoolean("rated", false));
        assertTrue(history().getStringSet(DATES, null).isEmpty());
    }

    @Test
    public void noThanksClearsDatesOnly() {
        storeDates(100001, false);
        launch();
        // No thanks starts nothing, so the started intent is null.
        assertNull(clickDialogButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(history().getBoolean("rated", false));
        assertTrue(history().getStringSet(DATES, null).isEmpty());
    }

    @Test
    public void feedbackClearsDatesAndOpensMailOrGmail() {
        storeDates(100001, false);
        launch();
        assertMail(clickDialogButton(DialogInterface.BUTTON_NEUTRAL), false);
        assertTrue(history().getStringSet(DATES, null).isEmpty());

        // The first feedback click emptied the dates, so they are stored again to bring the dialog
        // back with Gmail now installed.
        installGmail();
        storeDates(100001, false);
        launch();
        assertMail(clickDialogButton(DialogInterface.BUTTON_NEUTRAL), true);
    }

    @Test
    public void menuRowsStartStoreShareAndMail() {
        launch();
        RecyclerView list = list();
        // Rows 1 to 3 start the store, the share sheet and the contact mail in turn; each click's
        // intent is consumed before the next click.
        Intent rate = clickAndGetStarted(list.getChildAt(1));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        Intent share = clickAndGetStarted(list.getChildAt(2));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(app.getString(R.string.app_name)) && text.contains(STORE));

        assertMail(clickAndGetStarted(list.getChildAt(3)), false);
        installGmail();
        assertMail(clickAndGetStarted(list.getChildAt(3)), true);
    }
}
