/*
 * Walks the notice's web page after a guest login with a reported role. The notice screen opens
 * WebActivity, which loads the notice page and registers itself as the page's androidUtils
 * interface. The test checks which links stay inside the WebView and the info JSON the page reads.
 * It also checks checkNet's answers returned through javascript:netback, the photo picker's result
 * returned through javascript:image, and that onSuccess closes the screen.
 */
package com.zaldenia.sdk.model.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.http.HttpConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.Screens;
import testsupport.Servers;

/** The notice's web page and its JavaScript bridge "androidUtils". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebActivityTest {
    @Rule
    public final Servers servers = new Servers();

    @Test
    public void pageReadsInfoFetchesAndPicksAPhoto() throws Exception {
        // With notice on, a notice screen follows the role report.
        servers.sdk.notice = true;
        Activity game = Screens.loginAsGuest();
        ValroVanSdkBridge.valrovanSetRoleData(Screens.role("3"));
        Activity notice = Screens.follow(game);
        notice.findViewById(R.id.open_web).performClick();
        WebActivity web = (WebActivity) Screens.follow(notice);
        WebView view = web.findViewById(R.id.web);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("files/notice-activity.html"));
        // The object behind androidUtils is the WebActivity itself.
        WebActivity bridge = (WebActivity) shadowOf(view).getJavascriptInterface("androidUtils");

        // A link on the server's own pages opens here; another site opens outside, away from the bridge.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(view, web.url.replace("notice-activity", "rules")));
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(view, "https://elsewhere.example/page"));
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());

        // The app, the game, the guest's account as the server made it, and the game's role.
        assertEquals("{\"appId\":\"1001\",\"gameId\":\"2001\",\"uuid\":\"100001\",\"server_id\":\"s1\","
                + "\"server_name\":\"One\",\"game_role_id\":\"r1\",\"game_role_name\":\"Hero\"}", bridge.getInfo());

        bridge.checkNet(HttpConfig.HttpConfig.getApiServerUrl() + "files/offer");
        assertTrue(Servers.await(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:netback(")));
        String back = shadowOf(view).getLastLoadedUrl();
        // The page's netback gets the server's answer as a JavaScript string.
        assertTrue(JsonParser.parseString(back.substring(19, back.length() - 1)).getAsString().contains("<h1>offer</h1>"));
        // Text that is no address: the page hears null, and the app goes on.
        bridge.checkNet("spring offer page");
        assertTrue(Servers.await(() -> shadowOf(view).getLastLoadedUrl().equals("javascript:netback(null)")));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A 30×20 PNG in the public Pictures folder gives the picker something to list.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "shot.png"))) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bridge.openPic();
        Activity picker = Screens.follow(web);
        ((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        shadowOf(web).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url.startsWith("javascript:image('"));
        // "javascript:image('" is 18 characters and "')" closes it. What remains is base64 JPEG
        // data whose decoded width must still be 30.
        byte[] jpeg = Base64.decode(url.substring(18, url.length() - 2), Base64.DEFAULT);
        assertEquals(30, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // onSuccess from the page closes the web screen.
        bridge.onSuccess("done");
        assertTrue(web.isFinishing());
    }
}
