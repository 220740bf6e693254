package com.briterel.touchdoh.fsd;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Plays the user and the host in tests: clicks views, types on PIN keys, starts what the app asks for. */
final class Screens {

    private Screens() {
    }

    /** Clicks the view with that id, or else the visible view showing that string. */
    static Activity click(Activity activity, int idOrString) {
        View view = activity.findViewById(idOrString);
        if (view == null) {
            view = withText(activity, activity.getString(idOrString));
        }
        view.performClick();
        return activity;
    }

    /** Taps the PIN keys of the digits. */
    static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            withText(activity, String.valueOf(digit)).performClick();
        }
    }

    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) return view;
        }
        throw new AssertionError("no view shows " + text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The intent the activity started last (popped). */
    static Intent nextIntent(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity the given one started last, as the host would. */
    static Activity next(Activity activity) {
        return start(nextIntent(activity));
    }

    /** Creates, starts and resumes the activity the intent names, as the host would. */
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
