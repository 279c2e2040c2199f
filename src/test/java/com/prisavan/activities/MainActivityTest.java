/*
 * Tests the main screen's startup, bottom bar, tab switching, jumps, ads and dialogs, each test
 * starting from reset. The cached exam JSON decides the template, and the template decides which
 * tab bar and first fragment are built. OWN is a template-0 exam with its own three tabs and one
 * course, and the tests derive variants from it by string replacement. bar and shown read the tab
 * RecyclerView and the fragment in the content container. settled waits for the backend request
 * count to stop changing, so counts taken before and after an action are comparable.
 */
package com.prisavan.activities;

import static com.prisavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.utils.AppPrefs;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.MyScrollView;
import com.tfking_erjian.R;

import backend.BackendServer;
import dialogs.AdDialog;
import manager.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** 考试自带底部栏（模板 0/2） */
    private static final String OWN = "{\"categoryId\":\"1003\",\"templateId\":0,\"courseList\":[{\"id\":\"2001\",\"title\":\"施工管理\"}],"
            + "\"appTabbarList\":[{\"title\":\"首页\",\"type\":\"1\"},{\"title\":\"直播\",\"type\":\"7\"},{\"title\":\"我的\",\"type\":\"6\"}]}";

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void newUserPicksACourseThenTheExamBuildsTheBarAndIsCached() {
        // With no cached exam, the main screen starts the subject picker. main is paused and
        // stopped around the picker's lifecycle, as when one activity covers another.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent pick = nextStarted();
        assertEquals(SelectSubjectActivity.class.getName(), pick.getComponent().getClassName());
        main.pause();
        ActivityController<SelectSubjectActivity> select = Robolectric.buildActivity(SelectSubjectActivity.class, pick).setup();
        main.stop();
        // The picker's list is the first child of its content view, and it must hold four entries
        // before item 1 is clicked.
        ListView list = (ListView) ((ViewGroup) select.get().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.performItemClick(null, 1, 1);
        assertTrue(select.get().isFinishing());
        select.pause();
        // main is restarted after the picker finishes so it can pick up the choice. Idling the
        // main looper runs the posted work before the saved values are checked.
        main.restart().resume();
        select.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The choice must land in three places with the same course id: common prefs, the user_
        // prefs as the default course, and the static courseListBean.
        assertTrue(commonPrefs().getString("App_category", "").contains("\"categoryId\":\"1003\""));
        String course = new AppPrefs(RuntimeEnvironment.getApplication(), "user_", Context.MODE_PRIVATE).getString("default_course", "");
        assertEquals("2002", new Gson().fromJson(course, HomeSelectCourse.CourseListBean.class).getId());
        assertEquals("2002", MainActivity.courseListBean.getId());
        RecyclerView bar = bar(main.get());
        waitFor(() -> bar.getChildCount() == 4);
        assertEquals(Arrays.asList("发现", "学习", "热卖", "我的"), texts(bar));
        assertTrue(shown(main.get()) instanceof FindFragment);
        main.pause().stop().destroy();

        // A second launch must find the cache, start nothing, and show the find fragment again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextStarted());
        assertTrue(shown(again) instanceof FindFragment);
    }

    @Test
    public void categoryIdExtraSelectsTheCourseIdsCourseAndNeedsNoSavedCourseCourseIdOrCache() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("categoryId", "1003");
        Robolectric.buildActivity(MainActivity.class, in).setup();
        // The categoryId extra alone, with no cache, still leads to the picker.
        assertEquals(SelectSubjectActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Once an exam with two courses is cached, the first course, 2001, is chosen unless a
        // courseId extra names another.
        cacheExam(OWN.replace("施工管理\"}]", "施工管理\"},{\"id\":\"2002\",\"title\":\"法规\"}]"));
        Robolectric.buildActivity(MainActivity.class, in).setup();
        assertEquals("2001", MainActivity.courseListBean.getId());
        Robolectric.buildActivity(MainActivity.class, in.putExtra("courseId", "2002")).setup();
        assertEquals("2002", MainActivity.courseListBean.getId());
    }

    @Test
    public void eachTemplateBuildsItsBarAndFirstTab() {
        // Each case gives the template id, the expected bar labels in order, and the simple class
        // name of the first fragment. For example, template 2 keeps OWN's own three tabs and shows
        // HomeFragment.
        String[][] cases = {{"1", "[学习, 微课堂, 精选, 我的]", "ModuleHomeFragment1"},
                {"4", "[首页, 题库, 干货, 我的]", "HomeFragmentTwo"}, {"2", "[首页, 直播, 我的]", "HomeFragment"}};
        for (String[] c : cases) {
            cacheExam(OWN.replace("\"templateId\":0", "\"templateId\":" + c[0]));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView bar = bar(activity);
            waitFor(() -> bar.getChildCount() > 0);
            assertEquals(c[1], texts(bar).toString());
            assertEquals(c[2], shown(activity).getClass().getSimpleName());
        }
    }

    @Test
    public void tappingATabShowsItAndTappingItAgainScrollsToTheTop() {
        cacheExam(EXAM);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView bar = bar(activity);
        waitFor(() -> bar.getChildCount() == 4);
        // Index 3 is the last of the four tabs. Selecting it must deselect the first tab and set
        // App.currentTab to 6.
        bar.getChildAt(3).performClick();
        waitFor(() -> bar.getChildAt(3).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
        assertTrue(shown(activity) instanceof MTowMineFragment);
        assertEquals(6, App.currentTab);
        // Tapping the selected tab again keeps the same fragment.
        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MTowMineFragment);

        bar.getChildAt(0).performClick();
        waitFor(() -> bar.getChildAt(0).isSelected());
        MyScrollView page = activity.findViewById(R.id.home_scrollview);
        // scrollTo is repeated inside the wait until getScrollY leaves zero, so the next tap on
        // the first tab has a scroll to undo.
        waitFor(() -> {
            page.scrollTo(0, 300);
            return page.getScrollY() > 0;
        });
        bar.getChildAt(0).performClick();
        // 平滑滚动：推进时钟，再像绘制一帧那样取滚动位置
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.computeScroll();
        // The second tap on the already selected first tab must bring the page back to the top.
        assertEquals(0, page.getScrollY());
    }

    @Test
    public void showtagOpensItsTabAndATypeTheBarLacksOpensTheFirst() {
        cacheExam(OWN);
        // showtag 6 matches OWN's third tab, type 6, so MyFragment is shown and the third bar item
        // is selected.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, showtag(6)).setup();
        assertTrue(shown(main.get()) instanceof MyFragment);
        RecyclerView bar = bar(main.get());
        waitFor(() -> bar.getChildCount() == 3 && bar.getChildAt(2).isSelected());

        // Type 9 is not in OWN's bar, so the first tab is opened instead, and currentTab becomes
        // 1, the first tab's type.
        main.newIntent(showtag(9));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main.get()) instanceof HomeFragment);
        assertEquals(1, App.currentTab);
        waitFor(() -> bar.getChildAt(0).isSelected());
    }

    @Test
    public void redDotFromTheServerShowsOnTheBar() {
        cacheExam(OWN);
        RecyclerView bar = bar(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The wait holds until the server's response has made the third tab's dot visible.
        waitFor(() -> bar.getChildCount() == 3 && bar.getChildAt(2).findViewById(R.id.main_bar_dot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void offlineShowsTheBannerAndOpensMyTabWithoutARequest() throws Exception {
        // Comparing the settled request count before and after proves that the offline launch
        // sends no request.
        int before = settled();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("offlineTag", true)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_ll).getVisibility());
        assertTrue(activity.findViewById(R.id.main_mybar_ll).isSelected());
        assertTrue(shown(activity) instanceof MyFragment);
        assertEquals(before, settled());
    }

    @Test
    public void classJumpOpensSubjectChoiceOrOffersCustomerService() {
        signIn();
        cacheExam(OWN);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // jumpTab, classExam and classCourse are set before pause and resume, so the class jump
        // runs on resume.
        App.jumpTab = 9527;
        App.classExam = new Gson().fromJson("{\"categoryId\":\"1003\"}", HomeSelectCourse.class);
        App.classCourse = new Gson().fromJson("{\"id\":\"2002\",\"title\":\"法规\"}", HomeSelectCourse.CourseListBean.class);
        main.pause().resume();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        // For exam 1003, the subject picker opens with a course list containing the chosen course,
        // and classCourse is cleared afterwards.
        assertEquals(SelectSubjectActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getStringExtra("courseList").contains("\"id\":\"2002\""));
        assertNull(App.classCourse);

        App.jumpTab = 9527;
        // For exam 1004, the customer-service dialog appears instead, and jumpTab is reset to -1.
        App.classExam = new Gson().fromJson("{\"categoryId\":\"1004\"}", HomeSelectCourse.class);
        main.pause().resume();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("暂无班级学习功能模块，如有疑问请联系客服", "联系客服", "我知道了"), texts(dialog.getWindow().getDecorView()));
        assertEquals(-1, App.jumpTab);
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "联系客服", View.FIND_VIEWS_WITH_TEXT);
        // The last match is taken because findViewsWithText also matches the dialog message, which
        // contains the button text.
        found.get(found.size() - 1).performClick();
        assertFalse(dialog.isShowing());
        // Contacting customer service closes the dialog and logs a request carrying the signed-in
        // user's token.
        assertTrue(ShadowLog.getLogsForTag("Udesk").get(0).msg.contains("token=1001"));
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() {
        cacheExam(OWN);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A pending jump is set so the test can check that leaving the app clears it.
        AccountManager.getInstance().setHasPendingJump(activity, true);
        activity.onBackPressed();
        // The first back press shows the warning toast and keeps the activity. A second press
        // right after finishes it and clears the pending jump.
        assertEquals("再按一次退出程序", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(AccountManager.getInstance().hasPendingJump(activity));
    }

    @Test
    public void pendingJumpRunsOnceAfterTheTabsForASignedInNonVisitor() {
        signIn();
        cacheExam(OWN);
        String url = "http://127.0.0.1:8091/img/landing102.png";
        // The pending jump is stored in common prefs as JSON with a url and flagged true.
        commonPrefs().edit().putString("pendingJump", "{\"url\":\"" + url + "\"}").putBoolean("hasPendingJump", true).apply();
        // A visitor must not run the jump, even with it stored.
        App.isVisitor = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextStarted());

        App.isVisitor = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        // A signed-in non-visitor gets an ACTION_VIEW intent for the stored url. The third launch
        // starts nothing, so the jump runs only once.
        Intent jump = nextStarted();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals(url, jump.getDataString());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextStarted());
    }

    @Test
    public void adsShowOncePerTabAndAdEventsAndGioBindingReachTheBackend() throws Exception {
        signIn();
        cacheExam(OWN);
        // needBindGio makes the main screen send the binding message after it starts. settled runs
        // first so the counts taken next include no earlier requests.
        App.getInstance().needBindGio = true;
        settled();
        int gio = count("/index/addGIOMsg"), ads = count("/userInfo/getAdList");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> count("/index/addGIOMsg") > gio);
        assertEquals("1001", last("/index/addGIOMsg").params.get("userid"));

        // The first modal banner request shows an ad dialog and sends isChange 0. A repeat for the
        // same page sends nothing. Only after adPageChanged is set does another request go out,
        // with isChange 1.
        MainActivity.loadAdList("modalBanner", "1003", "2001", "1", "1", activity);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", last("/userInfo/getAdList").params.get("isChange"));
        MainActivity.loadAdList("modalBanner", "1003", "2001", "1", "1", activity);
        settled();
        assertEquals(ads + 1, count("/userInfo/getAdList"));
        App.adPageChanged = true;
        MainActivity.loadAdList("modalBanner", "1003", "2001", "1", "1", activity);
        waitFor(() -> count("/userInfo/getAdList") == ads + 2);
        assertEquals("1", last("/userInfo/getAdList").params.get("isChange"));

        int records = count("/userInfo/addAdRecord");
        // The ad id passed first must reach addAdRecord as the id parameter.
        MainActivity.recordAdEvent("401", "2", "1", activity, "test");
        waitFor(() -> count("/userInfo/addAdRecord") > records);
        assertEquals("401", last("/userInfo/addAdRecord").params.get("id"));
    }

    @Test
    public void noticeDialogGoOpensSettingsAndCloseIsRecorded() {
        cacheExam(OWN);
        commonPrefs().edit().putString("isOpenNoticeAuthority", "0").apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showNoticeDialog();
        // 通知已开启而记录为 "0"：改记为 "1"
        assertEquals("1", commonPrefs().getString("isOpenNoticeAuthority", ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The go button dismisses the dialog and opens this app's notification settings.
        dialog.findViewById(R.id.btn_go).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.tfking_erjian", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        activity.showNoticeDialog();
        dialog = ShadowDialog.getLatestDialog();
        // Closing the dialog is recorded, so canShowNotice returns false for type 1 afterwards.
        dialog.findViewById(R.id.close_iv).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AccountManager.getInstance().canShowNotice(activity, 1));
    }

    private static Intent showtag(int tag) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showtag", tag);
    }

    private static RecyclerView bar(MainActivity activity) {
        return activity.findViewById(R.id.mainbar_rv);
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    /** 等前面的请求都到齐（300ms 内没有新请求），返回请求数 */
    private static int settled() throws InterruptedException {
        int n;
        do {
            n = BackendServer.requests().size();
            // The count is taken again after each 300 ms sleep, and any change restarts the wait.
            // It returns after one quiet interval, so a request slower than that is not counted.
            Thread.sleep(300);
        } while (n != BackendServer.requests().size());
        return n;
    }
}
