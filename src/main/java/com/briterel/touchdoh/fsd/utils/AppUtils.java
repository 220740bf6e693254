/*
 * Static helpers shared across the app: name-based character lookups for text, image resources,
 * sprite sizes and street offsets, plus street-scene layout tables, runtime permission checks,
 * resource lookup by name, database logging and fetching the single stored user. Most character
 * lookups need a full name made of "Mr " or "Ms " and one CHARACTERS entry. They return an empty
 * string, 0 or a {0, 0} pair when nothing matches. getStreetSceneSpritePositions and
 * getCharacterSpriteSizeScale are both keyed by the number of sprites in a scene.
 */
package com.briterel.touchdoh.fsd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.UserDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.LogDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.LogDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;

import java.util.Calendar;
import java.util.List;

public class AppUtils {
    /**
     * Seven base names; getCharacterAbout tests them in this index order, while the exact-name
     * lookups below expect each one after a "Mr " or "Ms " prefix.
     */
    public static final String CHARACTERS[] = new String[] {"Mahitaji", "Dunda", "Spare Cash", "Savings", "Shopping", "Emergency", "Tithe"};

    /**
     * Each call creates a new DAO and writes one LogDM row, so every call is a database write.
     */
    public static void logToDb(String tag, String msg) {
        new LogDMDAOImpl().create(new LogDM(tag, msg));
    }

    /**
     * Matches by suffix, so "Mr Savings", "Ms Savings" or any other text ending in "Savings" all
     * get the same text. The first matching CHARACTERS entry wins, and a name that matches none
     * gives an empty string.
     */
    public static String getCharacterAbout(String characterName) {
        String result = "";
        if (characterName.endsWith(AppUtils.CHARACTERS[0])) {
            result = "Mimi nakuekea zile pesa za daily use kama food na transport...";
        } else if (characterName.endsWith(AppUtils.CHARACTERS[1])) {
            result = "Mimi nacheki ile doh ya party/dunda. Doh yote utanipea niyakujibamba";
        } else if (characterName.endsWith(AppUtils.CHARACTERS[2])) {
            result = "Mimi nakuekea ile dooh yenye hauko sure utatumia aje, (Ile ya mfuko)";
        } else if (characterName.endsWith(AppUtils.CHARACTERS[3])) {
            result = "Mimi nakuekea ile doo ya kubuy vitu unatarget kama Phone, Viatu";
        } else if (characterName.endsWith(AppUtils.CHARACTERS[4])) {
            result = "I look after the doh you need for your next shopping spree!";
        } else if (characterName.endsWith(AppUtils.CHARACTERS[5])) {
            result = "Kuna vitu hukam unexpected in life. Mimi ndio n'takuekea iyo pesa";
        } else if (characterName.endsWith(AppUtils.CHARACTERS[6])) {
            result = "I look after the cash you put aside for tithing";
        }
        return result;
    }

    /**
     * Needs the exact full name, such as "Ms Dunda"; a bare base name or a different case or
     * spacing yields 0, which is not a valid resource id.
     */
    public static int getCharacterProfileRes(String characterName) {
        int result = 0;
        if (characterName.equals("Mr Mahitaji")) {
            result = R.mipmap.profile_image_essentials_m;
        } else if (characterName.equals("Mr Dunda")) {
            result = R.mipmap.profile_image_party_m;
        } else if (characterName.equals("Mr Spare Cash")) {
            result = R.mipmap.profile_image_dont_know_m;
        } else if (characterName.equals("Mr Savings")) {
            result = R.mipmap.profile_image_saver_m;
        } else if (characterName.equals("Mr Shopping")) {
            result = R.mipmap.profile_image_shopper_m;
        } else if (characterName.equals("Mr Emergency")) {
            result = R.mipmap.profile_image_emergency_m;
        } else if (characterName.equals("Mr Tithe")) {
            result = R.mipmap.profile_image_tithe_m;
        } else if (characterName.equals("Ms Mahitaji")) {
            result = R.mipmap.profile_image_essentials_f;
        } else if (characterName.equals("Ms Dunda")) {
            result = R.mipmap.profile_image_party_f;
        } else if (characterName.equals("Ms Spare Cash")) {
            result = R.mipmap.profile_image_dont_know_f;
        } else if (characterName.equals("Ms Savings")) {
            result = R.mipmap.profile_image_saver_f;
        } else if (characterName.equals("Ms Shopping")) {
            result = R.mipmap.profile_image_shopper_f;
        } else if (characterName.equals("Ms Emergency")) {
            result = R.mipmap.profile_image_emergency_f;
        } else if (characterName.equals("Ms Tithe")) {
            result = R.mipmap.profile_image_tithe_f;
        }
        return result;
    }

