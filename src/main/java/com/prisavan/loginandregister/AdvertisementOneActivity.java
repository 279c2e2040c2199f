/*
 * Shows a splash screen of launch ads, which arrive as JSON in the launching intent, and then
 * opens the page named by the intent's "act" extra. initViews reads preferences and the intent,
 * fills the pager or moves on at once when ads are off or absent, and wires the click, touch and
 * page listeners. A countdown handler re-posts itself once a second and moves on when the count
 * reaches one. A carousel runnable pages forward every two seconds. goToNextScreen is the only
 * place the activity finishes, and hasJumped guards it, so skip taps, ad clicks, the countdown and
 * onResume can all call it without starting the next page twice.
 */
package com.prisavan.loginandregister;

import adapter.AdsPagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectExaminTwoActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.BannerConverter;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.utils.OnViewClickListener;
import com.prisavan.utils.AppPrefs;
import com.prisavan.utils.JumpManager;
import com.prisavan.view.RootAdsViewPager;
import com.google.gson.Gson;
import com.tfking_erjian.R;

import java.util.Calendar;

/**
 * 开屏广告
 */
public class AdvertisementOneActivity extends BaseActivity {

    /**
     * 广告结束后跳转的目标页面
     */
    private Activity targetActivity;

    /**
     * Filled only for the "main" target; goToNextScreen serializes it back to JSON as the
     * "homeSelectCourse" extra.
     */
    private HomeSelectCourse homeSelectCourse;

    private View defaultAdView;//默认广告view
    /**
     * 跳过倒计时
     */
    private TextView jumpView;

    /**
     * 广告是否正被触摸
     */
    private boolean isTouching = false;

    /**
     * Cleared when the user skips or clicks an ad. While it is false the countdown no longer
     * jumps, and onResume jumps instead, so returning from an opened ad page leaves this screen.
     */
    private boolean autoJump = true;

    /**
     * 倒计时秒数
     */
    private int countdown = 5;

    /**
     * 开屏广告数据
     */
    private ADMData admData = null;

    private LinearLayout pageIndicator;

    private TextView titleView;//title
    private TextView contentView;//内容
    private View fireControlAdView;//firecontrol广告view

    /**
     * 是否跳转
     */
    private boolean hasJumped = false;
    private AppPrefs prefs;
    /**
     * Read from "login_state"; when false, tapping an ad only moves on instead of opening the ad's
     * destination.
     */
    private boolean isLogin = false;

    private OnViewClickListener jumpClickListener = new OnViewClickListener()
    {
        @Override
        public void onViewClick(View view) {
            if (view.getId() == R.id.id_jump) {
                //统计内容
                MainActivity.recordAdEvent(admData.getList().get(0).getId(), "3", "", mContext, getClass().getSimpleName());
                // Clearing autoJump before jumping keeps a still-pending countdown message from
                // acting; hasJumped already blocks a second start.
                autoJump = false;
                goToNextScreen();
            }

        }
    };

    private RootAdsViewPager adsViewPager;
    private AdsPagerAdapter adsAdapter;
    /**
     * Index of the ad to show when only one ad is kept per launch; the next value is stored back
     * under "CurBootAdPosition".
     */
    private int bootAdPosition;
    private AppPrefs.PrefsEditor prefsEditor;
    private String courseId = "";

