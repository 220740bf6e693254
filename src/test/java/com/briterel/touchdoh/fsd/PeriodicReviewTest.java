/*
 * Drives the periodic review screens under Robolectric against a seeded database, checking both
 * what the screens show and what gets stored. Each test seeds a user whose last review was two
 * days back, plus transactions stamped at chosen second offsets from now. It then opens the street
 * screen or the review list directly and walks forward with the Screens helpers, which start
 * whatever intent the previous screen launched. The long flow goes from the street prompt through
 * summary, diary, mood and reason back to the list, then on to the reward. The other tests pin
 * down period sums, moving between periods and the reset of unfinished reviews.
 */
package com.briterel.touchdoh.fsd;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.impl.MchongoanoDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.PeriodicReviewDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.MchongoanoDM;
import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.utils.Constants;
import com.briterel.touchdoh.fsd.viewmodel.PeriodicReview;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.briterel.touchdoh.fsd.Screens.click;
import static com.briterel.touchdoh.fsd.Screens.next;
import static com.briterel.touchdoh.fsd.Screens.nextIntent;
import static com.briterel.touchdoh.fsd.Screens.text;
import static org.robolectric.Shadows.shadowOf;

public class PeriodicReviewTest extends AppCase {

    /**
     * Seconds in a day; every timestamp here is in whole seconds, to match now.
     */
    private static final long DAY = 86400L;
    /**
     * JUnit makes a new instance for each test, so each test takes this once and every seeded time
     * and assertion in it shares one reference point.
     */
    private final long now = System.currentTimeMillis() / 1000L;

    @Test
    public void oneCharacterIsReviewedFromTheStreetPromptToTheReward() throws Exception {
        // One character whose balance ends at 500; the two transactions below fall one day ago,
        // inside the period that began two days ago.
        reviewedTwoDaysAgo(500);
        transaction(1, 1, 300, now - DAY);
        transaction(1, 0, 200, now - DAY);
        // Every joke from the constants is stored so the reward has one to show; the later count
        // of locked jokes relies on all of them starting in the state this constructor gives.
        for (String joke : Constants.MCHONGOANOS) new MchongoanoDMDAOImpl().create(new MchongoanoDM(joke, true));
        startServer();
        MainActivity street = Robolectric.buildActivity(MainActivity.class).setup().get();
        street.findViewById(R.id.periodicReviewDialogueBox).performClick();
        Activity list = next(street);
        // Picks the first and only character row; next then opens the summary that this click
        // launched.
        shadowOf((ListView) list.findViewById(R.id.periodicReviewList)).performItemClick(0);
        Activity summary = next(list);
        // Only the 300 transaction counts as received; the 200 spend does not enter this figure.
        assertEquals("KES 300", text(summary, R.id.receiveAmountTV));
        Activity diary = next(click(summary, R.string.next));
        Activity mood = next(click(diary, R.string.next));
        mood.findViewById(R.id.happyMoodIV).performClick();
        Activity reason = next(click(mood, R.id.ok_button));
        RadioGroup reasons = (RadioGroup) reason.findViewById(R.id.radioGroup);
        reasons.getChildAt(0).performClick();
        list = next(click(reason, R.id.ok_button));

        PeriodicReviewDM review = (PeriodicReviewDM) new PeriodicReviewDMDAOImpl().readAll().get(0);
        // The happy face is stored as mood 2.
        assertEquals(2, review.getMood());
        // The opening balance is the closing balance with the period undone: 500 − 300 received +
        // 200 spent = 400.
        assertEquals(400, review.getOpeningBalance(), 0);
        assertEquals(500, review.getClosingBalance(), 0);
        // The server stand-in prints each request it stores.
        awaitSync();
        // The label of the first radio option reaches the server as the review's comment.
        assertTrue(serverLog.toString().contains("\"comment\":\"" + ((TextView) reasons.getChildAt(0)).getText()));
        // Back on the list, the reviewed row now shows the icon of the chosen mood.
        assertEquals(R.mipmap.happy_mood, row(list, 0).getMoodIconRes());

        // With every character reviewed, OK leads to the reward and stamps the review time.
        Activity reward = next(click(list, R.id.ok_button));
        UserDM user = (UserDM) new UserDMDAOImpl().readAll().get(0);
        assertTrue(user.getLastPeriodicReview() >= now);
        AlarmManager alarms = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
        // The next reminder is at least a day away, with 60 seconds of slack, scaled to
        // milliseconds because alarm trigger times are in ms.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > (now + DAY - 60) * 1000L);
        assertEquals(Constants.MCHONGOANOS[0], text(reward, R.id.mchongoanoTV));
        // Exactly one joke left the locked state, the first, which the reward shows.
        assertEquals(Constants.MCHONGOANOS.length - 1, new MchongoanoDMDAOImpl().readField("locked", 1).size());
        assertEquals(MchongoanoActivity.class.getName(), nextIntent(click(reward, R.string.jokes)).getComponent().getClassName());
    }

    @Test
    public void okIsRefusedUntilAllCharactersAreReviewed() {
        // Two characters, neither reviewed, so OK must be refused.
        UserDM user = setUpUser(100, 200);
        Activity list = Robolectric.buildActivity(PeriodicReviewActivity.class).setup().get();
        click(list, R.id.ok_button);
        assertEquals("Review all characters to continue", ShadowToast.getTextOfLatestToast());
        // The screen started last is still the PIN gate of the first start, not the reward.
        assertEquals(AuthenticateActivity.class.getName(), nextIntent(list).getComponent().getClassName());
        // The refusal leaves the stored review time untouched.
        assertEquals(user.getLastPeriodicReview(), ((UserDM) new UserDMDAOImpl().readAll().get(0)).getLastPeriodicReview());
    }

