/*
 * Exercises the DAO layer against the test database, and the SQLDB upgrade path on bare in-memory
 * databases. The DAO tests write rows through the concrete DAO classes and read them back by id,
 * by field or as a whole table. They rely on the character and transaction tables being empty when
 * each test begins. The upgrade tests build old-version tables by hand, call onUpgrade directly
 * and then probe the result with raw SQL, so they do not go through the DAOs at all.
 */
package com.briterel.touchdoh.fsd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briterel.touchdoh.fsd.db.SQLDB;
import com.briterel.touchdoh.fsd.db.dao.DAO;
import com.briterel.touchdoh.fsd.db.dao.LogDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The DAO layer (AbstractDAOImpl on real models) and the schema upgrades of SQLDB. */
public class DatabaseTest extends AppCase {

    @Test
    public void modelMakesTheRoundTrip() {
        CharacterDMDAOImpl dao = new CharacterDMDAOImpl();
        // The id is not set here; create must write the generated row id back into this same
        // object, which the > 0 check shows.
        CharacterDM created = new CharacterDM("Savings", "Keeps it", 1, true, 250);
        dao.create(created);
        assertTrue(created.getId() > 0);

        // A fresh model with only the id set shows that read fills every other field from the row,
        // and the modified timestamp must equal the one the created object holds.
        CharacterDM read = new CharacterDM();
        read.setId(created.getId());
        dao.read(read);
        assertEquals("Savings", read.getName());
        assertEquals(250, read.getBalance(), 0);
        assertEquals(created.getModifiedDateTimeStamp(), read.getModifiedDateTimeStamp());

        read.setBalance(75);
        dao.update(read);
        // get(0) is the updated row only because it is the single row in the table.
        assertEquals(75, ((CharacterDM) dao.readAll().get(0)).getBalance(), 0);

        dao.delete(read.getId());
        assertTrue(dao.readAll().isEmpty());
    }

    @Test
    public void readOfADeletedRowGivesFalseAndLeavesTheModel() {
        CharacterDMDAOImpl dao = new CharacterDMDAOImpl();
        CharacterDM created = new CharacterDM("Savings", "Keeps it", 1, true, 250);
        dao.create(created);
        dao.delete(created.getId());

        CharacterDM read = new CharacterDM();
        read.setId(created.getId());
        // read reports a missing row by returning false rather than throwing, and leaves the model
        // as it was: the id stays and the balance keeps its default of 0.
        assertFalse(dao.read(read));
        assertEquals(created.getId(), read.getId());
        assertEquals(0, read.getBalance(), 0);
    }

    @Test
    public void readFieldQuotesStringsJoinsFieldsAndOrders() {
        CharacterDMDAOImpl characters = new CharacterDMDAOImpl();
        // The apostrophes in this name would end an unquoted SQL string literal, so exactly one
        // match shows readField quotes string values; the second row shows the filter does not
        // return everything.
        characters.create(new CharacterDM("O'Brien's fund", "", 0, true, 0));
        characters.create(new CharacterDM("Tithe", "", 0, true, 0));
        assertEquals(1, characters.readField("name", "O'Brien's fund").size());

        TransactionDMDAOImpl transactions = new TransactionDMDAOImpl();
        // Amounts 10 and 30 get transactionType 1 and amount 20 gets 0, all under characterId 1.
        for (float amount : new float[]{10, 20, 30}) {
            transactions.create(new TransactionDM(1, amount == 20 ? 0 : 1, amount, 0, "", ""));
        }
        // Fields and values are paired by index and all must match, so only 10 and 30 qualify;
        // sorting by amount with SORT_DESC puts 30 before 10.
        List<ModelDM> received = transactions.readField(new String[]{"characterId", "transactionType"},
                new Object[]{1, 1}, "amount", DAO.SORT_DESC);
        assertEquals(2, received.size());
        assertEquals(30, ((TransactionDM) received.get(0)).getAmount(), 0);
        assertEquals(10, ((TransactionDM) received.get(1)).getAmount(), 0);
    }

    @Test
    public void upgradeFromVersionOneAddsTheLogTableAndTheNewColumns() {
        // SQLiteDatabase.create(null) opens a throwaway in-memory database, so the upgrade runs on
        // exactly the version-one tables built below.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE UserDM(id INTEGER PRIMARY KEY AUTOINCREMENT, pinNumber INTEGER)");
        db.execSQL("CREATE TABLE TransactionDM(id INTEGER PRIMARY KEY AUTOINCREMENT, amount REAL)");
        db.execSQL("INSERT INTO UserDM(pinNumber) VALUES (1234)");
        db.execSQL("INSERT INTO TransactionDM(amount) VALUES (50)");
        // OpenHelper is an inner class and needs an SQLDB instance; onUpgrade is called directly
        // from version 1 to 3 without the helper opening any database.
        new SQLDB().new OpenHelper().onUpgrade(db, 1, 3);

        // This insert fails if the upgrade did not create the LogDM table.
        db.execSQL("INSERT INTO LogDM(modifiedDateTimeStamp, tag, msg) VALUES (1, 'tag', 'msg')");
        Cursor user = db.rawQuery("SELECT phoneNumber FROM UserDM", null);
        user.moveToFirst();
        // The row that existed before the upgrade reads an empty phone number here and a serverId
        // of 0 below, which is what the added columns give old rows.
        assertEquals("", user.getString(0));
        Cursor transaction = db.rawQuery("SELECT serverId FROM TransactionDM", null);
        transaction.moveToFirst();
        assertEquals(0, transaction.getInt(0));
    }

    @Test
    public void upgradeFromVersionTwoOnlyAddsTheColumns() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE UserDM(id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE TransactionDM(id INTEGER PRIMARY KEY AUTOINCREMENT)");
        // Version 2 has the log table already: creating it again would fail.
        db.execSQL(LogDMDAO.TABLE_CREATE_SQL);
        new SQLDB().new OpenHelper().onUpgrade(db, 2, 3);

        // Naming the new column in the SELECT throws if it is missing, and a column count of 2
        // shows id and that column both came back.
        assertEquals(2, db.rawQuery("SELECT id, phoneNumber FROM UserDM", null).getColumnCount());
        assertEquals(2, db.rawQuery("SELECT id, serverId FROM TransactionDM", null).getColumnCount());
    }
}