    /**
     * Follows the same exact-name rule as getCharacterProfileRes but returns the full-body
     * drawable instead of the profile mipmap; unknown names give 0.
     */
    public static int getCharacterImageRes(String characterName) {
        int result = 0;
        if (characterName.equals("Mr Mahitaji")) {
            result = R.drawable.essentials_male;
        } else if (characterName.equals("Mr Dunda")) {
            result = R.drawable.party_male;
        } else if (characterName.equals("Mr Spare Cash")) {
            result = R.drawable.i_dont_know_male;
        } else if (characterName.equals("Mr Savings")) {
            result = R.drawable.saver_male;
        } else if (characterName.equals("Mr Shopping")) {
            result = R.drawable.shopper_male;
        } else if (characterName.equals("Mr Emergency")) {
            result = R.drawable.emergency_male;
        } else if (characterName.equals("Mr Tithe")) {
            result = R.drawable.tithe_male;
        } else if (characterName.equals("Ms Mahitaji")) {
            result = R.drawable.essentials_female;
        } else if (characterName.equals("Ms Dunda")) {
            result = R.drawable.party_female;
        } else if (characterName.equals("Ms Spare Cash")) {
            result = R.drawable.i_dont_know_female;
        } else if (characterName.equals("Ms Savings")) {
            result = R.drawable.saver_female;
        } else if (characterName.equals("Ms Shopping")) {
            result = R.drawable.shopper_female;
        } else if (characterName.equals("Ms Emergency")) {
            result = R.drawable.emergency_female;
        } else if (characterName.equals("Ms Tithe")) {
            result = R.drawable.tithe_female;
        }

        return result;
    }

    /**
     * Returns 1 unless the pair of sprite count and position is listed. For example, in a 5-sprite
     * scene, position 1 gives 0.875 and positions 3 and 4 give 0.75. Scenes of 1 or 2 sprites, or
     * any unlisted count, always give 1.
     */
    public static float getCharacterSpriteSizeScale(int sceneSpriteCount, int spritePosition) {
        float result = 1f;
        if (sceneSpriteCount == 7) {
            if (spritePosition == 2) {
                result = 0.75f;
            } else if (spritePosition == 3 || spritePosition == 6) {
                result = 0.875f;
            }
        } else if (sceneSpriteCount == 3) {
            if (spritePosition == 1) {
                result = 0.875f;
            }
        } else if (sceneSpriteCount == 4) {
            if (spritePosition == 1 || spritePosition == 2) {
                result = 0.75f;
            }
        } else if (sceneSpriteCount == 5) {
            if (spritePosition == 1) {
                result = 0.875f;
            } else if (spritePosition == 3 || spritePosition == 4) {
                result = 0.75f;
            }
        } else if (sceneSpriteCount == 6) {
            if (spritePosition == 2 || spritePosition == 3) {
                result = 0.75f;
            }
        }
        return result;
    }

    /**
     * Returns a new {width, height} pair on each call, so callers may change it. Every known
     * character is 800 high and only the width differs; for example, "Mr Spare Cash" gives {534,
     * 800}. Unknown names give {0, 0}.
     */
    public static int[] getCharacterSpriteSize(String characterName) {
        int[] result = new int[] {0, 0};
        if (characterName.equals("Mr Mahitaji")) {
            result = new int[] {325, 800};
        } else if (characterName.equals("Mr Dunda")) {
            result = new int[] {366, 800};
        } else if (characterName.equals("Mr Spare Cash")) {
            result = new int[] {534, 800};
        } else if (characterName.equals("Mr Savings")) {
            result = new int[] {318, 800};
        } else if (characterName.equals("Mr Shopping")) {
            result = new int[] {371, 800};
        } else if (characterName.equals("Mr Emergency")) {
            result = new int[] {396, 800};
        } else if (characterName.equals("Mr Tithe")) {
            result = new int[] {282, 800};
        } else if (characterName.equals("Ms Mahitaji")) {
            result = new int[] {330, 800};
        } else if (characterName.equals("Ms Dunda")) {
            result = new int[] {314, 800};
        } else if (characterName.equals("Ms Spare Cash")) {
            result = new int[] {401, 800};
        } else if (characterName.equals("Ms Savings")) {
            result = new int[] {334, 800};
        } else if (characterName.equals("Ms Shopping")) {
            result = new int[] {289, 800};
        } else if (characterName.equals("Ms Emergency")) {
            result = new int[] {342, 800};
        } else if (characterName.equals("Ms Tithe")) {
            result = new int[] {306, 800};
        }
        return result;
    }

