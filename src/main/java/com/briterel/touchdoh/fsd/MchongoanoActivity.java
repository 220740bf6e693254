/*
 * Shows the entries stored in the Mchongoano table, each with its locked flag, in a list, together
 * with the summed balance of all active characters and a tip dialog that appears on the first
 * visit only. onCreate checks the tips table, fills the list adapter from the table's rows and
 * then calls setPlayerBalance to fill the balance label.
 */
package com.briterel.touchdoh.fsd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.adapter.MchongoanoListViewAdapter;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.MchongoanoDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.MchongoanoDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;
import com.briterel.touchdoh.fsd.viewmodel.Mchongoano;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MchongoanoActivity extends AppCompatActivity {

    //Controls
    private ListView mchongoanoListView;

    //Adapters
    private MchongoanoListViewAdapter mchongoanoListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mchongoano);

        //Tip Dialog Box
        final View tipDialogBox = findViewById(R.id.tipDialogue);

        View closeTipDialogBoxButton = findViewById(R.id.closeTipDialogBoxButton);
        closeTipDialogBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialogBox.setVisibility(View.GONE);
            }
        });

        TipDMDAO tipDMDAO = new TipDMDAOImpl();
        // Tips are keyed by the activity's simple class name, so renaming the class changes the
        // key and the tip would show again.
        List<ModelDM> modelDMS = tipDMDAO.readField("activity", this.getClass().getSimpleName());
        //If there is no entry for this activity in the tips table, display the tip
        if (modelDMS.isEmpty()){
            tipDialogBox.setVisibility(View.VISIBLE);
            // Stores a tip row for this activity, so later launches find an entry and keep the
            // dialog hidden.
            tipDMDAO.create(new TipDM(this.getClass().getSimpleName()));
        }

        //Build the list for the Listview from the Mchongoano table
        List<Mchongoano> mchongoanoList = new ArrayList<>();
        List<ModelDM> modelDMList = new MchongoanoDMDAOImpl().readAll();
        for (ModelDM modelDM:modelDMList){
            // The cast expects readAll to return only MchongoanoDM objects; any other model type
            // would throw ClassCastException here.
            MchongoanoDM mchongoanoDM = (MchongoanoDM) modelDM;
            mchongoanoList.add(new Mchongoano(mchongoanoDM.getMchongoano(),mchongoanoDM.isLocked() ));
        }

        //Instantiate the Adapter.
        mchongoanoListViewAdapter = new MchongoanoListViewAdapter(this, R.layout.mchongoano_listview_item, mchongoanoList);
        //Get the view
        mchongoanoListView = findViewById(R.id.mchongoanoListView);
        //Set the Adapter to the ListView so all updates appear on that View.
        mchongoanoListView.setAdapter(mchongoanoListViewAdapter);
        //Get the OnItemClickListener so that to handle what happens if an item on the list has been clicked
        mchongoanoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        setPlayerBalance();
    }

    public void setPlayerBalance(){
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        // Sums the balances of characters whose active field is 1; with no such rows the total
        // stays 0.
        List<ModelDM> characterDMList = characterDMDAO.readField("active", 1);
        float playerTotalBalance = 0;
        for (ModelDM modelDM : characterDMList){
            CharacterDM characterDM = (CharacterDM) modelDM;
            playerTotalBalance = playerTotalBalance + characterDM.getBalance();
        }
        TextView balanceTV = findViewById(R.id.balanceTV);
        //Format the text
        DecimalFormat format = new DecimalFormat("#,###,###");
        String formattedText = format.format(playerTotalBalance) + " KSH";

        balanceTV.setText(formattedText);
    }

    /**
     * Click handler named in the layout; closes this activity and returns to the previous screen.
     */
    public void goBack(View view){
        finish();
    }
    /**
     * Also only finishes the activity, exactly as goBack does.
     */
    public void goFoward(View view){
        finish();
    }
}
