/*
 * Runs a step-by-step onboarding over a scrolling street image. The integer step field decides
 * which texts, views, fragments and street drawing flags are shown: goFoward moves it on, goBack
 * undoes it, and callbacks such as onPocketCashSpecified, setMpesaAmount, moneyTapped and
 * allocationCompleted move it where user input is needed. First the user enters pocket cash in
 * ReceiveFragment. Then they choose whether to read Mpesa SMS through the READ_SMS permission and
 * ReadMpesaFragment, and if any money exists they split the total across characters in
 * AllocateReceiveFragment. Most branches read pocketCash, rejectMpesa and the streetView's Mpesa
 * amount to decide which money piles, labels and characters are drawn. At step 18 the user row is
 * marked as set up, Constants.MCHONGOANOS entries are stored and SplashActivity replaces this
 * activity.
 */
package com.briterel.touchdoh.fsd;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.MchongoanoDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TransactionDMDAO;
import com.briterel.touchdoh.fsd.db.dao.UserDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.MchongoanoDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.MchongoanoDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;
import com.briterel.touchdoh.fsd.utils.Constants;

import java.util.List;

public class OnboardingStreetActivity extends StreetActivity{

    /**
     * Stays false until the eight-second zoom in zoomInStreet completes, so centerStreet does
     * nothing before then.
     */
    private boolean enableCentering = false;

    private TextView titleTV;
    private TextView msgTV;
    private View okButton;
    private ImageView screenShotIV;
    private ObjectAnimator scaleDown;
    /**
     * True while the street is centred lower in the image (moveUpStreet); the touch listener
     * reapplies that position instead of recentring.
     */
    private boolean streetUp = false;

    /**
     * Amount entered at step 1 through onPocketCashSpecified. Zero means no pocket pile, and most
     * branches then draw characters instead of a money pile.
     */
    private float pocketCash;
    private float mpesaCash;
    /**
     * Guards moneyAnimationDone so it runs once per visit to step 8. It is cleared by goFoward at
     * steps 6 and 8 and by goBack at step 8.
     */
    private boolean moneyAnimDone;

    /**
     * Set once a pocket amount is given and cleared when ReceiveFragment is reopened.
     * setTransactionScreenOpen uses it to tell a cancelled entry from a completed one.
     */
    private boolean setPocketCash;

    /**
     * Current onboarding position, from 0 to 19. Steps 1, 3, 5 and 11 wait on callbacks rather
     * than on goFoward, which has no branch for 1, 3, 5 or 11.
     */
    private int step = 0;

    /**
     * Request code matched in onRequestPermissionsResult; results with other codes are ignored.
     */
    private static final int REQUEST_RUNTIME_PERMISSION = 123;

    private String permission = Manifest.permission.READ_SMS;

    private ProgressBar pb;
    /**
     * Set when the user declines Mpesa or denies the SMS permission. At step 18 it is stored
     * inverted as the user's Mpesa-enabled flag.
     */
    private boolean rejectMpesa;