    /**
     * Returns a new {x, y} pair per character, with a y value of -2 to -8 for every known name;
     * unknown names give {0, 0}.
     */
    public static int[] getStreetShift(String characterName) {
        int[] result = new int[] {0, 0};
        if (characterName.equals("Mr Mahitaji")) {
            result = new int[] {0, -6};
        } else if (characterName.equals("Mr Dunda")) {
            result = new int[] {0, -5};
        } else if (characterName.equals("Mr Spare Cash")) {
            result = new int[] {8, -2};
        } else if (characterName.equals("Mr Savings")) {
            result = new int[] {0, -5};
        } else if (characterName.equals("Mr Shopping")) {
            result = new int[] {4, -5};
        } else if (characterName.equals("Mr Emergency")) {
            result = new int[] {7, -3};
        } else if (characterName.equals("Mr Tithe")) {
            result = new int[] {1, -4};
        } else if (characterName.equals("Ms Mahitaji")) {
            result = new int[] {8, -5};
        } else if (characterName.equals("Ms Dunda")) {
            result = new int[] {-5, -6};
        } else if (characterName.equals("Ms Spare Cash")) {
            result = new int[] {0, -3};
        } else if (characterName.equals("Ms Savings")) {
            result = new int[] {8, -8};
        } else if (characterName.equals("Ms Shopping")) {
            result = new int[] {6, -5};
        } else if (characterName.equals("Ms Emergency")) {
            result = new int[] {3, -8};
        } else if (characterName.equals("Ms Tithe")) {
            result = new int[] {6, -7};
        }
        return result;
    }

    /**
     * True only when the permission is already granted; this never prompts the user.
     */
    public static boolean CheckPermission(Context context, String Permission) {
        return ContextCompat.checkSelfPermission(context, Permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Prompts only when the permission is missing. The answer arrives later through the activity's
     * permission-result callback, tagged with the same Code. If the permission is already granted,
     * nothing is requested and no callback follows.
     */
    public static void RequestPermission(Activity thisActivity, String Permission, int Code) {
        if (ContextCompat.checkSelfPermission(thisActivity, Permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(thisActivity, new String[]{Permission}, Code);
        }
    }

    /**
     * Returns one {x, y} row per sprite for scene sizes 1 to 7, so the row count equals
     * sceneSpriteCount; any other count returns null. For 7 sprites, rows 0 to 6 cover the same
     * position range that getCharacterSpriteSizeScale checks for that count.
     */
    public static int[][] getStreetSceneSpritePositions(int sceneSpriteCount) {
        int[][] result = null;
        switch (sceneSpriteCount) {
            case 1: result = new int[][] { { 1680,2314 } }; break;
            case 2: result = new int[][] { { 1280,2244 }, { 2080,2244 } }; break;
            case 3: result = new int[][] { { 1080,2494 }, { 1700,2224 }, { 2220,2494 } }; break;
            case 4: result = new int[][] { { 1080,2494 }, { 1200,1624 }, { 2000,1624 }, {2220,2494} }; break;
            case 5: result = new int[][] { { 1080,2244 }, { 1680,1814 }, { 2250,2244 }, {1205,1394}, {2200, 1394} }; break;
            case 6: result = new int[][] { { 980,2494 }, { 1430,2224 }, { 1280,1374 }, {2140,1374}, {2420,2494}, {1930,2274} }; break;
            case 7: result = new int[][] { { 980,2494 }, { 1430,2224 }, { 1656,1374 }, {2340,1550}, {2420,2494}, {1930,2274}, {1080,1550} }; break;
        }
        return result;
    }

    /**
     * Looks up an id by resource name and resource type (className, such as "drawable") in the
     * app's own package; Resources.getIdentifier returns 0 when no such resource exists.
     */
    public static int getResourceId(String resourceName, String className){
        Context context = Application.getInstance().getApplicationContext();

        return context.getResources().getIdentifier(resourceName, className, context.getPackageName());
    }

    /**
     * Returns the first stored user and creates and saves one on first use, so callers always get
     * a UserDM back.
     */
    public static UserDM getUser() {
        UserDMDAO userDMDAO = new UserDMDAOImpl();
        List<ModelDM> userDMList = userDMDAO.readAll();
        UserDM userDM;
        // For an empty table, the new user's modified timestamp is set from a fixed calendar date
        // at midnight, converted from milliseconds to whole seconds and cast to int before the
        // user is saved.
        if (userDMList.isEmpty()) {
            Calendar calendar = Calendar.getInstance();

            calendar.set(2017, Calendar.JANUARY, 17, 0, 0);

            userDM = new UserDM();

            userDM.setModifiedDateTimeStamp((int) (calendar.getTimeInMillis() / 1000));

            userDMDAO.create(userDM);
        } else {
            // readAll yields ModelDM values, so the first one is cast to UserDM; any later rows
            // are ignored.
            userDM = (UserDM) userDMList.get(0);
        }
        return userDM;
    }

}
