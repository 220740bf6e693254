/*
 * Maps PeriodicReviewDM objects to a table named "PeriodicReviewDM": a character id, a period
 * start and end, four money amounts, a mood and a comment, plus the base id and timestamp. Every
 * column that getModelContentValuesMap writes is read back under the same name by
 * readQueryResultsToModel.
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.dao.PeriodicReviewDMDAO;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;

public class PeriodicReviewDMDAOImpl extends AbstractDAOImpl implements PeriodicReviewDMDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM model) {
        PeriodicReviewDM typedModel = (PeriodicReviewDM) model;
        ContentValues modelContentValuesMap = super.getModelContentValuesMap(typedModel);
        // characterId links a review to a character row, so readForeignKey("characterId", id)
        // lists that character's reviews in ascending id order.
        modelContentValuesMap.put("characterId", typedModel.getCharacterId());
        modelContentValuesMap.put("periodStartDate", typedModel.getPeriodStartDate());
        modelContentValuesMap.put("periodEndDate", typedModel.getPeriodEndDate());
        modelContentValuesMap.put("openingBalance", typedModel.getOpeningBalance());
        modelContentValuesMap.put("closingBalance", typedModel.getClosingBalance());
        modelContentValuesMap.put("amountSpent", typedModel.getAmountSpent());
        modelContentValuesMap.put("amountReceived", typedModel.getAmountReceived());
        modelContentValuesMap.put("mood", typedModel.getMood());
        modelContentValuesMap.put("comment", typedModel.getComment());
        return modelContentValuesMap;
    }

    @Override
    public void readQueryResultsToModel(Cursor queryResults, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(queryResults, model);
        PeriodicReviewDM typedModel = (PeriodicReviewDM) model;
        typedModel.setCharacterId(queryResults.getInt(queryResults.getColumnIndex("characterId")));
        // Both period dates are read as ints, so they come back as whole numbers.
        typedModel.setPeriodStartDate(queryResults.getInt(queryResults.getColumnIndex("periodStartDate")));
        typedModel.setPeriodEndDate(queryResults.getInt(queryResults.getColumnIndex("periodEndDate")));
        // All four amounts, from opening balance through amount received, are read as floats.
        typedModel.setOpeningBalance(queryResults.getFloat(queryResults.getColumnIndex("openingBalance")));
        typedModel.setClosingBalance(queryResults.getFloat(queryResults.getColumnIndex("closingBalance")));
        typedModel.setAmountSpent(queryResults.getFloat(queryResults.getColumnIndex("amountSpent")));
        typedModel.setAmountReceived(queryResults.getFloat(queryResults.getColumnIndex("amountReceived")));
        // Mood is read as an int, and the comment as text.
        typedModel.setMood(queryResults.getInt(queryResults.getColumnIndex("mood")));
        typedModel.setComment(queryResults.getString(queryResults.getColumnIndex("comment")));
    }

    @Override
    public String getTableName(){
        return PeriodicReviewDM.class.getSimpleName();
    }

    @Override
    public ModelDM getModelInstance() {
        // A new empty review for each result row.
        return new PeriodicReviewDM();
    }
}
