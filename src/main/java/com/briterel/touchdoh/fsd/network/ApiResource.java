package com.briterel.touchdoh.fsd.network;

import android.content.Context;

import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;
import com.briterel.touchdoh.fsd.utils.BeanUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends transactions and periodic reviews to the server as JSON. It is called from click
 * handlers, so requests run one after another on a single background thread. A failed request
 * is only logged and the local data stays as it is, so the app works offline.
 */
public class ApiResource {

    private static final String TAG = ApiResource.class.getSimpleName();

    private static ApiResource instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ApiResource(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiResource getInstance(Context context) {
        if (instance == null) {
            instance = new ApiResource(context);
        }
        return instance;
    }

    /**
     * A transaction with serverId 0 is POSTed and the id the server answers is stored in its
     * serverId; one with a serverId is PUT at that id. The choice is made on the background
     * thread, so an edit queued right after the create is sent as an update.
     */
    public void createOrUpdateTransaction(final TransactionDM transactionDM) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (transactionDM.getServerId() == 0) {
                        JSONObject answer = send("POST", "transactions", transactionDM);
                        transactionDM.setServerId(answer.getInt("id"));
                        new TransactionDMDAOImpl().update(transactionDM);
                    } else {
                        send("PUT", "transactions/" + transactionDM.getServerId(), transactionDM);
                    }
                } catch (Exception e) {
                    AppUtils.logToDb(TAG, "Transaction " + transactionDM.getId() + " not synced: " + e);
                }
            }
        });
    }

    public void createPeriodicReview(final PeriodicReviewDM periodicReviewDM) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send("POST", "periodic_reviews", periodicReviewDM);
                } catch (Exception e) {
                    AppUtils.logToDb(TAG, "Periodic review " + periodicReviewDM.getId() + " not synced: " + e);
                }
            }
        });
    }

    /**
     * Sends the bean as a JSON object to the path under the base URL and returns the server's
     * JSON answer. Throws on a status other than 2xx.
     */
    private JSONObject send(String method, String path, Object bean) throws Exception {
        URL url = new URL(context.getString(R.string.api_base_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(new JSONObject(BeanUtils.asMap(bean)).toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException(method + " " + path + " answered " + status);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();
            return new JSONObject(answer.toString());
        } finally {
            connection.disconnect();
        }
    }
}
