/*
 * Lets the player review characters loaded through the character DAO, switch each one's gender and
 * toggle whether it is active, then save the changes. onCreate inflates one list item per model
 * and loads its scaled sprite on a background task. The row views are held back until every sprite
 * has arrived, then added together. Double taps and the gender switch change the shared
 * CharacterDM objects in memory and set editedCharacter. Only the OK button writes those objects
 * back, so leaving by Back drops the edits.
 */
package com.briterel.touchdoh.fsd;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.sound.MusicManager;
import com.briterel.touchdoh.fsd.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CharacterSettingsActivity extends AppCompatActivity {
    private TextView balanceTV;
    private View dialogueBox;
    private ImageView characterLogo;
    private TextView dialogCharacterNameTV;
    private TextView characterSummaryTV;
    private LinearLayout characterLayout;
    private ImageButton closeDialogBoxButton;
    private ImageButton okButton;
    /**
     * Cleared on every resume and read in onPause to decide whether background music pauses.
     */
    private boolean continueMusic;
    /**
     * Set by a double tap or a gender switch; the OK button writes models back only when this is
     * true.
     */
    private boolean editedCharacter;
    /**
     * Row whose shadow was last shown; its tag is compared with a model to decide whether an open
     * dialogue box belongs to that character.
     */
    private View selectedCharacterView;
    /**
     * Holds rows whose sprites have finished loading until all of them are ready, then is emptied.
     */
    private List<View> characterViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_settings);

        final CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        // The models are cast to CharacterDM below, so readAll is expected to return only
        // CharacterDM instances; these same objects are edited in place by the listeners.
        final List<ModelDM> characterModels = characterDMDAO.readAll();

        balanceTV = findViewById(R.id.balanceTV);
        dialogueBox = findViewById(R.id.dialogueBox);
        characterLogo = findViewById(R.id.characterLogo);
        dialogCharacterNameTV = findViewById(R.id.characterNameTV);
        characterSummaryTV = findViewById(R.id.characterSummaryTV);
        characterLayout = findViewById(R.id.characterLayout);
        closeDialogBoxButton = findViewById(R.id.closeDialogBoxButton);
        closeDialogBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogueBox.setVisibility(View.GONE);
            }
        });
        okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every model is updated, not just the edited ones; CLEAR_TOP returns to an
                // existing MainActivity and removes the activities above it.
                if (editedCharacter) {
                    for (ModelDM m : characterModels) {
                        characterDMDAO.update(m);
                    }
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                    finish();
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < characterModels.size(); i++) {
            CharacterDM characterDM = (CharacterDM) characterModels.get(i);
            final View characterView = inflater.inflate(R.layout.settings_character_list_item, characterLayout, false);
            final ImageView hoverShadowIV = characterView.findViewById(R.id.hoverShadowIV);
            final ImageView characterPickedIV = characterView.findViewById(R.id.characterPickedIV);

            final ImageView characterIV = characterView.findViewById(R.id.characterIV);
            final TextView characterNameTV = characterView.findViewById(R.id.characterNameTV);
            final TextView characterAmountTV = characterView.findViewById(R.id.characterAmountTV);
            final SwitchCompat switchBt = characterView.findViewById(R.id.switchBt);
            // The switch is set before its listener is attached, so this initial state does not
            // fire onCheckedChanged or mark the screen as edited.
            switchBt.setChecked(characterDM.getGender() == CharacterDM.GENDER_FEMALE);
            characterView.setTag(characterDM);
            // The "Mr "/"Ms " prefix plus the name is the key passed to AppUtils to pick the
            // profile image, sprite image and sprite size.
            final String genderName = (characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr " : "Ms ") + characterDM.getName();
            final String nickname = ((characterDM.getGender() == CharacterDM.GENDER_MALE ? characterDM.getMaleNickname() : characterDM.getFemaleNickname())).toUpperCase();
            characterNameTV.setText(nickname);
            // The pattern rounds to a whole number and groups thousands, so a balance of 1234567
            // shows as "1,234,567 KSH".
            characterAmountTV.setText(new DecimalFormat("#,###,###").format(characterDM.getBalance()) + " KSH");
            characterPickedIV.setVisibility(characterDM.isActive() ? View.VISIBLE : View.INVISIBLE);

            characterIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the shadow on the previously selected row before this one is marked,
                    // so at most one shadow is shown from clicks.
                    if (selectedCharacterView != v && selectedCharacterView != null) {
                        selectedCharacterView.findViewById(R.id.hoverShadowIV).setVisibility(View.INVISIBLE);
                    }
                    hoverShadowIV.setVisibility(View.VISIBLE);
                    dialogueBox.setVisibility(View.VISIBLE);
                    characterLogo.setImageResource(AppUtils.getCharacterProfileRes(genderName));
                    dialogCharacterNameTV.setText(nickname);
                    characterSummaryTV.setText(characterDM.getDescription().toUpperCase());
                    selectedCharacterView = characterView;
                }
            });

            // Double tap toggles whether the character is active
            final GestureDetector gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    characterDM.setActive(!characterDM.isActive());
                    characterPickedIV.setVisibility(characterDM.isActive() ?
                            View.VISIBLE : View.INVISIBLE);

                    editedCharacter = true;
                    return true;
                }
            });

            // The detector's result is returned, which decides whether the touch counts as
            // consumed.
            characterIV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gd.onTouchEvent(event);
                }
            });

            switchBt.setOnCheckedChangeListener
                    (new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Only the in-memory model changes here; it reaches the database only
                            // through the OK button.
                            characterDM.setGender(isChecked ? CharacterDM.GENDER_FEMALE : CharacterDM.GENDER_MALE);
                            final String genderName = (characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr " : "Ms ") + characterDM.getName();
                            final String nickname = ((characterDM.getGender() == CharacterDM.GENDER_MALE ? characterDM.getMaleNickname() : characterDM.getFemaleNickname())).toUpperCase();

                            // The sprite is rebuilt on the main thread with the same scaling as
                            // the background loader, using the sprite for the new gender.
                            int spriteSize[] = AppUtils.getCharacterSpriteSize(genderName);
                            int bmpW = spriteSize[0];
                            int bmpH = spriteSize[1];

                            // Scale the sprite to a height of 150dp
                            float scale = convertDpToPixel(150) / bmpH;

                            // The compound assignments truncate to int, so a 200x300 sprite at 480
                            // dpi gives scale 450/300 = 1.5 and becomes 300x450 px.
                            bmpW *= scale;
                            bmpH *= scale;

                            characterIV.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), AppUtils.getCharacterImageRes(genderName)), bmpW, bmpH, false));
                            characterNameTV.setText(nickname);
                            // Refreshes the dialogue box only when it is open and its selected row
                            // is tagged with this same model object.
                            if (dialogueBox.getVisibility() == View.VISIBLE && selectedCharacterView.getTag() == characterDM) {
                                characterLogo.setImageResource(AppUtils.getCharacterProfileRes(genderName));
                                dialogCharacterNameTV.setText(nickname);
                            }
                            editedCharacter = true;
                        }
                    });
            // Decoding and scaling run off the main thread; onPostExecute runs on the main thread,
            // so characterViews is only touched there.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    int spriteSize[] = AppUtils.getCharacterSpriteSize(genderName);
                    int bmpW = spriteSize[0];
                    int bmpH = spriteSize[1];
                    float scale = convertDpToPixel(150) / bmpH;
                    bmpW *= scale;
                    bmpH *= scale;
                    return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), AppUtils.getCharacterImageRes(genderName)), bmpW, bmpH, false);
                }

                @Override
                protected void onPostExecute(Bitmap bmp) {
                    characterIV.setImageBitmap(bmp);
                    characterViews.add(characterView);
                    // Add all views at once when every character image is loaded
                    if (characterViews.size() == AppUtils.CHARACTERS.length) {
                        findViewById(R.id.pb2).setVisibility(View.GONE);
                        for (View cv : characterViews) {
                            characterLayout.addView(cv);
                        }
                        characterViews.clear();
                        final HorizontalScrollView hsv = findViewById(R.id.horizontalScrollView);
                        // The scroll is delayed by 100 ms, giving the new rows a layout pass
                        // before scrollX is animated to 500 px over 800 ms.
                        hsv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator animator = ObjectAnimator.ofInt(hsv, "scrollX", 500);
                                animator.setDuration(800);
                                animator.start();
                            }
                        }, 100);

                    }
                }

            }.execute();

        }
        setPlayerBalance();
    }

    /**
     * Tints everything before "KSH", the trailing space included, so for "1,234 KSH" the span
     * covers "1,234 ".
     */
    private CharSequence formatCharacterAmount(float amount) {
        SpannableString ss = new SpannableString(formatAmount(amount));
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCoolBlue)), 0, ss.toString().indexOf("KSH", 0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private String formatAmount(float amount) {
        return new DecimalFormat("#,###,###").format(amount) + " KSH";
    }

    /**
     * Uses the display's density bucket, where 160 dpi is one pixel per dp, so 150 dp at 320 dpi
     * returns 300.
     */
    private float convertDpToPixel(float dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float px = dp * (metrics.densityDpi / 160f);
        // Rounded to a whole number of pixels but returned as a float, so callers still divide as
        // floats.
        return Math.round(px);
    }

    /**
     * Sums the balances of the rows whose "active" field equals 1 as read from storage, so toggles
     * not yet saved do not change it; with no active rows it shows "0 KSH".
     */
    public void setPlayerBalance() {
        List<ModelDM> models = new CharacterDMDAOImpl().readField("active", 1);
        float totalAmount = 0;
        for (ModelDM model : models) {
            CharacterDM characterDM = (CharacterDM) model;
            totalAmount += characterDM.getBalance();
        }
        balanceTV.setText(new DecimalFormat("#,###,###").format(totalAmount) + " KSH");
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity, so edits not saved with the OK button are lost.
        goBack(null);
    }

    /**
     * Takes a View so it can serve as a click handler; the argument is ignored, which is why null
     * is passed.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!continueMusic) {
            MusicManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the flag means the next onPause pauses the music unless the flag is set to
        // true before then.
        continueMusic = false;
        MusicManager.start(this, 0);
        MusicManager.updateVolume(0.1f);
    }
}
