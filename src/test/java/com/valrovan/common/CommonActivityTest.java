/*
 * Tests the helpers Unity calls on CommonActivity, and the photo flow. Each test starts the game
 * screen with Screens.launch and then plays by hand the screens the game opens. PhotoTools is
 * built from the intent the game started and fed a picker or camera result; Screens.follow runs
 * the crop screen, and the crop's result goes back to the game, which saves image.png and sends
 * its name to Unity. Permission prompts are answered through answer(), which stands in for
 * Android's permission screen.
 */
package com.valrovan.common;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.valrovan.photo.PhotoTools;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import testsupport.Screens;
import testsupport.Servers;

/** The helpers Unity calls on the game's activity, and the photo flow (take or pick, crop, save, tell Unity). */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
    /**
     * servers.sdk and Servers.unity give the test the messages the app sent out.
     */
    @Rule
    public final Servers servers = new Servers();

    /**
     * The extra that names the requested permissions on Android's permission request intent,
     * echoed back by answer().
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps the folders of the first test that used it, and each test has folders of its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so it is reached by reflection and read with get(null); if
        // the field is renamed, every test here fails with NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void pickedImageIsCroppedSavedAndUnityTold() throws Exception {
        CommonActivity game = (CommonActivity) Screens.launch();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The device's media store, which the picked image is copied into before the crop.
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        // The next row inserted into the shadow content resolver gets id 7. The copy of the picked
        // image therefore lands on the ".../7" uri, whose bytes are captured in media and read
        // back by the crop.
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(7);
        Uri stored = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7");
        shadowOf(app.getContentResolver()).registerOutputStream(stored, media);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(stored, () -> new ByteArrayInputStream(media.toByteArray()));

        // With "gdPhoto", PhotoTools opens the content picker, as asserted below, rather than the
        // camera.
        game.TakePhoto("gdPhoto");
        PhotoTools photo = (PhotoTools) Robolectric.buildActivity(PhotoTools.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        // Removes from the queue the other activity PhotoTools started, so that only the crop
        // screen is left for Screens.follow.
        shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker answers with a 400 by 200 PNG file from the cache folder.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(400, 200))));

        Activity crop = Screens.follow(game);
        assertEquals(UCropActivity.class, crop.getClass());
        shadowOf(game).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals("image.png", Servers.unity("getPhoto_Callback"));
        Bitmap saved = BitmapFactory.decodeFile(new File(game.getExternalFilesDir(null), "image.png").getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
    }

    @Test
    public void deniedStoragePermissionIsAskedAgainThenTheCameraPhotoIsSaved() throws Exception {
        CommonActivity game = (CommonActivity) Screens.launch();
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        game.TakePhoto("takePhoto");
        // The first photo asks for both storage permissions in a single request.
        assertArrayEquals(storage, shadowOf(game).getLastRequestedPermission().requestedPermissions);

        // Denied while Android may still ask: the storage tip, whose button asks for both again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // Read is granted and write is denied. Because Android may still ask for write again, the
        // storage tip is shown instead of the settings tip.
        answer(game, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(tip).getMessage().toString().contains("\u3010\u5b58\u5132\u7a7a\u9593\u3011"));
        assertEquals("\u78ba\u5b9a", tip.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The click posts its work to the main looper, and idling the looper runs it, so the
        // second request exists before answer() looks for it.
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The grant is also recorded on the app, so later permission checks find both storage
        // permissions held.
        shadowOf(app).grantPermissions(storage);
        answer(game, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        // A cancelled camera ends without a message; the next photo opens the camera at once.
        PhotoTools photo = camera();
        // The camera is cancelled with no data.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(photo.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertTrue(UnityPlayer.RECEIVED.isEmpty());
        // Storage is now granted, so this TakePhoto goes straight to PhotoTools and the camera
        // without a prompt.
        game.TakePhoto("takePhoto");
        photo = camera();
        Intent shot = shadowOf(photo).getNextStartedActivity();
        // Writes the JPEG into the uri PhotoTools passed in EXTRA_OUTPUT, the way a camera app
        // would.
        try (OutputStream out = app.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photo).receiveResult(shot, Activity.RESULT_OK, null);
        Activity crop = Screens.follow(game);
        shadowOf(game).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals("image.png", Servers.unity("getPhoto_Callback"));
        // From the 640 by 480 camera picture, the saved image comes out 300 pixels wide.
        assertEquals(300, BitmapFactory.decodeFile(new File(game.getExternalFilesDir(null), "image.png").getPath()).getWidth());

        // A permission asked for alone and denied for good: the settings tip, which opens the app's settings.
        game.RequestPermission(RECORD_AUDIO);
        // The rationale flag is left false for RECORD_AUDIO, so this denial counts as final and
        // the settings tip appears.
        answer(game, PackageManager.PERMISSION_DENIED);
        tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(tip).getMessage().toString().contains("\u3010\u9ea5\u514b\u98a8\u3011"));
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void batteryClipboardInstallRestartAndBar() throws Exception {
        CommonActivity game = (CommonActivity) Screens.launch();
        // A level of 45 on a scale of 50 is 45 * 100 / 50 = 90 percent. The await's result is not
        // asserted; the equality check after it fails if the value never changed from 100.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        Servers.await(() -> game.GetBattteryValue() != 100);
        assertEquals(90, game.GetBattteryValue());
        // Free space in megabytes (1048576 bytes each), allowing 64 MB of drift because free space
        // can change between the two reads.
        assertTrue(Math.abs(game.GetRomFreeDiskSpace() - Environment.getDataDirectory().getFreeSpace() / 1048576L) < 64);

        game.CopyTextToClipboard("INVITE42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("\u8907\u88fd\u6210\u529f", ShadowToast.getTextOfLatestToast());

        // Only the intent is checked, so the apk file does not need to exist; its content uri
        // comes from the com.zaldenia.sdk FileProvider authority and its external_files path.
        game.InstallAPK(new File(app.getExternalFilesDir(null), "game.apk").getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.zaldenia.sdk/external_files/game.apk", install.getDataString());
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());

        game.hideBar();
        assertEquals(5894, game.getWindow().getDecorView().getSystemUiVisibility());

        // A restart must finish the game, start CommonActivity again and kill the app's own
        // process, which ShadowProcess records.
        game.RestartAPK();
        assertTrue(game.isFinishing());
        assertEquals(CommonActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Android's permission screen, the only screen the game opened, answers as the player chose. */
    private void answer(Activity game, int... results) {
        // The permission screen's intent must be the next activity started, and nothing may be
        // queued after it.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Echoes the asked names with one result per name, in the same order, as Android's
        // permission screen returns them.
        shadowOf(game).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(NAMES, asked.getStringArrayExtra(NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * Builds PhotoTools from the game's next started intent and checks that it opened the camera.
     * peek leaves the camera intent in the queue for the caller to take.
     */
    private PhotoTools camera() {
        PhotoTools photo = (PhotoTools) Robolectric.buildActivity(PhotoTools.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(photo).peekNextStartedActivity().getAction());
        return photo;
    }

    private Bitmap picture(int w, int h) {
        // A solid red bitmap of the given size, so the images the test sends in have plain, known
        // content.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /**
     * Saves the bitmap as a PNG at quality 100 to picked.png in the cache folder, overwriting any
     * earlier one.
     */
    private File image(int w, int h) throws Exception {
        Bitmap bitmap = picture(w, h);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
