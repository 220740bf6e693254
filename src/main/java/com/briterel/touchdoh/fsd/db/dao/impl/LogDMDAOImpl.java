/*
 * Maps LogDM objects to a table named "LogDM", adding the text columns "tag" and "msg" to the base
 * id and timestamp.
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.dao.DAO;
import com.briterel.touchdoh.fsd.db.model.LogDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;

public class LogDMDAOImpl extends AbstractDAOImpl implements DAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM model) {
        LogDM typedModel = (LogDM) model;
        // The base map is built first, so the timestamp is written together with tag and msg.
        ContentValues modelContentValuesMap = super.getModelContentValuesMap(typedModel);
        modelContentValuesMap.put("tag", typedModel.getTag());
        modelContentValuesMap.put("msg", typedModel.getMsg());
        return modelContentValuesMap;
    }

    @Override
    public void readQueryResultsToModel(Cursor queryResults, ModelDM model) throws StaleDataException {
        // Base fields are filled first. The model must be a LogDM, or the cast throws.
        super.readQueryResultsToModel(queryResults, model);
        LogDM typedModel = (LogDM) model;
        typedModel.setTag(queryResults.getString(queryResults.getColumnIndex("tag")));
        typedModel.setMsg(queryResults.getString(queryResults.getColumnIndex("msg")));
    }

    @Override
    public String getTableName(){
        return LogDM.class.getSimpleName();
    }

    @Override
    public ModelDM getModelInstance() {
        // A new empty LogDM for each result row.
        return new LogDM();
    }
}
