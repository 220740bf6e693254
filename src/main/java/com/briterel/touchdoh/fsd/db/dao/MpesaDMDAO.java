/*
 * DAO contract for MpesaDM records with their table SQL: message text, integer tx_type and real
 * tx_amount, the numbers defaulting to 0.
 */
package com.briterel.touchdoh.fsd.db.dao;

import com.briterel.touchdoh.fsd.db.model.MpesaDM;

public interface MpesaDMDAO extends DAO {

    String TABLE_CREATE_SQL = "CREATE TABLE " + MpesaDM.class.getSimpleName() + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "modifiedDateTimeStamp INTEGER NOT NULL," +
            "message TEXT NOT NULL DEFAULT ''," +
            "tx_type INTEGER NOT NULL DEFAULT 0," +
            "tx_amount REAL NOT NULL DEFAULT 0" +
            ");";



}
