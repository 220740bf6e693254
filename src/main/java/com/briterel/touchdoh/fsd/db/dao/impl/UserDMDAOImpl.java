/*
 * Maps a UserDM to and from database rows. getModelContentValuesMap builds the column-to-value set
 * for a write, and readQueryResultsToModel fills a UserDM from the cursor's current row. Both run
 * the base class's handling first and then add the same eleven user columns, keyed by the UserDM
 * constants, so a column added on one side must also be added on the other. getTableName and
 * getModelInstance supply the table name and an empty model.
 */
package com.briterel.touchdoh.fsd.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.briterel.touchdoh.fsd.db.dao.UserDMDAO;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;

public class UserDMDAOImpl extends AbstractDAOImpl implements UserDMDAO {

	@Override
	public ContentValues getModelContentValuesMap(final ModelDM modelDM) {
		
		// The cast throws ClassCastException for a model of any other type, so this DAO serves
		// only UserDM objects.
		final UserDM userDM = (UserDM) modelDM;
		
        // The user columns are added to the same ContentValues that the base class filled, so both
        // sets are written together.
        final ContentValues contentValues = super.getModelContentValuesMap(userDM);
		contentValues.put(UserDM.PIN_NUMBER, userDM.getPinNumber());
        contentValues.put(UserDM.PHONE_NUMBER, userDM.getPhoneNumber());
		contentValues.put(UserDM.MPESA_CASH_BALANCE, userDM.getMpesaCashBalance());
        contentValues.put(UserDM.POCKET_CASH_BALANCE, userDM.getPocketCashBalance());
		contentValues.put(UserDM.UNALLOCATED_RECEIVED_AMOUNT, userDM.getUnallocatedReceivedAmount());
		contentValues.put(UserDM.UNALLOCATED_SPENT_AMOUNT, userDM.getUnallocatedSpentAmount());
		contentValues.put(UserDM.RECEIVED_AMOUNT, userDM.getReceivedAmount());
		contentValues.put(UserDM.SPENT_AMOUNT, userDM.getSpentAmount());
		contentValues.put(UserDM.LAST_PERIODIC_REVIEW, userDM.getLastPeriodicReview());
        contentValues.put(UserDM.SETUP_COMPLETE, userDM.getSetUpComplete());
        contentValues.put(UserDM.MPESA_ENABLED, userDM.getMpesaEnabled());

		return contentValues;
	}

	@Override
	public void readQueryResultsToModel(final Cursor cursor, final ModelDM modelDM) throws StaleDataException {
		
		// The base class reads its own columns first, from the row the cursor already sits on.
		super.readQueryResultsToModel(cursor, modelDM);
		
		final UserDM user = (UserDM) modelDM;

		// getColumnIndex returns -1 for a column the query did not select, so the query must
		// include every column named here.
		user.setPinNumber(cursor.getInt(cursor.getColumnIndex(UserDM.PIN_NUMBER)));
		user.setPhoneNumber(cursor.getString(cursor.getColumnIndex(UserDM.PHONE_NUMBER)));
		user.setMpesaCashBalance(cursor.getFloat(cursor.getColumnIndex(UserDM.MPESA_CASH_BALANCE)));
        user.setPocketCashBalance(cursor.getFloat(cursor.getColumnIndex(UserDM.POCKET_CASH_BALANCE)));
		user.setUnallocatedReceivedAmount(cursor.getFloat(cursor.getColumnIndex(UserDM.UNALLOCATED_RECEIVED_AMOUNT)));
		user.setUnallocatedSpentAmount(cursor.getFloat(cursor.getColumnIndex(UserDM.UNALLOCATED_SPENT_AMOUNT)));
		user.setReceivedAmount(cursor.getFloat(cursor.getColumnIndex(UserDM.RECEIVED_AMOUNT)));
		user.setSpentAmount(cursor.getFloat(cursor.getColumnIndex(UserDM.SPENT_AMOUNT)));
		user.setLastPeriodicReview(cursor.getInt(cursor.getColumnIndex(UserDM.LAST_PERIODIC_REVIEW)));
        // The setup and MPESA flags are read with getInt because UserDM holds them as ints.
        user.setSetUpComplete(cursor.getInt(cursor.getColumnIndex(UserDM.SETUP_COMPLETE)));
        user.setMpesaEnabled(cursor.getInt(cursor.getColumnIndex(UserDM.MPESA_ENABLED)));
	}

	@Override
	public String getTableName() {
		// The table name is the class's simple name, "UserDM", so renaming the class changes the
		// table this DAO uses.
		return UserDM.class.getSimpleName();
	}

	@Override
	public ModelDM getModelInstance() {
		return new UserDM();
	}

}
