/*
 * Lets the user split an amount of received money, coin by coin or by typing, among the street
 * characters, then confirm the split. On creation it loads each character's stored balance into
 * arrays indexed like the host activity's sprites. While editing, receivedAmount holds what is
 * still unallocated, allocatedAmount holds what has been handed out, and characterAmountAllocation
 * holds each character's share; every edit moves the same amount between these, so their total
 * stays fixed. The street view's money pile and a flying-coin animation follow each change.
 * Confirming passes the split to MainActivity, or in onboarding writes balances and transactions
 * directly.
 */
package com.briterel.touchdoh.fsd;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TransactionDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.network.ApiResource;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

/**
 * Must be hosted by a StreetActivity, because onCreate, the character click handler, the progress
 * updates and animateCoin all cast getActivity() to it.
 */
public class AllocateReceiveFragment extends Fragment {

    /**
     * Argument keys used by newInstance and read back in onCreate.
     */
    private static final String RECEIVED_AMOUNT = "receivedAmount";
    private static final String MPESA_ID = "mpesaId";

    /**
     * Money still waiting to be allocated; starts at the received amount and falls to zero as it
     * is handed out, and the confirm button only acts at zero.
     */
    private float receivedAmount;
    /**
     * Running total handed out across all characters, so allocatedAmount plus receivedAmount
     * always equals the amount passed to newInstance.
     */
    private float allocatedAmount;
    /**
     * Only carried through to the confirm fragment; nothing here reads it otherwise.
     */
    private int mpesaId;
    private View headerView;
    private LinearLayout characterLayout;
    /**
     * Sprites from the host activity; their order fixes the index used by the two arrays below and
     * by the character views.
     */
    private Sprite[] sprites;
    /**
     * Amount being given to each sprite in this session, indexed like sprites; the stored balance
     * is not changed until confirmation.
     */
    private float[] characterAmountAllocation;
    /**
     * Stored balance of each sprite when the fragment was created; the displayed amount for a
     * character is this plus its allocation.
     */
    private float[] characterBalances;
    /**
     * Character view the user last tapped; its child index in characterLayout selects the array
     * slot that add, subtract and typed edits change.
     */
    private View selectedCharacterView;
    private View allocateLayout;
    private View pickRecepientLabelTV;
    private TextView receiveAmountTV;
    private TextView allocateAmountTV;
    private AddTask addTask;
    private SubtractTask subtractTask;
    /**
     * Screen centre of the selected character, where coins fly to when adding and leave from when
     * subtracting; set on each selection.
     */
    private float toX;
    private float toY;
    private FrameLayout coinAnimLayout;
    private View dialogueBox;
    private ImageView characterInfoLogo;
    private TextView characterInfoNameTV;
    private TextView characterInfoSummaryTV;
    private ImageButton okButton;

    private Tracker mTracker;

    public AllocateReceiveFragment() {
        // Required empty public constructor
    }

