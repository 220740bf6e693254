/*
 * Lets the user change a four-digit PIN. The user first enters the current PIN (step 0), then
 * enters the new PIN twice (step 1), and the new PIN is saved to the user row when both entries
 * match. Each keypad button calls handlePinCodeEntry, which appends the button's text and fills
 * one of four indicator circles; deletePinCodeEntry undoes the last digit. inputCount, pin and the
 * circles are kept in step by every reset path. The screen also shows the combined balance of the
 * active characters and starts or pauses background music as it gains or loses focus.
 */
package com.briterel.touchdoh.fsd;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.briterel.touchdoh.fsd.db.dao.UserDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.sound.MusicManager;

import java.text.DecimalFormat;
import java.util.List;

public class PinActivity extends AppCompatActivity {
    /**
     * Number of digits typed in the current entry, from 0 to 4. It also equals the number of
     * filled circles.
     */
    private int inputCount = 0;

    /**
     * Digits typed in the current entry; its length always equals inputCount.
     */
    private String pin = "";

    /**
     * First entry of the new PIN; an empty value means step 1 is still waiting for that first
     * entry.
     */
    private String pinConfirm = "";

    private UserDM userDM;

    /**
     * The stored PIN as an int. Entries are parsed before comparison, so "0123" matches a stored
     * 123.
     */
    private int currentPin;

    /**
     * 0 while checking the current PIN, 1 while choosing and confirming the new one.
     */
    private int step = 0;

    private UserDMDAO userDMDAO;

