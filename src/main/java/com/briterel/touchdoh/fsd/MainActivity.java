/*
 * Runs the street scene: a zoomable street image with one sprite per active character, a top bar,
 * a bottom menu and several dialog boxes. Once the image reports ready, initializeStreetScene
 * builds the sprites from the database, shows balances, slides the bars in and starts a slow intro
 * zoom. It then opens the receive or spend fragment for the transaction id in the launching
 * intent, or falls back to showUnhandledActivityDialog. Taps, the back key and sprite selection
 * share the flags characterInfoShown, transactionScreenOpen, zoomingStreet and enableCentering,
 * which decide whether the camera centres on the street, on the selected character or on the
 * raised position used while the bottom menu is open. Transaction steps are fragments swapped into
 * one container with back-stack entries, so back removes them one at a time.
 */
package com.briterel.touchdoh.fsd;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.MpesaDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.MpesaDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.MpesaDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.sms.MpesaSms;
import com.briterel.touchdoh.fsd.sound.MusicManager;
import com.briterel.touchdoh.fsd.utils.AppUtils;
import com.briterel.touchdoh.fsd.utils.Constants;

import java.util.List;

/**
 * streetView, sprites and bottomMenuFragment are used here without being declared, so they are
 * inherited from StreetActivity; the overridden methods below answer hooks declared further up the
 * hierarchy.
 */
public class MainActivity extends StreetActivity {

    /**
     * Intent extra keys. For the review flag only the presence of a non-null value matters. The
     * daily message value is the text shown in its dialog, and the transaction id is read as an
     * int in initializeStreetScene.
     */
    public static final String PERIODIC_REVIEW__NOTIF_FLAG =
            "PERIODIC_REVIEW__NOTIF_FLAG";
    public static final String DAILY_MESSAGE_FLAG = "DAILY_MESSAGE_FLAG";
    public static final String MPESA_TRANSACTION_ID = "MPESA_TRANSACTION_ID";
    /**
     * Stays true until the intro zoom completes, or until showCharacterInfo or
     * bottomMenuOpenTranslateStreetView cut it short. While true, those two set the scale
     * themselves instead of only panning.
     */
    private boolean zoomingStreet = true;
    private FrameLayout blackOverlay;
    private ImageView characterLogo;
    private TextView characterNameTV, characterSummaryTV;
    /**
     * Null whenever no character info is shown; a second showCharacterInfo call with this same
     * sprite opens its detail screen instead of reselecting it.
     */
    private Sprite selectedSprite;
    /**
     * characterInfoShown is set by showCharacterInfo and cleared by hideCharacterInfo.
     * transactionScreenOpen is set from outside through setTransactionScreenOpen. enableCentering
     * blocks centerStreet until the intro zoom is done. reallocateDisabledCharacters records that
     * the reallocation prompt was already shown once. continueMusic is read in onPause and reset
     * in onResume.
     */
    private boolean characterInfoShown, transactionScreenOpen,
            enableCentering, reallocateDisabledCharacters, continueMusic;
    private TopBarFragment topBarFragment;
    private View dialogueBox;
    private ImageButton closeDialogBoxButton;
    private MpesaDialogFragment mpesaDialogFragment;
    /**
     * Kept so the endless alpha pulse can be cancelled before a new one starts and again in
     * onDestroy.
     */
    private ObjectAnimator reviewPulse;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Obtain the shared Tracker instance.
        mTracker = Application.getInstance().getDefaultTracker();

