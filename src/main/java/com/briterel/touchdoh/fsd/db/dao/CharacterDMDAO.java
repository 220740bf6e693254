/*
 * DAO contract for character records together with the SQL that creates their table, named after
 * the CharacterDM class.
 */
package com.briterel.touchdoh.fsd.db.dao;

import com.briterel.touchdoh.fsd.db.model.CharacterDM;

public interface CharacterDMDAO extends DAO {

    /**
     * Every column except id and modifiedDateTimeStamp has a default, so an insert need only
     * supply the timestamp.
     */
    String TABLE_CREATE_SQL = "CREATE TABLE " + CharacterDM.class.getSimpleName() + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "modifiedDateTimeStamp INTEGER NOT NULL," +
            "name TEXT NOT NULL DEFAULT ''," +
            "description TEXT NOT NULL DEFAULT ''," +
            "maleNickname TEXT NOT NULL DEFAULT ''," +
            "femaleNickname TEXT NOT NULL DEFAULT ''," +
            "active INTEGER NOT NULL DEFAULT 0," +
            "newDiaryEntry INTEGER NOT NULL DEFAULT 0," +
            "gender INTEGER NOT NULL DEFAULT 0," +
            "balance REAL NOT NULL DEFAULT 0" +
            ");";
}
