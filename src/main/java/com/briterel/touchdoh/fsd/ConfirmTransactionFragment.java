/*
 * Shows a per-character breakdown of a pending spend, receipt or reallocation. On confirm it
 * stores each character's new balance and a transaction record, sends the record to the server,
 * deletes the source mpesa entry, and returns to the home screen. Callers build it with
 * newInstance, and onCreate reads the arguments back into parallel arrays indexed by character.
 * Stored character names carry a three-character prefix such as "Mr ", which is stripped to look
 * up the record. Cancel and confirm each send an analytics event before popping the back stack.
 */
package com.briterel.touchdoh.fsd;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briterel.touchdoh.fsd.adapter.ConfirmListViewAdapter;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TransactionDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.MpesaDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.network.ApiResource;
import com.briterel.touchdoh.fsd.utils.AppUtils;
import com.briterel.touchdoh.fsd.viewmodel.CharacterAllocation;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConfirmTransactionFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String MPESA_ID = "MPESA_ID";
    public static final String CHARACTERS = "CHARACTERS";
    public static final String CHARACTER_ALLOCATED_AMOUNTS = "CHARACTER_ALLOCATED_AMOUNTS";
    public static final String CHARACTER_TOTAL_AMOUNTS = "CHARACTER_TOTAL_AMOUNTS";
    public static final String CHARACTERS_ACTIVE = "CHARACTERS_ACTIVE";
    public static final String TRANSACTION_TYPE = "TRANSACTION_TYPE";
    public static final String TRANSACTION_AMOUNT = "TRANSACTION_AMOUNT";

    /**
     * Type codes that pick the label, the sign of the shown amounts and the note, and are stored
     * in each transaction record.
     */
    public static final int TX_TYPE_SPEND = 0;
    public static final int TX_TYPE_RECEIVE = 1;
    public static final int TX_TYPE_REALLOCATE = 2;

    private Tracker mTracker;

    private TextView transactionAmountTypeLabelTV;
    private TextView transactionAmountTV;

    private ImageButton backButton;

    private ListView listView;
    private ConfirmListViewAdapter confirmListViewAdapter;

    /**
     * A value above 0 names an mpesa entry that is deleted on confirm; 0 or less deletes nothing.
     */
    private int mpesaId;
    private String[] characters;
    private float[] characterAllocatedAmounts;
    /**
     * The balance each character will have after the transaction; confirm stores it as it is
     * rather than adding the amount.
     */
    private float[] characterTotalAmounts;
    /**
     * May be null, in which case every character counts as active.
     */
    private boolean[] charactersActive;
    private int transactionType;
    private float transactionAmount;

    /**
     * True once any row is inactive; it makes cancel go back one screen instead of clearing the
     * back stack.
     */
    private boolean hasInactiveCharacter;

    public ConfirmTransactionFragment() {
        // Required empty public constructor
    }

    /**
     * All arrays must be parallel: index i in each refers to characters[i], and onCreateView loops
     * over characters.length.
     */
    public static ConfirmTransactionFragment newInstance(int mpesaId, String[] characters, float[] allocatedAmounts,
                                                         float[] totalAmounts, int transactionType,
                                                         float transactionAmount, boolean[] active) {
        ConfirmTransactionFragment fragment = new ConfirmTransactionFragment();
        Bundle args = new Bundle();
        args.putInt(MPESA_ID, mpesaId);
        args.putStringArray(CHARACTERS, characters);
        args.putFloatArray(CHARACTER_ALLOCATED_AMOUNTS, allocatedAmounts);
        args.putFloatArray(CHARACTER_TOTAL_AMOUNTS, totalAmounts);
        args.putInt(TRANSACTION_TYPE, transactionType);
        args.putFloat(TRANSACTION_AMOUNT, transactionAmount);
        args.putBooleanArray(CHARACTERS_ACTIVE, active);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get tracker.
        mTracker = Application.getInstance().getDefaultTracker();

        // Without arguments every field keeps its default and characters stays null, so
        // onCreateView needs the fragment to come from newInstance.
        if (getArguments() != null) {
            mpesaId = getArguments().getInt(MPESA_ID);
            characters = getArguments().getStringArray(CHARACTERS);
            characterAllocatedAmounts = getArguments().getFloatArray(CHARACTER_ALLOCATED_AMOUNTS);
            characterTotalAmounts = getArguments().getFloatArray(CHARACTER_TOTAL_AMOUNTS);
            transactionType = getArguments().getInt(TRANSACTION_TYPE);
            transactionAmount = getArguments().getFloat(TRANSACTION_AMOUNT);
            charactersActive = getArguments().getBooleanArray(CHARACTERS_ACTIVE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("Confirmation");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_confirm_transaction, container, false);

        // Type of transaction
        transactionAmountTypeLabelTV = v.findViewById(R.id.transactionAmountTypeLabelTV);
        // Any other value leaves the label text from the layout.
        if (transactionType == TX_TYPE_SPEND) transactionAmountTypeLabelTV.setText(getString(R.string.you_spent));
        else if (transactionType == TX_TYPE_RECEIVE) transactionAmountTypeLabelTV.setText(getString(R.string.you_received));
        else if (transactionType == TX_TYPE_REALLOCATE) transactionAmountTypeLabelTV.setText(getString(R.string.you_reallocated));

        // Hook up the back button to a back button event on the activity
        backButton = v.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves only this screen; the previous step of the flow is shown again.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Initialize characterDMDAO for use in retrieving character objects
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();

        // The adapter starts empty and is filled row by row in the loop below.
        confirmListViewAdapter = new ConfirmListViewAdapter(
                getActivity(),
                R.layout.confirm_listview_item,
                new ArrayList<CharacterAllocation>()
        );

        // Add characters and their allocated amounts
        for (int i = 0; i < characters.length; i++) {
            float amt = characterAllocatedAmounts[i];
            if (transactionType == TX_TYPE_SPEND) {
                // Spends are shown as negative, so 200 becomes -200. Zero is skipped so it stays 0
                // rather than a negative zero.
                if (amt != 0) amt = -amt;
            }
            // substring(3) strips the prefix, so "Mr Name" looks up "Name"; get(0) needs a
            // matching record.
            CharacterDM characterDM = (CharacterDM) characterDMDAO.readField("name", characters[i].substring(3)).get(0);
            String characterName;
            // The nickname follows the stored gender: male gives the male nickname, and any other
            // value gives the female one.
            if (characterDM.getGender() == CharacterDM.GENDER_MALE) {
                characterName = characterDM.getMaleNickname();
            } else {
                characterName = characterDM.getFemaleNickname();
            }
            // The shown amount may be negated, while the total is passed as it is.
            CharacterAllocation characterAllocation = new CharacterAllocation(
                    characters[i],
                    characterName,
                    BitmapFactory.decodeResource(getResources(), AppUtils.getCharacterProfileRes(characters[i])),
                    amt,
                    characterTotalAmounts[i]
            );
            // A null active array makes every row active.
            characterAllocation.setActive((charactersActive == null) || charactersActive[i]);
            if (!characterAllocation.isActive() && !hasInactiveCharacter) {
                hasInactiveCharacter = true;
            }
            confirmListViewAdapter.add(characterAllocation);
        }

        // Get the listview to display the character and allocated amounts
        listView = v.findViewById(R.id.listView);
        listView.setAdapter(confirmListViewAdapter);

        // Set the transaction amount
        transactionAmountTV = v.findViewById(R.id.transactionAmountTV);
        // The amount is shown without sign or decimals; only the red background marks a spend.
        transactionAmountTV.setText(formatAmount(transactionAmount) + " KSH");
        if (transactionType == TX_TYPE_SPEND) {
            v.findViewById(R.id.transactionAmountLayout).setBackgroundResource(R.mipmap.amount_red);
        }

        // Cancel layout button
        v.findViewById(R.id.cancelLayout).setOnClickListener(new View.OnClickListener() {
            // With an inactive character only the top entry is popped. Otherwise popping with a
            // null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry.
            @Override
            public void onClick(View v) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Cancel Transaction")
                        .build());

                // Don't save the transaction if cancel is clicked.
                // With an inactive character go back one screen, otherwise clear the whole back stack
                if (hasInactiveCharacter) getActivity().getSupportFragmentManager().popBackStack();
                else getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        // Confirm layout button
        v.findViewById(R.id.confirmLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Confirm Transaction")
                        .build());

                // Persist the allocated amounts to the database
                CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
                // Rows with a zero amount are skipped, so those characters get no balance change
                // and no record.
                for (int i = 0; i < characters.length; i++) {
                    float amt = characterAllocatedAmounts[i];
                    if (amt != 0) {
                        // Update the balance for the character
                        String characterName = characters[i];
                        // The new balance is the precomputed total, not the old balance plus amt.
                        // With a total of 800, 800 is stored whatever amt is.
                        float balance = characterTotalAmounts[i];
                        CharacterDM characterDM = (CharacterDM) characterDMDAO.readField("name", characterName.substring(3)).get(0);
                        characterDM.setBalance(balance);
                        // Marks the character as having a new diary entry.
                        characterDM.setNewDiaryEntry(true);
                        characterDMDAO.update(characterDM);

                        // The reallocation note is the default; spend and receive replace it with
                        // a prompt.
                        String note = "Doh reallocated";
                        if (transactionType == TX_TYPE_SPEND) {
                            note = "How did you spend it?";
                        } else if (transactionType == TX_TYPE_RECEIVE) {
                            note = "Who gave it to you?";
                        }

                        // Create transaction record
                        TransactionDMDAO transactionDMDAO = new TransactionDMDAOImpl();
                        // The record stores the unsigned amt, not the negated display value,
                        // together with the resulting balance. The type code is what tells a spend
                        // apart.
                        TransactionDM transactionDM = new TransactionDM(characterDM.getId(), transactionType, amt, balance, note, "");
                        // The record is saved locally first, then passed to ApiResource for the
                        // server.
                        transactionDMDAO.create(transactionDM);

                        // Sync with server
                        ApiResource.getInstance(Application.getInstance().getApplicationContext()).createOrUpdateTransaction(transactionDM);
                    }
                }

                // Remove processed mpesa transaction from the mpesa database
                if (mpesaId > 0) {
                    // Runs once after all characters, not once per row.
                    MpesaDMDAOImpl mpesaDMDAO = new MpesaDMDAOImpl();
                    mpesaDMDAO.delete(mpesaId);
                }

                // Reset the character balances in the mainactivity view
                MainActivity activity = (MainActivity) getActivity();
                // The cast requires the host activity to be MainActivity; this refreshes its
                // balance before the stack is cleared.
                activity.setPlayerBalance();

                // Go back to the home screen
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        return v;
    }

    /**
     * The pattern has no fraction digits and rounds half-even, so 1234.5 gives "1,234" and 12345.6
     * gives "12,346".
     */
    private String formatAmount(float amount) {
        DecimalFormat amountFormat = new DecimalFormat("#,###,###");
        return amountFormat.format(amount);
    }

}