    /**
     * Bundles the transaction id and amount as arguments so they are restored when the system
     * recreates the fragment through the empty constructor.
     */
    public static AllocateReceiveFragment newInstance(int mpesaId, float receivedAmount) {
        AllocateReceiveFragment fragment = new AllocateReceiveFragment();
        Bundle args = new Bundle();
        args.putFloat(RECEIVED_AMOUNT, receivedAmount);
        args.putInt(MPESA_ID, mpesaId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments and builds the per-character arrays before onCreateView, which needs
     * them to label each character.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        Application application = Application.getInstance();
        // The tracker is kept so onResume can report a screen view each time the fragment comes
        // back.
        mTracker = application.getDefaultTracker();

        // Without arguments the amounts keep their default of zero.
        if (getArguments() != null) {
            receivedAmount = getArguments().getFloat(RECEIVED_AMOUNT);
            mpesaId = getArguments().getInt(MPESA_ID);
        }

        //Obtain list of sprites
        sprites = ((StreetActivity)getActivity()).getSprites();
        // Both arrays start at zero and have one slot per sprite, so a sprite's index is its slot.
        characterAmountAllocation = new float[sprites.length];
        characterBalances = new float[sprites.length];

        //Read from database the balances for each character and store it.
        CharacterDMDAO dao = new CharacterDMDAOImpl();
        // One database lookup per sprite, run on the calling thread during onCreate.
        for(int i = 0; i < sprites.length; i++){
            Sprite sprite = sprites[i];

            // The first three characters of the sprite name are dropped before the name lookup;
            // the confirm handler uses the same rule.
            List<ModelDM> models = dao.readField("name", sprite.getName().substring(3));
            // A character with no stored row is treated as having a zero balance.
            if (models.isEmpty()) {
                characterBalances[i] = 0.0f;
            } else {

                CharacterDM characterDM = (CharacterDM) models.get(0);
                characterBalances[i] = characterDM.getBalance();
            }
        }
    }

    /**
     * Sends a screen-view hit on every resume, not only the first, so returning to this screen is
     * counted again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Allocate Receive");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the screen: the first-visit tip, header, confirm and back buttons, the amount labels,
     * the press-and-hold add and subtract buttons, and one view per sprite added in sprite order,
     * so a view's child index matches its array slot.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_allocate_receive, container, false);

        //Tip Dialogue that explains the usage of this tool/activity
        if (getActivity() instanceof MainActivity) {
            //Indicate message if its the first time accessing this tool.
            final View tipDialogBox = view.findViewById(R.id.tipDialogue);
            View closeTipDialogButton = view.findViewById(R.id.closeTipDialogBoxButton);
            closeTipDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialogBox.setVisibility(View.GONE);
                }
            });

            // Tips are keyed by this class's simple name in the activity field.
            TipDMDAO tipDMDAO = new TipDMDAOImpl();
            List<ModelDM> tips = tipDMDAO.readField("activity", getClass().getSimpleName());

            // The tip shows only on the first visit; saving a TipDM with this name means the
            // lookup is no longer empty next time.
            if (tips.isEmpty()) {
                //Not accessed previously, so indicate message.
                tipDialogBox.setVisibility(View.VISIBLE);
                tipDMDAO.create(new TipDM(getClass().getSimpleName()));
            }
        }

        // The header is shown everywhere except the onboarding flow.
        headerView = view.findViewById(R.id.headerView);
        if (getContext() instanceof OnboardingStreetActivity) {
            //Hide the header view in this flow of the application
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }

        coinAnimLayout = view.findViewById(R.id.coinAnimationLayer);
        //Initialize the dialogueBox
        dialogueBox = view.findViewById(R.id.dialogueBox);

        characterInfoLogo = view.findViewById(R.id.characterLogo);
        characterInfoNameTV = view.findViewById(R.id.characterNameTV);
        characterInfoSummaryTV = view.findViewById(R.id.characterSummaryTV);
        okButton = view.findViewById(R.id.ok_button);
        // Confirm acts only once receivedAmount is exactly zero; any other value makes the tap do
        // nothing.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Confirm the allocation of the money
                if (receivedAmount == 0) {
                    // characterTotals holds each character's new balance: stored balance plus this
                    // session's allocation, for example 300 plus 200 gives 500.
                    String[] characters = new String[sprites.length];
                    float[] characterTotals = new float[sprites.length];
                    for (int charCounter = 0; charCounter < characters.length; charCounter++) {
                        characters[charCounter] = sprites[charCounter].getName();
                        characterTotals[charCounter] = characterBalances[charCounter] + characterAmountAllocation[charCounter];
                    }
                    // In the main app, saving is left to the confirm-transaction screen, which
                    // receives the names, per-character amounts, new totals and allocatedAmount.
                    if (getActivity() instanceof MainActivity) {

                        //Show the transaction fragment
                        ((MainActivity) getActivity()).showConfirmTransactionFragment(mpesaId, characters, characterAmountAllocation, characterTotals, ConfirmTransactionFragment.TX_TYPE_RECEIVE, allocatedAmount, null);
                    } else if (getActivity() instanceof OnboardingStreetActivity) {
                        //If called from onboarding, then save all balances and create the transactions
                        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
                        // In onboarding each character is saved here without a confirm step.
                        for (int i=0; i < characters.length; i++) {
                            String character = characters[i];
                            float allocatedAmount = characterAmountAllocation[i];
                            float totalAmount = characterTotals[i];

                            // The same three-character trim as in onCreate; the first matching row
                            // is the one updated.
                            List<ModelDM> models = characterDMDAO.readField("name", character.substring(3));
                            CharacterDM characterDM = (CharacterDM) models.get(0);
                            // The balance is overwritten with the total, and the allocation is
                            // already part of that total.
                            characterDM.setBalance(totalAmount);
                            characterDMDAO.update(characterDM);

                            // Characters that got nothing have their balance rewritten but get no
                            // transaction record.
                            if (allocatedAmount != 0) {
                                TransactionDMDAO transactionDMDAO = new TransactionDMDAOImpl();
                                // The transaction records the amount received and the resulting
                                // balance for this character, with a fixed setup description.
                                TransactionDM transactionDM =
                                        new TransactionDM(characterDM.getId(),
                                                TransactionDM.TRANSACTION_TYPE_RECEIVE,
                                                allocatedAmount,
                                                totalAmount, "Touch Doh setup", "");
                                transactionDMDAO.create(transactionDM);

                                //Send transaction to server
                                ApiResource apiResource = ApiResource.getInstance(Application.getInstance().getApplicationContext());
                                // Each saved transaction is also sent to the server through the
                                // shared ApiResource.
                                apiResource.createOrUpdateTransaction(transactionDM);
                            }
                        }
                        //Finished with allocation
                        ((OnboardingStreetActivity) getActivity()).allocationCompleted();
                    }
                }
            }
        });
        // ImageView.setAlpha(int) takes 0 to 255, so 80 dims the button while money is still
        // unallocated; the add task and typed edits set it back to 255 at zero.
        if (receivedAmount > 0) {
            okButton.setAlpha(80);
        }

        //ImageButton to pop this fragment off
        ImageButton backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the fragment without saving; the allocations exist only in this
                // fragment's fields.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //Button to close dialog box.
        ImageButton closeDialogBoxButton = view.findViewById(R.id.closeDialogBoxButton);
        closeDialogBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogueBox.setVisibility(View.GONE);
            }
        });

        //Initialize allocaterLayout
        allocateLayout = view.findViewById(R.id.allocateLayout);

        pickRecepientLabelTV = view.findViewById(R.id.pickRecepientLabelTV);

        //Initialize the receive amount text view
        receiveAmountTV = view.findViewById(R.id.receiveAmountTV);
        //Set the value of the receiveAmount.
        receiveAmountTV.setText(formatAmount(receivedAmount));

        //Initialize allocate amount text view
        allocateAmountTV = view.findViewById(R.id.allocateAmountTV);
        //Set the value of the allocate amount
        allocateAmountTV.setText(formatAmount(0.0f));
        //Allow user to be able to directly edit the allocate amount
        allocateAmountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAmount();
            }
        });

        //Initialize the add button
        ImageButton addButton = view.findViewById(R.id.addButton);
        // Press and hold: ACTION_DOWN starts a new AddTask that keeps adding, and ACTION_UP or
        // ACTION_CANCEL stops it.
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //Allow to add money continuously.

                    addTask = new AddTask();
                    addTask.execute();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    //Stop the adding
                    addTask.stop();
                }
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // pressed-state handling.
                return false;
            }
        });

        //Initialize the subtract button
        ImageButton subtractButton = view.findViewById(R.id.subtractButton);
        // Mirrors the add button, but runs a SubtractTask that moves money back from the selected
        // character.
        subtractButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //Allow to subtract money continuously.

                    subtractTask = new SubtractTask();
                    subtractTask.execute();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    //Stop the subtracting
                    subtractTask.stop();
                }
                // Not consumed, as with the add button.
                return false;
            }
        });
        //Initialize the layout
        characterLayout = view.findViewById(R.id.characterLayout);

        // Each sprite gets one inflated view, tagged with its sprite and added in array order.
        for (int i = 0; i < sprites.length; i++) {
            final Sprite sprite = sprites[i];
            //Load the allocate character layout
            View characterView = inflater.inflate(R.layout.allocate_character, characterLayout, false);

            // The hover shadow and name stay hidden until this character is selected.
            final ImageView hoverShadowIV = characterView.findViewById(R.id.hoverShadowIV);
            ImageView characterIV = characterView.findViewById(R.id.characterIV);
            final TextView characterNameTV = characterView.findViewById(R.id.characterNameTV);
            TextView characterAmountTV = characterView.findViewById(R.id.characterAmountTV);

            //Tag the sprite information to this view
            characterView.setTag(sprite);

            //resize the sprite to correct size
            int bmpW = sprite.getFrameWidth();
            // The frame is scaled so its height becomes 140 dp in pixels, keeping the aspect
            // ratio; for example at 320 dpi the target is 280 px, a 70 by 50 frame gives scale 4
            // and a 280 by 200 bitmap, and the compound assignments cut the widths to whole
            // pixels.
            int bmpH = sprite.getFrameHeight();
            float scale = convertDpToPixel(140) / bmpH;//Always set to 140
            bmpW *= scale;
            bmpH *= scale;
            characterIV.setImageBitmap(Bitmap.createScaledBitmap(sprite.getBitmap(), bmpW, bmpH, false));
            characterNameTV.setText(sprite.getNickname());
            // At this point the allocation is still zero, so this shows the stored balance.
            characterAmountTV.setText(formatCharacterAmount(characterBalances[i] + characterAmountAllocation[i]));

            // A first tap selects the character; a second tap on the selected one opens its info
            // box, except in the onboarding street scene, where it just selects again.
            characterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StreetActivity streetActivity = (StreetActivity)getActivity();
                    StreetView streetView = streetActivity.getStreetView();
                    // Comparing against v checks that the same view was tapped twice.
                    if (selectedCharacterView == v && !streetView.isOnboardingStreetScene()) {
                        //Show a dialogue box with information about the recepient
                        dialogueBox.setVisibility(View.VISIBLE);

                        //Update this view with the character's information
                        characterInfoLogo.setImageBitmap(sprite.getProfBitmap());
                        characterInfoNameTV.setText(sprite.getNickname().toUpperCase());
                        characterInfoSummaryTV.setText(sprite.getAbout().toUpperCase());
                    } else {
                        //Enable/Disable the selected character's background and name
                        if (selectedCharacterView != null) {
                            // The previous selection's highlight and name are hidden so only one
                            // character is marked.
                            selectedCharacterView.findViewById(R.id.hoverShadowIV).setVisibility(View.INVISIBLE);
                            selectedCharacterView.findViewById(R.id.characterNameTV).setVisibility(View.INVISIBLE);
                        }

                        //Make the dialogueBox invisble
                        dialogueBox.setVisibility(View.GONE);
                        //Get the current character amount allocated
                        selectedCharacterView = v;
                        // This child index is the array slot for the selected character, used
                        // below and by the add, subtract and edit paths.
                        int pos = characterLayout.indexOfChild(selectedCharacterView);

                        //Set the value of allocateAmountTV
                        allocateAmountTV.setText(formatAmount(characterAmountAllocation[pos]));

                        characterNameTV.setVisibility(View.VISIBLE);
                        //Set this character's color to highlighted
                        hoverShadowIV.setVisibility(View.VISIBLE);

                        //Disable pickRecepientLabelTV
                        pickRecepientLabelTV.setVisibility(View.GONE);
                        // The add and subtract controls appear only after a character is picked,
                        // which keeps selectedCharacterView set while they are used.
                        allocateLayout.setVisibility(View.VISIBLE);
                        //set the coin location
                        int[] endLoc = new int[2];
                        // The target is the view's centre in screen coordinates, and animateCoin
                        // uses it as a translation within the coin layer.
                        selectedCharacterView.getLocationOnScreen(endLoc);
                        // Half the width and height are added to the view's top-left corner to
                        // reach its centre.
                        toX = endLoc[0] + selectedCharacterView.getWidth() * 0.5f;
                        toY = endLoc[1] + selectedCharacterView.getHeight() * 0.5f;
                    }
                }
            });
            // Views are added in sprite order, so a view's child index matches its sprite's index
            // in the arrays.
            characterLayout.addView(characterView);
        }
        return view;
    }

    /**
     * Converts dp to pixels by the display's density relative to the 160 dpi baseline.
     */
    private float convertDpToPixel(float dp){
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example 140 dp at 480 dpi is 140 times 3, which is 420 px.
        float px = dp * (metrics.densityDpi / 160f);
        // The result is rounded to a whole pixel but returned as a float.
        return Math.round(px);
    }

    /**
     * Returns the formatted amount with only the number part coloured.
     */
    private CharSequence formatCharacterAmount(float amount) {
        //Colour the number part, leaving the KSH suffix as is
        SpannableString ss1=  new SpannableString(formatAmount(amount));
        // The span runs from the start to the index of "KSH", so it covers the digits and the
        // space before the suffix; for example in "1,500 KSH" it colours "1,500 ".
        ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCoolBlue)), 0, ss1.toString().indexOf("KSH", 0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss1;
    }

