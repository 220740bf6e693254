/*
 * Runs a step-by-step onboarding screen with two intro messages, then a ten-digit phone number
 * typed on an on-screen keypad, then a four-digit PIN entered twice. The integer step decides
 * which stage the keypad and back presses act on. inputCount counts entered characters for
 * whichever stage is active, so each stage resets it on entry. Once the number is complete, the
 * activity obtains SMS and phone-state permissions one at a time, texts a random code to that
 * number, and waits in a broadcast receiver for an SMS from the same number carrying that exact
 * code. A match stores the number in the first UserDM record, creating one if none exists, and
 * opens PIN entry; a confirmed PIN is stored the same way before OnboardingCharacterIntroActivity
 * starts.
 */
package com.briterel.touchdoh.fsd;

import android.Manifest;
import android.animation.PropertyValuesHolder;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.briterel.touchdoh.fsd.db.dao.UserDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;

import java.security.SecureRandom;
import java.util.List;

public class OnboardingIntroActivity extends AppCompatActivity {

    /**
     * Intro-screen views that slide or scale in together at start, are hidden when the phone stage
     * opens, and come back when that stage is left.
     */
    private View bottomCurve;
    private View iv1;
    private View shadowIV;
    private View okButton;
    private BroadcastReceiver mSmsReceiver;
    private TextView titleTV;
    private TextView msgTV;
    private ProgressBar progressBar;
    /**
     * Stage counter: 0 and 1 are the two intro messages, 2 is phone entry and 3 is PIN entry;
     * goFoward only advances from 0 and 1, and onPhoneNumberVerified moves 2 to 3.
     */
    private int step = 0;
    /**
     * Characters entered in the current stage, shared by phone and PIN entry; resetPhoneLayout
     * sets it to 2 for the fixed prefix and resetPinLayout sets it to 0.
     */
    private int inputCount = 0;
    /**
     * Code texted out by sendSmsPhoneVerify; it is null whenever no check is pending, and then the
     * receiver ignores every incoming SMS.
     */
    private String mVerificationMsg;
    /**
     * True from the tenth phone digit until verification succeeds or is stopped; while set, keypad
     * and delete presses in the phone stage are ignored.
     */
    private boolean mValidatingPhone;
    /**
     * PIN digits typed so far in the current round, at most four.
     */
    private String pin = "";
    /**
     * Phone digits so far; it starts as the two-character prefix set by resetPhoneLayout and is
     * complete at ten characters.
     */
    private String phone = "";
    /**
     * First complete PIN, kept while the user enters it again; empty means the next four digits
     * are the first entry, not the confirmation.
     */
    private String pinConfirm = "";
    /**
     * Number the code was sent to, in the form built by makeKenyanMSISDNFormat; incoming senders
     * are compared against it.
     */
    private String mVerifyPhone;

