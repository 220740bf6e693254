/*
 * Runs a four-step onboarding screen for the character list, and each call to goFoward runs the
 * branch for the current step and usually moves the step counter on. onCreate fills the character
 * table in the background when it is empty. showCharacters then decodes one scaled sprite per
 * stored character off the main thread and adds all views to the horizontal layout together, and a
 * scroll animation afterwards enables the OK button. Step 0 makes only the first two characters
 * tappable, and step 1 waits for two taps. Step 2 lets the user pick characters by double tap and
 * change their gender with a switch, saving each change through the DAO, and step 3 opens the
 * street screen only when at least three are active. The button's alpha and the pulse from
 * doOkButtonAnim show whether the current step's condition is met.
 */
package com.briterel.touchdoh.fsd;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class OnboardingCharacterIntroActivity extends AppCompatActivity {

    /**
     * Holds the inflated character views in display order; goFoward walks its children by index,
     * so children 0 and 1 are the ones made tappable at step 0.
     */
    private LinearLayout characterLayout;
    /**
     * Staging list of views whose bitmap is ready; it is emptied once every view has moved into
     * characterLayout.
     */
    private List<View> characterViews = new ArrayList<>();
    private View okButton;
    private TextView titleTV;
    private TextView msgTV;
    /**
     * Current step, 0 to 3; goFoward increments it only when a step's condition holds, so the
     * set-up code for steps 0 and 2 runs once.
     */
    private int step = 0;
    /**
     * Counts taps on the two step-0 characters, not distinct characters, so two taps on the same
     * one also reach the 2 that step 1 needs.
     */
    private int selectedCount = 0;
    /**
     * Starts at 0 and is first filled from the stored active flags when step 2 begins; double taps
     * then move it up and down, and step 3 needs at least 3.
     */
    private int activeCount;
    /**
     * Null until doOkButtonAnim first runs.
     */
    private ObjectAnimator scaleDown;
    /**
     * The character whose bubble is shown; the next tap hides this one's bubble and shadow first,
     * so only one bubble is visible at a time.
     */
    private View selectedCharacterView;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_character_intro);


        pb = findViewById(R.id.pb);
        // Progress starts at 20 here and is raised to 30 when step 2 begins.
        pb.setProgress(20);

        characterLayout = findViewById(R.id.characterLayout);
        titleTV = findViewById(R.id.titleTV);
        msgTV = findViewById(R.id.msgTV);
        okButton = findViewById(R.id.ok_button);

        // OK stays disabled and dimmed until the intro scroll in showCharacters ends.
        okButton.setEnabled(false);
        okButton.setAlpha(0.3f);

        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        // The emptiness check runs on the main thread; with existing rows the views are built at
        // once, otherwise showCharacters waits for onPostExecute so it reads the newly seeded
        // rows.
        if(characterDMDAO.readAll().isEmpty()) {
            // Seed the default characters on first launch
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
                    // Checked again in the background, so rows are created only if the table is
                    // still empty when the task runs.
                    if(characterDMDAO.readAll().isEmpty()) {
                        for(int i=0; i<AppUtils.CHARACTERS.length; i++) {
                            String character = AppUtils.CHARACTERS[i];
                            // Each name in AppUtils.CHARACTERS gets a row with its about text;
                            // even indices pass 1 and odd indices 0 as the third argument, only
                            // index 0 passes true as the fourth, and the last is 0.0f.
                            CharacterDM characterDM = new CharacterDM(character, AppUtils.getCharacterAbout(character), i%2==0?1:0, i==0, 0.0f);
                            characterDM.setMaleNickname("Mr "+character);
                            characterDM.setFemaleNickname("Ms " + character);
                            characterDMDAO.create(
                                    characterDM
                            );
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    showCharacters();
                }
            }.execute();
        } else {
            showCharacters();
        }
    }

    /**
     * Builds one view per stored character, tagged with its CharacterDM so later steps can read
     * and update it, and decodes each sprite in its own AsyncTask.
     */
    private void showCharacters() {
        CharacterDMDAO characterDMDAO;
        characterDMDAO = new CharacterDMDAOImpl();
        List<ModelDM> models;
        models = characterDMDAO.readAll();
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i=0; i<models.size(); i++) {
            final CharacterDM characterDM = (CharacterDM)models.get(i);

            final View characterView = inflater.inflate(R.layout.onboarding_character, characterLayout, false);
            final ImageView characterIV = characterView.findViewById(R.id.characterIV);
            characterView.setTag(characterDM);
            // "Mr " or "Ms " plus the name is the key for both the sprite size and the image
            // resource lookups in AppUtils.
            final String genderName = (characterDM.getGender() == CharacterDM.GENDER_MALE?"Mr ":"Ms ")+characterDM.getName();
            final int[] spriteSize = AppUtils.getCharacterSpriteSize(genderName);
            final int bmpW = spriteSize[0];
            final int bmpH = spriteSize[1];
            // Scales so the sprite is 150 dp tall. For example, at 320 dpi 150 dp is 300 px, so a
            // 200 x 400 sprite gets scale 0.75 and becomes 150 x 300.
            float scale = convertDpToPixel(150) / bmpH;
            final int bmpW_f = (int) (bmpW*scale);
            final int bmpH_f = (int) (bmpH * scale);
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                            AppUtils.getCharacterImageRes(genderName)), bmpW_f, bmpH_f, false);
                }

                @Override
                protected void onPostExecute(Bitmap bmp) {
                    characterIV.setImageBitmap(bmp);

                    // Views join the list in the order their tasks finish. The check below
                    // compares with AppUtils.CHARACTERS.length, not models.size(), so the layout
                    // is filled only when the stored row count equals that array's length.
                    characterViews.add(characterView);
                    // Add all views at once when every character bitmap is ready
                    if(characterViews.size()==AppUtils.CHARACTERS.length) {
                        findViewById(R.id.pb2).setVisibility(View.GONE);
                        for(View view:characterViews) {
                            characterLayout.addView(view);
                        }
                        // Emptied after the move so the list does not go on holding views that now
                        // belong to the layout.
                        characterViews.clear();

                        final HorizontalScrollView hsv = findViewById(R.id.horizontalScrollView);
                        // Posting with a 100 ms delay lets the newly added views be laid out, so
                        // there is width to scroll through.
                        hsv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Scrolls to x = 500 px over 800 ms; only when this ends is OK
                                // enabled and set pulsing.
                                com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofInt(hsv,"scrollX", 500);
                                animator.setDuration(800);
                                animator.addListener(new DefaultAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        doOkButtonAnim();
                                        okButton.setEnabled(true);
                                        okButton.setAlpha(1.0f);
                                    }
                                });
                                animator.start();
                            }
                        },100);
                    }
                }
            }.execute();
        }
    }

    private float convertDpToPixel(float dp){
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scales by densityDpi / 160 (DENSITY_DEFAULT) and then rounds; for example, 150 dp at 480
        // dpi gives 450 px.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Pulses the OK button between full size and 0.9 every 310 ms, reversing, forever. Each call
     * cancels the previous pulse before building a new one in scaleDown, so one pulse runs at most.
     */
    private void doOkButtonAnim() {
        if(scaleDown != null) {
            scaleDown.cancel();
        }
        scaleDown = ObjectAnimator.ofPropertyValuesHolder(okButton,
                PropertyValuesHolder.ofFloat("scaleX", 0.9f),
                PropertyValuesHolder.ofFloat("scaleY", 0.9f));
        scaleDown.setDuration(310);

        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

        scaleDown.start();
    }

    /**
     * Called for each OK press and advances the step machine; steps 1 and 3 show a toast and stay
     * put when their condition is unmet.
     */
    public void goFoward(View view) {
        if(step == 0) {
            step ++ ;
            msgTV.setText(getResources().getText(R.string.click_on_characters));
            // Only dims the button, which stays enabled; the step 1 branch itself checks the tap
            // count.
            okButton.setAlpha(0.3f);
            if(scaleDown != null) {
                scaleDown.cancel();
            }
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            for(int i=0; i<characterLayout.getChildCount(); i++) {
                final View characterView = characterLayout.getChildAt(i);
                // Only the first two children get a click handler; the rest are faded to 0.2
                // alpha.
                if(i<2) {
                    final ImageView characterIV = characterView.findViewById(R.id.characterIV);
                    characterIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(selectedCharacterView != null) {
                                selectedCharacterView.findViewById(R.id.hoverShadowIV).setVisibility(View.INVISIBLE);
                                selectedCharacterView.findViewById(R.id.aboutView).setVisibility(View.INVISIBLE);
                            }
                            // The tag set in showCharacters holds the CharacterDM for this view.
                            final CharacterDM characterDM = (CharacterDM) characterView.getTag();
                            characterView.findViewById(R.id.hoverShadowIV).setVisibility(View.VISIBLE);
                            characterView.findViewById(R.id.aboutView).setVisibility(View.VISIBLE);
                            TextView nameTV = characterView.findViewById(R.id.nameTV);
                            TextView aboutTV = characterView.findViewById(R.id.aboutTV);
                            aboutTV.setVisibility(View.VISIBLE);
                            nameTV.setText(((characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr\n" : "Ms\n")+characterDM.getName()).toUpperCase());
                            aboutTV.setText("I KEEP YOUR "+characterDM.getName().toUpperCase()+" MONEY");
                            // Incremented on every tap. From the second tap on, the button is
                            // brightened and the pulse restarted.
                            selectedCount++;
                            if(selectedCount>=2) {
                                okButton.setAlpha(1.0f);
                                doOkButtonAnim();
                            }
                            selectedCharacterView = characterView;
                        }
                    });
                } else {
                    characterView.setAlpha(0.2f);
                }
            }

            final HorizontalScrollView hsv = findViewById(R.id.horizontalScrollView);
            // Scrolls back to the start after 100 ms so the two tappable characters are in view.
            hsv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hsv.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            },100);
        } else if(step ==1 ) {
            if(selectedCount<2) {
                Toast.makeText(this, "Please click both characters to continue.", Toast.LENGTH_SHORT).show();
            } else {
                step ++ ;
                for(int i=0; i<characterLayout.getChildCount(); i++) {
                    final View characterView = characterLayout.getChildAt(i);
                    characterView.setAlpha(1.0f);
                    characterView.findViewById(R.id.hoverShadowIV).setVisibility(View.INVISIBLE);
                    characterView.findViewById(R.id.aboutView).setVisibility(View.INVISIBLE);
                    // Clearing the step-0 handlers stops further taps from changing selectedCount
                    // or showing bubbles.
                    characterView.findViewById(R.id.characterIV).setOnClickListener(null);
                }
                msgTV.setText(getResources().getText(R.string.everytime_assign_money_msg));
                YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            }
        } else if(step == 2){
            // Step 2 runs once and sets up selection, picking and gender switching on every child.
            step ++ ;
            pb.setProgress(30);
            msgTV.setText(getResources().getText(R.string.onboarding_select_characters));
            YoYo.with(Techniques.FadeIn).duration(500).playOn(msgTV);
            // One DAO instance is shared by all the listeners created below.
            final CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
            for(int i=0; i<characterLayout.getChildCount(); i++) {
                final View characterView = characterLayout.getChildAt(i);
                final ImageView characterIV = characterView.findViewById(R.id.characterIV);
                final View aboutView = characterView.findViewById(R.id.aboutView);
                final TextView nameTV = characterView.findViewById(R.id.nameTV);
                final TextView aboutTV = characterView.findViewById(R.id.aboutTV);
                final ImageView hoverShadowIV = characterView.findViewById(R.id.hoverShadowIV);
                final View characterPickedIV = characterView.findViewById(R.id.characterPickedIV);
                final SwitchCompat switchBt = characterView.findViewById(R.id.switchBt);
                final CharacterDM characterDM = (CharacterDM) characterView.getTag();
                // Counts the characters already active in storage. With the default seeding, only
                // index 0 is active, so activeCount starts at 1.
                if(characterDM.isActive()) {
                    characterPickedIV.setVisibility(View.VISIBLE);
                    activeCount++;
                }

                characterView.findViewById(R.id.genderSwitchView).setVisibility(View.VISIBLE);
                // Checked means female; changing it later sets the gender value to 1 and unchecked
                // to 0.
                switchBt.setChecked(characterDM.getGender() == CharacterDM.GENDER_FEMALE);

                characterIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedCharacterView != null) {
                            selectedCharacterView.findViewById(R.id.hoverShadowIV).setVisibility(View.INVISIBLE);
                            selectedCharacterView.findViewById(R.id.aboutView).setVisibility(View.INVISIBLE);
                            // Restores the picked marker on the previously tapped character if it
                            // is active, since tapping hides it.
                            final CharacterDM currentCharacterDM = (CharacterDM) selectedCharacterView.getTag();
                            if(currentCharacterDM.isActive()) {
                                selectedCharacterView.findViewById(R.id.characterPickedIV).setVisibility(View.VISIBLE);
                            }
                        }


                        hoverShadowIV.setVisibility(View.VISIBLE);
                        aboutView.setVisibility(View.VISIBLE);
                        aboutTV.setVisibility(View.VISIBLE);
                        nameTV.setText(((characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr\n" : "Ms\n")+characterDM.getName()).toUpperCase());
                        aboutTV.setText("I KEEP YOUR "+characterDM.getName().toUpperCase()+" MONEY");

                        // The bubble background shows whether this character is currently active.
                        if(characterDM.isActive()) {
                            aboutView.setBackgroundResource(R.mipmap.character_bubble_picked);
                        } else {
                            aboutView.setBackgroundResource(R.mipmap.character_bubble);
                        }

                        // The picked marker is hidden while the bubble is up and comes back when
                        // another character is tapped.
                        characterPickedIV.setVisibility(View.INVISIBLE);
                        selectedCharacterView = characterView;
                    }
                });

                // Double tap toggles whether the character is picked
                final GestureDetector gd = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Each toggle is written at once, so picks persist even if the user leaves
                        // before step 3.
                        characterDM.setActive(!characterDM.isActive());
                        characterDMDAO.update(characterDM);
                        if(characterDM.isActive()) {
                            activeCount ++ ;
                            // Three active characters is the threshold checked again at step 3.
                            if(activeCount >= 3) {
                                okButton.setAlpha(1.0f);
                                doOkButtonAnim();
                            }
                            aboutView.setBackgroundResource(R.mipmap.character_bubble_picked);
                        } else {
                            activeCount -- ;
                            if(activeCount<3) {
                                okButton.setAlpha(0.3f);
                                // This cancels the one pulse started by doOkButtonAnim.
                                scaleDown.cancel();
                            }
                            aboutView.setBackgroundResource(R.mipmap.character_bubble);
                        }
                        return true;
                    }
                });

                characterIV.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every touch on the sprite goes to the gesture detector, which is how
                        // double taps are detected.
                        return gd.onTouchEvent(event);
                    }
                });

                switchBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes the new gender, then decodes the matching sprite on the main
                        // thread with the same 150 dp height scaling as showCharacters.
                        characterDM.setGender(isChecked?1:0);
                        characterDMDAO.update(characterDM);
                        final String genderName = (characterDM.getGender() == CharacterDM.GENDER_MALE?"Mr ":"Ms ")+characterDM.getName();
                        final int[] spriteSize = AppUtils.getCharacterSpriteSize(genderName);
                        final int bmpW = spriteSize[0];
                        final int bmpH = spriteSize[1];
                        float scale = convertDpToPixel(150) / bmpH;
                        final int bmpW_f = (int) (bmpW*scale);
                        final int bmpH_f = (int) (bmpH*scale);
                        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                                AppUtils.getCharacterImageRes(genderName)), bmpW_f, bmpH_f, false);
                        characterIV.setImageBitmap(bmp);
                        nameTV.setText(((characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr\n" : "Ms\n")+characterDM.getName()).toUpperCase());
                    }
                });
            }


            // Runs once after counting, so OK starts dimmed and still when fewer than 3 are
            // active.
            if(activeCount<3) {
                okButton.setAlpha(0.3f);
                scaleDown.cancel();
            }
        } else if(step == 3) {
            // This activity is not finished, so going back from the street screen returns here at
            // step 3.
            if(activeCount>=3) {
                Intent intent = new Intent(this, OnboardingStreetActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Please choose at least 3 characters", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