    /**
     * Reset to false in onResume; onPause pauses music unless it is true.
     */
    private boolean continueMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        this.userDMDAO = new UserDMDAOImpl();
        // Uses the first user row; List.get(0) throws IndexOutOfBoundsException if the user table
        // is empty.
        userDM = (UserDM)userDMDAO.readAll().get(0);
        currentPin = userDM.getPinNumber();
        this.setPlayerBalance();
    }

    /**
     * Sums the balances of active characters. The format drops decimals with rounding, for example
     * 1234.6 becomes "1,235 KSH".
     */
    public void setPlayerBalance() {
        List<ModelDM> models = new CharacterDMDAOImpl().readField("active", 1);
        float totalAmount = 0.0f;
        for(ModelDM model : models) {
            CharacterDM characterDM = (CharacterDM)model;
            totalAmount += characterDM.getBalance();
        }
        ((TextView)findViewById(R.id.balanceTV)).setText(new DecimalFormat("#,###,###").format(totalAmount) + " KSH");
    }

    public void goBack(View v) {
        finish();
    }

    public void handlePinCodeEntry(View v) {
        // Taps are ignored once four digits are in. This includes the time a shake animation runs
        // after a wrong PIN, because inputCount only resets when the animation ends.
        if(this.inputCount < 4) {
            this.inputCount++;
            switch (this.inputCount) {
                case 1:
                    ((ImageView)findViewById(R.id.pin_code_1)).setImageResource(R.drawable.active_pin_code_circle);
                    break;
                case 2:
                    ((ImageView)findViewById(R.id.pin_code_2)).setImageResource(R.drawable.active_pin_code_circle);
                    break;
                case 3:
                    ((ImageView)findViewById(R.id.pin_code_3)).setImageResource(R.drawable.active_pin_code_circle);
                    break;
                case 4:
                    ((ImageView)findViewById(R.id.pin_code_4)).setImageResource(R.drawable.active_pin_code_circle);
                    break;
            }
            // The tapped view's text is taken as the digit.
            this.pin = this.pin + ((TextView)v).getText();

            TextView promptLabel = findViewById(R.id.pin_prompt_label);
            final TextView promptLabelSecond = findViewById(R.id.pin_prompt_label_1);

            if(this.inputCount == 4) {
                if(this.step == 0) {
                    // Compares numerically, so leading zeros in the entry do not matter.
                    if(Integer.parseInt(this.pin) == this.currentPin) {
                        this.step++;
                        promptLabel.setText(getResources().getText(R.string.choose_pin));
                        promptLabelSecond.setText(getResources().getText(R.string.enter_four_digits_pin));
                        promptLabelSecond.setVisibility(View.VISIBLE);
                        this.pin = "";
                        this.inputCount = 0;
                        ((ImageView)findViewById(R.id.pin_code_1)).setImageResource(R.drawable.pin_code_circle);
                        ((ImageView)findViewById(R.id.pin_code_2)).setImageResource(R.drawable.pin_code_circle);
                        ((ImageView)findViewById(R.id.pin_code_3)).setImageResource(R.drawable.pin_code_circle);
                        ((ImageView)findViewById(R.id.pin_code_4)).setImageResource(R.drawable.pin_code_circle);
                    } else {
                        Toast.makeText(this, "PIN is not correct.", Toast.LENGTH_LONG).show();
                        YoYo.with(Techniques.Shake)
                                .duration(700).withListener(new DefaultAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                pin = "";
                                inputCount = 0;
                                ((ImageView)findViewById(R.id.pin_code_1)).setImageResource(R.drawable.pin_code_circle);
                                ((ImageView)findViewById(R.id.pin_code_2)).setImageResource(R.drawable.pin_code_circle);
                                ((ImageView)findViewById(R.id.pin_code_3)).setImageResource(R.drawable.pin_code_circle);
                                ((ImageView)findViewById(R.id.pin_code_4)).setImageResource(R.drawable.pin_code_circle);
                            }
                        })
                                .playOn(findViewById(R.id.pin_code_layout));
                        ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(500);
                    }
                } else if(this.step == 1) {
                    // At this point pin holds the second entry, which is compared as a string with
                    // the first.
                    if(this.pinConfirm.length() > 0) {
                        if(this.pinConfirm.equals(this.pin)) {
                            // Stored as an int, so an entry of "0042" is saved as 42.
                            this.userDM.setPinNumber(Integer.parseInt(this.pin));
                            this.userDMDAO.update(this.userDM);
                            // Hiding the keypad ends input, so no further entries are handled.
                            findViewById(R.id.pinEntryLayout).setVisibility(View.GONE);
                            findViewById(R.id.keyboardLayout).setVisibility(View.GONE);
                            findViewById(R.id.successLayout).setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(this, "PIN doesn't match", Toast.LENGTH_LONG).show();
                            // Only the second entry is cleared. pinConfirm keeps the first, so the
                            // next four digits are checked against it again.
                            this.pin = "";
                            this.inputCount = 0;
                            YoYo.with(Techniques.Shake)
                                    .duration(700).withListener(new DefaultAnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    ((ImageView)findViewById(R.id.pin_code_1)).setImageResource(R.drawable.pin_code_circle);
                                    ((ImageView)findViewById(R.id.pin_code_2)).setImageResource(R.drawable.pin_code_circle);
                                    ((ImageView)findViewById(R.id.pin_code_3)).setImageResource(R.drawable.pin_code_circle);
                                    ((ImageView)findViewById(R.id.pin_code_4)).setImageResource(R.drawable.pin_code_circle);
                                }
                            })
                                    .playOn(findViewById(R.id.pin_code_layout));
                            ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(500);
                        }
                    } else {
                        // Keeps the first entry of the new PIN and clears the fields for the
                        // confirmation.
                        this.pinConfirm = this.pin;
                        this.pin = "";
                        this.inputCount = 0;
                        ((ImageView)findViewById(R.id.pin_code_1)).setImageResource(R.drawable.pin_code_circle);
                        ((ImageView)findViewById(R.id.pin_code_2)).setImageResource(R.drawable.pin_code_circle);
                        ((ImageView)findViewById(R.id.pin_code_3)).setImageResource(R.drawable.pin_code_circle);
                        ((ImageView)findViewById(R.id.pin_code_4)).setImageResource(R.drawable.pin_code_circle);
                        promptLabel.setText(getResources().getText(R.string.confirm_pin));
                        promptLabelSecond.setText(getResources().getText(R.string.re_enter_pin));
                    }
                }
            }
        }
    }

    /**
     * Clears the circle for the last digit and then trims pin to the new count, for example "123"
     * with count 3 becomes "12" with circle 3 emptied.
     */
    public void deletePinCodeEntry(View v) {
        if(this.inputCount > 0) {
            switch (this.inputCount) {
                case 1:
                    ((ImageView)findViewById(R.id.pin_code_1)).setImageResource(R.drawable.pin_code_circle);
                    break;
                case 2:
                    ((ImageView)findViewById(R.id.pin_code_2)).setImageResource(R.drawable.pin_code_circle);
                    break;
                case 3:
                    ((ImageView)findViewById(R.id.pin_code_3)).setImageResource(R.drawable.pin_code_circle);
                    break;
                case 4:
                    ((ImageView)findViewById(R.id.pin_code_4)).setImageResource(R.drawable.pin_code_circle);
                    break;
            }
            this.inputCount--;
            this.pin = this.pin.substring(0, inputCount);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music keeps playing across the pause only when continueMusic is true.
        if(!continueMusic)
            MusicManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        continueMusic = false;
        // The volume is lowered to 0.1 right after playback starts on each resume.
        MusicManager.start(this, 0);
        MusicManager.updateVolume(0.1f);
    }
}
