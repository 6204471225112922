/*
 * Creates and versions the app's SQLite database, which holds a key/value text table used as a
 * preference store and a manufacturer table of numeric id and name rows.
 */
package garteto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DbHelper extends SQLiteOpenHelper {

    static final String COL_KEY = "KEY";
    /**
     * Key and value column names of the preferences table, in table order.
     */
    public static final String[] columns = new String[]{COL_KEY, "VALUE"};

    public DbHelper(Context context) {
        // Schema version 1; opening a file with a lower stored version runs onUpgrade.
        super(context, "fingpay_microatm", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table sharedpreferences(SHARED_PREF_KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT," + COL_KEY + " text not null, " + "VALUE" + " text not null);");
        db.execSQL("create table MICROATM_MANUFACTURER(MICROATM_MANUFACTURER_KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT," + "MICROATM_MANUFACTURER_COLUMN_ID INTEGER, MICROATM_MANUFACTURER_COLUMN_NAME TEXT );");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVdrsioning, int newVdrsioning) {
        // An upgrade drops both tables and rebuilds them empty, so every stored key and
        // manufacturer row is lost.
        db.execSQL("DROP TABLE IF EXISTS sharedpreferences");
        db.execSQL("DROP TABLE IF EXISTS MICROATM_MANUFACTURER");
        onCreate(db);
    }
}