    /**
     * Message 1001 drives the countdown: each time updateJumpCountdown runs it queues the next
     * message a second later, so each message sets up its successor until countdown reaches 1.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
             if(msg.what == 1001) {
                 // With countdown starting at 5, the text reads 5s, 4s, 3s, 2s, 1s a second apart,
                 // and the message after 1s jumps, about five seconds in all; no further message
                 // is queued from this branch.
                 if(countdown == 1) {
                     if (autoJump) {
                         goToNextScreen();
                     }
                 }else {
                     countdown--;
                     updateJumpCountdown();
                 }
             }
             return false;
        }
    });

    // 广告自动轮播
    private Handler carouselHandler = new Handler(Looper.getMainLooper());
    private Runnable carouselRunnable = new Runnable() {
        @Override
        public void run() {
            // If the user is touching the pager, or there is only one ad, the runnable is not
            // re-posted, so rotation stops until onAttachedToWindow posts it again.
            if(!isTouching && admData.getList().size() > 1) {
                int currentItem = adsViewPager.getCurrentItem();
                // Moves one page forward with smooth scrolling; the click and page listeners map
                // such large positions back with a modulo of the list size.
                adsViewPager.setCurrentItem(currentItem + 1, true);
                carouselHandler.postDelayed(this,2000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        initViews();
    }

    private void initViews() {

        // Preferences must be read before readIntentData, which uses bootAdPosition and
        // prefsEditor.
        prefs = new AppPrefs(mContext, null, MODE_PRIVATE);
        isLogin = prefs.getBoolean("login_state", false);

        bootAdPosition = prefs.getInt("CurBootAdPosition", 0);
        prefsEditor = prefs.edit();

        adsAdapter = new AdsPagerAdapter();
        pageIndicator = findViewById(R.id.root_ad_pager_indicator);
        adsViewPager = findViewById(R.id.root_ad_pager);

        // May already jump and finish when the banner list is missing or empty. The code below
        // still runs, and hasJumped keeps later calls from starting another page.
        readIntentData();

        if (App.showBootAd) {
            if (admData != null && admData.getList().size() > 0) {
                App.isBootAdShown = true;

                adsViewPager.setAdapter(adsAdapter);

                adsAdapter.setData(admData.getList());

                addIndicatorDots();

                if (admData != null && admData.getList().size() > 1) {
                    // 计算中间位置
                    // 初始位置设置到中间可以实现无限向左滑动的错觉
                    for(int i = Integer.MAX_VALUE / 2; i > admData.getList().size(); i--) {
                        if(i % admData.getList().size() == 0) {
                            adsViewPager.setCurrentItem(i);
                            break;
                        }
                    }
                }else {
                    adsViewPager.setCurrentItem(0);
                }
            } else {
                goToNextScreen();
            }
        } else {
            goToNextScreen();
        }

        adsViewPager.setOnRootAdsPagerItemClickListener(new RootAdsViewPager.OnRootAdsPagerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Pager positions are large, so the modulo maps them back to a list index: for
                // example, 1073741823 with two ads gives 1.
                int index = position % admData.getList().size();
                autoJump = false;
                if (!isLogin) {
                    goToNextScreen();
                    return;
                }
                if (admData == null || admData.getList().size() <= 0) return;
                ADMData.ListBean itemBean = admData.getList().get(index);
                if (itemBean == null) return;
                //统计内容
                MainActivity.recordAdEvent(itemBean.getId(), "2", "", mContext, getClass().getSimpleName());

                ViewPagerBanner bannerBean = BannerConverter.toViewPagerBanner(itemBean);
                JumpParam jumpParam = new JumpParam(bannerBean);
                // The jump runs on a new thread. Only page id "16" leaves this screen at once;
                // otherwise onResume does it when the user comes back, because autoJump is now
                // false.
                new Thread(() -> JumpManager.getInstance().jump(mContext, jumpParam)).start();

                if(TextUtils.equals(jumpParam.getPageId(), "16")) {
                    goToNextScreen();
                }
            }
        });

        // The touch state feeds the check in carouselRunnable, so touching the pager halts
        // rotation.
        adsViewPager.setOnRootAdsViewPagerTouchListener(state -> isTouching = state);

        adsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int index = 0;
                // Guards the modulo against a zero-size list.
                if (admData.getList().size() != 0)
                    index = position % admData.getList().size();
                updateIndicator(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 默认广告
        defaultAdView = findViewById(R.id.default_ad);
        fireControlAdView = findViewById(R.id.bkw_firecontrol_ad);

        jumpView = findViewById(R.id.id_jump);
        jumpView.setOnClickListener(jumpClickListener);

        titleView = findViewById(R.id.id_tv_title);
        contentView = findViewById(R.id.id_tv_content);
        // The first call shows "5s" and starts the countdown chain.
        updateJumpCountdown();

        // The returned flag chooses which of the two ad views is visible; the other is hidden.
        boolean yearAdApplied = applyYearAdIfNeeded();

        if (yearAdApplied) {
            // 显示带年份文案的广告视图
            defaultAdView.setVisibility(View.GONE);
            fireControlAdView.setVisibility(View.VISIBLE);
        } else {
            fireControlAdView.setVisibility(View.GONE);
            defaultAdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 应用包名在列表中时，设置带当前年份的广告标题和内容
     * @return 是否已设置
     */
    private boolean applyYearAdIfNeeded() {
        // The switched value is a fixed string that appears among the cases, so the title and year
        // text are always set here and the method returns true.
        switch ("com.tfking_erjian") {
            case "cn.yutk_fire":
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_registaccountant":
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_futures":
            case "cn.bkw_account_sub":
            case "com.bkquestionbank_abuilding":
            case "cn.bkw_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.bkw_builderstw":
            case "cn.bkw_fund":
            case "cn.bkw_futures":
            case "com.bkquestionbank_institute":
            case "cn.bkw_middle_accounts":
            case "cn.bkw_middle_economists":
            case "cn.bkw_cpa":
            case "com.bkquestionbank_teacher":
            case "cn.bkw_securities":
            case "cn.bkw_fire_control":
            case "cn.bkw_Junior_accountant":
            case "com.tfking_bank":
            case "com.tfking_bankrecruit":
            case "com.tfking_erjian":
            case "com.tfking_fund":
            case "com.tfking_futures":
            case "com.tfking_health":
            case "com.tfking_institute":
            case "com.tfking_junioraccountant":
            case "com.tfking_maccounting":
            case "com.tfking_meconomist":
            case "com.tfking_securities":
            case "com.tfking_teacher":
            case "com.prisavan_registaccountanttfw":
                // The current year from Calendar is placed in front of the content text resource.
                String content = Calendar.getInstance().get(Calendar.YEAR) + getResources().getString(R.string.advertisement_content);
                titleView.setText(getResources().getString(R.string.advertisement_title));
                contentView.setText(content);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acts only after a skip or an ad click. The first onResume after creation leaves autoJump
        // true, so the countdown keeps running.
        if(!autoJump) {
            goToNextScreen();
        }
    }

    /**
     * 读取跳转页面与开屏广告数据
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if(intent != null) {
            // 判断传入的是哪个页面
            switch (intent.getStringExtra("act")) {
                // 主页面
                case "main":
                    // The instance is created only to supply its class to the Intent in
                    // goToNextScreen.
                    targetActivity = new MainActivity();
                    // Parsed only when the extra is a non-empty string.
                    if(intent.getStringExtra("homeSelectCourse") != null && !intent.getStringExtra("homeSelectCourse").isEmpty())
                        homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
                    break;

                // 登录注册页面
                case "login":
                    targetActivity = new ChooseLoginModeActivity();
                    break;

                // 选择专业页面
                case "selectSubject":
                    targetActivity = new SelectSubjectActivity();
                    break;

                case "selectExamin":
                    targetActivity = new SelectExaminActivity();
                    if("com.bkquestionbank".equals("com.tfking_erjian"))
                        targetActivity = new SelectExaminTwoActivity();
                    break;
            }
        }

        if(intent != null) {
            // 开屏广告数据
            admData = new Gson().fromJson(intent.getStringExtra("banner"), ADMData.class);

            if(admData != null && admData.getList().size() != 0) {
                // For these packages a single ad is kept per launch, rotating through the list.
                // With three ads and a stored position of 3, the position wraps to 0, ad 0 is
                // shown, and 1 is stored for the next launch.
                if (MainActivity.isBkPackage() && admData.getList() != null && admData.getList().size() > 0) {
                    if (bootAdPosition > admData.getList().size() - 1) {
                        bootAdPosition = 0;
                    }
                    ADMData.ListBean itemBean = admData.getList().get(bootAdPosition);
                    admData.getList().clear();
                    admData.getList().add(itemBean);

                    bootAdPosition++;
                    prefsEditor.putInt("CurBootAdPosition", bootAdPosition);
                    prefsEditor.apply();

                    // Only one ad is left, so the indicator is hidden and swiping is turned off.
                    pageIndicator.setVisibility(View.GONE);
                    if (admData.getList().size() == 1) {
                        adsViewPager.setNoScroll(true);
                    }
                }
            }else {
                goToNextScreen();
            }
        }

        // The course id comes from "default_course" in preferences keyed by the user's uid;
        // failing that, from the first course in "App_category"; otherwise it stays empty.
        AppPrefs appPrefs = new AppPrefs(mContext, "user_" + App.getUserInfo(mContext).getUid(), MODE_PRIVATE);
        String defaultCourseJson = appPrefs.getString("default_course", "");
        HomeSelectCourse appCategoryBean = null;
        String appCategoryJson = prefs.getString("App_category", null);
        if (!TextUtils.isEmpty(appCategoryJson))
            appCategoryBean = new Gson().fromJson(appCategoryJson, HomeSelectCourse.class);
        if(!TextUtils.isEmpty(defaultCourseJson))
            courseId = new Gson().fromJson(defaultCourseJson, HomeSelectCourse.CourseListBean.class).getId();
        else if (appCategoryBean != null && appCategoryBean.getCourseList() != null && appCategoryBean.getCourseList().size() > 0)
            courseId = appCategoryBean.getCourseList().get(0).getId();
    }

    /**
     * 跳转到下一个页面
     */
    private void goToNextScreen() {
        // Keeps every caller (countdown, skip, ad click and onResume) from starting the next page
        // more than once.
        if(hasJumped) return;

        // Only the class of targetActivity is used; the system creates the page that is actually
        // shown.
        Intent intent = new Intent(this, targetActivity.getClass());
        if (homeSelectCourse != null)
            intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
        hasJumped = true;
        startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    /**
     * 动态更新倒计时
     */
    private void updateJumpCountdown() {
        String jumpText = "跳过" + countdown + "s";
        jumpView.setText(jumpText);
        // After onDestroy the handler is null, so no further countdown message is queued.
        if(countdownHandler != null) {
            countdownHandler.sendEmptyMessageDelayed(1001, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the user cannot leave the splash screen with it.
        if(KeyEvent.KEYCODE_BACK == keyCode)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(countdownHandler != null) {
            // Drops a pending countdown message so it cannot fire after the activity is gone.
            countdownHandler.removeMessages(1001);
            countdownHandler = null;
        }
    }

    /**
     * 广告页面切换
     * @param position
     */
    private void updateIndicator(int position) {
        // position is already a list index: the child at that index gets the selected drawable and
        // every other child the normal one.
        for (int i = 0; i < pageIndicator.getChildCount(); i++) {
            View indicatorView = pageIndicator.getChildAt(i);
            if (i == position) {
                indicatorView.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_selected));
            } else {
                indicatorView.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
            }
        }
    }

    private void addIndicatorDots() {
        // Dots are added only for two or more ads, one per ad, each 20 by 20 pixels with 10 pixels
        // of margin on each side.
        if (admData != null && admData.getList().size() > 1) {
            for (int i = 0; i < admData.getList().size(); i++) {
                View dotView = new View(this);
                dotView.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(20, 20);
                dotParams.setMargins(10, 0, 10, 0);
                dotView.setLayoutParams(dotParams);

                pageIndicator.addView(dotView);
            }
        }
    }

    // 广告自动循环
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the carousel; the runnable itself decides whether to keep repeating.
        if(carouselRunnable != null && carouselHandler != null)
            carouselHandler.post(carouselRunnable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(carouselRunnable != null && carouselHandler != null) {
            // Removes any pending rotation step once the window is detached.
            carouselHandler.removeCallbacks(carouselRunnable);
        }
    }
}
