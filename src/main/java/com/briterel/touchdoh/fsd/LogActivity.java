/*
 * Lists every stored log record, one line per item, reading all records once in onCreate. Each
 * row's text is the record's toString, as ArrayAdapter shows it for a plain text item layout.
 */
package com.briterel.touchdoh.fsd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briterel.touchdoh.fsd.db.dao.impl.LogDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;

import java.util.ArrayList;
import java.util.List;

public class LogActivity extends AppCompatActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        // The adapter starts empty and is attached before filling, so each add updates the list.
        ArrayAdapter<ModelDM> aa = new ArrayAdapter<ModelDM>(
                LogActivity.this,
                android.R.layout.simple_list_item_1,
                new ArrayList<ModelDM>()
        );

        listView = findViewById(R.id.listView);
        listView.setAdapter(aa);

        LogDMDAOImpl logDMDAO = new LogDMDAOImpl();
        List<ModelDM> logDMs = logDMDAO.readAll();

        for (ModelDM l : logDMs) {
            aa.add(l);
        }
    }
}
