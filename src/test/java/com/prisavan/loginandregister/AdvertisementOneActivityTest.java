/*
 * Robolectric tests that drive AdvertisementOneActivity through its launch intent and check which
 * screen it starts next. Each test builds the screen from an act and an optional banner JSON, then
 * moves the paused main looper's clock to run the skip countdown and the pager's auto-play. Ad
 * records and image loads are checked by request path through count and last. setUp runs before
 * every test, so each one starts from a reset state with EXAM cached, and assertMain can expect
 * categoryId 1003 in what the screen passes on.
 */
package com.prisavan.loginandregister;

import static com.prisavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.RootAdsViewPager;
import com.tfking_erjian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementOneActivityTest {
    /** The stand-in's bootBanner answer for exam 1003: a tab, a url and pageId 16. */
    private static final String ADS = "{\"list\":["
            + "{\"id\":\"101\",\"position\":\"bootBanner\",\"imgUrl\":\"http://127.0.0.1:8091/img/bootBanner101.png\",\"push\":\"{\\\"pageId\\\":\\\"4\\\"}\"},"
            + "{\"id\":\"102\",\"position\":\"bootBanner\",\"imgUrl\":\"http://127.0.0.1:8091/img/bootBanner102.png\",\"push\":\"{\\\"url\\\":\\\"http://127.0.0.1:8091/img/landing102.png\\\"}\"},"
            + "{\"id\":\"103\",\"position\":\"bootBanner\",\"imgUrl\":\"http://127.0.0.1:8091/img/bootBanner103.png\",\"push\":\"{\\\"pageId\\\":\\\"16\\\"}\"}]}";

    @Before
    public void setUp() throws Exception {
        reset();
        cacheExam(EXAM);
    }

    /**
     * Returns a controller that has not been created yet, so callers choose between setup(), which
     * runs the lifecycle up to resumed, and create() alone. A null banner leaves the extra out
     * entirely, which the failed-request cases rely on.
     */
    private ActivityController<AdvertisementOneActivity> open(String act, String banner) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementOneActivity.class)
                .putExtra("act", act).putExtra("homeSelectCourse", EXAM);
        if (banner != null) intent.putExtra("banner", banner);
        return Robolectric.buildActivity(AdvertisementOneActivity.class, intent);
    }

    /**
     * idleFor moves the paused main looper's clock forward by ms and runs every message due by
     * then, so countdown ticks happen without real waiting.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The same view is the skip button that the skip test clicks.
     */
    private static String jumpText(AdvertisementOneActivity a) {
        return ((TextView) a.findViewById(R.id.id_jump)).getText().toString();
    }

    /**
     * Uses one time for down and event time and taps at (10, 10), inside the view. An ACTION_DOWN
     * that is not followed by UP or CANCEL leaves the pager held.
     */
    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** Waits for the jump's start: the ad screen jumps on another thread, which posts the start to the main looper. */
    private static Intent started() {
        // Peeks rather than taking the intent, so the wait leaves it queued for nextStarted to
        // return.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    private static void assertMain(Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The course travels as JSON in the extra, so it is parsed back before its categoryId is
        // compared.
        assertEquals("1003", new Gson().fromJson(next.getStringExtra("homeSelectCourse"), HomeSelectCourse.class).getCategoryId());
    }

    /**
     * Returns the index of the one dot whose fill equals the expected color, or -1 if none has it.
     * The assertion fails if a second dot also has that color.
     */
    private static int selectedDot(LinearLayout dots) {
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            int color = ((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor();
            if (color == 0xFFFF8A00) {
                assertEquals("one current dot", -1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void adsPlayByThemselvesUntilTouchedAndCountdownOpensMain() {
        AdvertisementOneActivity a = open("main", ADS).setup().get();
        RootAdsViewPager pager = a.findViewById(R.id.root_ad_pager);
        LinearLayout dots = a.findViewById(R.id.root_ad_pager_indicator);
        assertEquals(3, dots.getChildCount());
        // the pages around the current one show the three ads' images from the stand-in
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((ImageView) pager.getChildAt(i)).getDrawable() == null) return false;
            }
            return pager.getChildCount() == 3;
        });
        assertNotNull(last("/img/bootBanner103.png"));
        int item = pager.getCurrentItem();
        // Pages cycle through the three ads, so the selected dot is the current item mod 3; for
        // example, item 4 selects dot 1.
        assertEquals(item % 3, selectedDot(dots));
        assertEquals("跳过5s", jumpText(a));
        // Each idle second lowers the countdown by one. After two seconds the pager has moved
        // exactly one page, and the selected dot has moved with it.
        idle(1000);
        assertEquals("跳过4s", jumpText(a));
        idle(1000);
        assertEquals("跳过3s", jumpText(a));
        assertEquals(item + 1, pager.getCurrentItem());
        assertEquals((item + 1) % 3, selectedDot(dots));

        // While the pager is held, the countdown keeps running, going from 3 to 1 in two seconds.
        // Releasing it with one second left starts nothing yet; main opens only when the full five
        // seconds have passed.
        touch(pager, MotionEvent.ACTION_DOWN);
        idle(2000);
        assertEquals("跳过1s", jumpText(a));
        touch(pager, MotionEvent.ACTION_CANCEL);
        assertNull(nextStarted());
        idle(1000);
        assertMain(nextStarted());
        assertTrue(a.isFinishing());
        // Three more seconds would have exceeded the auto-play step seen above, so an unchanged
        // item shows that auto-play stopped.
        idle(3000);
        // auto-play stopped for good at the touch
        assertEquals(item + 1, pager.getCurrentItem());
        assertNull(nextStarted());

        // a single ad: no dots, and it stays put
        a = open("main", "{\"list\":[{\"id\":\"101\",\"imgUrl\":\"http://127.0.0.1:8091/img/bootBanner101.png\"}]}").setup().get();
        RootAdsViewPager one = a.findViewById(R.id.root_ad_pager);
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.root_ad_pager_indicator)).getChildCount());
        idle(2000);
        assertEquals(0, one.getCurrentItem());
    }

    @Test
    public void skipRecordsTheFirstAdAndOpensMainAtOnce() {
        // The count is taken first, so the wait below only passes on a record made after this
        // point.
        int before = count("/userInfo/addAdRecord");
        AdvertisementOneActivity a = open("main", ADS).setup().get();
        // Main starts synchronously on click, while the record arrives later and needs waitFor.
        a.findViewById(R.id.id_jump).performClick();
        assertMain(nextStarted());
        assertTrue(a.isFinishing());
        waitFor(() -> count("/userInfo/addAdRecord") > before);
        assertEquals("101", last("/userInfo/addAdRecord").params.get("id"));
        // A skip records event "3" for the first ad, 101; a tap below records "2".
        assertEquals("3", last("/userInfo/addAdRecord").params.get("event"));
        // Six seconds is past the five-second countdown, so a countdown still pending would have
        // started something by now.
        idle(6000);
        assertNull("the countdown opens nothing more", nextStarted());
    }

    @Test
    public void tapOnAdGuestMovesOnSignedInRecordsAndOpensItsTarget() throws Exception {
        // a new user: the tap just moves on
        AdvertisementOneActivity guest = open("main", ADS).setup().get();
        RootAdsViewPager pager = guest.findViewById(R.id.root_ad_pager);
        touch(pager, MotionEvent.ACTION_DOWN);
        touch(pager, MotionEvent.ACTION_UP);
        assertMain(nextStarted());

        // signed in before launch
        signIn();
        setStatic(App.class, "userInfo", null);
        int before = count("/userInfo/addAdRecord");
        // current ad is 102 (a url): it opens, the screen stays until it comes back
        ActivityController<AdvertisementOneActivity> c = open("main", ADS).setup();
        pager = c.get().findViewById(R.id.root_ad_pager);
        touch(pager, MotionEvent.ACTION_DOWN);
        touch(pager, MotionEvent.ACTION_UP);
        // started() is used because the start comes from another thread.
        Intent target = started();
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals("http://127.0.0.1:8091/img/landing102.png", target.getDataString());
        waitFor(() -> count("/userInfo/addAdRecord") > before);
        assertEquals("102", last("/userInfo/addAdRecord").params.get("id"));
        assertEquals("2", last("/userInfo/addAdRecord").params.get("event"));
        assertEquals("1001", last("/userInfo/addAdRecord").params.get("uid"));
        // While the url target is open, the countdown never finishes the screen.
        idle(6000);
        assertFalse(c.get().isFinishing());
        // Coming back (restart, then resume) is what opens main.
        c.pause().stop().restart().start().resume();
        assertMain(nextStarted());

        // ad 101, pageId 4: main shows that tab
        c = open("main", ADS).setup();
        pager = c.get().findViewById(R.id.root_ad_pager);
        // Since +2 lands on ad 101, the starting item maps to ad 102: (1 + 2) mod 3 = 0, the first
        // ad in the list.
        pager.setCurrentItem(pager.getCurrentItem() + 2, false);
        touch(pager, MotionEvent.ACTION_DOWN);
        touch(pager, MotionEvent.ACTION_UP);
        target = started();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // For a pageId push, main opens and App.jumpTab carries the tab, while the ad screen stays
        // open.
        assertEquals(4, App.jumpTab);
        assertFalse(c.get().isFinishing());

        // ad 103, pageId 16: moves on at once, its own start before the jump's to tab 16
        App.jumpTab = -1;
        c = open("main", ADS).setup();
        pager = c.get().findViewById(R.id.root_ad_pager);
        // (1 + 1) mod 3 = 2 selects ad 103.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        touch(pager, MotionEvent.ACTION_DOWN);
        touch(pager, MotionEvent.ACTION_UP);
        assertTrue(c.get().isFinishing());
        // Two starts are queued here. First comes the ad screen's own plain start of main with no
        // showtag, then the jump's start carrying showtag 16, which arrives from the other thread.
        target = nextStarted();
        assertMain(target);
        assertFalse(target.hasExtra("showtag"));
        assertEquals(16, started().getIntExtra("showtag", -1));
        assertEquals(16, App.jumpTab);
    }

    @Test
    public void packageInYearListShowsTitleWithCurrentYear() {
        AdvertisementOneActivity a = open("main", ADS).setup().get();
        assertTrue(texts(a).contains("备考正当时"));
        // The expected title is built from the current year, so the assertion holds in any year.
        assertTrue(texts(a).contains(Calendar.getInstance().get(Calendar.YEAR) + "二级建造师考试，选对方法更轻松"));
        assertEquals(View.GONE, a.findViewById(R.id.default_ad).getVisibility());
    }

    @Test
    public void failedRequestOpensMainAtOnceAndBackDoesNothing() {
        // With no banner, create alone finishes the screen and starts main; it is never resumed.
        AdvertisementOneActivity a = open("main", null).create().get();
        assertTrue(a.isFinishing());
        assertMain(nextStarted());

        a = open("main", ADS).setup().get();
        // Both the down and the up of the back key are swallowed: the screen stays and nothing
        // starts.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void actChoosesTheNextScreen() {
        // Each case opens without a banner, so the screen leaves at create and its act alone picks
        // the next class.
        String[][] cases = {{"login", ChooseLoginModeActivity.class.getName()},
                {"selectSubject", SelectSubjectActivity.class.getName()},
                {"selectExamin", SelectExaminActivity.class.getName()}};
        for (String[] c : cases) {
            assertTrue(open(c[0], null).create().get().isFinishing());
            assertEquals(c[1], nextStarted().getComponent().getClassName());
        }
    }
}
