/*
 * Maps ReAllocationDM objects to a table named "ReAllocationDM", holding a source character id, a
 * target character id and an amount beside the base columns.
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.dao.ReAllocationDMDAO;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.ReAllocationDM;

public class ReAllocationDMDAOImpl extends AbstractDAOImpl implements ReAllocationDMDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM model) {
        ReAllocationDM typedModel = (ReAllocationDM) model;
        ContentValues modelContentValuesMap = super.getModelContentValuesMap(typedModel);
        // The two ends are separate columns. readForeignKey on "fromCharacterId" or on
        // "toCharacterId" therefore finds rows for one side only.
        modelContentValuesMap.put("fromCharacterId", typedModel.getFromCharacterId());
        modelContentValuesMap.put("toCharacterId", typedModel.getToCharacterId());
        modelContentValuesMap.put("amount", typedModel.getAmount());
        return modelContentValuesMap;
    }

    @Override
    public void readQueryResultsToModel(Cursor queryResults, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(queryResults, model);
        ReAllocationDM typedModel = (ReAllocationDM) model;
        typedModel.setFromCharacterId(queryResults.getInt(queryResults.getColumnIndex("fromCharacterId")));
        typedModel.setToCharacterId(queryResults.getInt(queryResults.getColumnIndex("toCharacterId")));
        // The amount is read as a float, and both ids as ints.
        typedModel.setAmount(queryResults.getFloat(queryResults.getColumnIndex("amount")));
    }

    @Override
    public String getTableName(){
        return ReAllocationDM.class.getSimpleName();
    }

    @Override
    public ModelDM getModelInstance() {
        // A new empty ReAllocationDM for each result row.
        return new ReAllocationDM();
    }
}
