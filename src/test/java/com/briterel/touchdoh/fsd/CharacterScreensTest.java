/*
 * Tests CharacterActivity, EditCharacterActivity and CharacterSettingsActivity against the
 * database set up by setUpUser. Screens are opened with a CHARACTER_NAME extra through open,
 * driven by clicks and touch events, and checked against rows read back with character. The
 * settings screen's sprites load through AsyncTask, so openSettings runs them inline and idles the
 * main looper before returning.
 */
package com.briterel.touchdoh.fsd;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.PeriodicReviewDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The character screen, its edit screen and the character settings. */
public class CharacterScreensTest extends AppCase {

    @Test
    public void characterScreenShowsTheCharacterWithItsLatestMood() {
        setUpUser(100, 200, 300);
        // A sad review two hours ago and a happy one a minute ago, so the happy one is the latest.
        review(PeriodicReviewDM.SAD_MOOD, 7200);
        review(PeriodicReviewDM.HAPPY_MOOD, 60);
        CharacterActivity screen = open(CharacterActivity.class, "Ms Mahitaji");
        assertEquals("MS MAHITAJI", Screens.text(screen, R.id.characterNameTV));
        // Mahitaji is the first character, whose balance setUpUser set to 100.
        assertEquals("100", Screens.text(screen, R.id.balanceTV));
        ImageView mood = screen.findViewById(R.id.moodIV);
        assertEquals(R.mipmap.happy_mood, shadowOf(mood.getDrawable()).getCreatedFromResId());
        // On this first opening the tip is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tipDialogue).getVisibility());
        Screens.click(screen, R.string.diary);
        Intent diary = Screens.nextIntent(screen);
        assertEquals(CharacterTransactionActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals("Ms Mahitaji", diary.getStringExtra("CHARACTER_NAME"));
        // the tip is shown once only
        assertEquals(View.GONE, open(CharacterActivity.class, "Ms Mahitaji").findViewById(R.id.tipDialogue).getVisibility());
    }

    @Test
    public void editFromTheCharacterScreenIsSavedAndReturnsToTheStreet() {
        setUpUser(100);
        CharacterActivity screen = open(CharacterActivity.class, "Ms Mahitaji");
        Screens.click(screen, R.string.edit);
        // Screens.next returns the activity that the edit click started.
        EditCharacterActivity edit = (EditCharacterActivity) Screens.next(screen);
        // Character 0 has gender 1, so the switch moves it to gender 0 and shows the male
        // nickname.
        edit.findViewById(R.id.switchBt).performClick(); // to Mr
        assertEquals("MR MAHITAJI", Screens.text(edit, R.id.nameEditText));
        // The name field is disabled until this edit button is pressed.
        Screens.click(edit, R.string.edit); // the name's
        assertTrue(edit.findViewById(R.id.nameEditText).isEnabled());
        enter(edit, R.id.nameEditText, "Bwana Mahitaji");
        enter(edit, R.id.descriptionEditText, "Pays the rent");
        Screens.click(edit, R.string.ok);
        CharacterDM saved = character(0);
        assertEquals(0, saved.getGender());
        assertEquals("Bwana Mahitaji", saved.getMaleNickname());
        // Only the nickname of the gender being shown changes; the other keeps its setUpUser
        // value.
        assertEquals("Ms Mahitaji", saved.getFemaleNickname());
        assertEquals("Pays the rent", saved.getDescription());
        Intent street = Screens.nextIntent(edit);
        assertEquals(MainActivity.class.getName(), street.getComponent().getClassName());
        // CLEAR_TOP returns to the main screen already on the stack instead of stacking a new one
        // on top.
        assertTrue((street.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void emptyFieldsKeepTheOldValues() {
        setUpUser(100);
        String description = character(0).getDescription();
        EditCharacterActivity edit = open(EditCharacterActivity.class, "Ms Mahitaji");
        // Empty text is taken to mean no change, so the stored nickname and description stay.
        enter(edit, R.id.nameEditText, "");
        enter(edit, R.id.descriptionEditText, "");
        Screens.click(edit, R.string.ok);
        assertEquals("Ms Mahitaji", character(0).getFemaleNickname());
        assertEquals(description, character(0).getDescription());
    }

    @Test
    public void settingsToggleActiveAndGenderAndSaveOnOk() {
        setUpUser(100, 200, 300);
        CharacterSettingsActivity settings = openSettings();
        // Child 3 is the fourth character, which is inactive because only three balances were
        // given, so it shows 0 KSH.
        View savings = ((ViewGroup) settings.findViewById(R.id.characterLayout)).getChildAt(3);
        assertEquals("0 KSH", Screens.text(savings, R.id.characterAmountTV));
        // A single tap shows the character's description in the dialogue box.
        savings.findViewById(R.id.characterIV).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.dialogueBox).getVisibility());
        assertEquals(character(3).getDescription().toUpperCase(), Screens.text(settings, R.id.characterSummaryTV));
        // A double tap toggles whether the character is active; here it turns it on.
        doubleTap(savings.findViewById(R.id.characterIV));
        assertEquals(View.VISIBLE, savings.findViewById(R.id.characterPickedIV).getVisibility());
        ((SwitchCompat) savings.findViewById(R.id.switchBt)).performClick();
        assertEquals("MS SAVINGS", Screens.text(savings, R.id.characterNameTV));
        // Changes are stored only when OK is pressed.
        settings.findViewById(R.id.ok_button).performClick();
        assertTrue(character(3).isActive());
        assertEquals(1, character(3).getGender());
        Intent street = Screens.nextIntent(settings);
        assertEquals(MainActivity.class.getName(), street.getComponent().getClassName());
    }

    @Test
    public void backInSettingsDiscardsTheChanges() {
        setUpUser(100, 200, 300);
        CharacterSettingsActivity settings = openSettings();
        View mahitaji = ((ViewGroup) settings.findViewById(R.id.characterLayout)).getChildAt(0);
        // Mahitaji starts active, so the double tap turns it off.
        doubleTap(mahitaji.findViewById(R.id.characterIV));
        assertEquals(View.INVISIBLE, mahitaji.findViewById(R.id.characterPickedIV).getVisibility());
        Screens.click(settings, R.string.back);
        assertTrue(settings.isFinishing());
        // Back finishes the screen without saving, so the stored character is still active.
        assertTrue(character(0).isActive());
    }

    static <T extends Activity> T open(Class<T> screen, String characterName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("CHARACTER_NAME", characterName);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static CharacterSettingsActivity openSettings() {
        // The sprites load inline, and the looper is idled so their results are applied.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the sprites load at once
        CharacterSettingsActivity settings = Robolectric.buildActivity(CharacterSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each a down and an up 30 ms apart at (5, 5), which reads as a
        // double tap.
        for (long at : new long[]{0, 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t + at, t + at, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t + at, t + at + 30, MotionEvent.ACTION_UP, 5, 5, 0));
        }
    }

    private static void review(int mood, int secondsAgo) {
        PeriodicReviewDM review = new PeriodicReviewDM(1, 0, 0, 0, 0, 0, 0, mood, "");
        // Backdated by secondsAgo, so the timestamps decide which mood is the latest.
        review.setModifiedDateTimeStamp((int) (System.currentTimeMillis() / 1000) - secondsAgo);
        new PeriodicReviewDMDAOImpl().create(review);
    }

    private static CharacterDM character(int index) {
        // The index follows setUpUser's creation order, as the asserts rely on: 0 is Mahitaji and
        // 3 is Savings.
        return (CharacterDM) new CharacterDMDAOImpl().readAll().get(index);
    }

    private static void enter(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
