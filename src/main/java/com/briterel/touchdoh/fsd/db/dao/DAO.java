package com.briterel.touchdoh.fsd.db.dao;

import com.briterel.touchdoh.fsd.db.model.ModelDM;

import java.util.List;

/**
 * Shared operations every table DAO provides. The create statements live in the sub-interfaces.
 */
public interface DAO {

    String getTableName();
    ModelDM getModelInstance();
    boolean create(ModelDM modelDM);
    boolean read(ModelDM modelDM);
    boolean update(ModelDM modelDM);
    boolean delete(int id);
    List<ModelDM> readAll();
    List<ModelDM> readForeignKey(String _foreignKey, int _fkeyId);
    List<ModelDM> readField(String _fieldName, Object _fieldValue);

    // variants with an extra selection and ordering
    List<ModelDM> readAll(String _selection, String _orderByColName);
    List<ModelDM> readForeignKey(String _foreignKey, int _fkeyId, String _selection, String _orderByColName);
    List<ModelDM> readField(String _fieldName, Object _fieldValue, String _selection, String _orderByColName);

    // multiple fields in WHERE clause
    List<ModelDM> readField(String[] _fieldName, Object[] _fieldValue);

    // multiple fields in WHERE clause, with an extra selection and ordering
    List<ModelDM> readField(String[] _fieldName, Object[] _fieldValue, String _selection, String _orderByColName);


    /**
     * Suffixes for an order-by column, with a leading space, so "id" + SORT_DESC gives "id DESC".
     */
    String SORT_ASC = " ASC";
    String SORT_DESC = " DESC";
}
