/*
 * DAO contract for transaction records with the table SQL run when the database is first created.
 */
package com.briterel.touchdoh.fsd.db.dao;

import com.briterel.touchdoh.fsd.db.model.TransactionDM;

public interface TransactionDMDAO extends DAO {

    /**
     * The version 2 upgrade adds serverId with the same default 0, so created and upgraded tables
     * both carry it.
     */
    String TABLE_CREATE_SQL = "CREATE TABLE " + TransactionDM.class.getSimpleName() + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "modifiedDateTimeStamp INTEGER NOT NULL," +
            "serverId INTEGER NOT NULL DEFAULT 0," +
            "characterId INTEGER NOT NULL DEFAULT 0," +
            "transactionType INTEGER NOT NULL DEFAULT 0," +
            "amount REAL NOT NULL DEFAULT 0," +
            "balance REAL NOT NULL DEFAULT 0," +
            "userNote TEXT NOT NULL DEFAULT 0," +
            "userImage TEXT NOT NULL DEFAULT 0" +
            ");";


}
