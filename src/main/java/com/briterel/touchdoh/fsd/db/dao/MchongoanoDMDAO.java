/*
 * DAO contract for MchongoanoDM records with their table SQL: a text column and an integer locked
 * column that defaults to 0.
 */
package com.briterel.touchdoh.fsd.db.dao;

import com.briterel.touchdoh.fsd.db.model.MchongoanoDM;

public interface MchongoanoDMDAO extends DAO {

    String TABLE_CREATE_SQL = "CREATE TABLE " + MchongoanoDM.class.getSimpleName() + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "modifiedDateTimeStamp INTEGER NOT NULL," +
            "mchongoano TEXT NOT NULL DEFAULT ''," +
            "locked INTEGER NOT NULL DEFAULT 0" +
            ");";




}
