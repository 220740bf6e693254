/*
 * Checks that ApiResource sends transactions and periodic reviews to a local HTTP server and
 * writes the server's id back, reading what arrived from the lines that server prints into
 * serverLog. In each test, a row is created through its DAO and handed to the ApiResource
 * singleton. awaitSync then blocks until the background executor has run everything queued, so the
 * asserts on the stored row, the server log and the LogDM table see the finished sync. When
 * sending fails, a LogDM row is written and the local row is left unsynced.
 */
package com.briterel.touchdoh.fsd;

import com.briterel.touchdoh.fsd.db.dao.impl.LogDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.LogDM;
import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.network.ApiResource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Server sync (issue 5) against the stand-in server: it prints each request it receives, which is
 * how these tests see what reached it.
 */
public class ApiResourceTest extends AppCase {

    @Test
    public void newTransactionGetsTheServerIdAndAnEditUpdatesIt() throws Exception {
        // startServer also points System.out at serverLog, so the request lines the server prints
        // become readable here.
        startServer();
        TransactionDM transaction = new TransactionDM(1, 1, 50, 150, "Who gave it to you?", "");
        new TransactionDMDAOImpl().create(transaction);
        // The call only queues the send on ApiResource's executor, so the server id is not yet
        // known when it returns.
        api().createOrUpdateTransaction(transaction);
        // Without this wait, the reread below could run before the server's id has been written
        // back to the row.
        awaitSync();
        // A note edit, as the diary does it: reread, change, store, sync.
        TransactionDM edited = read(transaction.getId());
        // The server started for this test numbers its first stored transaction 1, so the local
        // row now carries that server id.
        assertEquals(1, edited.getServerId());
        edited.setUserNote("Salary");
        new TransactionDMDAOImpl().update(edited);
        api().createOrUpdateTransaction(edited);
        awaitSync();
        // A row that already has a server id goes out as a PUT to that id rather than as a second
        // POST, so the server keeps one record.
        assertTrue(serverLog.toString().contains("PUT /transactions/1 {"));
        assertTrue(serverLog.toString().contains("\"userNote\":\"Salary\""));
        assertEquals(1, read(edited.getId()).getServerId());
        // An empty log table means neither sync recorded a failure.
        assertTrue(new LogDMDAOImpl().readAll().isEmpty());
    }

    @Test
    public void periodicReviewIsStored() throws Exception {
        startServer();
        api().createPeriodicReview(new PeriodicReviewDM(1, 1000, 2000, 100, 150, 0, 50, 2, "Paid"));
        awaitSync();
        assertTrue(serverLog.toString().contains("POST /periodic_reviews {"));
        assertTrue(serverLog.toString().contains("\"comment\":\"Paid\""));
        assertTrue(new LogDMDAOImpl().readAll().isEmpty());
    }

    @Test
    public void serverDownLeavesTheRowAndLogsIt() throws Exception {
        // No startServer here, so nothing listens at the API address and the send fails.
        TransactionDM transaction = new TransactionDM(1, 0, 20, 80, "Lunch", "");
        new TransactionDMDAOImpl().create(transaction);
        api().createOrUpdateTransaction(transaction);
        awaitSync();
        LogDM log = (LogDM) new LogDMDAOImpl().readAll().get(0);
        // The failure message starts with the local row id, which is the only id the row has.
        assertTrue(log.getMsg().startsWith("Transaction " + transaction.getId() + " not synced"));
        TransactionDM stored = read(transaction.getId());
        // Server id 0 marks the row as never synced, and the local data is kept as it was.
        assertEquals(0, stored.getServerId());
        assertEquals("Lunch", stored.getUserNote());
    }

    private static ApiResource api() {
        // ApiResource is a singleton; AppCase clears its instance field after each test, so every
        // test gets a fresh one with its own executor.
        return ApiResource.getInstance(RuntimeEnvironment.getApplication());
    }

    private static TransactionDM read(int id) {
        TransactionDM transaction = new TransactionDM();
        transaction.setId(id);
        // read fills in the object whose id is set, so the returned object holds what is stored
        // rather than the caller's copy.
        new TransactionDMDAOImpl().read(transaction);
        return transaction;
    }
}
