/*
 * DAO contract for settings with their table SQL; audioOn defaults to 1 and bgMusic to 0 when an
 * insert omits them.
 */
package com.briterel.touchdoh.fsd.db.dao;

import com.briterel.touchdoh.fsd.db.model.SettingsDM;

public interface SettingsDMDAO extends DAO {

    String TABLE_CREATE_SQL = "CREATE TABLE " + SettingsDM.class.getSimpleName() + "(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "modifiedDateTimeStamp INTEGER NOT NULL," +
            "audioOn INTEGER NOT NULL DEFAULT 1," +
            "bgMusic INTEGER NOT NULL DEFAULT 0" +
            ");";



}
