/*
 * Maps TipDM objects to a table named "TipDM", whose only column beyond the base id and timestamp
 * is the text "activity".
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;

public class TipDMDAOImpl extends AbstractDAOImpl implements TipDMDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM model) {
        TipDM typedModel = (TipDM) model;
        ContentValues modelContentValuesMap = super.getModelContentValuesMap(typedModel);
        // activity is the only column added to the base map.
        modelContentValuesMap.put("activity", typedModel.getActivity());
        return modelContentValuesMap;
    }

    @Override
    public void readQueryResultsToModel(Cursor queryResults, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(queryResults, model);
        TipDM typedModel = (TipDM) model;
        // It is read back as text under the same column name.
        typedModel.setActivity(queryResults.getString(queryResults.getColumnIndex("activity")));
    }

    @Override
    public String getTableName(){
        return TipDM.class.getSimpleName();
    }

    @Override
    public ModelDM getModelInstance() {
        // A new empty TipDM for each result row.
        return new TipDM();
    }
}
