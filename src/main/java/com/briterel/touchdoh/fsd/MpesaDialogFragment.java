package com.briterel.touchdoh.fsd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briterel.touchdoh.fsd.adapter.MpesaListViewAdapter;
import com.briterel.touchdoh.fsd.db.dao.impl.MpesaDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.MpesaDM;
import com.briterel.touchdoh.fsd.sms.MpesaSms;
import com.briterel.touchdoh.fsd.viewmodel.MpesaTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class MpesaDialogFragment extends DialogFragment {

    private List<ModelDM> mpesaDms;
    private MpesaListViewAdapter adapter;
    private ListView mpesaListView;

    public MpesaDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance; rows added later do not appear until the dialog is
        // created again.
        mpesaDms = new MpesaDMDAOImpl().readAll();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mpesa_dialog, container, false);
        //Request no title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mpesaListView = v.findViewById(R.id.mpesaListView);

        //Build the list for the Listview from the stored M-Pesa transactions
        List<MpesaTransaction> transactionList = new ArrayList<>();

        // transactionList is built in the same order as mpesaDms, so the click position indexes
        // both lists.
        for (ModelDM modelDM:mpesaDms) {
            MpesaDM mpesaDM = (MpesaDM) modelDM;
            transactionList.add(
                    new MpesaTransaction(mpesaDM.getModifiedDateTimeStamp()*1000L, //public function uses milliseconds
                            mpesaDM.getTx_amount(),
                            (mpesaDM.getTx_type() == MpesaSms.TX_RECEIVE) ? 1 : 0)  // internal db has 2 for inwards
            );
        }

        //Instantiate the Adapter.
        adapter = new MpesaListViewAdapter(getActivity(), R.layout.mpesa_list_item, transactionList);
        //Set the Adapter to the ListView so all updates appear on that View.
        mpesaListView.setAdapter(adapter);
        //Get the OnItemClickListener so that to handle what happens if an item on the list has been clicked
        mpesaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open new fragemnt in the main activity
                dismiss();
                // The host activity must be a MainActivity, or this cast throws.
                MainActivity activity = ((MainActivity) getActivity());
                MpesaTransaction t = (MpesaTransaction) parent.getItemAtPosition(position);
                // Type 1 is an inward transaction, mapped from 2 in the stored rows.
                if(t.getTransactionType() == 1) {
                    // The footer sits after all items and handles its own clicks, so position
                    // stays within mpesaDms.
                    activity.showReceiveFragment((MpesaDM) mpesaDms.get(position));
                } else {
                    activity.showSpendFragment((MpesaDM) mpesaDms.get(position));
                }

            }
        });

        // Add a footer view to support the CANCEL button
        View footerView = inflater.inflate(R.layout.footer, null, false);
        mpesaListView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
