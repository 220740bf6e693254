/*
 * DAO contract for periodic review records with their table SQL, each row tied to a character only
 * through the plain integer characterId column.
 */
package com.briterel.touchdoh.fsd.db.dao;

import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;

public interface PeriodicReviewDMDAO extends DAO {

    /**
     * Dates are stored as INTEGER and money as REAL; characterId becomes 0 when an insert omits
     * it.
     */
    String TABLE_CREATE_SQL = "CREATE TABLE " + PeriodicReviewDM.class.getSimpleName() + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "modifiedDateTimeStamp INTEGER NOT NULL," +
            "characterId INTEGER NOT NULL DEFAULT 0," +
            "periodStartDate INTEGER NOT NULL DEFAULT 0," +
            "periodEndDate INTEGER NOT NULL DEFAULT 0," +
            "amountReceived REAL NOT NULL DEFAULT 0," +
            "amountSpent REAL NOT NULL DEFAULT 0," +
            "openingBalance REAL NOT NULL DEFAULT 0," +
            "closingBalance REAL NOT NULL DEFAULT 0," +
            "mood INTEGER NOT NULL DEFAULT 0," +
            "comment TEXT NOT NULL DEFAULT ''" +
            ");";


}
