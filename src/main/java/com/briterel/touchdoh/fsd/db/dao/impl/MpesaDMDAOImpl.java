/*
 * Maps MpesaDM objects to a table named "MpesaDM", with "tx_type", "tx_amount" and "message"
 * columns beside the base id and timestamp.
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.dao.MpesaDMDAO;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.MpesaDM;

public class MpesaDMDAOImpl extends AbstractDAOImpl implements MpesaDMDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM model) {
        MpesaDM typedModel = (MpesaDM) model;
        ContentValues modelContentValuesMap = super.getModelContentValuesMap(typedModel);
        // Column names match the getter names, underscores included, and must match the names used
        // when reading.
        modelContentValuesMap.put("tx_type", typedModel.getTx_type());
        modelContentValuesMap.put("tx_amount", typedModel.getTx_amount());
        modelContentValuesMap.put("message", typedModel.getMessage());
        return modelContentValuesMap;
    }

    @Override
    public void readQueryResultsToModel(Cursor queryResults, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(queryResults, model);
        MpesaDM typedModel = (MpesaDM) model;
        // tx_type is read as an int, tx_amount as a float and message as text.
        typedModel.setTx_type(queryResults.getInt(queryResults.getColumnIndex("tx_type")));
        typedModel.setTx_amount(queryResults.getFloat(queryResults.getColumnIndex("tx_amount")));
        typedModel.setMessage(queryResults.getString(queryResults.getColumnIndex("message")));
    }

    @Override
    public String getTableName(){
        return MpesaDM.class.getSimpleName();
    }

    @Override
    public ModelDM getModelInstance() {
        // A new empty MpesaDM for each result row.
        return new MpesaDM();
    }
}
