/*
 * Maps MchongoanoDM objects to a table named "MchongoanoDM", storing the "mchongoano" text and a
 * "locked" flag beside the base id and timestamp.
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.dao.MchongoanoDMDAO;
import com.briterel.touchdoh.fsd.db.model.MchongoanoDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;

public class MchongoanoDMDAOImpl extends AbstractDAOImpl implements MchongoanoDMDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM model) {
        MchongoanoDM typedModel = (MchongoanoDM) model;
        ContentValues modelContentValuesMap = super.getModelContentValuesMap(typedModel);
        modelContentValuesMap.put("mchongoano", typedModel.getMchongoano());
        // Locked is stored as 1 for true and 0 for false.
        modelContentValuesMap.put("locked", (typedModel.isLocked() ? 1 : 0));
        return modelContentValuesMap;
    }

    @Override
    public void readQueryResultsToModel(Cursor queryResults, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(queryResults, model);
        MchongoanoDM typedModel = (MchongoanoDM) model;
        typedModel.setMchongoano(queryResults.getString(queryResults.getColumnIndex("mchongoano")));
        // Only a stored 1 reads back as locked; 0 or any other number gives false.
        typedModel.setLocked(queryResults.getInt(queryResults.getColumnIndex("locked")) == 1);
    }

    @Override
    public String getTableName(){
        return MchongoanoDM.class.getSimpleName();
    }

    @Override
    public ModelDM getModelInstance() {
        // A new empty model for each row that the base class reads.
        return new MchongoanoDM();
    }
}
