/*
 * DAO contract for log entries with their table SQL, run at creation and when upgrading from
 * database version 1.
 */
package com.briterel.touchdoh.fsd.db.dao;

import com.briterel.touchdoh.fsd.db.model.LogDM;

public interface LogDMDAO extends DAO {

    String TABLE_CREATE_SQL = "CREATE TABLE " + LogDM.class.getSimpleName() + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "modifiedDateTimeStamp INTEGER NOT NULL," +
            "tag TEXT NOT NULL DEFAULT ''," +
            "msg TEXT NOT NULL DEFAULT ''" +
            ");";


}
