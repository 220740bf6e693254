/*
 * Lets the user set an amount in KSH, or shows a stored record's amount read-only when arguments
 * carry a record id. In editable mode the amount changes by holding the add or subtract buttons,
 * which start background tasks that step by the chosen multiplier, by tapping a multiplier chip,
 * or by typing a value in a dialog. The amount, step, chip highlight and buttons are shared fields
 * of the fragment. Each change to the amount updates the label, the OK button's alpha and the
 * street view's money pile. OK passes the record id and amount to MainActivity, and onAttach and
 * onDetach switch the host's bars and street view into and out of this screen's mode.
 */
package com.briterel.touchdoh.fsd;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.MpesaDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.MpesaDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.MpesaDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;

import java.text.DecimalFormat;

/**
 * Needs a MainActivity host, because the lifecycle methods and several handlers cast getActivity()
 * to it.
 */
public class SpendFragment extends Fragment {

    /**
     * Bundle key that newInstance writes the record id under and onCreate reads it back from.
     */
    private static final String MPESA_ID = "mpesaId";

    private Tracker mTracker;

    /**
     * Each ACTION_DOWN replaces these tasks, and the matching release stops them through these
     * references.
     */
    private AddTask addTask;
    private SubtractTask subtractTask;
    private TextView spendAmountTV;
    private ImageButton addButton, subtractButton, okButton, backButton;
    /**
     * The highlighted chip. It is null until the first selectMultiplier call, so there is no
     * previous chip to reset then.
     */
    private TextView selectedMultiplierTV;
    /**
     * Step added or removed per tap or tick, parsed from a chip's text. Zero means no chip has set
     * it yet.
     */
    private int selectedMultiplier = 0;
    /**
     * Current amount, changed only on the main thread by progress updates, chip taps and the
     * dialog.
     */
    private float spentAmount = 0;
    private MpesaDM mpesaDM;
    /**
     * False once arguments supply a record, which hides the add, subtract and multiplier controls
     * and keeps the amount from being typed over.
     */
    private boolean enableEditAmount = true;

