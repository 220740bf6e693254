/*
 * DAO contract for TipDM records with their table SQL, which stores one activity text per row
 * beside id and timestamp.
 */
package com.briterel.touchdoh.fsd.db.dao;

import com.briterel.touchdoh.fsd.db.model.TipDM;

public interface TipDMDAO extends DAO {

    String TABLE_CREATE_SQL = "CREATE TABLE " + TipDM.class.getSimpleName() + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "modifiedDateTimeStamp INTEGER NOT NULL," +
            "activity TEXT NOT NULL DEFAULT ''" +
            ");";



}
