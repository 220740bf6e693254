/*
 * Maps TransactionDM objects to a table named "TransactionDM": a server id, a character id, a
 * transaction type, an amount, a balance, a note and an image string, beside the base columns.
 * readForeignKey("characterId", id) selects one character's transactions in ascending id order.
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.dao.TransactionDMDAO;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;

public class TransactionDMDAOImpl extends AbstractDAOImpl implements TransactionDMDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM model) {
        TransactionDM typedModel = (TransactionDM) model;
        ContentValues modelContentValuesMap = super.getModelContentValuesMap(typedModel);
        // serverId is a column of its own, separate from the local "id" that the database assigns
        // on insert.
        modelContentValuesMap.put("serverId", typedModel.getServerId());
        modelContentValuesMap.put("characterId", typedModel.getCharacterId());
        modelContentValuesMap.put("transactionType", typedModel.getTransactionType());
        modelContentValuesMap.put("amount", typedModel.getAmount());
        modelContentValuesMap.put("balance", typedModel.getBalance());
        modelContentValuesMap.put("userNote", typedModel.getUserNote());
        modelContentValuesMap.put("userImage", typedModel.getUserImage());
        return modelContentValuesMap;
    }

    @Override
    public void readQueryResultsToModel(Cursor queryResults, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(queryResults, model);
        TransactionDM typedModel = (TransactionDM) model;
        typedModel.setServerId(queryResults.getInt(queryResults.getColumnIndex("serverId")));
        typedModel.setCharacterId(queryResults.getInt(queryResults.getColumnIndex("characterId")));
        typedModel.setTransactionType(queryResults.getInt(queryResults.getColumnIndex("transactionType")));
        // amount and balance come back as floats; serverId, characterId and transactionType come
        // back as ints.
        typedModel.setAmount(queryResults.getFloat(queryResults.getColumnIndex("amount")));
        typedModel.setBalance(queryResults.getFloat(queryResults.getColumnIndex("balance")));
        typedModel.setUserNote(queryResults.getString(queryResults.getColumnIndex("userNote")));
        // userImage is stored and read as text, like userNote.
        typedModel.setUserImage(queryResults.getString(queryResults.getColumnIndex("userImage")));
    }

    @Override
    public String getTableName(){
        return TransactionDM.class.getSimpleName();
    }

    @Override
    public ModelDM getModelInstance() {
        return new TransactionDM();
    }
}
