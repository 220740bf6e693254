package com.briterel.touchdoh.fsd.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.LogDMDAO;
import com.briterel.touchdoh.fsd.db.dao.MchongoanoDMDAO;
import com.briterel.touchdoh.fsd.db.dao.MpesaDMDAO;
import com.briterel.touchdoh.fsd.db.dao.PeriodicReviewDMDAO;
import com.briterel.touchdoh.fsd.db.dao.SettingsDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TransactionDMDAO;
import com.briterel.touchdoh.fsd.db.dao.UserDMDAO;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;

/**
 * Wraps one SQLite database. The handle is static, so every SQLDB instance shares whichever handle
 * the last open call set.
 */
public class SQLDB  {

    private static final String TAG = SQLDB.class.getName();

    private final String DB_NAME = "touchdoh";
    private OpenHelper openHelper = null;
    public static SQLiteDatabase sqliteDatabase = null;

    public int openDefault(boolean _create) {

        return open(_create);
    }

    /**
     * Returns 0 when the database already existed and is now open, and 1 when it was just created.
     * A new database is left unopened unless _create is true.
     */
    public int open(boolean _create) {

        openHelper = new OpenHelper();

        // let the helper create or upgrade the database, and wait until it is closed again
        SQLiteDatabase __checkDB = openHelper.getWritableDatabase();
        __checkDB.close();
        // Polls every two seconds until the check handle reports closed. An interrupt is logged
        // and the wait goes on.
        while(__checkDB.isOpen()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // open database if not a new database
        if(!openHelper.isNew){
            sqliteDatabase = openHelper.getWritableDatabase();
            return 0;
        }

        // if a new database, open only if _create is true; report it as new either way
        if(_create) {
            sqliteDatabase = openHelper.getWritableDatabase();
        }

        return 1;
    }

    public Cursor runSelectQuery(String _tableName, String _selection, String _orderBy) {

        // Every column is returned. The cursor is already on the first row, and the caller must
        // close it. On an empty result getCount is zero.
        Cursor __cursor = sqliteDatabase.query(_tableName, null, _selection, null, null, null, _orderBy);
        __cursor.moveToFirst();
        return __cursor;
    }

    public int runInsertQuery(String _tableName, ContentValues _contentValues) {

        // insert returns the new row id, or -1 on failure. The long is narrowed to int.
        int __recId = (int) sqliteDatabase.insert(_tableName, null, _contentValues);
        Log.d(TAG, "Created " + _tableName +" with id = " + __recId);
        return __recId;
    }

    public int runUpdateQuery(String _tableName, ContentValues _contentValues, String _whereClause) {

        // Returns 0 whether or not any row matched.
        sqliteDatabase.update(_tableName, _contentValues, _whereClause, null);
        Log.d(TAG, "Updated " + _tableName +" where " + _whereClause);
        return 0;
    }

    public int runDeleteQuery(String _tableName, String _whereClause) {

        // Returns 0 whether or not any row matched.
        sqliteDatabase.delete(_tableName, _whereClause, null);
        Log.d(TAG, "Deleted " + _tableName +" where " + _whereClause);
        return 0;
    }

    public int close() {

        // Returns 1 when no handle was ever opened, such as a new database opened with _create
        // false.
        if(sqliteDatabase == null) {
            return 1;
        }

        sqliteDatabase.close();
        return 0;
    }

    // The SQLiteOpenHelper class helps undertake database create and update tasks
    public class OpenHelper extends SQLiteOpenHelper {

        /**
         * Raising this makes the helper call onUpgrade on existing databases, while onCreate must
         * always build the latest schema directly.
         */
        private static final int DATABASE_VERSION = 3;
        public boolean isNew = false;
        public boolean isUpgrade = false;

        public OpenHelper() {
            super(Application.getInstance().getApplicationContext(), DB_NAME, null, DATABASE_VERSION);
        }

        // when this db does not exist create it and execute all the table creation scripts
        @Override
        public void onCreate(SQLiteDatabase db) {

            // New installs get the version 3 schema at once, including LogDM, phoneNumber and
            // serverId. onUpgrade never runs for them.
            String __tableCreateSql;

            __tableCreateSql = CharacterDMDAO.TABLE_CREATE_SQL;
            db.execSQL(__tableCreateSql);

            __tableCreateSql = TransactionDMDAO.TABLE_CREATE_SQL;
            db.execSQL(__tableCreateSql);

            __tableCreateSql = MpesaDMDAO.TABLE_CREATE_SQL;
            db.execSQL(__tableCreateSql);

            __tableCreateSql = PeriodicReviewDMDAO.TABLE_CREATE_SQL;
            db.execSQL(__tableCreateSql);

            __tableCreateSql = UserDMDAO.TABLE_CREATE_SQL;
            db.execSQL(__tableCreateSql);

            __tableCreateSql = TipDMDAO.TABLE_CREATE_SQL;
            db.execSQL(__tableCreateSql);

            __tableCreateSql = SettingsDMDAO.TABLE_CREATE_SQL;
            db.execSQL(__tableCreateSql);

            __tableCreateSql = MchongoanoDMDAO.TABLE_CREATE_SQL;
            db.execSQL(__tableCreateSql);

            __tableCreateSql = LogDMDAO.TABLE_CREATE_SQL;
            db.execSQL(__tableCreateSql);

            // Read by open to report a freshly created database.
            isNew = true;

        }

        // when an upgrade in db version is presented, check what the old version was, and upgrade db accordingly
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            String __tableCreateSql;

            // Steps run in order, and each bumps oldVersion so older databases fall through.
            // Example: 1 adds LogDM and becomes 2, then gains the two columns and becomes 3.
            if(oldVersion == 1) {

                // version 1 does not contain the Log DM, need to add it
                __tableCreateSql = LogDMDAO.TABLE_CREATE_SQL;
                db.execSQL(__tableCreateSql);
                oldVersion++;
            }

            if(oldVersion == 2) {

                String __sql;

                // version 2 user dm does not contain the phone number, need to add it
                __sql = "ALTER TABLE " + UserDM.class.getSimpleName() + " ADD COLUMN phoneNumber TEXT DEFAULT '';";
                // Existing users get '' and existing transactions get 0 from the column defaults.
                db.execSQL(__sql);

                // version 2 transaction dm does not contain the server transaction id, need to add it
                __sql = "ALTER TABLE " + TransactionDM.class.getSimpleName() + " ADD COLUMN serverId INTEGER DEFAULT 0;";
                db.execSQL(__sql);

                oldVersion++;
            }

            // Set on any upgrade call, even one whose old version matches neither step.
            isUpgrade = true;

        }

    }
}
