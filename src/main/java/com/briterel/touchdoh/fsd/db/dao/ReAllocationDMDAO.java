/*
 * DAO contract for ReAllocationDM adding no members or table SQL.
 */
package com.briterel.touchdoh.fsd.db.dao;

public interface ReAllocationDMDAO extends DAO {

}
