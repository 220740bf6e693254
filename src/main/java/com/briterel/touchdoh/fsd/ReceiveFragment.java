/*
 * Lets the user set an amount received by holding plus or minus buttons that step by a chosen
 * multiplier chip, by tapping a chip, or by typing a value, and mirrors the amount as a money pile
 * on the host's StreetView. Built through newInstance with an M-PESA record id, it loads that
 * record and runs read-only, showing the stored amount and message with the editing controls
 * hidden. A held button drives AddTask or SubtractTask, whose background loops publish progress at
 * a quickening rate. Each tick runs increaseReceivedAmount or decreaseReceivedAmount on the main
 * thread, updating the label, the pile and a coin animation. OK hands the amount to the onboarding
 * host or opens the allocate screen, and attach and detach hide and restore the street's top bar
 * and character.
 */
package com.briterel.touchdoh.fsd;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.MpesaDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.MpesaDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.MpesaDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;

import java.text.DecimalFormat;

public class ReceiveFragment extends Fragment {

    /**
     * Argument key for the M-PESA record id; its presence switches the fragment to read-only mode.
     */
    private static final String MPESA_ID = "mpesaId";

    private View headerView;
    private ImageButton okButton;
    private ImageButton backButton;
    private ImageButton addButton;
    private ImageButton subtractButton;
    private FrameLayout coinAnimLayout;
    private TextView selectedMultiplierTV;
    /**
     * Step added or removed per tick or chip tap; 0 means no chip value has been read yet.
     */
    private int selectedMultiplier = 0;
    /**
     * Amount shown and reported by OK; the minus button never pushes it below 0.
     */
    private float receivedAmount = 0;
    private TextView receiveAmountTV;
    /**
     * Current hold task for each button; a new one is made on each press and stopped on release.
     */
    private AddTask addTask;
    private SubtractTask subtractTask;
    private Bitmap fallingCoin;
    private MpesaDM mpesaDM;
    private Tracker mTracker;
    /**
     * True for a fragment made without arguments; onCreate sets it false when arguments carry a
     * record id.
     */
    private boolean enableEditAmount = true;

