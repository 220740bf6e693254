/*
 * Lets the user split a spent amount across the characters shown in a horizontal strip, one
 * character at a time, before handing the split on to the transaction confirmation screen. The
 * arguments give the spent total and an id; onCreate loads each sprite's stored balance, and the
 * three per-sprite arrays plus allocatedAmount hold all allocation state. Allocation changes come
 * from typed input in editAmount, or from the repeating AddTask and SubtractTask while the plus or
 * minus button is held. Every change refreshes the labels, the money pile drawn by the activity's
 * StreetView and a flying coin animation. The OK button only proceeds once the allocated total
 * equals the spent amount exactly.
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
import android.text.Spannable;
import android.text.SpannableString;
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
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

public class AllocateSpendFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String SPENT_AMOUNT = "spentAmount";
    private static final String MPESA_ID = "mpesaId";

    private ImageButton closeDialogBoxButton;
    private ImageView characterInfoLogo;
    private TextView characterInfoNameTV;
    private TextView characterInfoSummaryTV;
    private ImageButton okButton;
    private ImageButton backButton;
    private TextView spentAmountTV;
    private TextView totalAllocatedAmountTV;
    private TextView allocateAmountTV;
    private ImageButton addButton;
    private ImageButton subtractButton;
    private View pickSpenderLabelTV;

    private LinearLayout characterLayout;
    /**
     * Per-sprite arrays indexed like sprites; the position from characterLayout.indexOfChild is
     * used as the index, which lines up because character views are added in sprite order.
     */
    private float[] characterAmountAllocation;
    private float[] characterBalances;
    private View selectedCharacterView;
    /**
     * Running sum of characterAmountAllocation, kept in step with the array by every change so it
     * never needs recomputing.
     */
    private float spentAmount;
    private float allocatedAmount;
    /**
     * Screen centre of the selected character, used as the near end of each coin animation.
     */
    private float fromX, fromY;

    private Sprite[] sprites;
    private int mpesaId;
    private View dialogueBox;
    private View allocateLayout;
    private FrameLayout coinAnimLayout;

    private Tracker mTracker;

    /**
     * Packs the id and spent amount into the arguments bundle so they are read back in onCreate.
     */
    public static AllocateSpendFragment newInstance(int mpesaId, float spentAmount) {
        AllocateSpendFragment fragment = new AllocateSpendFragment();
        Bundle args = new Bundle();
        args.putFloat(SPENT_AMOUNT, spentAmount);
        args.putInt(MPESA_ID, mpesaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTracker = Application.getInstance().getDefaultTracker();

        // Without arguments, spentAmount stays 0 and mpesaId stays 0.
        if (getArguments() != null) {
            spentAmount = getArguments().getFloat(SPENT_AMOUNT);
            mpesaId = getArguments().getInt(MPESA_ID);
        }

        // The hosting activity must be a MainActivity; its sprite list fixes the size and order of
        // both arrays.
        sprites = ((MainActivity) getActivity()).getSprites();
        characterAmountAllocation = new float[sprites.length];
        characterBalances = new float[sprites.length];

        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();

        for (int i = 0; i < sprites.length; i++) {

            Sprite sprite = sprites[i];

            // The stored character is looked up by the sprite name minus its first three
            // characters; only the first match is used.
            List<ModelDM> characters = characterDMDAO.readField("name", sprite.getName().substring(3));

            if (characters.isEmpty()) {
                // A sprite with no stored record gets a zero balance, so nothing can be allocated
                // to it.
                characterBalances[i] = 0;
            } else {
                CharacterDM character = (CharacterDM) characters.get(0);
                characterBalances[i] = character.getBalance();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view to the analytics tracker each time the fragment resumes.
        mTracker.setScreenName("Allocate Spend");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Syncs the street money pile with the current total; on first attach the total is 0, so
        // the pile is hidden.
        MainActivity activity = (MainActivity) getActivity();
        StreetView streetView = activity.getStreetView();
        streetView.setCurrentMoneyPile(allocatedAmount);
        streetView.setDrawMoneyPileEnabled(allocatedAmount > 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allocate_spend, container, false);

        final View tipDialogBox = view.findViewById(R.id.tipDialogue);
        View closeTipDialogBoxButton = view.findViewById(R.id.closeTipDialogBoxButton);
        closeTipDialogBoxButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipDialogBox.setVisibility(View.GONE);
            }
        });

        TipDMDAO tipDAO = new TipDMDAOImpl();
        // The tip shows only the first time: if no tip record exists for this class name, one is
        // created so later visits keep the tip hidden.
        List<ModelDM> tipDMList = tipDAO.readField("activity", getClass().getSimpleName());
        if (tipDMList.isEmpty()) {
            tipDialogBox.setVisibility(View.VISIBLE);
            tipDAO.create(new TipDM(getClass().getSimpleName()));
        }

        coinAnimLayout = view.findViewById(R.id.coinAnimationLayer);
        dialogueBox = view.findViewById(R.id.dialogueBox);
        characterInfoLogo = view.findViewById(R.id.characterLogo);
        characterInfoNameTV = view.findViewById(R.id.characterNameTV);
        characterInfoSummaryTV = view.findViewById(R.id.characterSummaryTV);
        okButton = view.findViewById(R.id.ok_button);

        if (allocatedAmount < spentAmount) {
            // ImageButton alpha is on a 0 to 255 scale, so 80 dims the button and 255 restores it.
            okButton.setAlpha(80);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An exact float match is needed, so OK does nothing while any part of the spent
                // amount is unallocated.
                if (allocatedAmount == spentAmount) {

                    String[] characters = new String[sprites.length];
                    float[] characterTotals = new float[sprites.length];

                    for (int i = 0; i < characters.length; i++) {
                        characters[i] = sprites[i].getName();
                        // Each total is the balance left after the allocation, for example balance
                        // 500 minus allocation 120 gives 380.
                        characterTotals[i] = characterBalances[i] - characterAmountAllocation[i];
                    }

                    MainActivity activity = (MainActivity) getActivity();
                    activity.showConfirmTransactionFragment(mpesaId, characters, characterAmountAllocation,
                            characterTotals, ConfirmTransactionFragment.TX_TYPE_SPEND, allocatedAmount, null);
                }
            }
        });

        backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back pops this fragment off the back stack without saving any allocation.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        closeDialogBoxButton = view.findViewById(R.id.closeDialogBoxButton);
        closeDialogBoxButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogueBox.setVisibility(View.GONE);
            }
        });

        allocateLayout = view.findViewById(R.id.allocateLayout);
        pickSpenderLabelTV = view.findViewById(R.id.pickSpenderLabelTV);
        spentAmountTV = view.findViewById(R.id.spentAmountTV);
        spentAmountTV.setText(formatAmount(spentAmount));
        totalAllocatedAmountTV = view.findViewById(R.id.totalAllocatedAmountTV);
        totalAllocatedAmountTV.setText(formatAmount(allocatedAmount));
        allocateAmountTV = view.findViewById(R.id.allocateAmountTV);
        allocateAmountTV.setText(formatAmount(0));
        allocateAmountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editAmount();
            }
        });

        addButton = view.findViewById(R.id.addButton);
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // ACTION_DOWN starts a fresh repeating task and ACTION_UP or ACTION_CANCEL stops
                // it. Returning false leaves the event to the button's default handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    addTask = new AddTask();
                    addTask.execute();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    addTask.stop();
                }
                return false;
            }
        });

        subtractButton = view.findViewById(R.id.subtractButton);
        subtractButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Same press-and-hold pattern as the add button, driving SubtractTask instead.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    subtractTask = new SubtractTask();
                    subtractTask.execute();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    subtractTask.stop();
                }
                return false;
            }
        });
        // Starts dimmed because no character has anything allocated yet.
        subtractButton.setAlpha(80);

        characterLayout = view.findViewById(R.id.characterLayout);

        int size = sprites.length;

        for (int i = 0; i < size; i++) {

            final Sprite sprite = sprites[i];

            final View characterView = inflater.inflate(R.layout.allocate_character, characterLayout, false);
            final ImageView hoverShadowIV = characterView.findViewById(R.id.hoverShadowIV);
            final ImageView characterIV = characterView.findViewById(R.id.characterIV);
            final TextView characterNameTV = characterView.findViewById(R.id.characterNameTV);
            TextView characterAmountTV = characterView.findViewById(R.id.characterAmountTV);

            // The sprite is stored as the view's tag; the per-sprite arrays are reached through
            // the view's position in characterLayout instead.
            characterView.setTag(sprite);

            int bmpW = sprite.getFrameWidth();
            int bmpH = sprite.getFrameHeight();

            // define the new height of the bitmap (i.e resize the bitmap to this height)
            float height = convertDpToPixel(140); // i.e. 140dp regardless of the DPI of the device

            // With a density of 480 dpi the target height is 420 px, so a 210 px frame gives scale
            // 2 and a 100 px wide frame becomes 200 px.
            float scale = height / bmpH; // this should give us the scaling factor

            // scale the bitmap
            int newHeight = (int) (bmpH *scale);
            int newWidth = (int) (bmpW * scale);

            characterIV.setImageBitmap(Bitmap.createScaledBitmap(sprite.getBitmap(), newWidth, newHeight, false));
            characterNameTV.setText(sprite.getNickname());
            // Shows the balance left after any allocation already made for this sprite.
            characterAmountTV.setText(formatCharacterAmount(characterBalances[i] - characterAmountAllocation[i]));

            characterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A first tap selects the character; tapping the already selected character
                    // opens its info box instead.
                    if (selectedCharacterView == view) {
                        dialogueBox.setVisibility(View.VISIBLE);
                        characterInfoLogo.setImageBitmap(sprite.getProfBitmap());
                        characterInfoNameTV.setText(sprite.getNickname().toUpperCase());
                        characterInfoSummaryTV.setText(sprite.getAbout().toUpperCase());
                    } else {

                        // Clears the highlight and name label from the previously selected
                        // character.
                        if (selectedCharacterView != null) {
                            View shadowView = selectedCharacterView.findViewById(R.id.hoverShadowIV);
                            shadowView.setVisibility(View.INVISIBLE);
                            View nameTextView = selectedCharacterView.findViewById(R.id.characterNameTV);
                            nameTextView.setVisibility(View.INVISIBLE);
                        }

                        // Both buttons are first dimmed or lit from the sprite's own amount; the
                        // subtract button is then set again below from this character's
                        // allocation.
                        if (sprite.getAmount() > 0) {
                            addButton.setAlpha(255);
                            subtractButton.setAlpha(255);
                        } else {
                            addButton.setAlpha(80);
                            subtractButton.setAlpha(80);
                        }

                        dialogueBox.setVisibility(View.GONE);

                        selectedCharacterView = view;
                        int pos = characterLayout.indexOfChild(selectedCharacterView);
                        allocateAmountTV.setText(formatAmount(characterAmountAllocation[pos]));
                        subtractButton.setAlpha(characterAmountAllocation[pos] != 0 ? 255 : 80);
                        characterNameTV.setVisibility(View.VISIBLE);
                        hoverShadowIV.setVisibility(View.VISIBLE);
                        pickSpenderLabelTV.setVisibility(View.GONE);
                        allocateLayout.setVisibility(View.VISIBLE);

                        // coins start from the center of the selected character
                        int[] endLoc = new int[2];
                        // Records the centre of the newly selected character so coins fly to and
                        // from it.
                        selectedCharacterView.getLocationOnScreen(endLoc);
                        fromX = endLoc[0] + selectedCharacterView.getWidth() * 0.5f;
                        fromY = endLoc[1] + selectedCharacterView.getHeight() * 0.5f;
                    }
                }
            });

            characterLayout.addView(characterView);
        }

        return view;
    }

    /**
     * Converts using densityDpi over the 160 dpi baseline and rounds, for example 140 dp at 320
     * dpi gives 280 px.
     */
    private float convertDpToPixel(float dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

    private CharSequence formatCharacterAmount(float amount) {
        SpannableString ss = new SpannableString(formatAmount(amount));
        // Colours everything before "KSH", so in "1,234 KSH" characters 0 to 6, digits and the
        // trailing space, turn red.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCoolRed)), 0, ss.toString().indexOf("KSH", 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private String formatAmount(float amount) {
        // Groups thousands and prints no decimals, so 1234.4 becomes "1,234 KSH".
        return new DecimalFormat("#,###,###").format(amount) + " KSH";
    }

    /**
     * Opens a dialog to type an exact allocation for the selected character, replacing its current
     * allocation if the input passes both limits.
     */
    private void editAmount() {

        final int pos = characterLayout.indexOfChild(selectedCharacterView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_enter_amount, null);
        final EditText amountEditText = dialogView.findViewById(R.id.amountEditText);
        builder.setView(dialogView);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard that the show step below forced open.
                imm.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);

                dialog.dismiss();

                String amountString = amountEditText.getText().toString();

                // Empty input, or a lone decimal point, leaves everything unchanged.
                if (!amountString.isEmpty() && !amountString.equals(".")) {
                    Float amount = Float.parseFloat(amountString);

                    // The cap is the unallocated remainder plus this character's current share,
                    // because that share is being replaced: with spent 500, allocated 300 and 100
                    // here, up to 300 is accepted.
                    if (amount > (spentAmount - allocatedAmount) + characterAmountAllocation[pos]) {
                        Toast.makeText(getActivity(), "Amount allocated exceeds the spent amount remaining.", Toast.LENGTH_LONG).show();
                    } else if (amount > characterBalances[pos]) {
                        Toast.makeText(getActivity(), "Amount allocated exceeds the character's balance.", Toast.LENGTH_LONG).show();
                    } else {
                        // Swaps the old share for the new one in the total, so 300 minus 100 plus
                        // 250 gives 450.
                        allocatedAmount = (allocatedAmount - characterAmountAllocation[pos]) + amount;
                        characterAmountAllocation[pos] = amount;
                        totalAllocatedAmountTV.setText(formatAmount(allocatedAmount));
                        allocateAmountTV.setText(formatAmount(characterAmountAllocation[pos]));

                        float newAmount = characterBalances[pos] - characterAmountAllocation[pos];
                        TextView amountTV = selectedCharacterView.findViewById(R.id.characterAmountTV);
                        amountTV.setText(formatCharacterAmount(newAmount));

                        // Lights OK only when the total now matches the spent amount exactly.
                        okButton.setAlpha(allocatedAmount == spentAmount ? 255 : 80);
                        subtractButton.setAlpha(characterAmountAllocation[pos] > 0 ? 255 : 80);

                        MainActivity activity = (MainActivity) getActivity();
                        StreetView streetView = activity.getStreetView();
                        streetView.setCurrentMoneyPile(allocatedAmount);
                        streetView.setDrawMoneyPileEnabled(allocatedAmount > 0);
                    }
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);

                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        amountEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type straight away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private AddTask addTask;
    private SubtractTask subtractTask;

    /**
     * While the add button is held, raises the selected character's allocation on every tick,
     * growing the step the longer the button stays down.
     */
    private class AddTask extends AsyncTask<Void, Void, Void> {

        private boolean stop;
        private long start;

        @Override
        protected Void doInBackground(Void... voids) {

            start = System.currentTimeMillis();

            // Loops in the background until stop() is called from ACTION_UP or ACTION_CANCEL; each
            // publishProgress runs one step on the UI thread, about every 60 ms.
            while (!stop) {
                publishProgress();
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            // Does nothing once the whole spent amount is allocated, or once this character's
            // whole balance is allocated.
            if (spentAmount != allocatedAmount) {

                int pos = characterLayout.indexOfChild(selectedCharacterView);

                if (characterBalances[pos] != characterAmountAllocation[pos]) {

                    subtractButton.setAlpha(255);

                    float amount = 1;

                    long millis = System.currentTimeMillis();

                    // The step is 1 for the first 3 seconds, 10 until 5 seconds, 100 until 8
                    // seconds and 200 after that.
                    long diff = millis - start;
                    if (diff > 8000) {
                        amount = 200;
                    } else if (diff > 5000) {
                        amount = 100;
                    } else if (diff > 3000) {
                        amount = 10;
                    }

                    // Clamps the step to the character's remaining balance, for example balance 50
                    // with 45 allocated cuts a step of 10 to 5.
                    if (characterAmountAllocation[pos] + amount > characterBalances[pos]) {
                        amount = characterBalances[pos] - characterAmountAllocation[pos];
                    }

                    // Clamps again to the unallocated spent amount, so with spent 100 and 97
                    // allocated the step becomes at most 3.
                    if (allocatedAmount + amount > spentAmount) {
                        amount = spentAmount - allocatedAmount;
                    }

                    allocatedAmount = allocatedAmount + amount;
                    characterAmountAllocation[pos] += amount;
                    totalAllocatedAmountTV.setText(formatAmount(allocatedAmount));
                    allocateAmountTV.setText(formatAmount(characterAmountAllocation[pos]));

                    float newAmount = characterBalances[pos] - characterAmountAllocation[pos];
                    TextView amountTV = selectedCharacterView.findViewById(R.id.characterAmountTV);
                    amountTV.setText(formatCharacterAmount(newAmount));

                    MainActivity activity = (MainActivity) getActivity();
                    StreetView streetView = activity.getStreetView();
                    streetView.setCurrentMoneyPile(allocatedAmount);
                    streetView.setDrawMoneyPileEnabled(allocatedAmount > 0);

                    // Each step adds a fresh coin view to the overlay, and animateCoin removes it
                    // again.
                    ImageView coin = new ImageView(getActivity());
                    coin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.falling_coin));
                    coinAnimLayout.addView(coin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    animateCoin(coin, true);

                    if (spentAmount == allocatedAmount) {
                        okButton.setAlpha(255);
                    }
                }
            }
        }

        void stop() {
            stop = true;
        }

    }

    /**
     * While the minus button is held, lowers the selected character's allocation with the same
     * timing and step sizes as AddTask.
     */
    private class SubtractTask extends AsyncTask<Void, Void, Void> {

        private boolean stop;
        private long start;

        @Override
        protected Void doInBackground(Void... voids) {

            start = System.currentTimeMillis();

            while (!stop) {
                publishProgress();
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            int pos = characterLayout.indexOfChild(selectedCharacterView);

            // At zero allocation the only effect is dimming the minus button; the loop keeps
            // running until release.
            if (characterAmountAllocation[pos] == 0) {
                subtractButton.setAlpha(80);
            } else {

                // Any decrease leaves part of the spent amount unallocated, so OK is dimmed.
                okButton.setAlpha(80);

                float amount = 1;

                long millis = System.currentTimeMillis();

                long diff = millis - start;
                if (diff > 8000) {
                    amount = 200;
                } else if (diff > 5000) {
                    amount = 100;
                } else if (diff > 3000) {
                    amount = 10;
                }

                // Clamps the step so the allocation stops at zero instead of going negative, for
                // example 7 left with a step of 10 removes 7.
                if (characterAmountAllocation[pos] - amount < 0) {
                    amount = characterAmountAllocation[pos];
                }

                allocatedAmount = allocatedAmount - amount;
                characterAmountAllocation[pos] -= amount;
                totalAllocatedAmountTV.setText(formatAmount(allocatedAmount));
                allocateAmountTV.setText(formatAmount(characterAmountAllocation[pos]));

                float newAmount = characterBalances[pos] - characterAmountAllocation[pos];
                TextView amountTV = selectedCharacterView.findViewById(R.id.characterAmountTV);
                amountTV.setText(formatCharacterAmount(newAmount));

                MainActivity activity = (MainActivity) getActivity();
                StreetView streetView = activity.getStreetView();
                streetView.setCurrentMoneyPile(allocatedAmount);
                streetView.setDrawMoneyPileEnabled(allocatedAmount > 0);

                ImageView coin = new ImageView(getActivity());
                coin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.falling_coin));
                coinAnimLayout.addView(coin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                animateCoin(coin, false);
            }
        }

        void stop() {
            stop = true;
        }

    }

    /**
     * Flies a coin between the selected character and the street money pile: up goes from the
     * character to the pile, otherwise from the pile back to the character.
     */
    private void animateCoin(final View coin, boolean up) {

        MainActivity activity = (MainActivity) getActivity();
        StreetView streetView = activity.getStreetView();
        PointF center = streetView.getMoneyPileCenterLoc();

        // When StreetView reports no pile position, the coin is removed at once without animating.
        if (center == null) {
            coinAnimLayout.removeView(coin);
        } else {

            Random r = new Random();

            // The pile end lands at a random x from 80 px left of the pile centre up to, but not
            // including, 80 px right of it.
            int low = (int) (center.x - 80);
            int high = (int) (center.x + 80);
            float toX = r.nextInt(high - low) + low;
            float toY = center.y;

            AnimatorSet animatorSet = new AnimatorSet();
            // Position and a random rotation from 0 to 360 degrees run together over 1200 ms with
            // a quadratic ease-in.
            animatorSet.playTogether(
                    Glider.glide(Skill.QuadEaseIn, 1200, ObjectAnimator.ofFloat(coin, "translationX", up ? fromX : toX, up ? toX : fromX)),
                    Glider.glide(Skill.QuadEaseIn, 1200, ObjectAnimator.ofFloat(coin, "rotation", r.nextInt(361), r.nextInt(361))),
                    Glider.glide(Skill.QuadEaseIn, 1200, ObjectAnimator.ofFloat(coin, "translationY", up ? fromY : toY, up ? toY : fromY))
            );

            animatorSet.setDuration(1200);
            // Removes the coin when its flight ends, so coins do not pile up in the overlay.
            animatorSet.addListener(new DefaultAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    coinAnimLayout.removeView(coin);
                }
            });

            animatorSet.start();
        }
    }
}
