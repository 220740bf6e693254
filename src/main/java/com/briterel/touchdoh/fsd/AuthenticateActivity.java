/*
 * Implements a four-digit PIN lock screen. At creation it reads the PIN of the first stored user.
 * Each keypad tap goes to handlePinCodeEntry, which appends the tapped digit and fills one of four
 * dots. On the fourth digit it either closes the screen or plays a failure sequence (red flash,
 * shake, vibration) that clears the entry when it ends. deletePinCodeEntry removes the last digit,
 * and Back restarts the splash screen in a fresh task.
 */
package com.briterel.touchdoh.fsd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;

import java.util.List;

public class AuthenticateActivity extends AppCompatActivity {

    /**
     * Number of digits entered, from 0 to 4; it stays at 4 through the check and the failure
     * animation, which blocks further taps until the reset.
     */
    private int inputCount = 0;

    /**
     * Digits typed so far as text; its length always equals inputCount.
     */
    private String pin = "";

    private int correctPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authenticate);

        // Needs at least one stored user, and only the first user's PIN is ever accepted.
        List<ModelDM> users = new UserDMDAOImpl().readAll();
        UserDM user = (UserDM) users.get(0);
        correctPin = user.getPinNumber();
    }

    /**
     * Keypad buttons call this with themselves as the view, so the button's text is the digit;
     * taps beyond the fourth are ignored.
     */
    public void handlePinCodeEntry(View view){
        if(inputCount < 4){
            inputCount++;

            switch (inputCount){
                case 1:
                    ((ImageView) findViewById(R.id.pin_code_1))
                            .setImageResource(R.drawable.active_pin_code_circle);
                    break;
                case 2:
                    ((ImageView) findViewById(R.id.pin_code_2))
                            .setImageResource(R.drawable.active_pin_code_circle);
                    break;
                case 3:
                    ((ImageView) findViewById(R.id.pin_code_3))
                            .setImageResource(R.drawable.active_pin_code_circle);
                    break;
                case 4:
                    ((ImageView) findViewById(R.id.pin_code_4))
                            .setImageResource(R.drawable.active_pin_code_circle);
                    break;
            }

            pin += ((TextView)view).getText();

            if(inputCount == 4){
                // The comparison is numeric, so an entry of "0042" matches a stored PIN of 42.
                if(Integer.parseInt(pin) == correctPin){
                    finish();
                }else{
                    final View rl = findViewById(R.id.red_overlay);

                    // The red overlay fades in over the same 700 ms that the shake runs.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(rl, "alpha", 0, 1);
                    anim.setDuration(700);
                    anim.start();

                    YoYo.with(Techniques.Shake).duration(700)
                            .withListener(new DefaultAnimatorListener(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                           // Fades the overlay back out only after the shake ends, so the total
                           // failure sequence lasts about 1.4 s.
                           ObjectAnimator anim = ObjectAnimator.ofFloat(rl, "alpha", 1, 0);
                            anim.setDuration(700);
                            anim.addListener(new DefaultAnimatorListener(){

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // The reset happens only when the fade-out ends; until then
                                    // inputCount is still 4, so keypad taps during the animation
                                    // are dropped.
                                    pin = "";
                                    inputCount = 0;

                                    ((ImageView) findViewById(R.id.pin_code_1))
                                            .setImageResource(R.drawable.pin_code_circle);
                                    ((ImageView) findViewById(R.id.pin_code_2))
                                            .setImageResource(R.drawable.pin_code_circle);
                                    ((ImageView) findViewById(R.id.pin_code_3))
                                            .setImageResource(R.drawable.pin_code_circle);
                                    ((ImageView) findViewById(R.id.pin_code_4))
                                            .setImageResource(R.drawable.pin_code_circle);
                                }
                            });
                            anim.start();
                        }
                    }).playOn(findViewById(R.id.pin_code_layout));

                    // Vibrates for half a second alongside the visual feedback.
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                }
            }
        }
    }

    public void deletePinCodeEntry(View view){
        // At four digits the entry is being checked, or reset after a failure, so Delete waits.
        if(inputCount > 0 && inputCount < 4){
            switch (inputCount){
                case 1:
                    ((ImageView) findViewById(R.id.pin_code_1))
                            .setImageResource(R.drawable.pin_code_circle);
                    break;
                case 2:
                    ((ImageView) findViewById(R.id.pin_code_2))
                            .setImageResource(R.drawable.pin_code_circle);
                    break;
                case 3:
                    ((ImageView) findViewById(R.id.pin_code_3))
                            .setImageResource(R.drawable.pin_code_circle);
                    break;
                case 4:
                    ((ImageView) findViewById(R.id.pin_code_4))
                            .setImageResource(R.drawable.pin_code_circle);
                    break;
            }
            // The dot at the old count is cleared first, then the count drops; for "123" the count
            // goes from 3 to 2 and the substring leaves "12".
            inputCount--;
            pin = pin.substring(0, inputCount);
        }
    }


    @Override
    public void onBackPressed() {
        // Clearing the task means the splash screen starts fresh and Back cannot return to this
        // lock screen.
        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
