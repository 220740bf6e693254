/*
 * Maps SettingsDM objects to a table named "SettingsDM", with an "audioOn" flag and an integer
 * "bgMusic" beside the base id and timestamp.
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.dao.SettingsDMDAO;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.SettingsDM;

public class SettingsDMDAOImpl extends AbstractDAOImpl implements SettingsDMDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM model) {
        SettingsDM typedModel = (SettingsDM) model;
        ContentValues modelContentValuesMap = super.getModelContentValuesMap(typedModel);
        // audioOn is stored as 1 or 0, and reading treats only 1 as on.
        modelContentValuesMap.put("audioOn", (typedModel.isAudioOn() ? 1 : 0));
        modelContentValuesMap.put("bgMusic", typedModel.getBgMusic());
        return modelContentValuesMap;
    }

    @Override
    public void readQueryResultsToModel(Cursor queryResults, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(queryResults, model);
        SettingsDM typedModel = (SettingsDM) model;
        typedModel.setAudioOn(queryResults.getInt(queryResults.getColumnIndex("audioOn")) == 1);
        // bgMusic is read back as a plain int.
        typedModel.setBgMusic(queryResults.getInt(queryResults.getColumnIndex("bgMusic")));
    }

    @Override
    public String getTableName(){
        return SettingsDM.class.getSimpleName();
    }

    @Override
    public ModelDM getModelInstance() {
        // A new empty SettingsDM for each row read.
        return new SettingsDM();
    }
}
