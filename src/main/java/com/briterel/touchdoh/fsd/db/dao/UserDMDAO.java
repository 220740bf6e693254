/*
 * DAO contract for user records with the table SQL run on first creation; balances and amounts are
 * REAL, while flags and lastPeriodicReview are INTEGER.
 */
package com.briterel.touchdoh.fsd.db.dao;

import com.briterel.touchdoh.fsd.db.model.UserDM;

public interface UserDMDAO extends DAO {

    /**
     * The version 2 upgrade also adds phoneNumber with default '', keeping created and upgraded
     * tables alike.
     */
    String TABLE_CREATE_SQL = "CREATE TABLE " + UserDM.class.getSimpleName() + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "modifiedDateTimeStamp INTEGER NOT NULL," +
            "phoneNumber TEXT NOT NULL DEFAULT ''," +
            "pinNumber INTEGER NOT NULL DEFAULT 0," +
            "mpesaCashBalance REAL NOT NULL DEFAULT 0," +
            "pocketCashBalance REAL NOT NULL DEFAULT 0," +
            "unallocatedReceivedAmount REAL NOT NULL DEFAULT 0," +
            "unallocatedSpentAmount REAL NOT NULL DEFAULT 0," +
            "receivedAmount REAL NOT NULL DEFAULT 0," +
            "spentAmount REAL NOT NULL DEFAULT 0," +
            "lastPeriodicReview INTEGER NOT NULL DEFAULT 0," +
            "mpesaEnabled INTEGER NOT NULL DEFAULT 0," +
            "setUpComplete INTEGER NOT NULL DEFAULT 0" +
            ");";


}
