/*
 * Tests the find page, the first tab of the main screen for the cached exam: index sections,
 * countdown, ads, dialogs, micro classes, refresh and the error view. Each test resets state,
 * signs in and caches EXAM. open then builds MainActivity and waits until the head news section is
 * visible, which marks the index data as rendered. started idles the main looper, drains the
 * started intents and reduces each one to a URL or to a class name with its showtag, so MAIN4 and
 * NEW_USER compare as plain strings.
 */
package com.prisavan.fragments.module2;

import static com.prisavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.GlobalFlags;
import com.prisavan.activities.FindDetailActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MicroclassPlayActivity;
import com.prisavan.activities.NewUserGetDataActivity;
import com.prisavan.utils.MoneyUtil;
import com.tfking_erjian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {
    /**
     * This prefix of the test backend's image URLs is used to match the links opened from ads and
     * modules.
     */
    private static final String IMG = "http://127.0.0.1:8091/img/";
    /**
     * MainActivity started with showtag 4.
     */
    private static final String MAIN4 = MainActivity.class.getName() + ":4";
    /**
     * With no showtag extra, getIntExtra falls back to -1.
     */
    private static final String NEW_USER = NewUserGetDataActivity.class.getName() + ":-1";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        reset();
        signIn();
        cacheExam(EXAM);
    }

    /** 启动主页（模板 3 的第一个 tab 即发现页），等首页数据显示出来 */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> view(R.id.head_news_ll).getVisibility() == View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** 之后启动的页面（JumpManager 经主线程启动）：打开的网址，或类名:showtag */
    private static List<String> started() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        // The loop drains every intent started so far, so a later call sees only new ones.
        for (Intent i; (i = nextStarted()) != null; ) {
            // An intent with no component opens a URL, so its data string is recorded instead.
            out.add(i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName() + ":" + i.getIntExtra("showtag", -1));
        }
        return out;
    }

    private static List<BackendServer.Request> adRequests(String type) {
        List<BackendServer.Request> out = new ArrayList<>();
        for (BackendServer.Request r : BackendServer.requests()) {
            // Filtering on the type parameter keeps middle banner and modal banner counts apart.
            if (r.path.equals("/userInfo/getAdList") && type.equals(r.params.get("type"))) out.add(r);
        }
        return out;
    }

    @Test
    public void indexSectionsShowAndTapsFollow() {
        open();
        assertEquals("二级建造师考试", ((TextView) view(R.id.title_tv)).getText().toString());
        ViewPager banners = view(R.id.vp_banner);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) view(R.id.vp_banner_indicator)).getChildCount());
        // Draining what the launch started leaves only the banner's jump for the next assertion.
        started();
        banners.getChildAt(0).performClick();   // topBanner 201: pageId 4
        assertEquals(Arrays.asList(MAIN4), started());
        RecyclerView modules = view(R.id.model_rv);
        assertEquals(4, ((GridLayoutManager) modules.getLayoutManager()).getSpanCount());
        // Eight labels in a four-column grid means both rows are laid out.
        assertEquals(8, texts(modules).size());   // 两行都排出
        modules.getChildAt(4).performClick();   // push pageId 4
        modules.getChildAt(6).performClick();   // push url
        modules.getChildAt(0).performClick();   // isUrl -1: ModuleJumper opens its link
        // containsAll is used because the order of the three jumps is not asserted.
        assertTrue(started().containsAll(Arrays.asList(MAIN4, IMG + "module7.png", IMG + "page_m1.png")));
        assertEquals(3, ((ListView) view(R.id.recommend_lv)).getAdapter().getCount());
        ListView news = view(R.id.head_news_lv);
        // Item 1 of the news list must open the detail page with the head news type and that
        // item's data in the otherData bundle.
        news.performItemClick(news, 1, 1);
        Intent detail = nextStarted();
        assertEquals(FindDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(FindDetailActivity.DetailType.HEAD_NEWS, detail.getSerializableExtra("toType"));
        assertTrue(detail.getBundleExtra("otherData").getString("news").contains("4002"));
        // The recommend-more button switches the main screen to tab 4 and its featured course
        // fragment.
        view(R.id.recommend_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, App.currentTab);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fl) instanceof FeaturedCourseTowFragment);
    }

    @Test
    public void countdownTicksAndMovesToNextActivity() throws Exception {
        open();
        TextView hours = view(R.id.seckill_hours_tv), seconds = view(R.id.seckill_sec_tv);
        assertEquals("01", hours.getText().toString());   // 95 分钟
        String before = seconds.getText().toString();
        // The real sleep lets the clock the countdown compares against move on. Idling the looper
        // then runs the next tick.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, seconds.getText().toString());
        // 第一个活动此刻结束：倒计时转到下一个（240 分钟）
        Field end = FindFragment.class.getDeclaredField("seckillEndTime");
        end.setAccessible(true);
        end.set(fragment(), MoneyUtil.getCurrentTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("03", hours.getText().toString());
    }

    @Test
    public void positionAdsLoadAndRegisteredOpensOncePerAccount() throws Exception {
        open();
        int[] ads = {R.id.iv_top_banner, R.id.iv_mid_banner, R.id.iv_mid_top_ad};
        // All three position ads must have a drawable before their clicks are tested.
        for (int id : ads) waitFor(() -> ((ImageView) view(id)).getDrawable() != null);
        assertTrue(started().contains(NEW_USER));
        view(R.id.iv_top_banner).performClick();    // rightCorner: url
        view(R.id.iv_mid_banner).performClick();    // suspension: pageId 4
        assertTrue(started().containsAll(Arrays.asList(IMG + "landing502.png", MAIN4)));
        // 同一账号再进入不再打开；另一个新账号会打开
        App.jumpTab = -1;
        open();
        waitFor(() -> ((ImageView) view(R.id.iv_mid_banner)).getDrawable() != null);
        assertFalse(started().contains(NEW_USER));
        // Clearing the static userInfo and storing a user with another id makes the next launch a
        // new account, which must be offered the new-user page again.
        setStatic(App.class, "userInfo", null);
        commonPrefs().edit().putString("userInfo", USER.replace("1001", "1002")).apply();
        open();
        waitFor(() -> started().contains(NEW_USER));
    }

    @Test
    public void gzhInfoShowsAndFollowDialogOnceOnResume() {
        open();
        // The click is repeated inside the wait because the dialog needs the account info, which
        // arrives from the backend later.
        waitFor(() -> {
            view(R.id.wx_iv).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && "二建备考助手".equals(String.valueOf(shadowOf(d).getTitle()));
        });
        // With the flag at 1, one resume shows the follow dialog and sets the flag to -1. After
        // the shadow is reset, a further resume shows no dialog.
        GlobalFlags.gzhDialogFlag = 1;
        controller.pause().resume();
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("二建备考助手"));
        assertEquals(-1, GlobalFlags.gzhDialogFlag);
        ShadowAlertDialog.reset();
        controller.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void middleBannerLoadsOnceAndModalGoesThroughLoadAdList() {
        open();
        waitFor(() -> ((ViewPager) view(R.id.homepage_vp_adm)).getAdapter() != null);
        assertEquals(2, ((ViewPager) view(R.id.homepage_vp_adm)).getAdapter().getCount());
        // The middle banner list is kept on App, so the second open reuses it and sends no new
        // middleBanner request.
        assertEquals(2, App.getInstance().middleAdData.getList().size());
        int middle = adRequests("middleBanner").size(), modal = adRequests("modalBanner").size();
        // With showModalAd set, the second open requests one modal banner, with page type 15.
        App.showModalAd = true;
        open();
        assertEquals(2, ((ViewPager) view(R.id.homepage_vp_adm)).getAdapter().getCount());
        assertEquals(middle, adRequests("middleBanner").size());
        waitFor(() -> adRequests("modalBanner").size() == modal + 1);
        assertEquals("15", adRequests("modalBanner").get(modal).params.get("pageType"));
    }

    @Test
    public void microClassGridOpensPlayer() {
        open();
        RecyclerView grid = view(R.id.microclassrecyclerview);
        // The grid holds ten items in two columns. Tapping item 2 opens the player with that
        // item's id, position 2, the exam id and the whole list.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        started();
        grid.getChildAt(2).performClick();
        Intent play = nextStarted();
        assertEquals(MicroclassPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("5003", play.getStringExtra("ID"));
        assertEquals(2, play.getIntExtra("selectpostion", -1));
        assertEquals("1003", play.getStringExtra("categoryId"));
        assertEquals(10, ((List<?>) play.getSerializableExtra("microclasslist")).size());
    }

    @Test
    public void pullToRefreshAndErrorViewReloadShowsContentAgain() throws Exception {
        open();
        ListView news = view(R.id.head_news_lv);
        Object shown = news.getAdapter();
        // The refresh listener is read from the layout by the field helper and called directly, in
        // place of a swipe.
        SwipeRefreshLayout refresh = view(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A new adapter on the news list shows that the data was reloaded.
        waitFor(() -> news.getAdapter() != shown);
        // 后台连不上：显示错误页；刷新按钮重新请求，成功后内容重新显示
        String baseUrl = App.baseUrl;
        // With the base URL on port 9, the retry fails, the error view shows and the content is
        // hidden. Restoring the URL and retrying brings the content back.
        App.baseUrl = "http://127.0.0.1:9";
        view(R.id.no_network_refresh).performClick();
        waitFor(() -> view(R.id.rl_network).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.container_cl).getVisibility());
        App.baseUrl = baseUrl;
        view(R.id.no_network_refresh).performClick();
        waitFor(() -> view(R.id.container_cl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.rl_network).getVisibility());
    }

    @Test
    public void customerServiceAndNoticeDialog() {
        // Notifications are disabled and noticeType 2 is stored before opening, so a dialog is
        // expected to be showing. The customer-service tap must log the user's token.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        commonPrefs().edit().putInt("noticeType", 2).apply();
        open();
        view(R.id.home_customer_service).performClick();
        assertTrue(ShadowLog.getLogsForTag("Udesk").get(0).msg.contains("token=1001"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private FindFragment fragment() {
        return (FindFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    /**
     * Walks up the class chain until the field is found. If no class declares the name,
     * getSuperclass eventually returns null and the next getDeclaredField throws a
     * NullPointerException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }
}