    /**
     * A fragment built here always has arguments, so onCreate takes the read-only record path. A
     * fragment built with the plain constructor has no arguments and stays editable.
     */
    public static SpendFragment newInstance(int mpesaId) {
        SpendFragment fragment = new SpendFragment();
        Bundle args = new Bundle();
        args.putInt(MPESA_ID, mpesaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        Application application = Application.getInstance();
        mTracker = application.getDefaultTracker();

        // A record with only its id set is filled in by the DAO read, and its amount becomes the
        // starting value.
        if (getArguments() != null) {
            int mpesaId = getArguments().getInt(MPESA_ID);
            mpesaDM = new MpesaDM();
            mpesaDM.setId(mpesaId);
            MpesaDMDAO mpesaDMDAO = new MpesaDMDAOImpl();
            mpesaDMDAO.read(mpesaDM);
            spentAmount = mpesaDM.getTx_amount();
            enableEditAmount = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view on every resume, not only the first time the screen shows.
        mTracker.setScreenName("Spend");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_spend, container, false);

        final View tipDialogBox = v.findViewById(R.id.tipDialogue);

        (v.findViewById(R.id.closeTipDialogBoxButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialogBox.setVisibility(View.GONE);
            }
        });

        TipDMDAO tipDMDAO = new TipDMDAOImpl();

        // The tip key depends on the mode: the editable screen uses the class's simple name and
        // the record screen a fixed key, so each mode gets its own tip once.
        String activity = enableEditAmount ? getClass().getSimpleName() :
                "MpesaSpendFragment";
        // With no stored tip row for the key, the tip box is shown and a row is saved, so later
        // views skip it. Record mode swaps in its own message text.
        if (tipDMDAO.readField("activity", activity).isEmpty()) {
            if (!enableEditAmount) {
                ((TextView) v.findViewById(R.id.msgTV)).setText(getString(R.string.mpesa_spend_tip));
            }
            tipDialogBox.setVisibility(View.VISIBLE);
            tipDMDAO.create(new TipDM(activity));
        }


        spendAmountTV = v.findViewById(R.id.spendAmountTV);

        // The pattern rounds to whole units with grouping, e.g. 1234.6 shows as "1,235 KSH".
        spendAmountTV.setText(new DecimalFormat("#,###,###").format(spentAmount) + " KSH");

        // Tapping the amount opens the typing dialog only in editable mode.
        spendAmountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enableEditAmount) editAmount();
            }
        });

        addButton = v.findViewById(R.id.addButton);
        subtractButton = v.findViewById(R.id.subtractButton);

        if(enableEditAmount){
            // ACTION_DOWN starts a fresh repeating task and ACTION_UP or ACTION_CANCEL stops it.
            // Returning false leaves the event to the button's own handling.
            addButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        addTask = new AddTask();
                        addTask.execute();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        addTask.stop();
                    }
                    return false;
                }
            });
            subtractButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        subtractTask =  new SubtractTask();
                        subtractTask.execute();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        subtractTask.stop();
                    }
                    return false;
                }
            });

            // Eleven chip ids. A tap on any of them selects it and adds its value once.
            int[] multipliers = {
                R.id.multiplier1, R.id.multiplier2, R.id.multiplier3, R.id.multiplier4, R.id.multiplier5,
                R.id.multiplier6, R.id.multiplier7, R.id.multiplier8, R.id.multiplier9, R.id.multiplier10,
                R.id.multiplier11
            };

            for (int multiplierId : multipliers) {
                TextView multiplier = v.findViewById(multiplierId);
                multiplier.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectMultiplier(view, true);
                    }
                });
            }
            // Preselects the first multiplier as the step without adding it to the amount. A view
            // made again on return from the back stack drops the step chosen on the old one.
            selectedMultiplier = 0;
            selectMultiplier(v.findViewById(R.id.multiplier1), false);
        }else{
            addButton.setVisibility(View.GONE);
            subtractButton.setVisibility(View.GONE);
            (v.findViewById(R.id.horizontalScrollView)).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.infoTV)).setText(mpesaDM.getMessage());
            ((TextView) v.findViewById(R.id.how_much_label)).setText("M-PESA ACTIVITY");
        }


        okButton = v.findViewById(R.id.ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing at a zero amount. Otherwise it passes the record id (0 when there
                // is no record) and the amount on to MainActivity.
                if (spentAmount > 0f) {
                    ((MainActivity) getActivity()).showAllocateSpendFragment(mpesaDM == null ? 0 :
                            mpesaDM.getId(), spentAmount);
                }
            }
        });

        // Lowers OK's alpha while the amount starts at zero. increaseSpendAmount and the dialog
        // raise it again.
        if (spentAmount == 0) {
            okButton.setAlpha(80);
        }

        backButton = v.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The street view shows a translucent pile sized to the amount, drawn only above zero,
        // with the thugs hidden. onDetach restores the alpha and hides the pile.
        StreetView streetView = ((MainActivity) getActivity()).getStreetView();
        streetView.setMoneyPileAlpha(80);
        streetView.setCurrentMoneyPile(spentAmount);
        streetView.setDrawMoneyPileEnabled(spentAmount > 0f);
        streetView.setDrawThugs(false);

        return v;
    }

    /**
     * Moves the highlight from the previous chip to v. The step is read from the chip text only
     * when none is set yet or on a user tap, and a user tap also adds it once. E.g. tapping a chip
     * reading "50" with an amount of 100 sets the step to 50 and the amount to 150.
     * Integer.valueOf throws if the chip text is not an integer.
     */
    private void selectMultiplier(View v, boolean userEvent) {
        if (selectedMultiplierTV != null) {
            selectedMultiplierTV.setBackgroundResource(R.mipmap.multiplyer_hollow);
            selectedMultiplierTV.setTextColor(Color.WHITE);
        }
        selectedMultiplierTV = (TextView) v;
        selectedMultiplierTV.setBackgroundResource(R.mipmap.multiplyer_full);
        selectedMultiplierTV.setTextColor(getResources().getColor(R.color.colorPuple));
        // On a programmatic call with a step already chosen, only the highlight changes.
        if (selectedMultiplier == 0 || userEvent) {
            selectedMultiplier = Integer.valueOf(selectedMultiplierTV.getText().toString());
            if (userEvent) {
                increaseSpendAmount();
            }
        }
    }

    /**
     * Adds one step with no upper bound, then sets OK to full alpha and resizes the street view
     * pile.
     */
    private void increaseSpendAmount() {
        spentAmount += selectedMultiplier;
        spendAmountTV.setText(new DecimalFormat("#,###,###").format(spentAmount) + " KSH");
        okButton.setAlpha(255);
        MainActivity mainActivity = (MainActivity) getActivity();
        StreetView streetView = mainActivity.getStreetView();
        streetView.setCurrentMoneyPile(spentAmount);
        streetView.setDrawMoneyPileEnabled(spentAmount > 0f);
    }

    /**
     * Removes one step and floors the result at zero, e.g. an amount of 30 with a step of 50
     * becomes 0 and OK is dimmed again.
     */
    private void decreaseSpendAmount() {
        spentAmount -= selectedMultiplier;
        if (spentAmount < 0) {
            spentAmount = 0;
        }
        spendAmountTV.setText(new DecimalFormat("#,###,###").format(spentAmount) + " KSH");
        if (spentAmount == 0) {
            okButton.setAlpha(80);
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        StreetView streetView = mainActivity.getStreetView();
        streetView.setCurrentMoneyPile(spentAmount);
        streetView.setDrawMoneyPileEnabled(spentAmount > 0f);
    }

    /**
     * Hides the top bar and character and marks a transaction screen as open; onDetach reverses
     * each of these.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.hideTopBar();
        mainActivity.getStreetView().setDrawCharacterEnabled(false);
        mainActivity.setTransactionScreenOpen(true);
    }

    /**
     * Restores the top bar and character and clears the transaction flag. The street view is
     * translated back only when the bottom menu is closed, then the unhandled activity dialog is
     * shown.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showTopBar();
        mainActivity.setTransactionScreenOpen(false);
        if (!mainActivity.getBottomMenuFragment().isBottomMenuOpen()) {
            mainActivity.bottomMenuCloseTranslateStreetView();
        }
        StreetView streetView = mainActivity.getStreetView();
        streetView.setMoneyPileAlpha(255);
        streetView.setDrawMoneyPileEnabled(false);
        streetView.setDrawCharacterEnabled(true);
        mainActivity.showUnhandledActivityDialog();
    }

    /**
     * Repeats increaseSpendAmount while the button is held: publishProgress hands each tick to
     * onProgressUpdate, which runs on the main thread. The pause shrinks with hold time: 100 ms
     * for the first 2 s, 50 ms until 4 s, 25 ms until 6 s, then 5 ms. The first 2 s therefore give
     * about 20 steps.
     */
    private class AddTask extends AsyncTask<Void, Void, Void> {

        private boolean stop;

        @Override
        protected Void doInBackground(Void... voids) {

            long startTime = System.currentTimeMillis();
            int milliSeconds = 100;

            // stop() sets the flag from the main thread, and the loop sees it only after the
            // current sleep ends.
            while (!stop) {
                publishProgress();
                try {
                    Thread.sleep(milliSeconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Elapsed time since the press began picks the next pause length.
                long elapsedTime = (System.currentTimeMillis() - startTime);
                if (elapsedTime < 2000) {
                    milliSeconds = 100;
                } else if (elapsedTime < 4000) {
                    milliSeconds = 50;
                } else if (elapsedTime < 6000) {
                    milliSeconds = 25;
                } else {
                    milliSeconds = 5;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            increaseSpendAmount();
        }

        /**
         * Called on ACTION_UP or ACTION_CANCEL. The task finishes after its next check of the
         * flag.
         */
        public void stop() {
            stop = true;
        }
    }

    /**
     * Mirrors AddTask but calls decreaseSpendAmount. Holding at zero keeps ticking while the floor
     * keeps the amount at 0.
     */
    private class SubtractTask extends AsyncTask<Void, Void, Void> {

        private boolean stop;

        @Override
        protected Void doInBackground(Void... voids) {

            long startTime = System.currentTimeMillis();
            int milliSeconds = 100;

            while (!stop) {
                publishProgress();
                try {
                    Thread.sleep(milliSeconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long elapsedTime = (System.currentTimeMillis() - startTime);
                if (elapsedTime < 2000) {
                    milliSeconds = 100;
                } else if (elapsedTime < 4000) {
                    milliSeconds = 50;
                } else if (elapsedTime < 6000) {
                    milliSeconds = 25;
                } else {
                    milliSeconds = 5;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            decreaseSpendAmount();
        }

        public void stop() {
            stop = true;
        }
    }

    /**
     * Shows a dialog to type the amount. Empty input or a lone decimal point leaves the amount
     * unchanged. Otherwise the typed value replaces the amount and the OK button and pile are
     * updated.
     */
    private void editAmount() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_enter_amount, null);
        final EditText amountEditText = dialogView.findViewById(R.id.amountEditText);
        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
                        dialog.dismiss();
                        String amount = amountEditText.getText().toString();
                        // The check for a lone "." keeps Float.parseFloat from throwing on it, and
                        // input such as "12.5" is parsed as typed.
                        if (!amount.isEmpty() && !amount.equals(".")) {
                            spentAmount = Float.parseFloat(amount);
                            spendAmountTV.setText(new DecimalFormat("#,###,###").format(spentAmount) + " KSH");
                            // A typed zero dims OK again, and any other value restores full alpha.
                            if (spentAmount == 0) {
                                okButton.setAlpha(80);
                            } else {
                                okButton.setAlpha(255);
                            }

                            MainActivity mainActivity = (MainActivity) getActivity();
                            StreetView streetView = mainActivity.getStreetView();
                            streetView.setCurrentMoneyPile(spentAmount);
                            streetView.setDrawMoneyPileEnabled(spentAmount > 0f);
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Focuses the field and forces the keyboard open. Both dialog buttons hide it before
        // dismissing.
        amountEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