    @Test
    public void periodSumsCountReceivedAndSpentInsideThePeriodOnly() {
        reviewedTwoDaysAgo(100, 200);
        transaction(1, 1, 300, now - DAY);
        transaction(1, 0, 120, now - DAY);
        // Type 2 counts as neither received nor spent, so this 50 shows in no sum.
        transaction(1, 2, 50, now - DAY);
        // Three days ago is before the last review, so this 999 falls outside the period.
        transaction(1, 1, 999, now - 3 * DAY);
        // Character 2 spends 80 at the moment now; it counts in the period total but not in the
        // first row.
        transaction(2, 0, 80, now);
        Activity list = Robolectric.buildActivity(PeriodicReviewActivity.class).setup().get();
        PeriodicReview first = row(list, 0);
        assertEquals(300, first.getRecievedAmount(), 0);
        assertEquals(120, first.getSpentAmount(), 0);
        // Period totals run over all characters: received 300, spent 120 + 80 = 200.
        assertEquals(300, first.getPeriodTotalReceive(), 0);
        assertEquals(200, first.getPeriodTotalSpend(), 0);
    }

    @Test
    public void nextAndPrevOnTheSummaryRecomputeTheAmounts() {
        reviewedTwoDaysAgo(100, 200);
        transaction(1, 0, 100, now - DAY);
        // Five days back lies in the previous period, for both this 40 and character 2's 60.
        transaction(1, 0, 40, now - 5 * DAY);
        transaction(2, 0, 60, now - 5 * DAY);
        Activity list = Robolectric.buildActivity(PeriodicReviewActivity.class).setup().get();
        shadowOf((ListView) list.findViewById(R.id.periodicReviewList)).performItemClick(0);
        Activity summary = next(list);
        assertEquals("KES 100", text(summary, R.id.spentAmountTV));

        // The summary moves one period back in place, without starting a new screen.
        click(summary, R.string.prev_period);
        assertEquals("KES 40", text(summary, R.id.spentAmountTV));
        PieChart spent = (PieChart) summary.findViewById(R.id.spent_pie_chart);
        // 40 of the week's 100: the slices are 40 and 60.
        assertEquals(60, spent.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.01);
        // The amount handed to the next screen follows the period on show, not the one first
        // opened.
        assertEquals(40f, nextIntent(click(summary, R.string.next)).getFloatExtra("SPENT_AMOUNT", 0), 0);

        click(summary, R.string.next_period);
        assertEquals("KES 100", text(summary, R.id.spentAmountTV));
    }

    @Test
    public void aWeekBackEndsWhereTheShownPeriodStarts() {
        reviewedTwoDaysAgo(100, 200);
        // One hour before the last review, so this transaction belongs only to the previous
        // period.
        transaction(1, 0, 70, now - 2 * DAY - 3600);
        Activity list = Robolectric.buildActivity(PeriodicReviewActivity.class).setup().get();
        shadowOf((ListView) list.findViewById(R.id.periodicReviewList)).performItemClick(0);
        Activity summary = next(list);
        click(summary, R.string.prev_period);
        assertEquals("KES 70", text(summary, R.id.spentAmountTV));
        // Prev on the list shifts the list rows to the same earlier period.
        click(list, R.string.prev_period);
        assertEquals(70, row(list, 0).getSpentAmount(), 0);
    }

    @Test
    public void openingTheListWithoutTheCompletionFlagClearsThePeriodsReviews() {
        UserDM user = reviewedTwoDaysAgo(100, 200);
        // A stored review for character 1 covering this period, as if the period had been partly
        // reviewed.
        new PeriodicReviewDMDAOImpl().create(new PeriodicReviewDM(1, user.getLastPeriodicReview(), (int) now,
                0, 0, 0, 0, 2, "reason"));
        Activity list = Robolectric.buildActivity(PeriodicReviewActivity.class).setup().get();
        assertFalse(row(list, 0).isReviewed());
        assertTrue(new PeriodicReviewDMDAOImpl().readAll().isEmpty());
    }

    /** A set-up user whose last review was two days ago. */
    private UserDM reviewedTwoDaysAgo(float... balances) {
        UserDM user = setUpUser(balances);
        // Stored as int seconds, hence the cast.
        user.setLastPeriodicReview((int) (now - 2 * DAY));
        new UserDMDAOImpl().update(user);
        return user;
    }

    /**
     * Stores one transaction for the character and backdates its timestamp to time, so the period
     * filters place it where the test wants.
     */
    private static void transaction(int characterId, int type, float amount, long time) {
        TransactionDM transaction = new TransactionDM(characterId, type, amount, 0, "", "");
        transaction.setModifiedDateTimeStamp((int) time);
        new TransactionDMDAOImpl().create(transaction);
    }

    /**
     * The list's adapter item at that position, read as the view model the screen built.
     */
    private static PeriodicReview row(Activity list, int position) {
        return (PeriodicReview) ((ListView) list.findViewById(R.id.periodicReviewList)).getItemAtPosition(position);
    }
}