    /**
     * Sets up the layout and the street view. Sprites, the zoom and the button pulse wait for the
     * image-ready callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_street);

        pb = findViewById(R.id.pb);
        // Progress runs 45, 60 during allocation, 80 once done, then 85 to 100 across the
        // screenshot steps; goBack restores earlier values.
        pb.setProgress(45);

        screenShotIV = findViewById(R.id.screenShotIV);

        okButton = findViewById(R.id.ok_button);

        titleTV = findViewById(R.id.titleTV);
        msgTV = findViewById(R.id.msgTV);

        // Example: a 1920 px tall screen gives a minimum scale of 1920/4840, about 0.397, so the
        // whole image height fits at minimum zoom.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Street image is 4840px high; fit it to the screen height
        float min = metrics.heightPixels/4840f;

        streetView = findViewById(R.id.streetView);

        streetView.setOnboardingStreetScene(true);
        streetView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        streetView.setMinScale(min);
        streetView.setImage(ImageSource.asset("streetscape.jpg"));
        // Zoom gestures are off; the scale only changes through zoomInStreet's animation.
        streetView.setZoomEnabled(false);

        // Sprite placement and the zoom centre use getSWidth and getSHeight, which this library
        // only fills once the image has loaded.
        streetView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                super.onReady();

                setSprites();

                zoomInStreet();

                // Pulses the OK button between full size and 90%, 310 ms each way, forever.
                // onDestroy cancels it.
                scaleDown = ObjectAnimator.ofPropertyValuesHolder(okButton,
                        PropertyValuesHolder.ofFloat("scaleX", 0.9f), PropertyValuesHolder.ofFloat("scaleY", 0.9f));
                scaleDown.setDuration(310);

                scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
                scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

                scaleDown.start();
            }
        });

        // After each finger lift the street returns to its current resting position: lower when
        // streetUp is set, otherwise the default centre.
        streetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (streetUp){
                        moveUpStreet();
                    }else{
                        centerStreet();
                    }
                }
                // Returning false leaves the event to the view's own handling, so panning and its
                // taps still work.
                return false;
            }
        });
    }

    /**
     * Back goes through the step machine instead of closing the activity; only step 0 finishes it.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Pans slowly, over 5 s, to 50% width and 45% height of the image. The pan can be interrupted
     * by touch.
     */
    public void centerStreet(){
        if (enableCentering){
            streetView.animateCenter(new PointF(streetView.getSWidth()*0.5f, streetView.getSHeight()*0.45f)).withDuration(5 * 1000).
                    withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD).withInterruptible(true).start();
        }
    }

    /**
     * Centres on a point lower in the image (55% height) and dims rl1 to 80% so the allocation
     * fragment has room.
     */
    public void moveUpStreet(){
        streetUp = true;
        findViewById(R.id.rl1).setAlpha(0.8f);
        streetView.animateCenter(new PointF(streetView.getSWidth()*0.5f, streetView.getSHeight()*0.55f)).withDuration(300).
                withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD).withInterruptible(true).start();
    }

    /**
     * Undoes moveUpStreet: back to 45% height, rl1 fully opaque, streetUp cleared.
     */
    public void moveDownStreet(){
        streetUp = false;
        findViewById(R.id.rl1).setAlpha(1f);
        streetView.animateCenter(new PointF(streetView.getSWidth()*0.5f, streetView.getSHeight()*0.45f)).withDuration(300).
                withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD).withInterruptible(true).start();
    }

    /**
     * Zooms to 1.4 times the current scale over 8 s and cannot be interrupted. For example, 0.397
     * becomes about 0.556. Centring is only enabled once it completes.
     */
    private void zoomInStreet(){
        float scale = streetView.getScale()*1.4f;
        streetView.animateScaleAndCenter(scale, new PointF(streetView.getSWidth()*0.5f, streetView.getSHeight()*0.45f))
                .withDuration(8000)
                .withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                .withInterruptible(false)
                .withOnAnimationEventListener(new SubsamplingScaleImageView.DefaultOnAnimationEventListener() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        enableCentering = true;
                    }
                })
                .start();
    }

    /**
     * Builds one Sprite per active CharacterDM row and hands the array to the street view. The
     * sprites field is later read by allocationCompleted and goBack to update amounts.
     */
    private void setSprites(){
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();

        List<ModelDM> dms = characterDMDAO.readField("active", 1);
        sprites = new Sprite[dms.size()];

        // Positions depend only on how many characters are active; row i gives the x and y of
        // sprite i.
        int[][] xy = AppUtils.getStreetSceneSpritePositions(dms.size());

        Resources r = getResources();

        for (int i = 0; i < dms.size(); i++){

            CharacterDM characterDM = (CharacterDM) dms.get(i);

            // The gendered prefix forms the key for looking up the size and image resources, not
            // the sprite's stored name.
            String name = (characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr " : "Ms ")+characterDM.getName();

            int[] dims = AppUtils.getCharacterSpriteSize(name);

            // Scales each sprite by a factor chosen from the count and index. For example, a
            // 200×300 base size at 0.8 becomes 160×240 after rounding.
            float s = AppUtils.getCharacterSpriteSizeScale(dms.size(), i);

            // Male characters get the male nickname and the others the female one. Both bitmaps
            // are decoded from resources chosen by the prefixed name.
            sprites[i] = new Sprite(characterDM.getId(), characterDM.getName(), characterDM.getGender() == CharacterDM.GENDER_MALE ?
                    characterDM.getMaleNickname():characterDM.getFemaleNickname(), characterDM.getGender(),
                    characterDM.getDescription(), xy[i][0], xy[i][1],
                    BitmapFactory.decodeResource(r, AppUtils.getCharacterProfileRes(name)),
                    BitmapFactory.decodeResource(r, AppUtils.getCharacterImageRes(name)),
                    Math.round(dims[0] * s), Math.round(dims[1] * s), 1, 0, 100);

            sprites[i].setAmount(characterDM.getBalance());

        }

        streetView.setSprites(sprites);
    }

    /**
     * Shows or removes rl1 entirely; GONE also frees its layout space.
     */
    public void showDjb(boolean show){
        int visibility = show ? View.VISIBLE:View.GONE;
        findViewById(R.id.rl1).setVisibility(visibility);
    }

    /**
     * Receives the Mpesa total and always advances the step first. A positive amount moves to step
     * 6 showing the Mpesa pile; zero skips ahead depending on pocket cash.
     */
    public void setMpesaAmount(float amount){

        step++;

        if (amount > 0){
            msgTV.setText(getResources().getText(R.string.setup_mpesa_pile_cash));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            // Within this branch amount is above zero, so the pile is enabled and characters are
            // hidden whatever pocketCash holds.
            streetView.setDrawPocketMoneyPileLabel(pocketCash > 0);
            streetView.setDrawMpesaMoneyPileLabel(true);
            streetView.setCurrentDrawMoneyPile(1);
            streetView.setCurrentMoneyPile(amount);
            streetView.setDrawMoneyPileEnabled(pocketCash > 0 || amount > 0);
            streetView.setDrawCharacterEnabled(pocketCash == 0 && amount==0);
        }else{
            // With pocket cash but no Mpesa money, step is forced to 6 and goFoward moves it to 7.
            // With neither, it jumps to step 12 and allocation is skipped.
            if (pocketCash > 0){
                step = 6;
                goFoward(null);
            }else{
                titleTV.setText(getResources().getText(R.string.setup_kazi_poa));
                msgTV.setText(getResources().getText(R.string.setup_kazi_poa_msg));
                pb.setProgress(80);
                step = 12;
            }
        }
    }

    /**
     * Shows the allocation screen for the given amount. Putting it on the back stack lets
     * allocationCompleted and goBack at step 11 close it with popBackStack.
     */
    @Override
    public void showAllocateReceiveFragment(int mpesaId, float amount){
        Fragment fragment = AllocateReceiveFragment.newInstance(mpesaId, amount);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.action_fragment, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        // Allowing state loss lets this run from callbacks that arrive after state is saved
        // without throwing; the transaction may then be dropped on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Takes the pocket amount at step 1, closes ReceiveFragment and moves to step 2. Setting
     * setPocketCash first stops setTransactionScreenOpen from treating the close as a cancel.
     */
    public void onPocketCashSpecified(float amount){
        setPocketCash = true;
        getSupportFragmentManager().popBackStack();
        step++;
        pocketCash = amount;
        if (pocketCash > 0){
            msgTV.setText(getResources().getText(R.string.setup_pocket_cash));
            streetView.setDrawPocketMoneyPileLabel(true);
        }else{
            msgTV.setText(getResources().getText(R.string.setup__zero_pocket_cash));
        }
        YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
    }

    /**
     * Acts only when a transaction screen closes. If it closes after step 0 without a pocket
     * amount, the step and pocketCash are rolled back. The pile and character flags are then set
     * as complements of pocketCash.
     */
    @Override
    public void setTransactionScreenOpen(boolean open) {
        if (!open){
            if (step > 0 && !setPocketCash){
                step--;
                pocketCash = 0;
                msgTV.setText(getResources().getText(R.string.setup_your_cash_msg));
                YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            }
            streetView.setDrawMoneyPileEnabled(pocketCash > 0);
            streetView.setDrawCharacterEnabled(pocketCash==0);
        }
    }

    /**
     * Opens the SMS reading screen, reached at step 5 once the permission is held. It is on the
     * back stack so goBack at step 5 can pop it.
     */
    private void readMpesa(){
        Fragment fragment = new ReadMpesaFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.action_fragment,fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops the infinite OK-button pulse so it does not keep running after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scaleDown != null) {
            scaleDown.cancel();
        }
    }

    /**
     * Opens the pocket-cash entry screen. It clears setPocketCash so that closing it without an
     * amount counts as a cancel.
     */
    private void showReceiveFragment(){
        setPocketCash = false;
        msgTV.setText(getResources().getText(R.string.setup_how_much));
        YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
        Fragment fragment = new ReceiveFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.action_fragment,fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The View argument is ignored; the step-based goBack does the work.
     */
    public void goBack(View view){
        goBack();
    }

    /**
     * Accepts Mpesa at step 3 and moves to step 4. It restores the OK button and shadow that step
     * 3 hid, so goFoward can then ask for the permission.
     */
    public void handleUseMpesa(View view){
        rejectMpesa = false;
        step++;
        msgTV.setText(getResources().getText(R.string.allow_mpesa_msg_access));
        streetView.setDrawPocketMoneyPileLabel(pocketCash > 0);
        streetView.setDrawMoneyPileEnabled(pocketCash > 0);
        streetView.setDrawCharacterEnabled(pocketCash==0);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
        findViewById(R.id.useMpesaRequestView).setVisibility(View.GONE);
        findViewById(R.id.shadowIV).setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the READ_SMS request made at steps 4 and 6: granted opens ReadMpesaFragment,
     * anything else takes the rejection path.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch(permsRequestCode){
            case REQUEST_RUNTIME_PERMISSION:
                // Only the first result is checked. An empty array, as when the request is
                // cancelled, counts as a denial.
                boolean allSMSAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (allSMSAccepted) {
                    readMpesa();
                } else {
                    processMpesaRejection();
                }
                break;
        }
    }

    /**
     * Declines Mpesa from the step 3 prompt. It restores the OK button and shadow, then takes the
     * same path as a denied permission.
     */
    public void handleRejectMpesa(View view){
        findViewById(R.id.useMpesaRequestView).setVisibility(View.GONE);
        findViewById(R.id.shadowIV).setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        processMpesaRejection();
    }

    /**
     * Zeroes the Mpesa amount and skips the SMS steps. With pocket cash it continues at step 7
     * showing only the pocket pile; without, it jumps to step 12.
     */
    private void processMpesaRejection(){
        rejectMpesa = true;
        streetView.setMpesaMoneyAmount(0);
        if (pocketCash > 0){
            // Setting 6 then calling goFoward lands on step 7 with the combine-money message.
            step = 6;
            goFoward(null);
            streetView.setDrawPocketMoneyPileLabel(true);
            streetView.setDrawMoneyPileEnabled(true);
            streetView.setDrawCharacterEnabled(false);
        }else{
            titleTV.setText(getResources().getText(R.string.setup_kazi_poa));
            msgTV.setText(getResources().getText(R.string.setup_kazi_poa_msg));
            pb.setProgress(80);
            step = 12;
        }
    }

    /**
     * Starts allocation only at step 10 with a positive total of pocket and Mpesa money. For
     * example, 300 + 200 opens the allocation screen for 500 and moves to step 11; a zero total
     * does nothing.
     */
    public void moneyTapped(){
        if (step == 10){
            float amount = pocketCash + streetView.getMpesaMoneyAmount();
            if (amount > 0){
                step++;
                pb.setProgress(60);
                streetView.setCurrentDrawMoneyPile(3);
                moveUpStreet();
                msgTV.setText(getResources().getText(R.string.setup_assign_doh));
                YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
                showAllocateReceiveFragment(0, amount);
            }
        }
    }

    /**
     * Called when allocation finishes at step 11; moves to step 12. It closes the allocation
     * screen, draws characters again instead of the pile and copies each active character's stored
     * balance onto its sprite.
     */
    public void allocationCompleted(){
        step++;
        getSupportFragmentManager().popBackStack();
        titleTV.setText(getResources().getText(R.string.setup_kazi_poa));
        msgTV.setText(getResources().getText(R.string.setup_kazi_poa_msg));
        YoYo.with(Techniques.FadeIn).duration(500).playOn(titleTV);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
        streetView.setDrawMoneyPileEnabled(false);
        streetView.setDrawCharacterEnabled(true);
        moveDownStreet();

        CharacterDMDAO cDAO = new CharacterDMDAOImpl();

        List<ModelDM> characterDMs = cDAO.readField("active", 1);

        // Balances are re-read from the database, not carried from the fragment, so sprites show
        // what was saved.
        for (ModelDM dm:characterDMs){
            CharacterDM characterDM = (CharacterDM) dm;
            for (Sprite sprite:sprites){
                if (sprite.getName().substring(3).equalsIgnoreCase(characterDM.getName())){
                    sprite.setAmount(characterDM.getBalance());
                }
            }
        }

        pb.setProgress(80);
    }

    /**
     * Only acts at step 8 on its first call. It hides the thugs, switches to the combined pile
     * with no labels, and shows the pile if either amount is positive.
     */
    public void moneyAnimationDone(){
        if (step == 8 && !moneyAnimDone){
            moneyAnimDone = true;
            float mpesaAmount = streetView.getMpesaMoneyAmount();
            streetView.setDrawThugs(false);
            streetView.setCurrentDrawMoneyPile(2);
            streetView.setDrawMpesaMoneyPileLabel(false);
            streetView.setDrawPocketMoneyPileLabel(false);
            streetView.setDrawMoneyPileEnabled(pocketCash > 0 || mpesaAmount > 0);
            streetView.setDrawCharacterEnabled(pocketCash==0 && mpesaAmount==0);
        }
    }

    /**
     * Advances the step machine when OK is pressed or when called with null. Each branch
     * increments step before doing its work, except step 10, which leaves that to moneyTapped.
     */
    public void goFoward(View view){
        if (step == 0){
            step++;
            showReceiveFragment();
        }else if(step == 2){
            step++;
            titleTV.setText(getResources().getText(R.string.setup_your_mpesa));
            msgTV.setText(getResources().getText(R.string.setup_cash_use_mpesa));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(titleTV);
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            okButton.setVisibility(View.GONE);
            findViewById(R.id.shadowIV).setVisibility(View.GONE);
            findViewById(R.id.useMpesaRequestView).setVisibility(View.VISIBLE);
        }else if(step ==4){
            step++;
            // If the permission is missing, the flow continues in onRequestPermissionsResult;
            // otherwise the SMS screen opens at once.
            if (!AppUtils.CheckPermission(this, permission)){
                AppUtils.RequestPermission(OnboardingStreetActivity.this,permission,REQUEST_RUNTIME_PERMISSION);
            }else{
                readMpesa();
            }
        }else if (step == 6){
            step++;
            moneyAnimDone = false;
            msgTV.setText(getResources().getText(R.string.setup_combine_money));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
        }else if(step == 7){
            step++;
            titleTV.setText(getResources().getText(R.string.setup_total_money));
            msgTV.setText(getResources().getText(R.string.setup_total_money_msg));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(titleTV);
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            // The combining animation only plays when both piles hold money and Mpesa was not
            // declined. Otherwise the step 8 pile state is applied directly.
            if (pocketCash > 0 && streetView.getMpesaMoneyAmount() > 0 && !rejectMpesa){
                streetView.setCurrentDrawMoneyPile(1);
                streetView.doMoneyAnim();
            }else{
                moneyAnimationDone();
            }
        }else if(step == 8){
            step++;
            moneyAnimDone = false;
            msgTV.setText(getResources().getText(R.string.vulnerable_money));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            // Thugs are drawn and animated only when there is money to show.
            if (pocketCash > 0 || streetView.getMpesaMoneyAmount() > 0){
                streetView.setDrawThugs(true);
                streetView.animateThugs();
            }
        }else if(step == 9){
            step++;
            msgTV.setText(getResources().getText(R.string.setup_tap_doh));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
        }else if(step == 10){
             // Delegates to moneyTapped, which checks the total and may open allocation.
             moneyTapped();
        }else if(step == 12){
            step++;
            msgTV.setText(getResources().getText(R.string.setup_checkout_daily));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
        }else if(step == 13){
            step++;
            msgTV.setText(getResources().getText(R.string.setup_tell_me));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);

            // Steps 14, 16 and 17 swap the street for screenshot images; step 15 and step 18 show
            // the street again.
            streetView.setVisibility(View.GONE);
            screenShotIV.setVisibility(View.VISIBLE);

            screenShotIV.setImageResource(R.mipmap.screenshot_2);

            pb.setProgress(85);
        }else if(step == 14){
            step++;
            msgTV.setText(getResources().getText(R.string.setup_if_you_use_mpesa));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            streetView.setVisibility(View.VISIBLE);
            screenShotIV.setVisibility(View.GONE);
        }
        else if(step == 15){
            step++;
            msgTV.setText(getResources().getText(R.string.setup_diary_info));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);

            streetView.setVisibility(View.GONE);
            screenShotIV.setVisibility(View.VISIBLE);

            screenShotIV.setImageResource(R.mipmap.screenshot_3);

            pb.setProgress(90);
        }else if(step == 16){
            step++;
            msgTV.setText(getResources().getText(R.string.setup_review_info));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);

            screenShotIV.setImageResource(R.mipmap.screenshot_4);

            pb.setProgress(95);
        }
        else if(step == 17){
            step++;
            msgTV.setText(getResources().getText(R.string.setup_completed));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);

            streetView.setVisibility(View.VISIBLE);
            screenShotIV.setVisibility(View.GONE);

            pb.setProgress(100);
        }else if(step == 18) {
            // The step moves past 18 at once, so a second tap does not set up the user again.
            step++;

            // Marks the first stored user as set up. readAll is assumed to return at least one row
            // here.
            UserDMDAO DAO = new UserDMDAOImpl();
            List<ModelDM> dms = DAO.readAll();

            UserDM userDM = (UserDM)dms.get(0);
            userDM.setSetUpComplete(1);
            userDM.setMpesaEnabled(rejectMpesa ? 0 : 1);
            // Stored as whole seconds since the epoch, cast to int.
            userDM.setLastPeriodicReview((int) (System.currentTimeMillis() / 1000));
            DAO.update(userDM);

            MchongoanoDMDAO mDAO = new MchongoanoDMDAOImpl();

            // A row is inserted for every entry, once, when this step completes.
            for (String mchongoano : Constants.MCHONGOANOS) {
                MchongoanoDM dm = new MchongoanoDM(mchongoano, true);
                mDAO.create(dm);
            }

            // CLEAR_TOP with finish ends this activity so back cannot return to onboarding.
            Intent i = new Intent(getApplicationContext(), SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();

        }
    }

    /**
     * Steps the machine back one stage, undoing what the forward move displayed. When Mpesa was
     * skipped, steps 7, 8 and 12 drop to 4 and recurse, landing on the Mpesa choice at step 3.
     */
    private void goBack(){
        if (step == 0){
            finish();
        }else if (step == 1){
            // Leaving step 1 closes ReceiveFragment and clears the pocket amount.
            step--;
            pocketCash = 0;
            streetView.setDrawMoneyPileEnabled(false);
            getSupportFragmentManager().popBackStack();
            msgTV.setText(getResources().getText(R.string.setup_your_cash_msg));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
        } else if(step == 2){
            // Returning to step 1 reopens the pocket-cash entry.
            step--;
            centerStreet();
            streetView.setDrawPocketMoneyPileLabel(false);
            showReceiveFragment();
        }else if(step ==3){
            step--;
            titleTV.setText(getResources().getText(R.string.setup_your_cash));
            msgTV.setText(getResources().getText(pocketCash > 0 ?
                    R.string.setup_pocket_cash:R.string.setup__zero_pocket_cash));
            streetView.setDrawPocketMoneyPileLabel(pocketCash > 0);
            streetView.setDrawMoneyPileEnabled(pocketCash > 0);
            streetView.setDrawCharacterEnabled(pocketCash==0);
            YoYo.with(Techniques.FadeIn).duration(500).playOn(titleTV);
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            findViewById(R.id.useMpesaRequestView).setVisibility(View.GONE);
            findViewById(R.id.shadowIV).setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        }else if(step == 4){
            step--;
            pb.setProgress(45);
            titleTV.setText(getResources().getText(R.string.setup_your_mpesa));
            msgTV.setText(getResources().getText(R.string.setup_cash_use_mpesa));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            findViewById(R.id.useMpesaRequestView).setVisibility(View.VISIBLE);
            findViewById(R.id.shadowIV).setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }else if(step ==5){
            // Closes ReadMpesaFragment and returns to step 4.
            step--;
            getSupportFragmentManager().popBackStack();
        }else if(step ==6){
            // Goes back to step 5, resets the piles to pocket cash only and asks for the SMS
            // permission again, or reopens the reader if it is already held.
            step--;
            msgTV.setText(getResources().getText(R.string.allow_mpesa_msg_access));
            streetView.setCurrentDrawMoneyPile(0);

            streetView.setDrawMpesaMoneyPileLabel(false);
            streetView.setCurrentMoneyPile(pocketCash);
            streetView.setDrawMoneyPileEnabled(pocketCash > 0);
            streetView.setDrawCharacterEnabled(pocketCash==0);
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            if (!AppUtils.CheckPermission(this, permission)){
                AppUtils.RequestPermission(OnboardingStreetActivity.this,permission,REQUEST_RUNTIME_PERMISSION);
            }else{
                readMpesa();
            }

        }else if(step == 7){
            // Without Mpesa money there is no step 6 to return to, so this goes to step 4 and
            // recurses to step 3.
            if (rejectMpesa || streetView.getMpesaMoneyAmount() == 0){
                step = 4;
                streetView.setCurrentDrawMoneyPile(0);
                goBack();
            }else{
                step--;
                msgTV.setText(getResources().getText(R.string.setup_mpesa_pile_cash));
                YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            }
        }else if (step == 8){
            // Clearing the guard lets moneyAnimationDone run again when step 8 is reached next.
            moneyAnimDone = false;
            if (rejectMpesa || streetView.getMpesaMoneyAmount() == 0){
                step = 4;
                streetView.setCurrentDrawMoneyPile(0);
                goBack();
            }else{
                step--;
                titleTV.setText(getResources().getText(R.string.setup_your_mpesa));
                msgTV.setText(getResources().getText(R.string.setup_combine_money));
                YoYo.with(Techniques.FadeIn).duration(500).playOn(titleTV);
                YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
                float mpesaAmount = streetView.getMpesaMoneyAmount();
                streetView.setCurrentDrawMoneyPile(1);
                streetView.setDrawMpesaMoneyPileLabel(mpesaAmount > 0);
                streetView.setDrawPocketMoneyPileLabel(pocketCash > 0);
                streetView.setDrawMoneyPileEnabled(pocketCash > 0 || mpesaAmount > 0);
                streetView.setDrawCharacterEnabled(pocketCash==0 && mpesaAmount==0);
            }
        }else if(step == 9){
            // Hides the thugs and forces a redraw so they disappear at once.
            step--;
            streetView.setDrawThugs(false);
            streetView.invalidate();
            msgTV.setText(getResources().getText(R.string.setup_total_money_msg));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
        }else if (step == 10){
            step--;
            msgTV.setText(getResources().getText(R.string.vulnerable_money));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
        }else if (step == 11){
            // Closes the allocation screen and restores the step 10 pile state with the street
            // back in place.
            step--;

            pb.setProgress(45);

            msgTV.setText(getResources().getText(R.string.setup_tap_doh));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            getSupportFragmentManager().popBackStack();

            float mpesaAmount = streetView.getMpesaMoneyAmount();
            streetView.setCurrentDrawMoneyPile(2);
            streetView.setDrawMpesaMoneyPileLabel(false);
            streetView.setDrawPocketMoneyPileLabel(false);
            streetView.setDrawMoneyPileEnabled(pocketCash > 0 || mpesaAmount > 0);
            streetView.setDrawCharacterEnabled(pocketCash==0 && mpesaAmount==0);
            moveDownStreet();
        }else if (step == 12){
            // With no money allocation was skipped, so this returns to the Mpesa choice. Otherwise
            // every transaction is deleted and active balances are zeroed before allocation is
            // reopened, so it starts from scratch.
            if (pocketCash == 0 && streetView.getMpesaMoneyAmount()==0){
                step = 4;
                streetView.setCurrentDrawMoneyPile(0);
                goBack();
            }else{
                float amount = pocketCash + streetView.getMpesaMoneyAmount();

                TransactionDMDAO tDAO = new TransactionDMDAOImpl();
                List<ModelDM> delDMs = tDAO.readAll();
                for (ModelDM delDM:delDMs){
                    tDAO.delete(delDM.getId());
                }

                // Balances reset in the database and on the sprites, so the redrawn characters
                // match.
                CharacterDMDAO cDAO = new CharacterDMDAOImpl();
                List<ModelDM> characterDMs = cDAO.readField("active", 1);
                for (ModelDM characterDM:characterDMs){
                    ((CharacterDM)characterDM).setBalance(0);
                    cDAO.update(characterDM);
                }

                for (Sprite sprite:sprites){
                    sprite.setAmount(0);
                }

                step--;

                pb.setProgress(60);

                titleTV.setText(getResources().getText(R.string.setup_total_money));
                msgTV.setText(getResources().getText(R.string.setup_assign_doh));
                YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
                showAllocateReceiveFragment(0, amount);
                moveUpStreet();
            }
        }else if (step == 13){
            // Steps 13 to 18 reverse the screenshot sequence, restoring each earlier message,
            // image and progress value.
            step--;
            msgTV.setText(getResources().getText(R.string.setup_kazi_poa_msg));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
        }else if (step == 14){
            step--;
            msgTV.setText(getResources().getText(R.string.setup_checkout_daily));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);

            streetView.setVisibility(View.VISIBLE);
            screenShotIV.setVisibility(View.GONE);

        }else if (step == 15){
            step--;
            msgTV.setText(getResources().getText(R.string.setup_tell_me));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);

            streetView.setVisibility(View.GONE);
            screenShotIV.setVisibility(View.VISIBLE);

            screenShotIV.setImageResource(R.mipmap.screenshot_2);

            pb.setProgress(85);

        }else if (step == 16){
            step--;
            msgTV.setText(getResources().getText(R.string.setup_if_you_use_mpesa));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);

            streetView.setVisibility(View.VISIBLE);
            screenShotIV.setVisibility(View.GONE);

        }else if (step == 17){
            step--;
            msgTV.setText(getResources().getText(R.string.setup_diary_info));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);

            streetView.setVisibility(View.GONE);
            screenShotIV.setVisibility(View.VISIBLE);

            screenShotIV.setImageResource(R.mipmap.screenshot_3);

            pb.setProgress(90);

        }else if (step == 18){
            step--;
            msgTV.setText(getResources().getText(R.string.setup_review_info));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);

            streetView.setVisibility(View.GONE);
            screenShotIV.setVisibility(View.VISIBLE);

            screenShotIV.setImageResource(R.mipmap.screenshot_4);

            pb.setProgress(95);

        }
    }


}
