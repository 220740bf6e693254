/*
 * Stores CharacterDM objects in a table named "CharacterDM", adding name, description, two
 * nicknames, an active flag, a balance, a gender and a diary flag to the base id and timestamp.
 * The two mapping methods must mirror each other: each column written is read back under the same
 * name.
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;

public class CharacterDMDAOImpl extends AbstractDAOImpl implements CharacterDMDAO {

    @Override
    public ContentValues getModelContentValuesMap(ModelDM model) {
        // Passing any other model type makes this cast throw ClassCastException.
        CharacterDM typedModel = (CharacterDM) model;
        ContentValues modelContentValuesMap = super.getModelContentValuesMap(typedModel);
        modelContentValuesMap.put("name", typedModel.getName());
        modelContentValuesMap.put("description", typedModel.getDescription());
        modelContentValuesMap.put("maleNickname", typedModel.getMaleNickname());
        modelContentValuesMap.put("femaleNickname", typedModel.getFemaleNickname());
        // Flags are stored as 1 or 0. Reading compares with 1, so any other stored number comes
        // back false.
        modelContentValuesMap.put("active", (typedModel.isActive() ? 1 : 0));
        modelContentValuesMap.put("balance", typedModel.getBalance());
        modelContentValuesMap.put("gender", typedModel.getGender());
        modelContentValuesMap.put("newDiaryEntry", (typedModel.isNewDiaryEntry() ? 1 : 0));
        return modelContentValuesMap;
    }

    @Override
    public void readQueryResultsToModel(Cursor queryResults, ModelDM model) throws StaleDataException {
        super.readQueryResultsToModel(queryResults, model);
        CharacterDM typedModel = (CharacterDM) model;
        typedModel.setName(queryResults.getString(queryResults.getColumnIndex("name")));
        typedModel.setDescription(queryResults.getString(queryResults.getColumnIndex("description")));
        typedModel.setMaleNickname(queryResults.getString(queryResults.getColumnIndex("maleNickname")));
        typedModel.setFemaleNickname(queryResults.getString(queryResults.getColumnIndex("femaleNickname")));
        typedModel.setActive(queryResults.getInt(queryResults.getColumnIndex("active")) == 1);
        // Balance is read as a float, and gender as an int.
        typedModel.setBalance(queryResults.getFloat(queryResults.getColumnIndex("balance")));
        typedModel.setGender(queryResults.getInt(queryResults.getColumnIndex("gender")));
        typedModel.setNewDiaryEntry(queryResults.getInt(queryResults.getColumnIndex("newDiaryEntry")) == 1);
    }

    @Override
    public String getTableName(){
        // The table name is the simple class name, so renaming CharacterDM changes the table that
        // is queried.
        return CharacterDM.class.getSimpleName();
    }

    @Override
    public ModelDM getModelInstance() {
        // A new empty model, which the base class fills once for each result row.
        return new CharacterDM();
    }
}
