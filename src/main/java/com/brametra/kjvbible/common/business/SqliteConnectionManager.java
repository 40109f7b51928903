package com.brametra.kjvbible.common.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brametra.kjvbible.common.controller.CustomApplication;
import com.brametra.kjvbible.common.util.AESCrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt SQLite file copied from assets. onCreate and onUpgrade are empty, so the whole
 * schema and data come from that asset file.
 */
public class SqliteConnectionManager extends SQLiteOpenHelper {
    private static String TAG = "DataBaseHelper";

    private static final String SP_KEY_DB_VER = "db_ver";
    /**
     * Compared with the version stored in preferences. Raising it makes initialize delete the
     * device copy and copy the asset again on the next construction.
     */
    private static final int DATABASE_VERSION = 2;
    private String dbPath;
    // Database Name
    private static final String DATABASE_NAME = "bible_en_es.sqlite";


    private SQLiteDatabase mDataBase;

    private static SqliteConnectionManager mInstance;

    public SqliteConnectionManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Both branches end in "/databases/", so appending DATABASE_NAME gives the full file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dbPath = CustomApplication.getContext().getApplicationInfo().dataDir + "/databases/";
        } else {
            dbPath = "/data/data/" + CustomApplication.getContext().getPackageName() + "/databases/";
        }
        // Runs inside the constructor, so the file is in place before anything opens the helper.
        initialize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void initialize() {

        /*
         * Delete current db if version changed.
         */
        if (checkDataBase()) {
            int currentVersion = 0;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext());

            // A missing key counts as version 1. An existing file with no stored version is
            // treated as older than version 2 and is replaced.
            currentVersion = sp.getInt(SP_KEY_DB_VER, 1);
            if (currentVersion != DATABASE_VERSION) {
                File dbFile = CustomApplication.getContext().getDatabasePath(DATABASE_NAME);
                // If delete fails, the old file stays and the existence check below skips the
                // copy. The stored version is not updated, so the check repeats on the next
                // launch.
                if (dbFile != null && !dbFile.delete()) {
                    Log.w(TAG, "Unable to update database");
                }
            }
        }

        /*
         * Create database if not exists.
         */
        if (!checkDataBase()) {
            try {
                createDataBase();
                // The version is stored only after a copy finishes without an IOException.
                saveDbVersion();
            } catch (IOException e) {
            }
        }
    }

    private void saveDbVersion() {
        PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext())
                .edit().putInt(SP_KEY_DB_VER, DATABASE_VERSION).commit();
    }


    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public void createDataBase() throws IOException {
        boolean isDbExist = checkDataBase();
        if (!isDbExist) {
            // By calling this method and empty database will be created into
            // the default system path of your application so we are going to be
            // able to overwrite that database with our database.
            this.getReadableDatabase();
            // Closed so the helper does not keep the empty file open while the copy overwrites it.
            this.close();
            try {
                // copy database from assets
                copyDataBase();
                Log.e(TAG, "createDatabase database created");
            } catch (IOException mIOException) {
                // This is an Error, not an IOException, so the catch in initialize does not stop
                // it.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        return new File(dbPath + DATABASE_NAME).exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring ByteStream.
     */
    private void copyDataBase() throws IOException {
        InputStream mInput = CustomApplication.getContext().getAssets().open(DATABASE_NAME);
        try {
            String outFileName = dbPath + DATABASE_NAME;
            OutputStream mOutput = new FileOutputStream(outFileName);
            try {
                byte[] mBuffer = new byte[1024];
                int mLength;
                // read returns -1 at end of stream. The loop stops on any non-positive count.
                while ((mLength = mInput.read(mBuffer)) > 0) {
                    mOutput.write(mBuffer, 0, mLength);
                }
                mOutput.flush();
            } finally {
                mOutput.close();
            }
        } finally {
            mInput.close();
        }

    }

    private void encrypt() {

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("texts", null, null, null, null, null, null);

        if (cursor == null || cursor.getCount() <= 0)
            return;
        cursor.moveToFirst();
        do {
            String value = cursor.getString(cursor.getColumnIndex("text"));
            try {
                ContentValues values = new ContentValues();
                values.put("text", new AESCrypt("AES_KEY_PLACEHOLDER").encrypt(value));
                db.update("texts",
                        values,
                        "_id= ?;",
                        new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
            } catch (Exception e) {
            }
        } while (cursor.moveToNext());
        cursor.close();
        db.close();
    }

    /**
     * Open the database, so we can query it
     *
     * @return boolean
     */
    public boolean openDataBase() throws SQLException {
        // Separate from the helper's own connection. CREATE_IF_NECESSARY makes an empty database
        // if the file is missing.
        mDataBase = SQLiteDatabase.openDatabase(dbPath + DATABASE_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        // Closes both this handle and the one managed by SQLiteOpenHelper.
        if (mDataBase != null) {
            mDataBase.close();
        }
        super.close();
    }

    /**
     * Created lazily once. Later calls get the same instance and their context argument is
     * ignored.
     */
    public static SQLiteOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SqliteConnectionManager(context);
        }
        return mInstance;
    }

}
