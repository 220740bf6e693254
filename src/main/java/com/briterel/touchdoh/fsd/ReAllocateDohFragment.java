/*
 * Lets the user move money between characters: taking from one character puts it into a shared
 * unallocated pool, and the pool is then handed out to others. The transfer can be confirmed once
 * the pool is empty again. onCreateView loads the characters once into characterAllocations and
 * builds one row per entry. It wires press-and-hold add and subtract buttons to AddTask and
 * SubtractTask, and starts loops that drain the balances of inactive characters into the pool.
 * Every change to the pool goes through increaseUnallocatedAmount or decreaseUnallocatedAmount.
 * These keep the balance text, background, OK button and street view money pile in step, while
 * animateCoin shows the coins moving.
 */
package com.briterel.touchdoh.fsd;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;
import com.briterel.touchdoh.fsd.viewmodel.CharacterAllocation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ReAllocateDohFragment extends Fragment{
    /**
     * The shared pool of money taken from characters and not yet handed to anyone; the OK button
     * only acts when it is exactly 0.
     */
    private float unallocatedAmount;
    /**
     * Rows are built in this list's order, so index i here is also child i of the list layout,
     * which the trickle loops rely on. The list lives on the fragment instance, so it and the
     * amounts survive the view being rebuilt.
     */
    private List<CharacterAllocation> characterAllocations = new ArrayList<CharacterAllocation>();
    private FrameLayout coinAnimLayout;
    private TextView balanceAmountTV;
    private View balanceAmountLayout;
    private ImageButton okButton;
    private ScrollView scrollView;
    /**
     * Sum of how far each character's allocation sits above its total; recomputed only when the
     * pool reaches 0.
     */
    private float reallocatedAmount;
    /**
     * Set while loading when an inactive character still has a positive balance, so the warning
     * text is shown.
     */
    private boolean reallocateRemovedCharacters;
    /**
     * The tasks started by the latest press of an add or subtract button; the release of that
     * press stops them.
     */
    private AddTask addTask;
    private SubtractTask subtractTask;
    private Tracker mTracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so onResume can report a screen view on every return to this screen, not just the
        // first.
        mTracker = Application.getInstance().getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Reallocate Doh");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_re_allocate_doh, container, false);

        //show tip dialog box unless it has already been shown
        final View tipDialogBox = root.findViewById(R.id.tipDialogue);
        root.findViewById(R.id.closeTipDialogBoxButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialogBox.setVisibility(View.GONE);
            }
        });

        TipDMDAO tipDMDAO = new TipDMDAOImpl();
        // An empty result means no tip record exists yet for this class name; creating one right
        // after showing the tip keeps it from appearing again.
        if(tipDMDAO.readField("activity", this.getClass().getSimpleName()).isEmpty()){
            tipDialogBox.setVisibility(View.VISIBLE);
            tipDMDAO.create(new TipDM(this.getClass().getSimpleName()));
        }

        coinAnimLayout = root.findViewById(R.id.coinAnimationLayer);
        balanceAmountLayout = root.findViewById(R.id.balanceAmountLayout);
        scrollView = root.findViewById(R.id.scrollView);

        ImageButton backButton = root.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // A plain LinearLayout inside the scroll view, filled by hand below, so getChildAt(i)
        // matches characterAllocations index i.
        final LinearLayout listView = root.findViewById(R.id.listView);

        //get the user's characters and add them to the charactersAllocation list
        //if characterAllocations list is already populated don't bother fetching from database and creating a new list
        if(characterAllocations.isEmpty()){
            // Each DAO row is cast to CharacterDM. Inactive characters with a zero balance are
            // skipped, while inactive characters with money left are kept so their money can be
            // drained into the pool.
            List<ModelDM> characters = new CharacterDMDAOImpl().readAll();
            for(int i = 0; i < characters.size(); i++){
                CharacterDM character = (CharacterDM)characters.get(i);
                if(!character.isActive()){
                    if(character.getBalance() > 0){
                        reallocateRemovedCharacters = true; //this will make a text view warning the user that their removed characters appear...
                        // this textView is set to visible below when the removed character is added to the list
                    }else continue; //continue and don't add the character to the list if it's inactive and its balance=0
                }

                String name, nickname;
                String gender = (character.getGender() == CharacterDM.GENDER_MALE)? "Mr ":"Ms ";
                name = gender + character.getName();
                nickname = (character.getGender() == CharacterDM.GENDER_MALE)?
                            character.getMaleNickname() : character.getFemaleNickname();

                // The character's balance is passed for both of the last two arguments.
                CharacterAllocation characterAllocation = new CharacterAllocation(
                                                                name,
                                                                nickname,
                                                                BitmapFactory.decodeResource(getResources(), AppUtils.getCharacterProfileRes(name)),
                                                                character.getBalance(),
                                                                character.getBalance()
                                                            );
                characterAllocation.setActive(character.isActive());
                characterAllocations.add(characterAllocation);
            }
        }

        // The flag only changes while loading, and it is a field, so the warning is also shown
        // again when the view is rebuilt later.
        if(reallocateRemovedCharacters) root.findViewById(R.id.reallocateRemovedCharactersTV).setVisibility(View.VISIBLE);

        for(int i = 0; i < characterAllocations.size(); i++){
            final CharacterAllocation characterAllocation = characterAllocations.get(i);

            View listItem = inflater.inflate(R.layout.reallocate_listview_item, listView, false);
            // Inactive rows are faded and get no button listeners, so the user cannot change them;
            // only the trickle loop empties them.
            if(!characterAllocation.isActive())
                listItem.setAlpha(0.3f);

            final ImageView avatarIV = listItem.findViewById(R.id.avatarIV);
            avatarIV.setImageBitmap(characterAllocation.getPhoto());

            TextView nameTV = listItem.findViewById(R.id.nameTV);
            nameTV.setText(characterAllocation.getNickname().toUpperCase());

            final TextView allocatedTV = listItem.findViewById(R.id.allocatedTV);
            allocatedTV.setText(formatAmount(characterAllocation.getAllocation()));

            ImageButton addButton = listItem.findViewById(R.id.addButton);
            if(characterAllocation.isActive()){
                // A press starts a repeating AddTask and a release or cancel stops it, so holding
                // the button keeps moving money in.
                addButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        //request that we don't intercept the touch event on the scroll view
                        view.getParent().requestDisallowInterceptTouchEvent(true);

                        // The avatar centre is measured in screen coordinates at press time; the
                        // coins started by this task fly to or from that point.
                        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                            int coords[] = new int[2];
                            avatarIV.getLocationOnScreen(coords);
                            PointF profileCenter = new PointF(coords[0] + avatarIV.getWidth() * 0.5f,
                                    coords[1] + avatarIV.getHeight() * 0.5f);
                            // The field holds the latest task so that ACTION_UP or ACTION_CANCEL
                            // stops the one this press started.
                            addTask = new AddTask(characterAllocation, allocatedTV, profileCenter);
                            addTask.execute();
                        }else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                            addTask.stop();
                        }
                        // Returning false leaves the event to the button itself, so its normal
                        // pressed state still works.
                        return false;
                    }
                });
            }

            ImageButton subtractButton = listItem.findViewById(R.id.subtractButton);
            if(characterAllocation.isActive()){
                // Mirrors the add button: holding it keeps taking money from this character into
                // the pool until released.
                subtractButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        //request that we don't intercept the touch event on the scroll view
                        view.getParent().requestDisallowInterceptTouchEvent(true);

                        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                            int coords[] = new int[2];
                            avatarIV.getLocationOnScreen(coords);
                            PointF profileCenter = new PointF(coords[0] + avatarIV.getWidth() * 0.5f,
                                    coords[1] + avatarIV.getHeight() * 0.5f);

                            subtractTask = new SubtractTask(characterAllocation, allocatedTV, profileCenter);
                            subtractTask.execute();
                        }else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                            subtractTask.stop();
                        }
                        return false;
                    }
                });
            }

            //alternate the background color of the list item
            if(i % 2 != 0) listItem.setBackgroundColor(Color.rgb(74, 28, 77));

            //remove last divider
            if(i + 1 == characterAllocations.size()) listItem.findViewById(R.id.divider).setVisibility(View.GONE);

            // Rows are appended in list order; nothing else adds children to this layout, so child
            // indices stay aligned with characterAllocations.
            listView.addView(listItem);
        }

        //once all doh is allocated and some of it was reallocated, prompt user to confirm the transaction
        okButton = root.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are needed. A non-zero pool means money is still unassigned, and
                // a reallocated amount of 0 means everyone got back what they had. In that case,
                // pressing OK does nothing.
                if(unallocatedAmount == 0 && reallocatedAmount > 0){ //if reallocatedAmount is 0 then no need to transact
                    String[] originatingCharacterNames = new String[characterAllocations.size()];
                    float[] originatingCharacterTotals = new float[characterAllocations.size()];
                    float[] originatingCharacterAllocations = new float[characterAllocations.size()];
                    boolean[] originatingCharacterActive = new boolean[characterAllocations.size()];
                    // The arrays are parallel, and each index i describes characterAllocations
                    // entry i.
                    for(int i = 0; i < originatingCharacterNames.length; i++){
                        CharacterAllocation characterAllocation = characterAllocations.get(i);
                        originatingCharacterNames[i] = characterAllocation.getName();
                        originatingCharacterTotals[i] = characterAllocation.getAllocation();
                        // This is the signed change for each character. With a total of 100 and an
                        // allocation of 70, it gives -30, and with a total of 50 and an allocation
                        // of 80, it gives +30.
                        originatingCharacterAllocations[i] = characterAllocation.getAllocation() -
                                                             characterAllocation.getTotal();
                        originatingCharacterActive[i] = characterAllocation.isActive();
                    }

                    ((MainActivity)getActivity()).showConfirmTransactionFragment(0,
                            originatingCharacterNames,
                            originatingCharacterAllocations,
                            originatingCharacterTotals,
                            ConfirmTransactionFragment.TX_TYPE_REALLOCATE,
                            reallocatedAmount,
                            originatingCharacterActive
                    );
                }
            }
        });

        //dim the confirm button while there's nothing to transact
        if(unallocatedAmount == 0 && reallocatedAmount == 0){
            // Calls ImageView's int overload, so 80 is image alpha out of 255 and the button looks
            // dimmed.
            okButton.setAlpha(80);
        }

        balanceAmountTV = root.findViewById(R.id.balanceAmountTV);
        balanceAmountTV.setText(formatAmount(unallocatedAmount) + " KSH");

        //make the street view show the money pile and nothing else
        StreetView streetView = ((MainActivity)getActivity()).getStreetView();
        // The money pile is only drawn while the pool holds money; thugs are turned off while this
        // screen is shown.
        streetView.setCurrentMoneyPile(unallocatedAmount);
        streetView.setDrawMoneyPileEnabled(unallocatedAmount > 0);
        // Inactive characters do not wait for user input: each gets its own background loop that
        // keeps moving their money into the pool.
        streetView.setDrawThugs(false);

        //set the coins on the stacks of disactivated characters to auto trickle out
        for(int i = 0; i < characterAllocations.size(); i++){
            final int position = i;
            if(!characterAllocations.get(position).isActive()){
                // The loop thread only decides whether to continue and paces ticks 20 ms apart;
                // every change to the amounts happens in onProgressUpdate on the UI thread.
                new AsyncTask<Integer, Void, Void>(){
                    int position;
                    @Override
                    protected Void doInBackground(Integer... params) {
                        position = params[0];
                        while(true){
                            // The loop ends once the UI-thread updates have brought the
                            // allocation to 0, or once the fragment has left its activity. Several
                            // updates can be queued before then, which is why onProgressUpdate
                            // checks both again.
                            if(isAdded() && characterAllocations.get(position).getAllocation() > 0){
                                publishProgress();
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    //do nothing
                                }
                            }else break;
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Void... values) {
                        // Updates queued before the loop stopped can still arrive, so the
                        // allocation and attachment are checked again here.
                        CharacterAllocation characterAllocation = characterAllocations.get(position);

                        if(isAdded() && characterAllocation.getAllocation() != 0){
                            // Each tick moves at most 25. For an allocation of 60 it goes 35, then
                            // 10, and on the third tick difference is -15, so amount becomes 10
                            // and the allocation lands on 0.
                            float amount = 25;
                            float difference = characterAllocation.getAllocation() - amount;

                            if(difference < 0){
                                amount -= Math.abs(difference);
                                difference = 0;
                            }

                            characterAllocation.setAllocation(difference);
                            // The pool grows by exactly what left the character, so the total of
                            // pool plus allocations stays the same.
                            increaseUnallocatedAmount(amount);

                            View listItem = listView.getChildAt(position);
                            final ImageView avatarIV = listItem.findViewById(R.id.avatarIV);
                            TextView allocationTV = listItem.findViewById(R.id.allocatedTV);

                            //scroll to position of listItem
                            Rect scrollViewBounds = new Rect();
                            scrollView.getDrawingRect(scrollViewBounds);

                            Rect itemBounds = new Rect();
                            listItem.getHitRect(itemBounds);

                            // The list is scrolled only when the draining row is not fully
                            // visible, so the user can watch it change.
                            if (!scrollViewBounds.contains(itemBounds)){
                                scrollView.smoothScrollTo(0, itemBounds.top);
                            }

                            allocationTV.setText(formatAmount(characterAllocation.getAllocation()));

                            //animate falling coins for every deducted amount
                            if (coinAnimLayout.getChildCount() < 10){
                                //animate falling coins on screen from the center of the user profile
                                int coords[] = new int[2];
                                avatarIV.getLocationOnScreen(coords);
                                PointF profileCenter = new PointF(coords[0] + avatarIV.getWidth() * 0.5f,
                                        coords[1] + avatarIV.getHeight() * 0.5f);

                                //add the coins to the coins layout
                                final ImageView coin = new ImageView(getActivity());
                                coin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.falling_coin));
                                coinAnimLayout.addView(coin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT));
                                // The coin is only started while fewer than 10 coins are in the
                                // layer. Finished coins remove themselves, so this caps coins in
                                // flight, not the number of ticks.
                                animateCoin(coin, profileCenter, false);
                            }
                        }
                    }
                }.execute(i);
            }
        }

        // Amounts and the list were not reset above, so a rebuilt view shows the values from
        // before it was destroyed.
        return root;
    }

    @Override
    public void onAttach(Context context) {
        // While attached, the activity hides its top bar, stops drawing the character and marks a
        // transaction screen as open; onDetach undoes each of these.
        super.onAttach(context);
        MainActivity activity = (MainActivity) getActivity();
        activity.hideTopBar();
        activity.getStreetView().setDrawCharacterEnabled(false);
        activity.setTransactionScreenOpen(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity activity = (MainActivity) getActivity();
        activity.showTopBar();

        StreetView streetView = activity.getStreetView();
        streetView.setDrawMoneyPileEnabled(false);
        streetView.setDrawCharacterEnabled(true);
        // Called on the way out, after the street view has been put back into its normal drawing
        // state.
        activity.showUnhandledActivityDialog();

        activity.setTransactionScreenOpen(false);
    }

    /**
     * The no-argument form moves a single unit.
     */
    public void increaseUnallocatedAmount(){
        increaseUnallocatedAmount(1);
    }

    /**
     * Called each time money enters the pool. Leaving 0 turns the balance background blue and dims
     * OK, because a non-empty pool cannot be confirmed.
     */
    public void increaseUnallocatedAmount(float amount){
        // Compared before the addition, so the colour and button change only on the step from 0 to
        // positive.
        if(unallocatedAmount == 0){
            balanceAmountLayout.setBackgroundResource(R.mipmap.amount_blue);
            okButton.setAlpha(80);
        }
        unallocatedAmount += amount;
        balanceAmountTV.setText(formatAmount(unallocatedAmount) + " KSH");

        //show the money pile for the new unallocated amount
        MainActivity activity = (MainActivity) getActivity();
        StreetView streetView = activity.getStreetView();
        streetView.setCurrentMoneyPile(unallocatedAmount);
        streetView.setDrawMoneyPileEnabled(unallocatedAmount > 0);
    }

    public void decreaseUnallocatedAmount(){
        decreaseUnallocatedAmount(1);
    }

    public void decreaseUnallocatedAmount(float amount){
        // An empty pool is left as is, so a call here can never push it below 0; AddTask also caps
        // its step at the pool size.
        if(unallocatedAmount == 0) return;

        unallocatedAmount -= amount;

        balanceAmountTV.setText(formatAmount(unallocatedAmount) + " KSH");
        // Reaching exactly 0 is the one point where reallocatedAmount is rebuilt from scratch and
        // the background turns green. For totals of 100 and 50, moving 30 from the first to the
        // second gives 30, while putting it back into the first gives 0 and OK stays dim.
        if(unallocatedAmount == 0){ //means from here on the amount considered is transactable
            reallocatedAmount = 0; //reset the value in case the user re-reallocates remaining doh to the original owners
            balanceAmountLayout.setBackgroundResource(R.mipmap.amount_green);
            for(CharacterAllocation allocation : characterAllocations){
                if(allocation.getAllocation() > allocation.getTotal())
                    reallocatedAmount += allocation.getAllocation() - allocation.getTotal();
            }

            if(reallocatedAmount > 0)
                okButton.setAlpha(255);
        }

        //show the money pile for the new unallocated amount
        MainActivity activity = (MainActivity) getActivity();
        StreetView streetView = activity.getStreetView();
        streetView.setCurrentMoneyPile(unallocatedAmount);
        streetView.setDrawMoneyPileEnabled(unallocatedAmount > 0);
    }

    /**
     * Read by AddTask to decide whether a tick has anything to hand out.
     */
    public float getUnallocatedAmount(){
        return unallocatedAmount;
    }

    /**
     * @param amt amount of money to be formatted
     */
    private String formatAmount(float amt){
        // Prints whole numbers with comma grouping, so 1234567 becomes "1,234,567" and a
        // fractional amount such as 12.6 is rounded to "13".
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(amt);
    }

    /**
     * When in is true, the coin moves from the money pile to the profile centre; when false, it
     * moves from the profile centre to the pile. All three animations run together for 1200 ms
     * with quadratic ease-in.
     */
    private void animateCoin(final View coinView, PointF profileCenter, boolean in){
        StreetView streetView = ((MainActivity)getActivity()).getStreetView();
        PointF moneyPileCenterLoc = streetView.getMoneyPileCenterLoc();
        // With no pile location, the coin view is removed at once, so no still coin is left in the
        // layer.
        if(moneyPileCenterLoc == null){
            coinAnimLayout.removeView(coinView);
            return;
        }

        Random random = new Random();
        //coin position x coords, randomly spread around the money pile center
        int low = (int)(moneyPileCenterLoc.x - 80);
        int high = (int)(moneyPileCenterLoc.x + 80);
        // The end x is a random value in the 160-pixel band starting 80 left of the pile centre;
        // for a centre of 500 it falls in 420 to 579.
        int coinX = random.nextInt(high - low) + low;

        //coin position y coords
        float coinY = moneyPileCenterLoc.y;

        //profile center coords
        float profileCenterX = profileCenter.x;
        float profileCenterY = profileCenter.y;

        //animate the coin between the money pile and the profile
        AnimatorSet animatorSet = new AnimatorSet();
        // Start and end are swapped on the in flag, so one method serves both directions. The
        // rotation runs between two random angles from 0 to 360 degrees.
        animatorSet.playTogether(Glider.glide(Skill.QuadEaseIn, 1200, ObjectAnimator.ofFloat(coinView, "translationX", in?coinX:profileCenterX, in?profileCenterX:coinX)),
                                Glider.glide(Skill.QuadEaseIn, 1200, ObjectAnimator.ofFloat(coinView, "rotation", random.nextInt(361), random.nextInt(361))),
                                Glider.glide(Skill.QuadEaseIn, 1200, ObjectAnimator.ofFloat(coinView, "translationY", in?coinY:profileCenterY, in?profileCenterY:coinY)));
        animatorSet.setDuration(1200);
        // Removing the coin when the animation ends keeps the layer's child count equal to the
        // coins in flight, which the caps on new coins rely on.
        animatorSet.addListener(new DefaultAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                coinAnimLayout.removeView(coinView);
            }
        });
        animatorSet.start();
    }

    /**
     * A press-and-hold loop that takes money from one character into the pool. It runs until
     * stop() is called when the button is released or the touch is cancelled, ticking every 60 ms.
     */
    private class SubtractTask extends AsyncTask<Void, Void, Void> {
        private boolean stop;
        private CharacterAllocation characterAllocation;
        private TextView allocationTV;
        private PointF profileCenter;

        private long start;

        public SubtractTask(CharacterAllocation characterAllocation, TextView allocationTV, PointF profileCenter) {
            this.characterAllocation = characterAllocation;
            this.allocationTV = allocationTV;
            this.profileCenter = profileCenter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The start time is taken on the background thread, so the speed-up is measured from
            // when the loop begins.
            start = System.currentTimeMillis();

            // The 60 ms sleep sets the tick rate, about 16 steps a second at every speed.
            int animDelay = 60;
            while(!stop){
                publishProgress();
                try {
                    Thread.sleep(animDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Once the allocation is 0, ticks do nothing, but the task keeps running until the
            // button is released or the touch is cancelled.
            if(characterAllocation.getAllocation() > 0){
                //subtract a certain value from the character allocation
                float decreaseValue = 1;
                long diff = System.currentTimeMillis() - start;

                // The step grows the longer the button is held: 1 for the first 3 seconds, then
                // 10, then 100 after 5 seconds and 500 after 8 seconds. Later checks overwrite
                // earlier ones.
                if(diff > 3000) decreaseValue = 10;
                if(diff > 5000) decreaseValue = 100;
                if(diff > 8000) decreaseValue = 500;

                float currentAllocation = characterAllocation.getAllocation();
                // The step is cut to what is left, so the allocation stops at 0. At an allocation
                // of 7 with a step of 10, the step becomes 7.
                if(currentAllocation - decreaseValue < 0) decreaseValue = currentAllocation;
                characterAllocation.setAllocation(characterAllocation.getAllocation() - decreaseValue);

                allocationTV.setText(formatAmount(characterAllocation.getAllocation()));

                // The same amount goes into the pool, so no money is created or lost by a tick.
                increaseUnallocatedAmount(decreaseValue);

                //animate falling coins for every deducted amount
                if (coinAnimLayout.getChildCount() < 60){
                    //animate falling coins on screen from the center of the user profile
                    final ImageView coin = new ImageView(getActivity());
                    // Button tasks allow up to 60 coins in flight, more than the trickle's 10.
                    coin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.falling_coin));
                    coinAnimLayout.addView(coin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
                    animateCoin(coin, profileCenter, false);
                }
            }
        }

        void stop(){
            stop = true;
        }
    }

    /**
     * The reverse of SubtractTask: each tick takes money from the pool and adds it to one
     * character, with the same 60 ms ticks and timed speed-up.
     */
    private class AddTask extends AsyncTask<Void, Void, Void> {
        private boolean stop;
        private CharacterAllocation characterAllocation;
        private TextView allocationTV;
        private PointF profileCenter;

        private long start;

        public AddTask(CharacterAllocation characterAllocation, TextView allocationTV, PointF profileCenter) {
            this.characterAllocation = characterAllocation;
            this.allocationTV = allocationTV;
            this.profileCenter = profileCenter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            start = System.currentTimeMillis();

            int animDelay = 60;
            while(!stop){
                publishProgress();
                try {
                    Thread.sleep(animDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // With an empty pool a tick does nothing, though the loop keeps running until the
            // button is released.
            if(getUnallocatedAmount() > 0){
                float increaseValue = 1;
                long diff = System.currentTimeMillis() - start;

                if(diff > 3000) increaseValue = 10;
                if(diff > 5000) increaseValue = 100;
                if(diff > 8000) increaseValue = 500;

                // The step is capped at the pool size. With 40 left and a step of 100, only 40 is
                // added, so the pool reaches exactly 0.
                if(unallocatedAmount - increaseValue < 0)
                    increaseValue = unallocatedAmount;

                // The allocation is not limited by the character's total, so a character can
                // receive more than they started with; that surplus is what reallocatedAmount
                // counts.
                characterAllocation.setAllocation(characterAllocation.getAllocation() + increaseValue);
                allocationTV.setText(formatAmount(characterAllocation.getAllocation()));

                // decreaseUnallocatedAmount may empty the pool, which recomputes reallocatedAmount
                // and can light the OK button.
                decreaseUnallocatedAmount(increaseValue);

                //animate coins for every added amount
                if (coinAnimLayout.getChildCount() < 60){
                    //animate coins on screen from the money pile to the center of the user profile
                    final ImageView coin = new ImageView(getActivity());
                    coin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.falling_coin));
                    coinAnimLayout.addView(coin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
                    // With in set to true, the coin flies from the money pile into this
                    // character's avatar.
                    animateCoin(coin, profileCenter, true);
                }
            }
        }

        /**
         * Only sets a flag; the loop sees it after its current sleep, so at most one more tick may
         * be published.
         */
        void stop(){
            stop = true;
        }
    }
}
