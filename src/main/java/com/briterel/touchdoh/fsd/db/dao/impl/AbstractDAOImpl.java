/*
 * Generic create, read, update, delete and filtered-query operations on one table, shared by
 * subclasses that supply the table name, an empty model and the two column mappings. Writes run
 * from the model through getModelContentValuesMap into sqlDB. Reads run from a cursor through
 * readQueryResultsToModel into models, with one fresh instance from getModelInstance for each row.
 * Every row is keyed by an integer "id" column, and lists are ordered by it unless told otherwise.
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.DatabaseManager;
import com.briterel.touchdoh.fsd.db.SQLDB;
import com.briterel.touchdoh.fsd.db.dao.DAO;
import com.briterel.touchdoh.fsd.db.model.ModelDM;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDAOImpl implements DAO {

    /**
     * Database handle used by every operation of this DAO, fetched once when the DAO is
     * constructed.
     */
    protected SQLDB sqlDB;

    public AbstractDAOImpl(){
        sqlDB = DatabaseManager.getInstance(true).sqlDBase;
    }

    @Override
    public boolean create(ModelDM model) {
        // The map has no "id" entry, so the database picks the id and the value returned by
        // runInsertQuery is copied onto the model. The result is always true.
        ContentValues newModelValues = getModelContentValuesMap(model);
        int modelId = sqlDB.runInsertQuery(getTableName(), newModelValues);
        model.setId(modelId);
        return true;
    }

    @Override
    public boolean read(ModelDM model) {
        // The row is looked up by the model's own id, and that same model object is filled in
        // place. With no row for that id the model stays as it was and false is returned.
        String whereClause = "id = " + String.valueOf(model.getId());
        // For id 5 the filter is "id = 5", and no ordering is given.
        Cursor queryResults = sqlDB.runSelectQuery(getTableName(), whereClause, null);
        try {
            // The cursor is read without being moved first, so it must arrive on its first row;
            // being past the last row means no match.
            if (queryResults.isAfterLast()) {
                return false;
            }
            readQueryResultsToModel(queryResults, model);
        } catch(StaleDataException e){
            //the query results became invalid while being read
            //make a fresh attempt
            queryResults.close();
            // The stale cursor is closed and the whole lookup is run again, and that answer is
            // returned.
            return read(model); //make a fresh attempt
        } finally {
            queryResults.close();
        }
        return true;
    }

    @Override
    public boolean update(ModelDM model) {
        ContentValues updatedModelValues = getModelContentValuesMap(model);
        // The matching row's columns are overwritten from the map; the id is not in the map and
        // stays unchanged. The result is always true.
        String whereClause = "id = " + model.getId();
        sqlDB.runUpdateQuery(getTableName(), updatedModelValues, whereClause);
        return true;
    }

    @Override
    public boolean delete(int deletedModelId) {
        String whereClause = "id = " + String.valueOf(deletedModelId);
        sqlDB.runDeleteQuery(getTableName(), whereClause);
        return true;
    }

    @Override
    public List<ModelDM> readAll() {
        return readAll("id", " ASC");
    }

    @Override
    public List<ModelDM> readAll(String sortBy, String sortDirection) {
        List<ModelDM> results = new ArrayList<ModelDM>();
        // The two parts are joined with no separator, so "name" with " DESC" gives "name DESC"; a
        // direction without its leading space would run into the column name.
        String orderByClause = sortBy + sortDirection;
        Cursor queryResults = sqlDB.runSelectQuery(getTableName(), null, orderByClause);
        try {
            // Each row gets its own new model. An empty result gives an empty list.
            if (queryResults.isAfterLast() == false) {
                do {
                    ModelDM readModel = getModelInstance();
                    readQueryResultsToModel(queryResults, readModel);
                    results.add(readModel);
                } while (queryResults.moveToNext());
            }
        } catch(StaleDataException e){
            //the query results became invalid during iteration
            //make a fresh attempt
            queryResults.close();
            // The partly filled list is discarded in favour of a complete new query.
            results = readAll(sortBy, sortDirection); //make a fresh attempt
            return results;
        }
        queryResults.close();
        return results;
    }

    @Override
    public List<ModelDM> readForeignKey(String foreignKeyFieldName, int foreignKeyFieldValue) {
        return readField(foreignKeyFieldName, foreignKeyFieldValue);
    }

    @Override
    public List<ModelDM> readForeignKey(String foreignKeyFieldName, int foreignKeyFieldValue, String sortBy, String sortDirection) {
        return readField(foreignKeyFieldName, foreignKeyFieldValue, sortBy, sortDirection);
    }

    @Override
    public List<ModelDM> readField(String fieldName, Object fieldValue) {
        return readField(fieldName, fieldValue, "id", " ASC");
    }

    @Override
    public List<ModelDM> readField(String[] fieldNames, Object[] fieldValues) {
        return readField(fieldNames, fieldValues, "id", " ASC");
    }

    @Override
    public List<ModelDM> readField(String fieldName, Object fieldValue, String sortBy, String sortDirection) {
        return readField(new String[]{fieldName}, new Object[]{fieldValue}, sortBy, sortDirection);
    }

    @Override
    public List<ModelDM> readField(String[] fieldNames, Object[] fieldValues, String sortBy, String sortDirection) {
        List<ModelDM> returnedList = new ArrayList<ModelDM>();
        // Builds an AND of equality tests from the parallel arrays, so fieldValues needs at least
        // as many entries as fieldNames. Strings are quoted with inner apostrophes doubled, and
        // other values use their string form. For example, names {"characterId","name"} with
        // values {3,"O'Neil"} give "characterId = 3 AND name = 'O''Neil'".
        String whereClause = "";
        for(int i=0; i<fieldNames.length; i++){
            String fieldName = fieldNames[i];
            Object fieldValue = fieldValues[i];
            if(i > 0) {
                whereClause += " AND ";
            }
            if(fieldValue instanceof String){
                whereClause += fieldName + " = '" +
                               String.valueOf(fieldValue).replace("'", "''") + "'";
            } else {
                whereClause += fieldName + " = " + fieldValue;
            }
        }
        // Empty arrays leave a null filter, which selects every row.
        if(whereClause.length() == 0){
            whereClause = null;
        }
        String orderByClause = sortBy + sortDirection;
        Cursor queryResults = sqlDB.runSelectQuery(getTableName(), whereClause, orderByClause);
        try {
            if(queryResults.isAfterLast() == false){
                do{
                    ModelDM readModel = getModelInstance();
                    readQueryResultsToModel(queryResults, readModel);
                    returnedList.add(readModel);
                } while(queryResults.moveToNext());
            }
        } catch(StaleDataException e){
            //the query results became invalid during iteration
            //make a fresh attempt
            queryResults.close();
            // The entire query, filter included, is rebuilt and rerun.
            returnedList = readField(fieldNames, fieldValues, sortBy, sortDirection); //make a fresh attempt
            return returnedList;
        }
        queryResults.close();
        return returnedList;
    }

    /**
     * NOTE: Sub-classes should extend this method to create ContentValue maps representing
     *       their model objects!
     */
    public ContentValues getModelContentValuesMap(ModelDM model) {
        // Only the shared timestamp goes in here. The id is never written, so inserts and updates
        // cannot set it.
        ContentValues modelContentValuesMap = new ContentValues();
        modelContentValuesMap.put("modifiedDateTimeStamp", model.getModifiedDateTimeStamp());
        return modelContentValuesMap;
    }

    /**
     * NOTE: Sub-classes should extend this method to set/populate their model objects from
     *       database query results!
     */
    public void readQueryResultsToModel(Cursor queryResults, ModelDM model) throws StaleDataException {
        // Columns are found by name, so every table read here needs "id" and
        // "modifiedDateTimeStamp" columns; both are read as ints.
        model.setId(queryResults.getInt(queryResults.getColumnIndex("id")));
        model.setModifiedDateTimeStamp(queryResults.getInt(queryResults.getColumnIndex("modifiedDateTimeStamp")));
    }

}
