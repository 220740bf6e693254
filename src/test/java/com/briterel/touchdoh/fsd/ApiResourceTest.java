package com.briterel.touchdoh.fsd;

import com.briterel.touchdoh.fsd.db.dao.impl.LogDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.LogDM;
import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.network.ApiResource;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Server sync (issue 5) against the stand-in server: it prints each request it receives, which is
 * how these tests see what reached it.
 */
public class ApiResourceTest extends AppCase {

    private final PrintStream console = System.out;
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
    private HttpServer server;

    @After
    public void stopServer() {
        System.setOut(console);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void newTransactionGetsTheServerIdAndAnEditUpdatesIt() throws Exception {
        startServer();
        TransactionDM transaction = new TransactionDM(1, 1, 50, 150, "Who gave it to you?", "");
        new TransactionDMDAOImpl().create(transaction);
        api().createOrUpdateTransaction(transaction);
        drain();
        // A note edit, as the diary does it: reread, change, store, sync.
        TransactionDM edited = read(transaction.getId());
        assertEquals(1, edited.getServerId());
        edited.setUserNote("Salary");
        new TransactionDMDAOImpl().update(edited);
        api().createOrUpdateTransaction(edited);
        drain();
        assertTrue(seen.toString().contains("PUT /transactions/1 {"));
        assertTrue(seen.toString().contains("\"userNote\":\"Salary\""));
        assertEquals(1, read(edited.getId()).getServerId());
        assertTrue(new LogDMDAOImpl().readAll().isEmpty());
    }

    @Test
    public void periodicReviewIsStored() throws Exception {
        startServer();
        api().createPeriodicReview(new PeriodicReviewDM(1, 1000, 2000, 100, 150, 0, 50, 2, "Paid"));
        drain();
        assertTrue(seen.toString().contains("POST /periodic_reviews {"));
        assertTrue(seen.toString().contains("\"comment\":\"Paid\""));
        assertTrue(new LogDMDAOImpl().readAll().isEmpty());
    }

    @Test
    public void serverDownLeavesTheRowAndLogsIt() throws Exception {
        TransactionDM transaction = new TransactionDM(1, 0, 20, 80, "Lunch", "");
        new TransactionDMDAOImpl().create(transaction);
        api().createOrUpdateTransaction(transaction);
        drain();
        LogDM log = (LogDM) new LogDMDAOImpl().readAll().get(0);
        assertTrue(log.getMsg().startsWith("Transaction " + transaction.getId() + " not synced"));
        TransactionDM stored = read(transaction.getId());
        assertEquals(0, stored.getServerId());
        assertEquals("Lunch", stored.getUserNote());
    }

    private void startServer() throws Exception {
        System.setOut(new PrintStream(seen, true));
        server = ApiServer.start(8765);
    }

    /** Waits until ApiResource's single background thread has run everything queued so far. */
    private static void drain() throws Exception {
        Field executor = ApiResource.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(api())).submit(new Runnable() {
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
    }

    private static ApiResource api() {
        return ApiResource.getInstance(RuntimeEnvironment.getApplication());
    }

    private static TransactionDM read(int id) {
        TransactionDM transaction = new TransactionDM();
        transaction.setId(id);
        new TransactionDMDAOImpl().read(transaction);
        return transaction;
    }
}
