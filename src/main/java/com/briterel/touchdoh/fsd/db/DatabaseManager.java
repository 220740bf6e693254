/*
 * One lazily built manager opens the database on first request; stop closes it and resets the
 * instance so a later request reopens it.
 */
package com.briterel.touchdoh.fsd.db;

public class DatabaseManager  {

    private static DatabaseManager databaseManager = null;
    public SQLDB sqlDBase = null;
    /**
     * 0 if the database existed, 1 if newly created.
     */
    public int dbOpenRetCode = 0;

    private DatabaseManager(boolean _create) {
        sqlDBase = new SQLDB();
        dbOpenRetCode = sqlDBase.openDefault(_create);
    }

    public static synchronized DatabaseManager getInstance(boolean _create) {
        if(databaseManager == null) {
            databaseManager = new DatabaseManager(_create);
        }

        return databaseManager;
    }

    public void stop() {
        sqlDBase.close();
        databaseManager = null;
    }

}
