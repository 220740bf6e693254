/*
 * Tests the street scene in MainActivity through StreetCase's frames, taps, clicks and Back. The
 * tests cover the sprites built per character and their balances, the info box and the character
 * screen opened by taps, the diary bubble, and tips that show only on the first visit. They also
 * cover the daily message and periodic review prompts, the order in which Back closes things, and
 * the money pile waiting for bitmaps decoded on a background executor. started() and
 * getNextStartedActivity take the intent from the shadow, so each started activity is checked
 * once.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.View;

import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The street scene (job 5). */
public class StreetTest extends StreetCase {

    @Test
    public void spritesShowBalancesTapShowsInfoAndSecondTapOpensTheCharacter() throws Exception {
        // One sprite is built per character, in order: the second carries 200, and 100 + 200 + 300
        // gives the 600 KSH total.
        setUpUser(100, 200, 300);
        openStreet();
        Sprite[] sprites = main.getSprites();
        assertEquals(3, sprites.length);
        assertEquals(200f, sprites[1].getAmount(), 0);
        assertEquals("600 KSH", text(R.id.balanceTV));
        assertEquals(View.GONE, visibility(R.id.periodicReviewDialogueBox));
        click(R.id.settingsButton);
        assertEquals(SettingsActivity.class.getName(), started());

        // The tip box shows on a first visit, so it is closed before the street is tapped.
        click(R.id.closeTipDialogBoxButton);
        // The first tap shows the info box with the name in capitals. A second tap on the same
        // sprite starts the character screen and passes the name as typed.
        tap(sprites[1]);
        assertEquals(View.VISIBLE, visibility(R.id.dialogueBox));
        assertEquals("MR DUNDA", text(R.id.characterNameTV));
        tap(sprites[1]);
        Intent character = shadowOf(main).getNextStartedActivity();
        assertEquals(CharacterActivity.class.getName(), character.getComponent().getClassName());
        assertEquals("Mr Dunda", character.getStringExtra("CHARACTER_NAME"));
    }

    @Test
    public void diaryBubbleOpensTheNewestDiaryEntry() throws Exception {
        setUpUser(100, 200);
        // Dunda is flagged with a new diary entry and given one transaction, so that a bubble is
        // drawn over its sprite.
        CharacterDM dunda = character("Dunda");
        dunda.setNewDiaryEntry(true);
        new CharacterDMDAOImpl().update(dunda);
        new TransactionDMDAOImpl().create(new TransactionDM(dunda.getId(), 1, 50, 200, "", ""));
        openStreet();
        click(R.id.closeTipDialogBoxButton);
        Sprite sprite = main.getSprites()[1];
        // The bubble stands above the sprite's frame.
        PointF top = main.getStreetView().sourceToViewCoord(sprite.getX() + sprite.getFrameWidth() / 2f,
                sprite.getY());
        // The tap lands 90 px above the centre of the frame's top edge, where the bubble stands.
        tap(new PointF(top.x, top.y - 90));
        Intent diary = shadowOf(main).getNextStartedActivity();
        assertEquals(CharacterTransactionActivity.class.getName(), diary.getComponent().getClassName());
        // The default 0 differs from the expected -1, so this assert also proves that the extra
        // was set.
        assertEquals(-1, diary.getIntExtra("TRANSACTION_ID", 0));
    }

    @Test
    public void tipsShowOnlyTheFirstTime() throws Exception {
        setUpUser(100);
        openStreet();
        assertEquals(View.VISIBLE, visibility(R.id.tipDialogue));
        click(R.id.coin_button);
        View menuTip = main.getBottomMenuFragment().getView().findViewById(R.id.tipDialogue);
        assertEquals(View.VISIBLE, menuTip.getVisibility());

        // Opening the street again for the same user must hide both tips, so the first visit has
        // to be recorded.
        openStreet();
        assertEquals(View.GONE, visibility(R.id.tipDialogue));
        click(R.id.coin_button);
        menuTip = main.getBottomMenuFragment().getView().findViewById(R.id.tipDialogue);
        assertEquals(View.GONE, menuTip.getVisibility());
    }

    @Test
    public void dailyMessageExtraShowsItsDialog() throws Exception {
        setUpUser(100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        openStreet(intent.putExtra(MainActivity.DAILY_MESSAGE_FLAG, "Count your doh today"));
        assertEquals(View.VISIBLE, visibility(R.id.dailyMessageDialogue));
        assertEquals("Count your doh today", text(R.id.dailyMsgTV));
        click(R.id.closeDailyMessageDialogBoxButton);
        assertEquals(View.GONE, visibility(R.id.dailyMessageDialogue));
    }

    @Test
    public void reviewIsPromptedADayAfterTheLastOne() throws Exception {
        UserDM user = setUpUser(100);
        // The last review is set to exactly 24 hours ago, in epoch seconds narrowed to int, which
        // should be enough to show the prompt.
        user.setLastPeriodicReview((int) (System.currentTimeMillis() / 1000) - 24 * 3600);
        new UserDMDAOImpl().update(user);
        openStreet();
        assertEquals(View.VISIBLE, visibility(R.id.periodicReviewDialogueBox));
        click(R.id.periodicReviewDialogueBox);
        assertEquals(PeriodicReviewActivity.class.getName(), started());
    }

    @Test
    public void backClosesInfoBoxThenMenuThenRestartsSplash() throws Exception {
        setUpUser(100, 200);
        openStreet();
        click(R.id.closeTipDialogBoxButton);
        tap(main.getSprites()[0]);
        // Back closes the info box first, then the open bottom menu, and only then restarts the
        // splash screen.
        back();
        assertEquals(View.GONE, visibility(R.id.dialogueBox));
        click(R.id.coin_button);
        back();
        assertEquals(false, main.getBottomMenuFragment().isBottomMenuOpen());
        back();
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash intent must carry FLAG_ACTIVITY_CLEAR_TASK, tested as a bit of the flags.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void moneyPileWaitsForTheBitmapsDecodedInTheBackground() throws Exception {
        List<Runnable> streetBitmaps = new ArrayList<>();
        // Each AsyncTask is routed by inspecting the stack at submission time. Tasks submitted
        // from StreetView.initialise are held, and all others run on the normal thread pool.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            for (StackTraceElement at : new Throwable().getStackTrace()) {
                if (at.getClassName().equals(StreetView.class.getName()) && at.getMethodName().equals("initialise")) {
                    streetBitmaps.add(task); // held: the phone is slow to decode them
                    return;
                }
            }
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        setUpUser(100);
        openStreet();
        // Even with drawing of the pile enabled, no centre is known while the bitmaps are held.
        main.getStreetView().setDrawMoneyPileEnabled(true);
        frames(1);
        assertNull(main.getStreetView().getMoneyPileCenterLoc());
        // The first held task runs synchronously on the test thread. This fails if initialise
        // submitted no task.
        streetBitmaps.get(0).run();
        frames(1);
        assertNotNull(main.getStreetView().getMoneyPileCenterLoc());
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }
}