    /**
     * Creates the read-only variant; a fragment made without arguments stays editable.
     */
    public static ReceiveFragment newInstance(int mpesaId) {
        ReceiveFragment fragment = new ReceiveFragment();
        Bundle args = new Bundle();
        args.putInt(MPESA_ID, mpesaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        mTracker = Application.getInstance().getDefaultTracker();

        // MpesaDMDAO.read fills the object whose id was set, and its tx amount becomes the
        // starting amount.
        if (getArguments() != null) {
            int mpesaId = getArguments().getInt(MPESA_ID);
            mpesaDM = new MpesaDM();
            mpesaDM.setId(mpesaId);

            MpesaDMDAO mpesaDMDAO = new MpesaDMDAOImpl();
            mpesaDMDAO.read(mpesaDM);
            receivedAmount = mpesaDM.getTx_amount();
            // Read-only mode: the +/- buttons, chips and their listeners are never set up, and
            // tapping the amount opens no edit dialog.
            enableEditAmount = false;
        }
    }

    /**
     * Runs on every return to the foreground, so a screen view is sent each time, not only the
     * first.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set screen name.
        mTracker.setScreenName("Receive");

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_receive, container, false);

        if (getActivity() instanceof MainActivity) {
            //show tip
            final View tipDialogBox = v.findViewById(R.id.tipDialogue);
            View closeTipDialogBoxButton = v.findViewById(R.id.closeTipDialogBoxButton);
            closeTipDialogBoxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialogBox.setVisibility(View.GONE);
                }
            });

            // Shows the tip only once per key. When no TipDM row matches, the box is shown and a
            // row is created so later views skip it. Edit mode keys on this class's simple name
            // and read-only mode on "MpesaReceiveFragment", so each variant has its own tip.
            TipDMDAO tipDMDAO = new TipDMDAOImpl();
            String activity = enableEditAmount ? this.getClass().getSimpleName() : "MpesaReceiveFragment";
            if (tipDMDAO.readField("activity", activity).isEmpty()) {
                if (!enableEditAmount) {
                    //set receive from mpesa tip message
                    TextView msgTV = v.findViewById(R.id.msgTV);
                    msgTV.setText(getString(R.string.mpesa_receive_tip));
                }
                tipDialogBox.setVisibility(View.VISIBLE);
                tipDMDAO.create(new TipDM(activity));
            }
        }

        if (getContext() instanceof OnboardingStreetActivity) { //rename receive label to cash
            TextView receiveLabelTV = v.findViewById(R.id.receiveLabelTV);
            receiveLabelTV.setText(this.getString(R.string.cash));
        }

        headerView = v.findViewById(R.id.headerView);
        headerView.setVisibility((getContext() instanceof OnboardingStreetActivity)? View.GONE : View.VISIBLE);
        coinAnimLayout = v.findViewById(R.id.coinAnimationLayer);
        receiveAmountTV = v.findViewById(R.id.receiveAmountTV);
        // The pattern has no decimal places, so DecimalFormat's default half-even rounding
        // applies: 1500 shows "1,500 KSH" and 12.5 shows "12 KSH".
        receiveAmountTV.setText((new DecimalFormat("#,###,###").format(receivedAmount)) + " KSH");
        receiveAmountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableEditAmount) editAmount();
            }
        });

        addButton = v.findViewById(R.id.addButton);
        subtractButton = v.findViewById(R.id.subtractButton);

        if (enableEditAmount) {
            // Holding the button repeats: ACTION_DOWN starts a task that keeps adding, and
            // ACTION_UP or ACTION_CANCEL stops it. Returning false leaves normal touch handling,
            // such as the pressed state, in place.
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
                        subtractTask = new SubtractTask();
                        subtractTask.execute();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        subtractTask.stop();
                    }
                    return false;
                }
            });

            // Eleven chip ids; each chip's text must be a whole number because selectMultiplier
            // parses it as the step.
            int[] mils = {R.id.multiplier1, R.id.multiplier2, R.id.multiplier3, R.id.multiplier4, R.id.multiplier5,
                    R.id.multiplier6, R.id.multiplier7, R.id.multiplier8, R.id.multiplier9, R.id.multiplier10, R.id.multiplier11};

            //wire multiplier onClick event
            for (int mil : mils) {
                TextView multiplierTV = v.findViewById(mil);
                multiplierTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectMultiplier(v, true);
                    }
                });
            }

            // Preselects the first chip as the step without adding anything to the amount. A view
            // made again on return from the back stack drops the step chosen on the old one.
            selectedMultiplier = 0;
            selectMultiplier(v.findViewById(R.id.multiplier1), false);
        } else { //hide other views not used in MpesaReceivedFragment variant
            addButton.setVisibility(View.GONE);
            subtractButton.setVisibility(View.GONE);
            v.findViewById(R.id.horizontalScrollView).setVisibility(View.GONE); //hide mils
            // Only reached in read-only mode, which onCreate enters only after loading mpesaDM, so
            // it is non-null here.
            TextView infoTV = v.findViewById(R.id.infoTV);
            infoTV.setText(mpesaDM.getMessage());

            TextView how_much_label = v.findViewById(R.id.how_much_label);
            how_much_label.setText("M-PESA ACTIVITY");
        }

        okButton = v.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Onboarding passes the amount even when it is 0. Elsewhere OK does nothing until
                // the amount is above 0, and a fragment with no record sends id 0 to the allocate
                // screen.
                if (getActivity() instanceof OnboardingStreetActivity) { //setPocketCash when in onboarding mode
                    ((OnboardingStreetActivity) getActivity()).onPocketCashSpecified(receivedAmount);
                } else if (receivedAmount > 0) { //else show allocate fragment when not in onboarding and amount selected
                    int mpesaId = mpesaDM == null? 0 : mpesaDM.getId();
                    ((StreetActivity)getActivity()).showAllocateReceiveFragment(mpesaId, receivedAmount);
                }
            }
        });
        if ((receivedAmount == 0) && (getActivity() instanceof MainActivity)) {
            okButton.setAlpha(80);
        }

        backButton = v.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Requires a StreetActivity host. The pile starts at the loaded or zero amount, is drawn
        // only when above 0, and thug drawing is turned on.
        StreetView streetView = ((StreetActivity) getActivity()).getStreetView();
        streetView.setCurrentMoneyPile(receivedAmount);
        streetView.setDrawMoneyPileEnabled(receivedAmount > 0);
        streetView.setDrawThugs(true);

        // Decoded once per view and shared by every coin ImageView that the add and subtract steps
        // create.
        this.fallingCoin = BitmapFactory.decodeResource(getResources(), R.mipmap.falling_coin);

        return v;
    }

    /**
     * Moves the highlight from the previous chip to v and reads the step from its text. A tap
     * (manualSelection true) always replaces the step and adds one step at once: tapping "50" with
     * 100 KSH shown sets the step to 50 and the amount to 150. An automatic call only sets the
     * step while it is still 0.
     */
    private void selectMultiplier(View v, boolean manualSelection) {
        if (selectedMultiplierTV != null) {
            selectedMultiplierTV.setBackgroundResource(R.mipmap.multiplyer_hollow);
            selectedMultiplierTV.setTextColor(Color.WHITE);
        }
        selectedMultiplierTV = (TextView) v;
        selectedMultiplierTV.setBackgroundResource(R.mipmap.multiplyer_full);
        selectedMultiplierTV.setTextColor(getResources().getColor(R.color.colorPuple));

        if (selectedMultiplier == 0 || manualSelection) {
            selectedMultiplier = Integer.valueOf(selectedMultiplierTV.getText().toString());

            if (manualSelection) {
                increaseReceivedAmount();
            }
        }
    }

    private void increaseReceivedAmount() {
        // Captured before adding so the thugs animate only when the amount leaves 0: with a step
        // of 10, going from 0 to 10 animates them and going from 10 to 20 does not.
        final boolean isZero = (receivedAmount == 0);

        receivedAmount += selectedMultiplier;

        receiveAmountTV.setText((new DecimalFormat("#,###,###").format(this.receivedAmount)) + " KSH");
        okButton.setAlpha(255);

        StreetActivity streetActivity = (StreetActivity) getActivity();
        StreetView streetView = streetActivity.getStreetView();

        streetView.setCurrentMoneyPile(receivedAmount);
        streetView.setDrawMoneyPileEnabled(receivedAmount > 0);

        if (isZero) {
            streetView.animateThugs();
        }

        // Coins fall only outside the onboarding scene; each coin is a new view in the overlay
        // that animateCoin removes again.
        if (!streetView.isOnboardingStreetScene()) {
            ImageView coinView = new ImageView(getActivity());
            coinView.setImageBitmap(fallingCoin);
            coinAnimLayout.addView(coinView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            animateCoin(coinView, true);
        }
    }

    private void decreaseReceivedAmount() {
        // Clamped at 0: 30 minus a step of 50 gives -20, stored as 0.
        receivedAmount -= selectedMultiplier;
        if (receivedAmount < 0) receivedAmount = 0;

        receiveAmountTV.setText((new DecimalFormat("#,###,###").format(this.receivedAmount)) + " KSH");
        if (receivedAmount == 0) okButton.setAlpha(80);

        StreetActivity streetActivity = (StreetActivity) getActivity();
        StreetView streetView = streetActivity.getStreetView();

        streetView.setCurrentMoneyPile(receivedAmount);
        streetView.setDrawMoneyPileEnabled(receivedAmount > 0);

        // No coin rises when the amount reaches 0, since the pile is then no longer drawn; thugs
        // are never animated on a decrease.
        if (receivedAmount > 0 && !streetView.isOnboardingStreetScene()) {
            ImageView coinView = new ImageView(getActivity());
            coinView.setImageBitmap(fallingCoin);
            coinAnimLayout.addView(coinView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            animateCoin(coinView, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Requires a StreetActivity host. Hides the top bar and the street character and flags a
        // transaction screen as open; onDetach reverses each of these.
        StreetActivity streetActivity = (StreetActivity)getActivity();
        streetActivity.hideTopBar();

        StreetView streetView = streetActivity.getStreetView();
        streetView.setDrawCharacterEnabled(false);

        streetActivity.setTransactionScreenOpen(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        StreetActivity streetActivity = (StreetActivity) getActivity();
        streetActivity.showTopBar();

        // The street view moves back down only when a bottom menu fragment exists and its menu is
        // closed.
        BottomMenuFragment bottomMenuFragment = streetActivity.getBottomMenuFragment();
        if (bottomMenuFragment != null && !bottomMenuFragment.isBottomMenuOpen()) {
            streetActivity.bottomMenuCloseTranslateStreetView(); //move street view down
        }

        StreetView streetView = streetActivity.getStreetView();
        streetView.setDrawMoneyPileEnabled(false);
        streetView.setDrawCharacterEnabled(true);

        //show new activities dialog
        if (streetActivity instanceof MainActivity) {
            ((MainActivity)streetActivity).showUnhandledActivityDialog();
        }

        streetActivity.setTransactionScreenOpen(false);
    }

    /**
     * Repeats increaseReceivedAmount while its button is held: the background loop calls
     * publishProgress, which runs onProgressUpdate on the main thread, then sleeps. The wait
     * shortens with hold time: 100 ms for the first 2 s, 50 ms up to 4 s, 25 ms up to 6 s, then 5
     * ms. Holding 3 s with a step of 100 gives about 20 + 20 ticks, roughly 4,000 KSH.
     */
    private class AddTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set from the main thread by stop(); the loop ends at its next check, after the current
         * sleep.
         */
        private boolean stop;

        @Override
        protected Void doInBackground(Void... voids) {
            long startTime = System.currentTimeMillis();
            int sleep = 100;
            while (!stop) {
                publishProgress();
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long time = System.currentTimeMillis() - startTime;
                if (time < 2000) {
                    sleep = 100;
                } else if (time < 4000) {
                    sleep = 50;
                } else if (time < 6000) {
                    sleep = 25;
                } else {
                    sleep = 5;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            increaseReceivedAmount();
        }

        public void stop() {
            stop = true;
        }
    }

    /**
     * Mirror of AddTask with the same timing, calling decreaseReceivedAmount on each tick; the
     * amount stops at 0, but the loop runs until stop().
     */
    private class SubtractTask extends AsyncTask<Void, Void, Void> {

        private boolean stop;

        @Override
        protected Void doInBackground(Void... voids) {
            long startTime = System.currentTimeMillis();
            int sleep = 100;
            while (!stop) {
                publishProgress();
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long time = System.currentTimeMillis() - startTime;
                if (time < 2000) {
                    sleep = 100;
                } else if (time < 4000) {
                    sleep = 50;
                } else if (time < 6000) {
                    sleep = 25;
                } else {
                    sleep = 5;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            decreaseReceivedAmount();
        }

        public void stop() {
            stop = true;
        }
    }

    /**
     * Lets the amount be typed. A non-empty entry replaces the current amount rather than adding
     * to it, and an empty entry or a lone decimal point changes nothing.
     */
    private void editAmount() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_amount, null);

        final EditText amountEditText = customView.findViewById(R.id.amountEditText);
        dialogBuilder.setView(customView);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The keyboard is opened with SHOW_FORCED below, so both buttons hide it
                // explicitly before dismissing.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
                dialog.dismiss();

                String amountEntered = amountEditText.getText().toString();
                if (!amountEntered.isEmpty() && !amountEntered.equals(".")) {
                    // Captured before the typed value replaces the amount, so the thugs animate
                    // whenever the amount was 0 before the entry. No coin animation runs for typed
                    // amounts.
                    boolean isZero = (receivedAmount == 0);
                    // Takes the text as typed: "12.5" gives 12.5, which the label shows as "12
                    // KSH".
                    receivedAmount = Float.parseFloat(amountEntered);

                    receiveAmountTV.setText((new DecimalFormat("#,###,###").format(receivedAmount)) + " KSH");
                    if (receivedAmount == 0) {
                        okButton.setAlpha(80);
                    } else {
                        okButton.setAlpha(255);
                    }


                    StreetActivity streetActivity = (StreetActivity) getActivity();
                    StreetView streetView = streetActivity.getStreetView();

                    streetView.setCurrentMoneyPile(receivedAmount);
                    streetView.setDrawMoneyPileEnabled(receivedAmount > 0);

                    if (isZero) {
                        streetView.animateThugs();
                    }
                }
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // Focuses the field and forces the keyboard up as the dialog opens.
        amountEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Moves one coin between a fixed translationY of 50 and the pile's centre: adding drops it
     * onto the pile and subtracting lifts it off. Both translationX values are endX, so it moves
     * only vertically while spinning once, over 250 ms with quadratic ease-in.
     */
    private void animateCoin(final View coinView, boolean add) {
        StreetView streetView = ((StreetActivity)getActivity()).getStreetView();
        PointF endPoint = streetView.getMoneyPileCenterLoc();
        // With no pile location the coin is removed without animating.
        if (endPoint == null) {
            coinAnimLayout.removeView(coinView);
            return;
        }
        float endX = endPoint.x;
        float endY = endPoint.y;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                Glider.glide(Skill.QuadEaseIn, 250, ObjectAnimator.ofFloat(coinView, "translationX", endX, endX)),
                Glider.glide(Skill.QuadEaseIn, 250, ObjectAnimator.ofFloat(coinView, "rotation", 0, 360)),
                Glider.glide(Skill.QuadEaseIn, 250, ObjectAnimator.ofFloat(coinView, "translationY", add? 50 : endY, add? endY : 50)));
        animatorSet.setDuration(250);
        // Each coin removes itself when done, so the overlay does not keep finished views.
        animatorSet.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                coinAnimLayout.removeView(coinView);
            }
        });
        animatorSet.start();
    }
}
