/*
 * Robolectric tests that SplashActivity asks for bootBanner ads and then hands off to
 * AdvertisementOneActivity with act "main" and the cached exam. The banner extra is added only
 * when the request succeeds. Each test waits until the splash is finishing, because the hand-off
 * follows an asynchronous request.
 */
package com.prisavan.loginandregister;

import static com.prisavan.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.prisavan.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void launcherFetchesBootAdsAndOpensTheAdScreen() throws Exception {
        cacheExam(EXAM);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);

        assertEquals("bootBanner", last("/userInfo/getAdList").params.get("type"));
        Intent next = nextStarted();
        assertEquals(AdvertisementOneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("act"));
        assertEquals(EXAM, next.getStringExtra("homeSelectCourse"));
        // The banner is passed on as the raw JSON with its list of at least two ads.
        assertTrue(new JSONObject(next.getStringExtra("banner")).getJSONArray("list").length() >= 2);
    }

    @Test
    public void failedRequestOpensTheAdScreenWithoutBanner() {
        String baseUrl = App.baseUrl;
        // The base URL is swapped only during launch and restored in finally, so later tests keep
        // the usual base even if waiting fails.
        App.baseUrl = "http://127.0.0.1:9";
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(splash::isFinishing);
        } finally {
            App.baseUrl = baseUrl;
        }
        Intent next = nextStarted();
        assertEquals("main", next.getStringExtra("act"));
        assertFalse(next.hasExtra("banner"));
    }
}