        dialogueBox = findViewById(R.id.dialogueBox);
        // Giving the box a click listener makes it clickable, so taps on it are consumed and do
        // not reach the street view underneath.
        dialogueBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });

        blackOverlay = findViewById(R.id.black_overlay);
        characterLogo = findViewById(R.id.characterLogo);
        characterNameTV = findViewById(R.id.characterNameTV);
        characterSummaryTV = findViewById(R.id.characterSummaryTV);
        // Both fragments come from the layout, so they exist as soon as setContentView returns and
        // can be used in the listeners below.
        topBarFragment = (TopBarFragment) getSupportFragmentManager().
                findFragmentById(R.id.topBarFragment);
        bottomMenuFragment = (BottomMenuFragment) getSupportFragmentManager().
                findFragmentById(R.id.bottomMenuFragment);

        closeDialogBoxButton = findViewById(R.id.closeDialogBoxButton);
        closeDialogBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCharacterInfo();
            }
        });

        // Tapping anywhere on the review box opens the review screen; only its close button hides
        // it.
        final View periodicReviewDialogBox = findViewById(R.id.periodicReviewDialogueBox);
        periodicReviewDialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PeriodicReviewActivity.class));
            }
        });
        findViewById(R.id.closePeriodicReviewDialogBoxButton).
                setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodicReviewDialogBox.setVisibility(View.GONE);
            }
        });
        // Passing the current selection makes showCharacterInfo see the same sprite again, which
        // takes its branch that opens CharacterActivity.
        findViewById(R.id.characterInfoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCharacterInfo(selectedSprite);
            }
        });
        final View tipDialogBox = findViewById(R.id.tipDialogue);
        tipDialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });
        findViewById(R.id.closeTipDialogBoxButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialogBox.setVisibility(View.GONE);
            }
        });

        // The tip shows only on the first launch. A missing row for this class's simple name shows
        // the box and creates the row, so later launches find it and skip the tip.
        final TipDMDAO tipDMDAO = new TipDMDAOImpl();
        if (tipDMDAO.readField( "activity",
                this.getClass().getSimpleName()).isEmpty()) {
            tipDialogBox.setVisibility(View.VISIBLE);
            tipDMDAO.create(new TipDM(this.getClass().getSimpleName()));
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeightPx = metrics.heightPixels;
        // The minimum scale is the screen height divided by 4840, for example 1920 / 4840 ≈ 0.397.
        // With SCALE_TYPE_CUSTOM the view uses this value as its lower bound.
        float minimumScale = screenHeightPx / 4840f;

        streetView = findViewById(R.id.streetView);
        streetView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        streetView.setMinScale(minimumScale);
        streetView.setImage(ImageSource.asset("streetscape.jpg"));
        // Pinch zoom is off; the scale changes here only through the animateScaleAndCenter calls
        // below.
        streetView.setZoomEnabled(false);
        streetView.setDrawDialoguesEnabled(true);
        // Scene setup waits for onReady because the centring points use getSWidth and getSHeight,
        // which the library reports only after the image is loaded.
        streetView.setOnImageEventListener(
                new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                    @Override
                    public void onReady() {
                        super.onReady();
                        initializeStreetScene();
                    }
                }
        );

        // When a finger lifts after panning, the camera springs back. It goes to the raised
        // position if the menu or a transaction screen is open, to the selected character if one
        // is shown, and otherwise to the street centre. Returning false leaves the event to the
        // view's own pan handling.
        streetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (bottomMenuFragment.isBottomMenuOpen() ||
                            transactionScreenOpen) {
                        bottomMenuOpenTranslateStreetView();
                    } else {
                        if (characterInfoShown) {
                            centerCharacter();
                        } else {
                            centerStreet();
                        }
                    }
                }
                return false;
            }
        });

        // The review flag wins over the daily message when both are present. The daily message
        // dialog is wired up only on this path, so its close button has no listener otherwise.
        if (getIntent().getStringExtra(
                PERIODIC_REVIEW__NOTIF_FLAG) != null) {
            startActivity(new Intent(this, PeriodicReviewActivity.class));
        } else if (getIntent().getStringExtra(
                DAILY_MESSAGE_FLAG) != null){
            final View dailyMsgDialogBox =
                    findViewById(R.id.dailyMessageDialogue);
            final TextView dailyMsgTV =
                    findViewById(R.id.dailyMsgTV);
            dailyMsgDialogBox.setVisibility(View.VISIBLE);
            dailyMsgDialogBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
            dailyMsgTV.
                    setText(getIntent().getStringExtra(DAILY_MESSAGE_FLAG));
            findViewById(R.id.closeDailyMessageDialogBoxButton).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dailyMsgDialogBox.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Runs once from onReady. setSprites must come before setPlayerBalance because the balance
     * loop writes into the sprites array. A transaction type that is neither receive, spend nor
     * withdraw opens nothing.
     */
    public void initializeStreetScene() {
        fadeOutBlackOverlay();
        setSprites();
        setPlayerBalance();
        topBarFragment.slideIn();
        bottomMenuFragment.slideIn();
        zoomInStreet();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // getInt returns 0 for a missing key, so an intent without the id also lands in the
            // else branch below.
            int mpesaId = b.getInt(MPESA_TRANSACTION_ID);
            if (mpesaId > 0) {
                MpesaDM tx = new MpesaDM();
                tx.setId(mpesaId);
                MpesaDMDAO mpesaDMDAO = new MpesaDMDAOImpl();
                // read fills tx in place from the row with this id; the type is then read back
                // from the same object.
                mpesaDMDAO.read(tx);
                int transactionType = tx.getTx_type();
                if (transactionType == MpesaSms.TX_RECEIVE) {
                    showReceiveFragment(tx);
                } else if (transactionType == MpesaSms.TX_SPEND ||
                        transactionType == MpesaSms.TX_WITHDRAW) {
                    showSpendFragment(tx);
                }
            } else {
                // activity was not started with an mpesa transaction
                showUnhandledActivityDialog();
            }
        } else {
            // activity was started without extras
            showUnhandledActivityDialog();
        }
    }

    /**
     * Called after the scene starts and again on every onStart once the image is ready. It
     * dismisses any earlier Mpesa dialog first so repeated calls do not stack it. It then may show
     * the review prompt, and finally chooses between the reallocation flow and the Mpesa dialog.
     */
    public void showUnhandledActivityDialog() {
        if (mpesaDialogFragment != null) {
            mpesaDialogFragment.dismiss();
        }

        // get(0) throws on an empty user table, so a user row has to exist before this runs.
        UserDM user = (UserDM) new UserDMDAOImpl().
                readAll().get(0);
        // The stored value is in seconds and is converted to milliseconds.
        long lastReview = user.getLastPeriodicReview() * 1000L;
        // Example: a stored 1,000,000 s becomes 1,000,000,000 ms, and the box appears once the
        // current time is at least PERIODIC_REVIEW_INTERVAL past that.
        if (System.currentTimeMillis() - lastReview >=
                Constants.PERIODIC_REVIEW_INTERVAL) {
            final View periodicReviewDialogBox = findViewById(R.id.periodicReviewDialogueBox);
            periodicReviewDialogBox.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator
                    .ofFloat(periodicReviewDialogBox, "alpha",
                            0, 1)
                    .setDuration(1200);
            anim.start();
            anim = ObjectAnimator.ofFloat(findViewById(R.id
                    .dialogBg2), "alpha", 1, 0
            ).setDuration(3000);
            // Pulses the background alpha between 1 and 0 indefinitely, every 3 s each way. The
            // pulse of an earlier call is stopped first, so one runs at most.
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            if (reviewPulse != null) {
                reviewPulse.cancel();
            }
            reviewPulse = anim;
            anim.start();
        }

        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        List<ModelDM> characters = characterDMDAO.
                readAll();
        boolean hasDisabledCashCharacters = false;
        // Stops at the first inactive character that still holds a positive balance; one is enough
        // to trigger the flow.
        for (ModelDM character: characters) {
            if (!((CharacterDM)character).isActive() &&
                    ((CharacterDM)character).getBalance() > 0) {
                hasDisabledCashCharacters = true;
                break;
            }
        }
        // Two-step rule: the first call that finds such characters only sets the flag and opens
        // the reallocation fragment. A later call that still finds them clears the flag and sends
        // the user to the character settings screen instead.
        if (hasDisabledCashCharacters &&
                reallocateDisabledCharacters) {
            reallocateDisabledCharacters = false;
            Intent intent = new Intent(MainActivity.this,
                    SettingsActivity.class);
            intent.putExtra("CHARACTER_SETTINGS_FLAG",
                    "CHARACTER_SETTINGS_FLAG");
            startActivity(intent);
        } else {
            reallocateDisabledCharacters = hasDisabledCashCharacters;
            if (reallocateDisabledCharacters) {
                // Runs on the UI thread 500 ms later through the street view's handler, after the
                // code above has returned.
                streetView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showReAllocateDohFragment();
                    }
                }, 500);
            } else {
                MpesaDMDAO mpesaDMDAO = new MpesaDMDAOImpl();
                if (!mpesaDMDAO.readAll().isEmpty()) {
                    // This dialog goes through the framework fragment manager, while the menu
                    // fragments use the support manager. goBack pops only the support back stack.
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    ft.addToBackStack(null);
                    mpesaDialogFragment = new MpesaDialogFragment();
                    // Not cancelable, so back and outside taps leave it open; the next call to
                    // this method dismisses it at the top.
                    mpesaDialogFragment.setCancelable(false);
                    mpesaDialogFragment.show(ft, "dialog");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the image is not ready yet, and onReady takes care of setup. On later
        // starts, such as returning from another screen, balances and checks are refreshed here.
        if (streetView.isReady()) {
            setPlayerBalance();
            showUnhandledActivityDialog();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Each back press undoes one layer in this order: character info, then the top transaction
     * fragment, then the open bottom menu. With none of them open, the app restarts at the splash
     * screen.
     */
    public void goBack() {
        if (characterInfoShown) {
            hideCharacterInfo();
        } else if (transactionScreenOpen) {
            getSupportFragmentManager().popBackStack();
        } else if (bottomMenuFragment.isBottomMenuOpen()) {
            bottomMenuFragment.animateBottomMenuClose();
        } else {
            Intent intent = new Intent(getApplicationContext(),
                    SplashActivity.class);
            // NEW_TASK with CLEAR_TASK finishes the current task, this activity included, before
            // the splash screen starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            startActivity(intent);
        }
    }

    @Override
    public void setTransactionScreenOpen(boolean transactionScreenOpen) {
        this.transactionScreenOpen = transactionScreenOpen;
    }

    /**
     * Sums the balances of all active characters and updates the amount and
     * diary notification of each matching sprite
     */
    public void setPlayerBalance() {
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        // Only active characters count toward the total; inactive balances are left out.
        List<ModelDM> characters = characterDMDAO.
                readField("active", 1);
        float totalAmount = 0;
        boolean diaryNotif = false;
        for (ModelDM model: characters) {
            CharacterDM character = (CharacterDM) model;
            totalAmount += character.getBalance();
            for (Sprite sprite : sprites) {
                // substring(3) drops the three-character "Mr " or "Ms " prefix that getName adds,
                // so a sprite named "Mr Ken" matches the character named "ken" regardless of case.
                if (sprite.getName().substring(3).equalsIgnoreCase(character.getName())) {
                    sprite.setAmount(character.getBalance());
                    sprite.setDiaryNotification(character.isNewDiaryEntry());
                    // After the first character with a new diary entry, the flag stays true.
                    // animateNotif then runs once after the loop, however many characters have
                    // entries.
                    if (!diaryNotif && character.isNewDiaryEntry()) {
                        diaryNotif = true;
                    }
                }
            }
        }
        if (diaryNotif) {
            streetView.animateNotif();
        }
        // Example: active balances of 150 and 50.5 give a top-bar total of 200.5.
        topBarFragment.setBalance(totalAmount);
    }

    public void spriteNotificationTapped(Sprite sprite) {
        // Passes the prefixed sprite name and -1 as the transaction id.
        Intent intent = new Intent(this, CharacterTransactionActivity.class);
        intent.putExtra("CHARACTER_NAME", sprite.getName());
        intent.putExtra("TRANSACTION_ID", -1);
        startActivity(intent);
    }

    private void setSprites() {
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        List<ModelDM> characters = characterDMDAO.readField("active", 1);
        // The sprite array is rebuilt from scratch, sized to the number of active characters, and
        // the position table is requested for that same count, so index i lines up in both.
        sprites = new Sprite[characters.size()];
        int[][] streetSceneSpritePositions =
                AppUtils.getStreetSceneSpritePositions(characters.size());
        Resources r = getResources();
        for (int i=0;i<characters.size();i++) {
            CharacterDM character = (CharacterDM)characters.get(i);
            // The gender-prefixed name is for resource and size lookups. The sprite gets the bare
            // name and adds the same prefix itself in getName().
            String name = (character.getGender() == CharacterDM.GENDER_MALE ? "Mr " : "Ms ") +
                    character.getName();
            int[] spriteRect = AppUtils.getCharacterSpriteSize(name);
            // The scale depends on the character count and the index. Both frame dimensions are
            // multiplied by it and rounded to whole pixels.
            float sizeScale = AppUtils.getCharacterSpriteSizeScale(characters.size(),
                    i);
            String nickname;
            if (character.getGender() == CharacterDM.GENDER_MALE) {
                nickname = character.getMaleNickname();
            } else {
                nickname = character.getFemaleNickname();
            }
            sprites[i] = new Sprite(character.getId(), character.getName(),
                    nickname,
                    character.getGender(), character.getDescription(),
                    streetSceneSpritePositions[i][0],
                    streetSceneSpritePositions[i][1],
                    BitmapFactory.decodeResource(r,
                            AppUtils.getCharacterProfileRes(name)),
                    BitmapFactory.decodeResource(r,
                            AppUtils.getCharacterImageRes(name)),
                    Math.round(spriteRect[0] * sizeScale),
                    Math.round(spriteRect[1] * sizeScale),
                    1, 0,
                    100);
            sprites[i].setDiaryNotification(character.isNewDiaryEntry());
            sprites[i].setAmount(character.getBalance());
        }
        streetView.setSprites(sprites);
    }

    @Override
    public void showTopBar() {
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().
                beginTransaction();
        // The same enter and exit animations are set here and in hideTopBar. The show is added
        // only when the bar is hidden, so a visible bar gets an empty commit.
        // commitAllowingStateLoss lets this run even after the activity state has been saved.
        ft.setCustomAnimations(R.anim.top_bar_slide_in, R.anim.top_bar_slide_out);
        if (topBarFragment.isHidden()) {
            ft.show(topBarFragment);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void hideTopBar() {
        // Hiding the top bar also removes the review prompt, which would otherwise stay on screen
        // over a full-screen transaction view.
        findViewById(R.id.periodicReviewDialogueBox).
                setVisibility(View.GONE);
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().
                beginTransaction();
        ft.setCustomAnimations(R.anim.top_bar_slide_in, R.anim.top_bar_slide_out);
        if (!topBarFragment.isHidden()) {
            ft.hide(topBarFragment);
        }
        ft.commitAllowingStateLoss();
    }

    private void fadeOutBlackOverlay() {
        // The overlay goes from opaque to transparent over one second, revealing the street as the
        // intro zoom starts.
        ObjectAnimator anim = ObjectAnimator.ofFloat(blackOverlay, "alpha", 1, 0).setDuration(
                1000);
        anim.start();
    }

    private void zoomInStreet() {
        // The intro zoom targets 1.4 times the current scale, for example 0.397 to about 0.556,
        // around the point at half the width and 45% of the height. It runs for 8 s and ignores
        // gestures. Only its completion enables centring and clears zoomingStreet.
        float zoomedInScale = streetView.getScale() * 1.4f;
        streetView.animateScaleAndCenter(zoomedInScale,
                new PointF(streetView.getSWidth() * .5f,
                        streetView.getSHeight() * .45f)
        )
                .withDuration(8000)
                .withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                .withInterruptible(false)
                .withOnAnimationEventListener(new
                        SubsamplingScaleImageView.DefaultOnAnimationEventListener() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        enableCentering = true;
                        zoomingStreet = false;
                    }
                })
                .start();
    }

    /**
     * Does nothing until the intro zoom has finished or been cut short. After that it pans,
     * without zooming, back to the same 45% point over 5 s, and a touch can interrupt it.
     */
    public void centerStreet() {
        if (enableCentering) {
            streetView.animateCenter(
                    new PointF(streetView.getSWidth() * .5f,
                            streetView.getSHeight() * .45f)
            )
                    .withDuration(5000)
                    .withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                    .withInterruptible(true)
                    .start();
        }
    }

    /**
     * Centres on a point at 55% of the height instead of 45%, which moves the scene up above the
     * open menu. Open character info is closed first so its dialog does not sit under the menu.
     */
    public void bottomMenuOpenTranslateStreetView() {
        if (characterInfoShown) {
            hideCharacterInfo();
        }
        if (isZoomingStreet()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeightPx = metrics.heightPixels;
            float minimumScale = screenHeightPx / 4840f;
            // If the intro zoom is still running, it is replaced by a 300 ms jump to the minimum
            // scale times 1.4, for example 0.397 × 1.4 ≈ 0.556, and the flags are updated as if
            // the intro had finished.
            float zoomedInScale = minimumScale * 1.4f;
            enableCentering = true;
            zoomingStreet = false;
            streetView.animateScaleAndCenter(zoomedInScale,
                    new PointF(streetView.getSWidth() * .5f,
                            streetView.getSHeight() * .55f)
            )
                    .withDuration(300)
                    .withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                    .withInterruptible(true)
                    .start();
        } else {
            streetView.animateCenter(
                    new PointF(streetView.getSWidth() * .5f,
                            streetView.getSHeight() * .55f)
            )
                    .withDuration(300)
                    .withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                    .withInterruptible(true)
                    .start();
        }
    }

    @Override
    public void bottomMenuCloseTranslateStreetView() {
        // Returns to the 45% centre used by the intro and centerStreet, undoing the raised
        // position.
        streetView.animateCenter(
                new PointF(streetView.getSWidth() * .5f,
                        streetView.getSHeight() * .45f)
        )
                .withDuration(300)
                .withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                .withInterruptible(true)
                .start();
    }

    private void centerCharacter() {
        // The target is the horizontal middle of the sprite's frame at the sprite's y coordinate.
        // The dialogue box only appears once the pan completes, so it never shows while the view
        // is still moving.
        streetView.animateCenter(
                new PointF(selectedSprite.getX() + (selectedSprite.getFrameWidth() * .5f),
                        selectedSprite.getY())
        )
                .withDuration(300)
                .withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                .withInterruptible(true)
                .withOnAnimationEventListener(new
                        SubsamplingScaleImageView.DefaultOnAnimationEventListener() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        dialogueBox.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    /**
     * Expects a selected sprite, since it is dereferenced here. The street is recentred only when
     * the menu is closed; an open menu keeps its raised position.
     */
    public void hideCharacterInfo() {
        characterInfoShown = false;
        dialogueBox.setVisibility(View.GONE);
        selectedSprite.setSelected(false);
        selectedSprite = null;
        if (!bottomMenuFragment.isBottomMenuOpen()) {
            centerStreet();
        }
    }

    @Override
    public void showCharacterInfo(Sprite sprite) {
        // A second call with the already selected sprite opens its detail screen. A different
        // sprite replaces the selection, closes the menu, fills the dialogue box and pans to the
        // new sprite.
        if (selectedSprite == sprite) {
            Intent intent = new Intent(this, CharacterActivity.class);
            intent.putExtra("CHARACTER_NAME", selectedSprite.getName());
            startActivity(intent);
        } else {
            if (selectedSprite != null) {
                selectedSprite.setSelected(false);
            }
            if (bottomMenuFragment.isBottomMenuOpen()) {
                bottomMenuFragment.animateBottomMenuClose();
            }
            selectedSprite = sprite;
            selectedSprite.setSelected(true);
            characterLogo.setImageBitmap(selectedSprite.getProfBitmap());
            characterNameTV.setText(selectedSprite.getNickname().toUpperCase());
            characterSummaryTV.setText(selectedSprite.getAbout().toUpperCase());
            // The box is hidden while the camera moves and is shown again by the animation's
            // onComplete.
            dialogueBox.setVisibility(View.GONE);
            // If the intro zoom is still running, this replaces it with a 300 ms zoom to the
            // minimum scale times 1.4 centred on the sprite, and marks the intro as finished.
            if (zoomingStreet) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenHeightPx = metrics.heightPixels;
                float minimumScale = screenHeightPx / 4840f;
                float zoomedInScale = minimumScale * 1.4f;
                enableCentering = true;
                zoomingStreet = false;
                streetView.animateScaleAndCenter(zoomedInScale,
                        new PointF(selectedSprite.getX() + (selectedSprite.getFrameWidth() *
                                .5f),
                                selectedSprite.getY())
                )
                        .withDuration(300)
                        .withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                        .withInterruptible(true)
                        .withOnAnimationEventListener(new
                                SubsamplingScaleImageView.DefaultOnAnimationEventListener() {
                            @Override
                            public void onComplete() {
                                super.onComplete();
                                dialogueBox.setVisibility(View.VISIBLE);
                            }
                        })
                        .start();
            } else {
                centerCharacter();
            }
        }
        // Set on both branches, including the one that opens CharacterActivity.
        characterInfoShown = true;
    }

    /**
     * A null transaction opens an empty receive form; otherwise the form is opened for the stored
     * transaction's id. The street is raised first if the menu is closed. replace plus
     * addToBackStack lets back return to the previous step.
     */
    public void showReceiveFragment(MpesaDM transaction) {
        if (!bottomMenuFragment.isBottomMenuOpen()) {
            bottomMenuOpenTranslateStreetView();
        }
        Fragment fragment = transaction == null ? new ReceiveFragment() :
                ReceiveFragment.newInstance(transaction.getId());
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().
                beginTransaction();
        ft.replace(R.id.menu_action_fragment, fragment);
        ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showAllocateReceiveFragment(int mpesaId, float totalAmount) {
        // Unlike showReceiveFragment, this does not move the street view; it only swaps the
        // fragment in the shared container.
        Fragment fragment = AllocateReceiveFragment.newInstance(mpesaId, totalAmount);
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().
                beginTransaction();
        ft.replace(R.id.menu_action_fragment, fragment);
        ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void showSpendFragment(MpesaDM transaction) {
        if (!bottomMenuFragment.isBottomMenuOpen()) {
            bottomMenuOpenTranslateStreetView();
        }
        // Same pattern as showReceiveFragment, with a null transaction opening an empty spend
        // form.
        Fragment fragment = transaction == null ? new SpendFragment() :
                SpendFragment.newInstance(transaction.getId());
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().
                beginTransaction();
        ft.replace(R.id.menu_action_fragment, fragment);
        ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void showAllocateSpendFragment(int mpesaId, float totalAmount) {
        // Swaps in the allocation step for a spend and adds it to the back stack; the street
        // position is left as it is.
        Fragment fragment = AllocateSpendFragment.newInstance(mpesaId,
                totalAmount);
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().
                beginTransaction();
        ft.replace(R.id.menu_action_fragment, fragment);
        ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void showReAllocateDohFragment() {
        // Opened from showUnhandledActivityDialog after its 500 ms delay. The street is raised
        // first so the scene stays visible above the menu.
        if (!bottomMenuFragment.isBottomMenuOpen()) {
            bottomMenuOpenTranslateStreetView();
        }
        Fragment fragment = new ReAllocateDohFragment();
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().
                beginTransaction();
        ft.replace(R.id.menu_action_fragment, fragment);
        ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void showConfirmTransactionFragment(int mpesaId, String[] characterNames,
                                               float[] characterAmounts, float[] characterBalances,
                                               int transactionType, float totalAmount,
                                               boolean[] charactersActive) {
        // All arrays and values are passed unchanged to the confirmation fragment, which replaces
        // the current step on the back stack.
        Fragment fragment = ConfirmTransactionFragment.newInstance(mpesaId, characterNames,
                characterAmounts,
                characterBalances, transactionType, totalAmount, charactersActive);
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().
                beginTransaction();
        ft.replace(R.id.menu_action_fragment, fragment);
        ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public boolean isZoomingStreet() {
        return zoomingStreet;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen-view hit is sent on every resume, not only the first.
        mTracker.setScreenName("Street Scene");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        continueMusic = false;
        // Restarts music at full volume and clears continueMusic, so the next pause stops the
        // music unless the flag is set again before it.
        MusicManager.start(this, 0);
        MusicManager.updateVolume(1.0f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!continueMusic) {
            MusicManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The review pulse repeats forever, so it is cancelled here to stop it from running after
        // the activity is gone.
        if (reviewPulse != null) {
            reviewPulse.cancel();
        }
    }
}
