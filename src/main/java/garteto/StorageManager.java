/*
 * Provides a string key/value store on the preferences table that DbHelper creates. Each
 * PrefsTable method opens the shared database handle, runs one query or write, and closes the
 * handle again. putValue first looks up the key's row id to choose between insert and update, so
 * repeated puts of a key rewrite its row instead of adding another. Failures are swallowed: reads
 * fall back to an empty string or -1, and failed writes are skipped silently.
 */
package garteto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fingpay.microatmsdk.utils.Utils;

public final class StorageManager {
    private DbHelper helper;
    SQLiteDatabase database;
    public PrefsTable prefs;
    public Util util;

    public StorageManager(Context context) {
        try {
            this.helper = new DbHelper(context);
            this.prefs = new PrefsTable();
            this.util = new Util();
        } catch (SQLiteException sqle) {
        } catch (VerifyError verifyError) {
        }
    }

    public final void openWritable() {
        // Reopens when the handle is missing or has been closed. close() leaves the field set but
        // closed, so this check is what revives it.
        if ((this.database != null && !this.database.isOpen()) || this.database == null) {
            try {
                this.database = this.helper.getWritableDatabase();
            } catch (Exception e) {
            }
        }

    }

    public final void openReadable() {
        if ((this.database != null && !this.database.isOpen()) || this.database == null) {
            // Unlike openWritable, exceptions here reach the caller, because the read methods call
            // this outside their try blocks.
            this.database = this.helper.getReadableDatabase();
        }

    }

    public final void close() {
        if (this.database != null && this.database.isOpen()) {
            // Closing through the helper shuts the shared handle, so every PrefsTable method
            // reopens it before its next query.
            this.helper.close();
        }

    }

    public final class Util {
    }

    public final class PrefsTable {

        /**
         * Returns the primary key of the first row whose KEY matches, or -1 when no row matches or
         * the query throws.
         */
        private int findRowId(String key) {
            openReadable();
            int rowId = -1;

            try {
                String query = "SELECT  SHARED_PREF_KEY_ID FROM " + "sharedpreferences" + " WHERE " + DbHelper.COL_KEY
                        + " = ?";
                Cursor cursor = database.rawQuery(query, new String[]{key});
                if (cursor.moveToFirst()) {
                    rowId = cursor.getInt(0);
                }
                cursor.close();
            } catch (Exception e) {
            }

            close();
            return rowId;
        }

        private void updateValue(String key, String value) {
            openWritable();

            try {
                ContentValues cv = new ContentValues();
                cv.put("VALUE", value);
                // Rewrites VALUE on every row with this key; nothing changes if the key is absent.
                database.update("sharedpreferences", cv, DbHelper.COL_KEY + " = ?", new String[]{key});
            } catch (Exception e) {
            }

            close();
        }

        private void insertValue(String key, String value) {
            openWritable();

            try {
                ContentValues cv = new ContentValues();
                cv.put(DbHelper.COL_KEY, key);
                cv.put("VALUE", value);
                database.insert("sharedpreferences", null, cv);
            } catch (Exception e) {
            }

            close();
        }

        public final String getValue(String key) {
            openReadable();
            // A missing key and a failed query both yield an empty string, which callers cannot
            // tell apart from a stored empty value.
            String value = "";
            Cursor cursor = null;

            try {
                String query = "SELECT  " + "VALUE"
                        + " FROM " + "sharedpreferences" + " WHERE " + DbHelper.COL_KEY
                        + " = ?";
                Cursor c = database.rawQuery(query, new String[]{key});
                if (c.moveToFirst()) {
                    value = c.getString(0);
                }
                cursor = c;
            } catch (Exception e) {
            }

            if (cursor != null) {
                cursor.close();
            }

            close();
            return value;
        }

        public final void putValue(String key, String value) {
            openWritable();

            try {
                // Values that Utils.isNotEmpty rejects are stored as an empty string, since VALUE
                // is declared not null.
                if (!Utils.isNotEmpty(value)) {
                    value = "";
                }

                // Keys that Utils.isNotEmpty rejects are ignored and nothing is written.
                if (Utils.isNotEmpty(key)) {
                    // For example, the first put of "k" gets -1 here and inserts a row, and a
                    // second put of "k" finds that row's id and updates it. Each helper closes the
                    // database itself, so the close() below has nothing left to do after a
                    // successful call.
                    if (this.findRowId(key) == -1) {
                        this.insertValue(key, value);
                    } else {
                        this.updateValue(key, value);
                    }
                }
            } catch (Exception e) {
            }

            close();
        }
    }
}