    /**
     * Request codes passed to AppUtils.RequestPermission and matched in
     * onRequestPermissionsResult, one per permission asked for.
     */
    private static final int REQUEST_RUNTIME_SEND_SMS_PERMISSION = 123;
    private static final int REQUEST_RUNTIME_RECEIVE_SMS_PERMISSION = 456;
    private static final int REQUEST_RUNTIME_READ_PHONE_STATE_PERMISSION = 678;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_intro);

        View pbView = findViewById(R.id.progressView);
        View rl1 = findViewById(R.id.rl1);
        bottomCurve = findViewById(R.id.bottomCurve);
        shadowIV = findViewById(R.id.shadowIV);
        okButton = findViewById(R.id.ok_button);
        iv1 = findViewById(R.id.iv1);
        progressBar = findViewById(R.id.pb);
        msgTV = findViewById(R.id.msgTV);
        titleTV = findViewById(R.id.titleTV);

        // Entrance: the top views drop in from 800 pixels above, the bottom views rise from 800
        // below, and iv1 grows from zero scale, all over 1200 ms with quadratic ease-in.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(Glider.glide(Skill.QuadEaseIn, 1200, ObjectAnimator.ofFloat(pbView, "translationY", -800,0 )),
                Glider.glide(Skill.QuadEaseIn, 1200, ObjectAnimator.ofFloat(rl1, "translationY", -800, 0)),
                Glider.glide(Skill.QuadEaseIn,1200,ObjectAnimator.ofFloat(bottomCurve,"translationY",800,0)),
                Glider.glide(Skill.QuadEaseIn,1200,ObjectAnimator.ofFloat(shadowIV,"translationY",800,0)),
                Glider.glide(Skill.QuadEaseIn,1200,ObjectAnimator.ofFloat(okButton,"translationY",800,0)),
                Glider.glide(Skill.QuadEaseIn,1200,ObjectAnimator.ofFloat(iv1,"scaleX",0f,1f)),
                Glider.glide(Skill.QuadEaseIn, 1200, ObjectAnimator.ofFloat(iv1,"scaleY",0f,1f))
        );
        set.setDuration(1200);
        // After the entrance, okButton pulses without end, shrinking to 90 percent over 310 ms and
        // then reversing back, again and again.
        set.addListener(new DefaultAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation){
                android.animation.ObjectAnimator  scaleDown = android.animation.ObjectAnimator.ofPropertyValuesHolder(okButton,
                        PropertyValuesHolder.ofFloat("scaleX", 0.9f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.9f));
                scaleDown.setDuration(310);

                scaleDown.setRepeatCount(android.animation.ObjectAnimator.INFINITE);
                scaleDown.setRepeatMode(android.animation.ObjectAnimator.REVERSE);

                scaleDown.start();
            }
        });
        set.start();

        // Accepts an SMS only while a code is pending; the early return on a null code drops
        // messages that arrive before sending, after success or after the check was stopped.
        mSmsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //get sms
                if(mVerificationMsg == null)return;
                // Only the first message part is read; from KitKat the platform helper decodes it,
                // and on older versions it is built from the first raw PDU in the extras.
                SmsMessage msg = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    msg = msgs[0];
                }else{
                    Object pdus[] = (Object [])intent.getExtras().get("pdus");
                    msg = SmsMessage.createFromPdu((byte[])pdus[0]);
                }
                String number = msg.getOriginatingAddress();
                String message = msg.getMessageBody();
                //validate
                if(PhoneNumberUtils.compare(number,mVerifyPhone) && message.equals(mVerificationMsg)){
                    // Clearing the code before advancing makes a second copy of the same SMS fail
                    // the null check, so the step cannot advance twice.
                    mVerificationMsg = null;
                    onPhoneNumberVerified();
                }
            }
        };
        // Registered for the whole life of the activity and removed in onDestroy; both branches
        // listen for the same received-SMS action.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IntentFilter sentFilter = new IntentFilter();
            sentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            registerReceiver(mSmsReceiver,sentFilter);
        }else{
            IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(mSmsReceiver, smsFilter);
        }
    }

    /**
     * Sends the system back button through the same stage logic as the on-screen back control, so
     * the activity only finishes from the first stage.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //UNREGISTER YOUR RECEIVER
        unregisterReceiver(mSmsReceiver);
    }

    /**
     * Each result re-checks the permission itself rather than reading grantResults. On grant,
     * verifyPhoneNumber runs again and asks for the next missing permission or sends the SMS; on
     * denial the pending check is dropped and the keypad unlocks. Example: SEND_SMS is granted but
     * RECEIVE_SMS is missing, so the second call asks for RECEIVE_SMS with code 456.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case REQUEST_RUNTIME_SEND_SMS_PERMISSION: {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    verifyPhoneNumber();
                } else {
                    stopValidatingPhone();
                }
            }
            break;

            case REQUEST_RUNTIME_RECEIVE_SMS_PERMISSION: {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                    verifyPhoneNumber();
                } else {
                    stopValidatingPhone();
                }
            }
            break;
            case REQUEST_RUNTIME_READ_PHONE_STATE_PERMISSION:{
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    verifyPhoneNumber();
                } else {
                    stopValidatingPhone();
                }
            }
            break;
        }
    }

    /**
     * Forward control for the intro stages: from 0 it shows the second message, from 1 it starts
     * the phone stage, and from 2 or 3 it does nothing.
     */
    public void goFoward(View view){
        if(step == 0){
            step++;
            msgTV.setText(getResources().getText(R.string.onboarding_intro_text_2));
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(msgTV);

        }else if(step == 1){
            step++;
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(titleTV);
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(msgTV);
            // Sends the intro views away over 600 ms, the reverse of the entrance; the phone stage
            // is only built once they are gone.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(Glider.glide(Skill.QuadEaseIn,600,ObjectAnimator.ofFloat(bottomCurve,"translationY",0,800)),
                    Glider.glide(Skill.QuadEaseIn,600,ObjectAnimator.ofFloat(shadowIV,"translationY",0,800)),
                    Glider.glide(Skill.QuadEaseIn,600,ObjectAnimator.ofFloat(okButton,"translationY",0,800)),
                    Glider.glide(Skill.QuadEaseIn,600,ObjectAnimator.ofFloat(iv1,"scaleX",1f,0f)),
                    Glider.glide(Skill.QuadEaseIn, 600, ObjectAnimator.ofFloat(iv1,"scaleY",1f,0f))
            );
            set.addListener(new DefaultAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Progress 5 marks the phone stage; animateInPinLayout later raises it to 10.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(5);
                    titleTV.setText(getResources().getText(R.string.setup_account));
                    msgTV.setText(getResources().getText(R.string.setup_account_msg));
                    animateInPhoneAndKeyboardLayout();

                }
            });
            set.setDuration(600);
            set.start();

        }
    }

    public void goBack(View view){
        goBack();
    }

    /**
     * Steps back one stage and undoes what the forward move set up; from stage 0 it closes the
     * activity.
     */
    private void goBack(){
        if(step == 0){
            finish();
        }else if(step == 1){
            step--;
            msgTV.setText(getResources().getText(R.string.onboarding_intro_text));
        }else if(step == 2){
            step--;
            // Drops any pending SMS check before leaving the phone stage, so a late matching SMS
            // cannot push the user into PIN entry.
            stopValidatingPhone();
            animateOutPhoneAndKeyboardLayout();

        }else if(step == 3){
            // Back from PIN entry only swaps the PIN row for a fresh phone row; the keypad stays
            // on screen because it was never hidden, and the number starts over from the prefix.
            step--;
            animateOutPinLayout();
            progressBar.setProgress(5);
            titleTV.setText(getResources().getText(R.string.setup_account));
            msgTV.setText(getResources().getText(R.string.setup_account_msg));
            animateInPhoneLayout();
        }
    }

    /**
     * Opens the phone stage: the intro views are hidden outright, the number is reset to its
     * prefix, the entry row fades in and the keypad slides up with a strong overshoot.
     */
    private void animateInPhoneAndKeyboardLayout(){
        //momentarily hide other views
        bottomCurve.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        shadowIV.setVisibility(View.GONE);
        iv1.setVisibility(View.GONE);
        resetPhoneLayout();
        final View phoneEntryLayout = findViewById(R.id.phoneEntryLayout);
        final View keyboardLayout = findViewById(R.id.keyboardLayout);
        phoneEntryLayout.setVisibility(View.VISIBLE);
        keyboardLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn)
                .duration(350)
                .playOn(phoneEntryLayout);
        YoYo.with(Techniques.SlideInUp)
                .duration(350)
                .interpolate((new OvershootInterpolator(7)))
                .playOn(keyboardLayout);

    }
    /**
     * Phone row only, used when coming back from PIN entry with the keypad still on screen.
     */
    private void animateInPhoneLayout(){
        resetPhoneLayout();
        final View phoneEntryLayout = findViewById(R.id.phoneEntryLayout);
        phoneEntryLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn)
                .duration(350)
                .playOn(phoneEntryLayout);
    }

    /**
     * Switches the header to the PIN stage, sets progress to 10 and clears both PIN rounds, so
     * entry starts with the first choice.
     */
    private void animateInPinLayout(){
        YoYo.with(Techniques.FadeIn)
                .duration(500)
                .playOn(titleTV);
        YoYo.with(Techniques.FadeIn)
                .duration(500)
                .playOn(msgTV);
        progressBar.setProgress(10);
        titleTV.setText(getResources().getText(R.string.setup_privacy));
        msgTV.setText(getResources().getText(R.string.setup_privacy_msg));
        resetPinLayout();
        final View pinEntryLayout = findViewById(R.id.pinEntryLayout);
        pinEntryLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn)
                .duration(350)
                .playOn(pinEntryLayout);
    }

    /**
     * Leaves the phone stage: the entry row fades out, and once the keypad has slid down the intro
     * views come back over 600 ms with the second intro message, matching stage 1.
     */
    private void animateOutPhoneAndKeyboardLayout(){
        final View phoneEntryLayout = findViewById(R.id.phoneEntryLayout);
        final View keyboardLayout = findViewById(R.id.keyboardLayout);
        YoYo.with(Techniques.FadeOut)
                .duration(350)
                .withListener(new DefaultAnimatorListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        phoneEntryLayout.setVisibility(View.GONE);

                    }
                })
                .playOn(phoneEntryLayout);

        YoYo.with(Techniques.SlideOutDown)
                .interpolate(new AnticipateOvershootInterpolator(7) )
                .duration(350)
                .withListener(new DefaultAnimatorListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        keyboardLayout.setVisibility(View.GONE);
                        bottomCurve.setVisibility(View.VISIBLE);
                        okButton.setVisibility(View.VISIBLE);
                        shadowIV.setVisibility(View.VISIBLE);
                        iv1.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        titleTV.setText(getResources().getText(R.string.hello_there));
                        msgTV.setText(getResources().getText(R.string.onboarding_intro_text_2));
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(Glider.glide(Skill.QuadEaseIn,600,ObjectAnimator.ofFloat(bottomCurve,"translationY",800,0)),
                                Glider.glide(Skill.QuadEaseIn,600,ObjectAnimator.ofFloat(shadowIV,"translationY",800,0)),
                                Glider.glide(Skill.QuadEaseIn,600,ObjectAnimator.ofFloat(okButton,"translationY",800,0)),
                                Glider.glide(Skill.QuadEaseIn,600,ObjectAnimator.ofFloat(iv1,"scaleX",0f,1f)),
                                Glider.glide(Skill.QuadEaseIn, 600, ObjectAnimator.ofFloat(iv1,"scaleY",0f,1f))
                        );
                        set.setDuration(600);
                        set.start();
                    }
                })
                .playOn(keyboardLayout);
    }

    /**
     * Fades the phone row out and hides it when the fade ends, leaving the keypad for PIN entry.
     */
    private void animateOutPhoneLayout(){
        final View phoneEntryLayout = findViewById(R.id.phoneEntryLayout);
        YoYo.with(Techniques.FadeOut)
                .duration(350)
                .withListener(new DefaultAnimatorListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        phoneEntryLayout.setVisibility(View.GONE);
                    }
                })
                .playOn(phoneEntryLayout);
    }

    /**
     * Fades the PIN row out and removes it from layout once the fade ends.
     */
    private void animateOutPinLayout(){
        final View pinEntryLayout = findViewById(R.id.pinEntryLayout);
        YoYo.with(Techniques.FadeOut)
                .duration(350)
                .withListener(new DefaultAnimatorListener(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        pinEntryLayout.setVisibility(View.GONE);
                    }
                })
                .playOn(pinEntryLayout);
    }

    /**
     * Shared handler for every keypad key: the key's own text is the digit, and step decides
     * whether it goes to the phone or to the PIN; presses in stages 0 and 1 are ignored.
     */
    public void handleInputEntry(View v){
        if(step == 2){
            //phone entry
            if(!mValidatingPhone) {
                CharSequence input = ((TextView) v).getText();
                handlePhoneEntry(input);
            }
        }else if(step == 3){
            //pin code entry
            CharSequence input = ((TextView) v).getText();
            handlePinCodeEntry(input);

        }
    }

    /**
     * Fills the next slot of the ten-slot display and appends the digit; at ten characters it
     * locks the keypad, shows the validating row and starts verification. Example: the prefix 07
     * leaves inputCount at 2, so the first key lands in slot 3 and the eighth key completes the
     * number.
     */
    public void handlePhoneEntry(CharSequence c){
        // Keys after the tenth are dropped.
        if(inputCount < 10) {
            inputCount++;
            switch (inputCount) {
                case 1:
                    TextView phoneCodeTV = findViewById(R.id.phone_code_1);
                    phoneCodeTV.setText(c);
                    break;
                case 2:
                    phoneCodeTV = findViewById(R.id.phone_code_2);
                    phoneCodeTV.setText(c);
                    break;
                case 3:
                    phoneCodeTV = findViewById(R.id.phone_code_3);
                    phoneCodeTV.setText(c);
                    break;
                case 4:
                    phoneCodeTV = findViewById(R.id.phone_code_4);
                    phoneCodeTV.setText(c);
                    break;
                case 5:
                    phoneCodeTV = findViewById(R.id.phone_code_5);
                    phoneCodeTV.setText(c);
                    break;
                case 6:
                    phoneCodeTV = findViewById(R.id.phone_code_6);
                    phoneCodeTV.setText(c);
                    break;
                case 7:
                    phoneCodeTV = findViewById(R.id.phone_code_7);
                    phoneCodeTV.setText(c);
                    break;
                case 8:
                    phoneCodeTV = findViewById(R.id.phone_code_8);
                    phoneCodeTV.setText(c);
                    break;
                case 9:
                    phoneCodeTV = findViewById(R.id.phone_code_9);
                    phoneCodeTV.setText(c);
                    break;
                case 10:
                    phoneCodeTV = findViewById(R.id.phone_code_10);
                    phoneCodeTV.setText(c);
                    break;
            }
            phone += c;
            if(inputCount == 10) {
                mValidatingPhone = true;
                findViewById(R.id.validatingLL).setVisibility(View.VISIBLE);
                verifyPhoneNumber();
            }
        }
    }

    /**
     * Gives up the pending check: the keypad takes input again, so the number can be corrected and
     * sent again, and a late code no longer counts.
     */
    private void stopValidatingPhone(){
        mValidatingPhone = false;
        mVerificationMsg = null;
        findViewById(R.id.validatingLL).setVisibility(View.GONE);
    }

    /**
     * Called from the SMS receiver once the code has matched; it moves to stage 3 and stores the
     * number in the first UserDM, creating one when the table is empty.
     */
    private void onPhoneNumberVerified(){
        step++;
        //SAVE PHONE INFO
        UserDMDAO userDMDAO = new UserDMDAOImpl();
        List<ModelDM> list = userDMDAO.readAll();
        if (list.isEmpty()) {
            //setup user's sensitive info
            UserDM userDM = new UserDM();
            userDM.setPhoneNumber(phone);
            userDMDAO.create(userDM);
        }else{
            //user info already setup. enter numbers
            UserDM userDM = (UserDM)list.get(0);
            userDM.setPhoneNumber(phone);
            userDMDAO.update(userDM);
        }
        // Unlocks phone input and hides the validating row; the phone row then fades out while the
        // PIN row fades in.
        mValidatingPhone = false;
        findViewById(R.id.validatingLL).setVisibility(View.GONE);
        animateOutPhoneLayout();
        animateInPinLayout();
    }

    /**
     * Two rounds of four digits: the first fills pinConfirm, clears the dots and switches the
     * prompt to confirmation, and the second is compared with it. A match is saved and the next
     * activity started; a mismatch clears only the second round, so the user retries the
     * confirmation against the same first PIN.
     */
    public void handlePinCodeEntry(CharSequence c){

        if(inputCount < 4) {
            inputCount++;
            ImageView iv;
            switch (inputCount) {
                case 1:
                    iv = findViewById(R.id.pin_code_1);
                    iv.setImageResource(R.drawable.active_pin_code_circle);
                    break;
                case 2:
                    iv = findViewById(R.id.pin_code_2);
                    iv.setImageResource(R.drawable.active_pin_code_circle);
                    break;
                case 3:
                    iv = findViewById(R.id.pin_code_3);
                    iv.setImageResource(R.drawable.active_pin_code_circle);
                    break;
                case 4:
                    iv = findViewById(R.id.pin_code_4);
                    iv.setImageResource(R.drawable.active_pin_code_circle);
                    break;
            }
            pin += c;
            if(inputCount == 4){
                // pinConfirm is empty only during the first round, since resetPinLayout clears it
                // when the stage opens.
                if(pinConfirm.length() > 0){
                    //validate
                    if(pinConfirm.equals(pin)){
                        //if validation passed, save to db, setup character model

                        //SAVE PIN INFO

                        UserDMDAO userDMDAO = new UserDMDAOImpl();
                        List<ModelDM> list = userDMDAO.readAll();
                        if (list.isEmpty()) {
                            //setup user's sensitive info
                            UserDM userDM = new UserDM();
                            // Stored as an int, so leading zeros are lost: entering 0042 stores
                            // 42.
                            userDM.setPinNumber(Integer.parseInt(pin));
                            userDMDAO.create(userDM);
                        }else{
                            //user info already setup. enter numbers
                            UserDM userDM = (UserDM)list.get(0);
                            userDM.setPinNumber(Integer.parseInt(pin));
                            userDMDAO.update(userDM);
                        }

                        // This activity is not finished here, and inputCount stays at 4, so
                        // further keys in this stage are dropped until a delete.
                        Intent introduceIntent = new Intent(OnboardingIntroActivity.this,OnboardingCharacterIntroActivity.class);
                        startActivity(introduceIntent);
                    }else{
                        //failed.
                        Toast.makeText(this,getString(R.string.pin_doesnt_match),Toast.LENGTH_LONG).show();
                        // Resetting the count and digits at once lets typing start again while the
                        // shake plays; the dots are only cleared when the shake ends.
                        pin = "";
                        inputCount = 0;
                        YoYo.with(Techniques.Shake)
                                .duration(700)
                                .withListener(new DefaultAnimatorListener(){
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        ImageView iv = findViewById(R.id.pin_code_1);
                                        iv.setImageResource(R.drawable.pin_code_circle);
                                        iv = findViewById(R.id.pin_code_2);
                                        iv.setImageResource(R.drawable.pin_code_circle);
                                        iv = findViewById(R.id.pin_code_3);
                                        iv.setImageResource(R.drawable.pin_code_circle);
                                        iv = findViewById(R.id.pin_code_4);
                                        iv.setImageResource(R.drawable.pin_code_circle);
                                    }
                                })
                                .playOn(findViewById(R.id.pin_code_layout));
                        // Half-second vibration alongside the toast and the shake.
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                    }

                }else {
                    // First round done: keep it as the value to confirm and start the second round
                    // from an empty row.
                    pinConfirm = pin;
                    pin = "";
                    inputCount = 0;
                    iv = findViewById(R.id.pin_code_1);
                    iv.setImageResource(R.drawable.pin_code_circle);
                    iv = findViewById(R.id.pin_code_2);
                    iv.setImageResource(R.drawable.pin_code_circle);
                    iv = findViewById(R.id.pin_code_3);
                    iv.setImageResource(R.drawable.pin_code_circle);
                    iv = findViewById(R.id.pin_code_4);
                    iv.setImageResource(R.drawable.pin_code_circle);
                    TextView tv;
                    tv = findViewById(R.id.pin_prompt_label);
                    TextView tv1;
                    tv1 = findViewById(R.id.pin_prompt_label_1);
                    tv.setText(getResources().getText(R.string.confirm_pin));
                    tv1.setText(getResources().getText(R.string.re_enter_pin));
                }
            }
        }

    }

    /**
     * Delete key, split by stage like handleInputEntry; phone deletes are blocked while a check is
     * pending.
     */
    public void deleteInputEntry(View v){
        if(step == 2){
            //phone entry
            if(!mValidatingPhone)
             deletePhoneNoEntry();
        }else if(step == 3){
            //pin code entry
            deletePinCodeEntry();
        }
    }

    /**
     * Clears the dot at the current count and trims pin to match; nothing happens at zero.
     * Example: with three digits the third dot is cleared and pin keeps its first two characters.
     */
    public void deletePinCodeEntry(){
        if(inputCount > 0) {
            ImageView iv = null;
            switch (inputCount) {
                case 1:
                    iv = findViewById(R.id.pin_code_1);
                    iv.setImageResource(R.drawable.pin_code_circle);
                    break;
                case 2:
                    iv = findViewById(R.id.pin_code_2);
                    iv.setImageResource(R.drawable.pin_code_circle);
                    break;
                case 3:
                    iv = findViewById(R.id.pin_code_3);
                    iv.setImageResource(R.drawable.pin_code_circle);
                    break;
                case 4:
                    iv = findViewById(R.id.pin_code_4);
                    iv.setImageResource(R.drawable.pin_code_circle);
                    break;
            }
            inputCount--;
            pin = pin.substring(0, inputCount);
        }
    }

    /**
     * Removes the last phone digit and shows a dash in its slot.
     */
    public void deletePhoneNoEntry(){
        // Keeping the count above 2 protects the prefix set by resetPhoneLayout; with only the
        // prefix entered, delete does nothing.
        if(inputCount > 2) {
            TextView tv = null;
            switch (inputCount) {
                case 1:
                    tv = findViewById(R.id.phone_code_1);
                    tv.setText("-");
                    break;
                case 2:
                    tv = findViewById(R.id.phone_code_2);
                    tv.setText("-");
                    break;
                case 3:
                    tv = findViewById(R.id.phone_code_3);
                    tv.setText("-");
                    break;
                case 4:
                    tv = findViewById(R.id.phone_code_4);
                    tv.setText("-");
                    break;
                case 5:
                    tv = findViewById(R.id.phone_code_5);
                    tv.setText("-");
                    break;
                case 6:
                    tv = findViewById(R.id.phone_code_6);
                    tv.setText("-");
                    break;
                case 7:
                    tv = findViewById(R.id.phone_code_7);
                    tv.setText("-");
                    break;
                case 8:
                    tv = findViewById(R.id.phone_code_8);
                    tv.setText("-");
                    break;
                case 9:
                    tv = findViewById(R.id.phone_code_9);
                    tv.setText("-");
                    break;
                case 10:
                    tv = findViewById(R.id.phone_code_10);
                    tv.setText("-");
                    break;
            }
            inputCount--;
            // Trims the number to the new count; for example, at count 5 the number 07123 becomes
            // 0712.
            phone = phone.substring(0,inputCount);
        }
    }

    /**
     * Starts phone entry with 0 and 7 filled in and the other eight slots shown as dashes;
     * inputCount 2 accounts for the prefix.
     */
    private void resetPhoneLayout(){
        phone = "07";
        inputCount = 2;
        TextView tv;
        tv = findViewById(R.id.phone_code_1);
        tv.setText("0");
        tv = findViewById(R.id.phone_code_2);
        tv.setText("7");
        tv = findViewById(R.id.phone_code_3);
        tv.setText("-");
        tv = findViewById(R.id.phone_code_4);
        tv.setText("-");
        tv = findViewById(R.id.phone_code_5);
        tv.setText("-");
        tv = findViewById(R.id.phone_code_6);
        tv.setText("-");
        tv = findViewById(R.id.phone_code_7);
        tv.setText("-");
        tv = findViewById(R.id.phone_code_8);
        tv.setText("-");
        tv = findViewById(R.id.phone_code_9);
        tv.setText("-");
        tv = findViewById(R.id.phone_code_10);
        tv.setText("-");
    }

    /**
     * Clears both PIN rounds, empties all four dots and restores the first-round prompts.
     */
    private void resetPinLayout(){
        pin = "";
        pinConfirm = "";
        inputCount = 0;
        ImageView iv;
        iv = findViewById(R.id.pin_code_1);
        iv.setImageResource(R.drawable.pin_code_circle);
        iv = findViewById(R.id.pin_code_2);
        iv.setImageResource(R.drawable.pin_code_circle);
        iv = findViewById(R.id.pin_code_3);
        iv.setImageResource(R.drawable.pin_code_circle);
        iv = findViewById(R.id.pin_code_4);
        iv.setImageResource(R.drawable.pin_code_circle);
        TextView tv;
        tv = findViewById(R.id.pin_prompt_label);
        TextView tv1;
        tv1 = findViewById(R.id.pin_prompt_label_1);
        tv.setText(getResources().getText(R.string.choose_pin));
        tv1.setText(getResources().getText(R.string.enter_four_digits_pin));
    }

    /**
     * Asks for SEND_SMS, RECEIVE_SMS and READ_PHONE_STATE in that order, one request per call, and
     * sends the code only when none needs asking. Each result comes back through
     * onRequestPermissionsResult, which calls this method again.
     */
    public void verifyPhoneNumber(){
        if(!AppUtils.CheckPermission(this, Manifest.permission.SEND_SMS)) {
            AppUtils.RequestPermission(this, Manifest.permission.SEND_SMS, REQUEST_RUNTIME_SEND_SMS_PERMISSION);
        }else if(!AppUtils.CheckPermission(this, Manifest.permission.RECEIVE_SMS)){
            AppUtils.RequestPermission(this, Manifest.permission.RECEIVE_SMS, REQUEST_RUNTIME_RECEIVE_SMS_PERMISSION);
        } else if (!AppUtils.CheckPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            AppUtils.RequestPermission(this, Manifest.permission.READ_PHONE_STATE, REQUEST_RUNTIME_READ_PHONE_STATE_PERMISSION);
        } else{
            //send sms
            sendSmsPhoneVerify();
        }
    }

    /**
     * Builds a random code, converts the number to its international form and texts the code
     * there; the check passes only if an SMS with this code arrives back from that same number.
     */
    public void sendSmsPhoneVerify(){
        StringBuilder msgBuilder = new StringBuilder();
        // Each pass appends nextInt(10)+1, a value from 1 to 10, so the code has four to eight
        // characters; for example, draws 3, 10, 1 and 7 give 31017.
        for(int i = 0; i< 4;i++){
            msgBuilder.append(new SecureRandom().nextInt(10)+1 +"");
        }
        mVerificationMsg = msgBuilder.toString();
        //format phone number
        mVerifyPhone = makeKenyanMSISDNFormat(phone);
        //send
        SmsManager sm = SmsManager.getDefault();
        // The sent-status broadcast uses the action SMS_SENT; no delivery intent is passed.
        PendingIntent sentIntent = PendingIntent.getBroadcast(this,0,new Intent("SMS_SENT"),0);
        // A null service-centre address makes SmsManager use the default one.
        sm.sendTextMessage(mVerifyPhone,null,mVerificationMsg,sentIntent,null);
    }

    /**
     * Keeps the last nine characters and puts 254 in front; the input needs at least nine
     * characters, or substring throws. Example: 0712345678 reversed and cut to nine gives
     * 876543217, which reversed back is 712345678, so the result is 254712345678.
     */
    private String makeKenyanMSISDNFormat(String _phoneNumber){
        String __reversedPhoneNumber = new StringBuilder(_phoneNumber).reverse().substring(0,9);
        String __trimmedPhoneNumber = new StringBuilder(__reversedPhoneNumber).reverse().toString();
        return "254" + __trimmedPhoneNumber;
    }
}