    /**
     * Whole units only, with comma grouping: the pattern has no decimal digits, so 1234.6 shows as
     * "1,235 KSH".
     */
    private String formatAmount(float amount) {
        return (new DecimalFormat("#,###,###") ).format(amount) + " KSH";
    }

    /**
     * Opens a dialog to type the exact amount for the selected character, replacing its current
     * allocation and moving the difference to or from the unallocated total.
     */
    private void editAmount() {
        // The slot is captured when the dialog opens, so the OK handler uses the character
        // selected at that time.
        final int pos = characterLayout.indexOfChild(selectedCharacterView);

        //Enter Amount to allocate to this character
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the layout and setup edittext amount
        final View dialogView = inflater.inflate(R.layout.dialog_enter_amount, null);
        // The dialog's view is inflated without a parent, as the dialog supplies its own
        // container.
        final EditText amountEditText = dialogView.findViewById(R.id.amountEditText);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        dialogBuilder.setView(dialogView);
        // On OK, the keyboard is hidden and the dialog closed before the typed amount is applied.
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // CONFIRMED
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
                dialog.dismiss();

                // The typed text is read only after dismissing, while the EditText still holds it.
                String amountString = amountEditText.getText().toString();
                // Empty input, or a lone decimal point, leaves everything unchanged.
                if (!amountString.isEmpty() && !amountString.equals(".")) {
                    Float amount = Float.parseFloat(amountString);
                    // The limit is the unallocated money plus what this character already has,
                    // since that share is given back first; for example with 200 left and 300
                    // allocated, anything up to 500 is accepted.
                    if (amount > receivedAmount + characterAmountAllocation[pos]) {
                        //Indicate to user that the amount received is less than the amount allocated
                        Toast.makeText(getActivity(), "Amount allocated exceeds the received amount.", Toast.LENGTH_LONG).show();
                    } else {
                        //Set selected character's amount
                        receivedAmount = receivedAmount + characterAmountAllocation[pos] - amount;

                        // Continuing the example, typing 450 leaves receivedAmount at 200 plus 300
                        // minus 450, which is 50, and raises allocatedAmount by 150, keeping the
                        // combined total unchanged.
                        allocatedAmount = allocatedAmount - characterAmountAllocation[pos] + amount;

                        characterAmountAllocation[pos] = amount;

                        //Set the value of receiveAmountTV
                        receiveAmountTV.setText(formatAmount(receivedAmount));

                        //Set the value of the allocate amount
                        allocateAmountTV.setText(formatAmount(characterAmountAllocation[pos]));

                        float newAmount = characterBalances[pos] + characterAmountAllocation[pos];
                        //Update the character balance being displayed to user
                        TextView amountTV = selectedCharacterView.findViewById(R.id.characterAmountTV);
                        amountTV.setText(formatCharacterAmount(newAmount));

                        //Check whether ok button should be disabled
                        okButton.setAlpha((receivedAmount == 0) ? 255 : 80);

                        //Set the current account balance on Street View
                        StreetActivity streetActivity = (StreetActivity) getActivity();
                        StreetView streetView = streetActivity.getStreetView();
                        // The street view's money pile is resized to the remaining amount and
                        // hidden once none is left.
                        streetView.setCurrentMoneyPile(receivedAmount);
                        streetView.setDrawMoneyPileEnabled(receivedAmount > 0);
                    }
                }
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // CANCEL
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        // The dialog is built here but shown only in the next step.
        AlertDialog dialog = dialogBuilder.create();

        //Show the dialog and bring up the keyboard
        dialog.show();
        // Focus goes to the amount field right after showing so the forced keyboard types into it.
        amountEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until one of the button handlers hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Fires one add step every 60 ms while the add button is held; the loop runs in the background
     * and each step runs in onProgressUpdate on the UI thread, where views may be changed.
     */
    private class AddTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set by stop() from the touch listener and checked before each step, so at most one more
         * step runs after release.
         */
        private boolean stop;
        /**
         * Time the press began, used to speed up the step size the longer the button is held.
         */
        private long start;

        @Override
        protected Void doInBackground(Void... params) {
            //Start execution
            start = System.currentTimeMillis();
            // A 60 ms pause gives about sixteen steps per second.
            long wait = 60;
            // Publishes a step every 60 ms until stop() is called when the touch ends or is
            // cancelled.
            while (!stop) {
                // Each call to publishProgress queues one onProgressUpdate on the UI thread.
                publishProgress();
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Moves one step of money from the unallocated total to the selected character; nothing
         * happens once receivedAmount is zero.
         */
        @Override
        protected void onProgressUpdate(Void... params) {
            //Move money from the remaining received amount to the selected user
            if (receivedAmount != 0) {
                // The slot is read on every step, from the selection made in the character click
                // handler.
                int pos = characterLayout.indexOfChild(selectedCharacterView);

                //Add money to that user
                float amount = 1;

                //Get current milliseconds
                long current = System.currentTimeMillis();
                // Step size grows with hold time: 1 for the first 3 seconds, 10 from 3 to 5
                // seconds, then 100.
                if ((current - start) > 5000) {
                    amount = 100;
                } else if ((current - start) > 3000){
                    amount = 10;
                }

                //Ensure that receivedAmount doesn't fall below 0
                if ((receivedAmount - amount) < 0) {
                    // The last step is cut to what remains; for example 50 left after 6 seconds
                    // gives a step of 50 instead of 100, leaving exactly zero.
                    amount = receivedAmount;
                }
                // The same amount leaves receivedAmount and joins allocatedAmount and this
                // character's slot, so the combined total stays fixed.
                receivedAmount = receivedAmount - amount;

                allocatedAmount = allocatedAmount + amount;

                characterAmountAllocation[pos] = characterAmountAllocation[pos] +  amount;

                //Set the value of receiveAmountTV
                receiveAmountTV.setText(formatAmount(receivedAmount));

                //Set the value of the allocate amount
                allocateAmountTV.setText(formatAmount(characterAmountAllocation[pos]));

                float newAmount = characterBalances[pos] + characterAmountAllocation[pos];
                //Update the character balance being displayed to user
                TextView amountTV = selectedCharacterView.findViewById(R.id.characterAmountTV);
                amountTV.setText(formatCharacterAmount(newAmount));

                // The money pile shrinks to match the remaining amount and disappears at zero.
                StreetActivity streetActivity = (StreetActivity) getActivity();
                StreetView streetView = streetActivity.getStreetView();
                streetView.setCurrentMoneyPile(receivedAmount);
                streetView.setDrawMoneyPileEnabled(receivedAmount > 0);

                //Create a coin and animate to character
                ImageView coin = new ImageView(getActivity());
                // A new coin view is added per step; the animation end listener, or animateCoin
                // when there is no pile, removes it again.
                coin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.falling_coin));
                coinAnimLayout.addView(coin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                // With true the coin flies from near the money pile to the selected character.
                animateCoin(coin, true);

                // Reaching exactly zero is what lets the confirm button act, so it is shown at
                // full alpha.
                if (receivedAmount == 0) {
                    okButton.setAlpha(255);//Show it as fully visible to indicate possible click
                }
            }
        }

        /**
         * Called from the touch listener on release or cancel; it only sets the flag that ends the
         * loop.
         */
        void stop() {
            this.stop = true;
        }
    }

    /**
     * Same timing loop as AddTask, but each step moves money from the selected character back to
     * the unallocated total.
     */
    private class SubtractTask extends AsyncTask<Void, Void, Void> {
        private boolean stop;
        private long start;

        @Override
        protected Void doInBackground(Void... params) {
            //Start execution
            start = System.currentTimeMillis();
            long wait = 60;
            // Runs until stop() is called from the touch listener.
            while (!stop) {
                publishProgress();
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread and does nothing once the selected character's allocation is zero.
         */
        @Override
        protected void onProgressUpdate(Void... params) {
            //Decrease the current amount allocated to the selected user, and add it to the remaining received amount
            int pos =  characterLayout.indexOfChild(selectedCharacterView);
            // A zero allocation means nothing is left to take back, so no step and no coin.
            if (characterAmountAllocation[pos] != 0) {
                // Any amount returned makes receivedAmount non-zero, so the confirm button is
                // dimmed again.
                okButton.setAlpha(80);

                //Subtract money from that user
                float amount = 1;

                //Get current milliseconds
                long current = System.currentTimeMillis();
                // The same speed-up as adding: 1, then 10 after 3 seconds, then 100 after 5
                // seconds.
                if ((current - start) > 5000) {
                    amount = 100;
                } else if ((current - start) > 3000){
                    amount = 10;
                }

                //Ensure that character amount allocated doesn't fall below 0
                if ((characterAmountAllocation[pos] - amount) < 0) {
                    // The step is capped at the character's allocation so its slot never goes
                    // negative; for example 7 left with a step of 10 returns only 7.
                    amount = characterAmountAllocation[pos];
                }

                // The amount returns to receivedAmount and leaves allocatedAmount and the
                // character's slot, keeping the combined total fixed.
                receivedAmount = receivedAmount + amount;

                allocatedAmount = allocatedAmount - amount;

                characterAmountAllocation[pos] = characterAmountAllocation[pos] - amount;

                //Set the value of receiveAmountTV
                receiveAmountTV.setText(formatAmount(receivedAmount));

                //Set the value of the allocate amount
                allocateAmountTV.setText(formatAmount(characterAmountAllocation[pos]));

                float newAmount = characterBalances[pos] + characterAmountAllocation[pos];
                //Update the character balance being displayed to user
                TextView amountTV = selectedCharacterView.findViewById(R.id.characterAmountTV);
                amountTV.setText(formatCharacterAmount(newAmount));

                //Draw the new money pile
                StreetActivity streetActivity = (StreetActivity) getActivity();
                StreetView streetView = streetActivity.getStreetView();
                streetView.setCurrentMoneyPile(receivedAmount);
                streetView.setDrawMoneyPileEnabled(receivedAmount > 0);

                //Create a coin and animate back to the money pile
                ImageView coin = new ImageView(getActivity());
                coin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.falling_coin));
                coinAnimLayout.addView(coin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                // With false the coin flies from the selected character back to near the money
                // pile.
                animateCoin(coin, false);
            }
        }

        void stop() {
            this.stop = true;
        }
    }

    /**
     * Animates one coin between a random point near the money pile and the selected character's
     * centre; reverse true flies pile to character, false character to pile.
     */
    private void animateCoin(final View coinView, boolean reverse) {
        StreetView streetView = ((StreetActivity)getActivity()).getStreetView();
        PointF src = streetView.getMoneyPileCenterLoc();
        // With no money pile location the coin is removed at once and nothing animates.
        if (src == null) {
            coinAnimLayout.removeView(coinView);
        } else {
            //Pick a random location near the money pile
            Random random = new Random();
            // The pile end of the flight is a random x within 80 px either side of the pile
            // centre.
            int low = (int)(src.x - 80);
            int high = (int)(src.x + 80);
            // nextInt(high - low) plus low gives an x from low up to but not including high; for a
            // centre of 500 that is 420 to 579.
            float x = random.nextInt(high-low);
            x += low;

            // The pile end uses the pile centre's y with no random offset.
            float y = src.y;

            // Movement on x and y plus a random spin from 0 to 360 degrees run together, each with
            // quadratic ease-in.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    Glider.glide(Skill.QuadEaseIn, 1500, ObjectAnimator.ofFloat(coinView, "translationX", (reverse) ? x : toX, (reverse) ? toX : x)),
                    Glider.glide(Skill.QuadEaseIn, 1500, ObjectAnimator.ofFloat(coinView, "rotation", random.nextInt(361), random.nextInt(361))),
                    Glider.glide(Skill.QuadEaseIn, 1500, ObjectAnimator.ofFloat(coinView, "translationY", (reverse) ? y : toY, (reverse) ? toY : y))
            );
            // The set's 1000 ms duration is applied to all three child animations.
            set.setDuration(1000);
            // Removing the coin when its flight ends stops coin views from piling up in the layer
            // during a long press.
            set.addListener(new DefaultAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    coinAnimLayout.removeView(coinView);
                }
            });
            set.start();
        }
    }
}
