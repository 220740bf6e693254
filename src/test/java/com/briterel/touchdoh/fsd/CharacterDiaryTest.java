/*
 * Tests CharacterTransactionActivity, one character's diary of transactions: list order and which
 * row is open, note editing with server sync, and photos taken from a gallery chooser or a camera
 * app. It also covers a photo that cannot be read. Before each test, AsyncTask work runs inline
 * and three transactions for character 1 are created with times out of order. The character's
 * diary flag is set, and the diary is opened with TRANSACTION_ID -1. row idles the main looper
 * before reading list children, so posted work and adapter updates are visible. Assertions read
 * the database through stored, not the objects held in memory.
 */
package com.briterel.touchdoh.fsd;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CharacterDiaryTest extends AppCase {

    private CharacterTransactionActivity diary;
    private TransactionDM newest;

    /** A transaction of the character made secondsAgo. */
    static TransactionDM addTransaction(int characterId, int type, float amount, float balance, int secondsAgo) {
        TransactionDM t = new TransactionDM(characterId, type, amount, balance, "note " + amount, "");
        // The timestamp is in epoch seconds, so secondsAgo moves the transaction that far into the
        // past.
        t.setModifiedDateTimeStamp((int) (System.currentTimeMillis() / 1000) - secondsAgo);
        // create sets the id that stored later uses to reread the row.
        new TransactionDMDAOImpl().create(t);
        return t;
    }

    static TransactionDM stored(TransactionDM t) {
        TransactionDM read = new TransactionDM();
        read.setId(t.getId());
        new TransactionDMDAOImpl().read(read);
        return read;
    }

    @Before
    public void openNewest() {
        // AsyncTasks run on the calling thread, so the photo load finishes before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // photos are read at once
        setUpUser(100, 200, 300);
        CharacterDM mahitaji = (CharacterDM) new CharacterDMDAOImpl().readAll().get(0);
        // The flag is set here so the test can check that opening the diary clears it.
        mahitaji.setNewDiaryEntry(true);
        new CharacterDMDAOImpl().update(mahitaji);
        // With creation times 300, 10 and 600 seconds ago, newest-first order is the spent 20, the
        // received 50, then the received 70.
        addTransaction(1, 1, 50, 50, 300);
        newest = addTransaction(1, 0, 20, 30, 10);
        addTransaction(1, 1, 70, 70, 600);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CharacterTransactionActivity.class)
                .putExtra("CHARACTER_NAME", "Ms Mahitaji").putExtra("TRANSACTION_ID", -1);
        diary = Robolectric.buildActivity(CharacterTransactionActivity.class, intent).setup().get();
    }

    @Test
    public void newestFirstWithTheNewestOpenAndTheDiaryFlagCleared() {
        assertEquals("SPENT", Screens.text(row(0), R.id.transactionTypeTV));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.detailsPanel).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.detailsPanel).getVisibility());
        assertFalse(((CharacterDM) new CharacterDMDAOImpl().readAll().get(0)).isNewDiaryEntry());
        ListView list = diary.findViewById(R.id.transactionListView);
        // Clicking the third row opens it and closes the first, so only one row is open at a time.
        list.performItemClick(row(2), 2, 0); // another row opens, the newest closes
        assertEquals(View.GONE, row(0).findViewById(R.id.detailsPanel).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.detailsPanel).getVisibility());
    }

    @Test
    public void editedNoteIsSavedAndSynced() throws Exception {
        startServer();
        // editLL opens a dialog whose note field holds the new text.
        row(0).findViewById(R.id.editLL).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note)).setText("Lunch with Wanjiru");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save runs on the main looper after the button click, so it must be let run before
        // the read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lunch with Wanjiru", stored(newest).getUserNote());
        awaitSync();
        // A server id above zero shows that the edit also queued a sync that the server answered.
        assertTrue(stored(newest).getServerId() > 0);
    }

    @Test
    public void galleryPhotoIsStoredShownAndRemoved() throws Exception {
        row(0).findViewById(R.id.galleryLL).performClick();
        // The gallery action starts a chooser that wraps the actual pick intent in EXTRA_INTENT.
        Intent chooser = shadowOf(diary).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // A real PNG is written in the cache directory so the activity can load it from a file
        // URI.
        File picture = new File(diary.getCacheDir(), "picked.png");
        writePicture(new FileOutputStream(picture));
        shadowOf(diary).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        // The picked URI is stored as its string form.
        assertEquals(Uri.fromFile(picture).toString(), stored(newest).getUserImage());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.picIV).getVisibility());
        row(0).findViewById(R.id.removePic).performClick();
        // Removing the photo stores an empty string and hides the image.
        assertEquals("", stored(newest).getUserImage());
        assertEquals(View.GONE, row(0).findViewById(R.id.picIV).getVisibility());
    }

    @Test
    public void galleryPhotoKeepsItsReadPermissionAfterARestart() {
        row(0).findViewById(R.id.galleryLL).performClick();
        Intent chooser = shadowOf(diary).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // A content URI is returned as if from a document picker, with no file behind it.
        shadowOf(diary).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The activity keeps the picked URI's read permission across restarts, which shows up
        // among the persisted permissions.
        List<UriPermission> kept = diary.getContentResolver().getPersistedUriPermissions();
        assertEquals(picked, kept.get(0).getUri());
        assertTrue(kept.get(0).isReadPermission());
    }

    @Test
    public void cameraPhotoIsTakenAfterThePermissionIsGranted() throws Exception {
        hostCamera();
        row(0).findViewById(R.id.cameraLL).performClick();
        // With the permission not yet granted, the first click asks for CAMERA instead of starting
        // the camera.
        String[] asked = shadowOf(diary).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(diary.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by hand, which lets the activity go on and start the capture.
        diary.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(diary).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider, so the camera app writes into the
        // app's own storage.
        assertEquals("com.touchdoh.fsd.android.fileprovider", output.getAuthority());
        // Writes the picture the way the camera app would, through the content resolver.
        writePicture(diary.getContentResolver().openOutputStream(output));
        // The camera returns RESULT_OK with no data, so the activity must rely on the output URI
        // it chose itself.
        shadowOf(diary).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(output.toString(), stored(newest).getUserImage());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.picIV).getVisibility());
    }

    @Test
    public void cameraPhotoIsSavedWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        // A controller of its own is built so this screen can be recreated later.
        ActivityController<CharacterTransactionActivity> screen =
                Robolectric.buildActivity(CharacterTransactionActivity.class, diary.getIntent()).setup();
        diary = screen.get();
        hostCamera();
        // Granted before the click, so the click starts the capture at once.
        shadowOf(diary.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        row(0).findViewById(R.id.cameraLL).performClick();
        Intent capture = shadowOf(diary).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(diary.getContentResolver().openOutputStream(output));
        // The new instance receives the result, not the one that launched the camera; the asserts
        // show it still finds the output URI.
        diary = screen.recreate().get(); // e.g. rotated while the camera app is open
        shadowOf(diary).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(output.toString(), stored(newest).getUserImage());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.picIV).getVisibility());
    }

    /**
     * A camera app on the phone that takes ACTION_IMAGE_CAPTURE. FileProvider keeps the folders of
     * the first test that used it, and each test has its own, so they are looked up again.
     */
    private void hostCamera() throws Exception {
        // sCache is a private static field of FileProvider, reached by reflection.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "host.camera";
        camera.activityInfo.name = "host.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so a lookup for the capture intent finds
        // an app to send it to.
        shadowOf(diary.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void aPhotoThatCannotBeReadIsReadOnce() {
        TransactionDM withPhoto = stored(newest);
        // Points at a file that was never written, so loading it fails.
        withPhoto.setUserImage(Uri.fromFile(new File(diary.getCacheDir(), "deleted.png")).toString());
        new TransactionDMDAOImpl().update(withPhoto);
        int[] reads = {0};
        // Counts reads and fails once more than three happen, so repeated loading cannot go
        // unnoticed.
        ShadowPausedAsyncTask.overrideExecutor(read -> {
            if (++reads[0] > 3) throw new AssertionError("the photo was read " + reads[0] + " times");
            read.run();
        });
        // A fresh activity loads the photo through the counting executor.
        diary = Robolectric.buildActivity(CharacterTransactionActivity.class, diary.getIntent()).setup().get();
        // Ten 100 ms steps give any delayed retry a full second to run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, reads[0]);
        // A photo that could not be read leaves the image hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.picIV).getVisibility());
    }

    private View row(int position) {
        // Pending layout and posted work are run first, so the children match the current adapter
        // data.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) diary.findViewById(R.id.transactionListView)).getChildAt(position);
    }

    private static void writePicture(OutputStream out) throws Exception {
        // An 8x8 PNG at quality 100; closing the stream makes sure all bytes are written before
        // the activity reads them.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
