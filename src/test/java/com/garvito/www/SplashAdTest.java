/*
 * Robolectric tests of the start path with the seed's ad, run in native graphics mode so the ad
 * picture is drawn. The first launch goes to the guide even when an ad exists. Later launches show
 * the ad screen, which is left by its countdown, by a skip tap, or by a picture tap that opens the
 * ad page in a WebView, where back walks the page history. Moving the ad window into the past
 * makes the next launch go straight to main and empties the ad folder. Every route must end on a
 * main screen opened with ISFROMFIRST.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvito.www.hx.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** The splash with the seed's ad (in its window from a day ago for 30 days): routing, ad screen, ad page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAdTest {
    private final Device device = new Device();

    @Before
    public void backend() {
        TestServer.ensureRunning();
        TestServer.reset();
    }

    private void assertMainFromStart(Activity main) {
        // Checks that a screen reached from the start path is MainActivity and was opened with
        // ISFROMFIRST set to true.
        assertTrue(main instanceof MainActivity);
        assertTrue(main.getIntent().getBooleanExtra("ISFROMFIRST", false));
    }

    @Test
    public void laterLaunchShowsTheDownloadedAdWithItsCountdownThenMain() {
        device.launch();
        device.waitFor(GuideActivity.class, 5000);
        // 1.5 s later the guide is still on top, so the first launch does not move on by itself.
        device.run(1500);
        assertTrue(device.screen(), device.top() instanceof GuideActivity);

        device.close();
        device.launch();
        AdviseMentActivity ad = device.waitFor(AdviseMentActivity.class, 5000);
        assertNotNull("the ad picture", ((ImageView) ad.findViewById(R.id.iv_img)).getDrawable());
        TextView skip = ad.findViewById(R.id.tv_time);
        // Either 3 s or 2 s is accepted at first sight. It must then show 1 s within 3 s and hand
        // over to main within 4 s.
        assertTrue(skip.getText().toString(), skip.getText().toString().matches("跳过\n[23]s"));
        device.waitFor("the countdown", 3000, () -> skip.getText().toString().equals("跳过\n1s"));
        assertMainFromStart(device.waitFor(MainActivity.class, 4000));
    }

    @Test
    public void firstLaunchGuideEvenWithAnAd_thenSkipAndPictureToItsPage_outOfItsWindowMainAndPictureDropped() {
        device.launch();
        device.waitFor(GuideActivity.class, 5000);
        device.close();
        device.launch();
        device.waitFor(AdviseMentActivity.class, 5000);
        device.tap(R.id.tv_time);
        assertMainFromStart(device.waitFor(MainActivity.class, 2000));

        device.close();
        device.launch();
        device.waitFor(AdviseMentActivity.class, 5000);
        device.tap(R.id.iv_img);
        AdviseSuperUrlActivity page = device.waitFor(AdviseSuperUrlActivity.class, 2000);
        assertEquals("石材运输季", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.fl_news)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://share.example/home/magazine", shadow.getLastLoadedUrl());
        String link = "http://share.example/home/magazine?page=2";
        // The override returns true and loads the link itself, so the link stays in the same
        // WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("http://share.example/home/magazine"); // the history a real WebView keeps
        shadow.pushEntryToHistory(link);
        // With two history entries, the first back goes back once inside the WebView and the page
        // stays; the second back leaves the page.
        device.back();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(device.top() instanceof AdviseSuperUrlActivity);
        device.back();
        device.waitFor(MainActivity.class, 2000);

        device.close();
        // The window runs from two days ago to one day ago, 86400000 ms being one day, so the ad
        // has expired.
        TestServer.post("/_test/ad", "start", String.valueOf(System.currentTimeMillis() - 86400000L * 2),
                "end", String.valueOf(System.currentTimeMillis() - 86400000L));
        File folder = new File(Constant.ADVICE_PARENT_PATH);
        // The folder holds the ad's files before this launch and must be empty after it, so an
        // expired ad's files are deleted.
        assertTrue(folder.list().length > 0);
        device.launch();
        // Read at once, without waiting: right after the launch, main must already be on top.
        assertMainFromStart(device.top());
        assertFalse(device.screen(), device.top() instanceof AdviseMentActivity);
        assertEquals(0, folder.list().length);
    }
}
