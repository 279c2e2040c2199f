/*
 * Runs the app's main screen: a bottom tab bar drawn by a RecyclerView and a content FrameLayout
 * whose fragment is replaced for each tab type. onCreate reads screen metrics and intent extras,
 * then either enters offline mode on tab 6 or takes exam data from the intent, falling back to
 * loadHomeCourses, which uses the cached "App_category" JSON or opens the subject picker, whose
 * result can arrive back through handleMessage. loadMainTabs then builds the bar entries for the
 * exam's template id, resolves the target tab and current course, and calls showFragment to swap
 * the content. Shared statics, above all App.jumpTab, App.currentTab and App.jumpCourseId, let
 * other screens choose which tab opens next; showFragment lets jumpTab override the requested tab
 * and then resets it. Static helpers fetch advertising lists at most once per tab until re-armed,
 * show them in a dialog and record ad events.
 */
package com.prisavan.activities;

import adapter.MainBarAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialogs.AdDialog;
import manager.AccountManager;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MainBarList;
import com.prisavan.fragments.BkktMyFragment;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.HomeLiveModuleFragment;
import com.prisavan.fragments.HomeMicroClassFragment;
import com.prisavan.fragments.HomeVideoModuleFragment;
import com.prisavan.fragments.LiveFragmentNew;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.QuestionBankCourseFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.fragments.module.FeaturedCourseOneFragment;
import com.prisavan.fragments.module.MineFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.utils.FileLogger;
import com.prisavan.utils.NetworkUtil;
import com.prisavan.utils.AppPrefs;
import com.prisavan.utils.HttpUtil;
import com.prisavan.utils.CollectionUtil;
import com.prisavan.utils.JumpManager;
import com.prisavan.utils.PageTypeUtil;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.ToastUtil;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.bugly.beta.Beta;
import com.tfking_erjian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several static fields here (menuLayout, offlineLayout, homeSelectCourse, mMainBarAdapter and the
 * fragment references) are written by the running instance and read from other code. They stay
 * null until onCreate and bindViews have run.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The four screen fields are filled in onCreate from the default display's metrics; the dp
     * values are truncated integer divisions of the pixel sizes.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenWidthDp;
    public static int screenHeightDp;
    public static int densityDpi;
    public static float density;
    public static int pendingTabIndex;
    public int launchTag;
    /**
     * The course the content tabs are built for. onCreate restores it from the saved
     * "default_course" JSON, and loadMainTabs overwrites it. showFragment serializes it into the
     * home fragment's arguments, so a change reaches only fragments created afterwards.
     */
    public static HomeSelectCourse.CourseListBean courseListBean;
    private String categoryId, courseId;
    /**
     * Each showFragment call for a tab creates a new instance, so these references point at the
     * most recently created fragment of that type, not necessarily the one on screen.
     */
    public static HomeFragment homeFragment;
    public static ClassFragment classFragment;
    public LiveFragmentNew liveFragment;
    public ModuleHomeFragment1 moduleHomeFragment;
    public static MyClassFragment myClassFragment;
    private FeaturedCourseFragment featuredCourseFragment;
    private FeaturedCourseOneFragment featuredCourseOneFragment;
    private MyFragment myFragment;
    private BkktMyFragment bkktMyFragment;
    private MineFragment mineFragment;


    private FrameLayout main_content_fl;
    private TextView bottom_bar_title;
    private LinearLayout selected_bar_ll;
    private ImageView selected_bar_iv;
    /**
     * Assigned in bindViews. onNewIntent makes menuLayout visible again, and offline mode shows
     * offlineLayout.
     */
    public static LinearLayout menuLayout, offlineLayout;
    private RecyclerView mainbar_rv;
    /**
     * Exam data: the course list, template id, category id and tab bar list. It can come from the
     * intent JSON, from App (offline), from the cached "App_category", from the server or from
     * message 1824. getTemplateId replaces a null value with an empty object using template 0.
     */
    public static HomeSelectCourse homeSelectCourse;
    private List<HomeSelectCourse.CourseListBean> courseList;
    /**
     * Rebuilt by every setupMainBar call. loadClassTabbar reads it when its response arrives, so
     * the red dot goes to whichever adapter is current at that moment.
     */
    public static MainBarAdapter mMainBarAdapter;
    private AppPrefs userPrefs;
    /**
     * 临时的显示tag
     */
    private int lastShownTag = Integer.MIN_VALUE;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    /**
     * For templates 0, 2 and unknown ids this refers to the exam's own tab bar list. For templates
     * 1, 3 and 4 it is cleared and refilled with fixed entries.
     */
    public List<MainBarList> mainBarList = new ArrayList<>();
    private boolean hasRedDot = false;
    /**
     * Assigned only on the online path of onCreate, so it is null in offline mode.
     */
    public AppPrefs commonPrefs;
    /**
     * Counts reloads triggered when the tab bar list turns out null. After two retries
     * loadMainTabs shows an error instead of reloading again.
     */
    private int retryCount = 0;
    /**
     * 考试数据更新后待打开的 tab，-1 表示没有
     */
    private int pendingCourseTab = -1;

    public static boolean enableAdShow = true;
    public static boolean isMainActivityCreated = false;
    public static boolean isMainActivityResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags analytics with the logged-in uid before any UI is built.
        GrowingIO.getInstance().setUserId(App.getUserInfo(mContext).getUid());

        // The layout must be set before bindViews, because bindViews looks views up by id.
        setContentView(R.layout.com_main_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.densityDpi;
        density = dm.density;
        // Pixel sizes are divided by the density and truncated; for example, 1080 px at density
        // 3.0 gives 360 dp, and 1080 px at 2.75 gives 392 dp (392.7 truncated).
        screenWidthDp = (int) (screenWidth / density);
        screenHeightDp = (int) (screenHeight / density);
        // Per-user prefs file keyed by uid; it holds "default_course". The cached "App_category"
        // is in the common prefs.
        userPrefs = new AppPrefs(mContext, "user_" + App.getUserInfo(mContext).getUid(), MODE_PRIVATE);
        courseListBean = new Gson().fromJson(userPrefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
        Intent intent = getIntent();
        // An absent "tag" extra gives 2.
        launchTag = intent.getIntExtra("tag", 2);
        isMainActivityCreated = true;
        // Offline mode is chosen only by the launching intent's "offlineTag" extra, false when
        // absent, and it is stored globally on App.
        App.isOffline = intent.getBooleanExtra("offlineTag", false);
        // An absent "showtag" gives 1, which loadMainTabs reads as "open the first bar entry".
        int targetTab = intent.getIntExtra("showtag", 1);

        // The offline path builds no tab bar: it shows the offline bar layout, reuses the exam
        // data already held by App and opens tab 6 directly.
        if (App.isOffline) {
            bindViews();
            offlineLayout.setVisibility(View.VISIBLE);
            homeSelectCourse = App.getInstance().homeSelectCourse;
            showFragment(6);
        } else {

            // A null name selects the common (not per-user) prefs file.
            commonPrefs = new AppPrefs(mContext, null, MODE_PRIVATE);
            // Gson returns null for a null JSON string, so a missing "homeSelectCourse" extra
            // leaves the field null and sends control to loadHomeCourses below.
            homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
            bindViews();
            // These App calls run before the data check, so App is told about this activity even
            // when the tabs are built later from a server or picker result.
            App.getInstance().onMainActivityCreate();

            if (App.enableExtraInit) {
                // Paired with releaseExtra in onDestroy.
                App.getInstance().initExtra();
            }
            App.getInstance().setMainActivity(MainActivity.this);

            // Any one of these gaps (no object, an empty course list or an empty bar list) is
            // enough to reload. Otherwise the tabs are built right away from the intent's data.
            if (homeSelectCourse == null || CollectionUtil.isEmpty(homeSelectCourse.getCourseList()) || homeSelectCourse.isEmptyBarList()) {
                // 数据缺失时从服务器加载
                loadHomeCourses(targetTab);
            } else {
                selectDefaultTab(targetTab);
            }

            if (App.getInstance().needBindGio) {
                uploadGioBinding();
            }
        }
        // These are read after the tabs may already have been built synchronously above, so a
        // course chosen from them only affects fragments that showFragment creates later.
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        // This runs only when a categoryId was passed, the exam is loaded and no course or
        // another one than courseId is saved. The loop has no break, so the last course with a
        // matching id wins.
        if (!TextUtils.isEmpty(categoryId) && homeSelectCourse != null && homeSelectCourse.getCourseList() != null && (courseListBean == null || !courseListBean.getId().equals(courseId))) {
            for (HomeSelectCourse.CourseListBean course : homeSelectCourse.getCourseList()) {
                if (course.getId().equals(courseId)) {
                    courseListBean = course;
                }

            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity instance is reused. setIntent is not called, so getIntent() elsewhere (the
        // "isClass" extra in showFragment) still reads the intent that created the activity.
        int targetTab = intent.getIntExtra("showtag", 1);
        menuLayout.setVisibility(View.VISIBLE);
        // May be null when the extra is missing. loadHomeCourses below replaces it in any case.
        homeSelectCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        // The special jump value forces 9528 as the target; loadMainTabs maps it to tab 5 and
        // skips the saved default course.
        if (App.jumpTab == 9528) {
            targetTab = 9528;
        }
        // Tabs are always rebuilt here, whatever data the new intent carried.
        loadHomeCourses(targetTab);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isMainActivityResumed = false;

        App.getInstance().onMainActivityDestroy();
        // Undoes initExtra from onCreate; it runs even when enableExtraInit was false.
        App.getInstance().releaseExtra();

        // Drops the update-download listener so it no longer refers to this activity after it is
        // destroyed.
        Beta.unregisterDownloadListener();
    }

    /**
     * Gets exam data and then builds the tabs for targetTab. The category literal holds no comma,
     * so the local branch below runs: it uses the cached "App_category" JSON or, with no cache,
     * opens the subject picker. The server request further down is built only when that literal
     * lists several ids.
     */
    public void loadHomeCourses(final int targetTab) {
        if (!"1003".contains(",")) {
            AppPrefs prefs = new AppPrefs(mContext, null, MODE_PRIVATE);
            String defaultJson = prefs.getString("App_category", null);

            if (TextUtils.isEmpty(defaultJson)) {
                // mHandler is handed to the picker; handleMessage's 1824 case is where a
                // HomeSelectCourse sent to it is cached and turned into tabs.
                SelectSubjectActivity.start(mContext, mHandler, "1003");
            } else {
                // 使用本地缓存的考试信息
                homeSelectCourse = new Gson().fromJson(defaultJson, HomeSelectCourse.class);
                // The cached JSON is parsed and the tabs are built synchronously, with no network
                // call.
                selectDefaultTab(targetTab);
            }
            return;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("sessionid", App.getUserInfo(mContext).getSessionid());
        map.put("uid", App.getUserInfo(mContext).getUid());
        map.put("market", App.market);
        // Every showLoading here is matched by hideLoading in both the success and the error
        // callback.
        showLoading(false);
        HttpUtil.request(mContext, requestTag, App.baseUrl + "/exam/findUserInterestCourse", "【首页】第四步_获取首页顶部选择的考试及科目", map,
                response -> {
                    hideLoading();
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        // A non-zero errcode is ignored silently: the loading indicator is already
                        // hidden and the tabs are not rebuilt.
                        if (jsonObject.optInt("errcode") == 0) {
                            // 解析考试首页的科目列表
                            JSONArray jsonCourseList = jsonObject.optJSONArray("courseList");
                            if (jsonCourseList.length() > 0) {
                                for (int i = 0; i < jsonCourseList.length(); i++) {
                                    JSONObject jsonCourse = jsonCourseList.getJSONObject(i);
                                    String jsonCourseId = jsonCourse.optString("id");
                                    // Membership flags are updated only for the course whose id
                                    // equals App's current course. When that course has no
                                    // "isMember" key, the flags keep their previous values.
                                    if ((App.getInstance().currentCourse != null) && (!TextUtils.isEmpty(App.getInstance().currentCourse.getId())) && (jsonCourseId.equals(App.getInstance().currentCourse.getId()))) {
                                        if (jsonCourse.has("isMember")) {
                                            if (jsonCourse.optString("isMember").equals("1")) {
                                                App.isMember = true;
                                                App.memberCourseId = jsonCourseId;
                                            } else {
                                                // 科目为非会员科目
                                                App.isMember = false;
                                                App.memberCourseId = "";
                                            }
                                        }
                                    }
                                }
                            }

                            JSONObject interestExamObj = jsonObject.optJSONObject("interestExam");
                            homeSelectCourse = new Gson().fromJson(interestExamObj.toString(), HomeSelectCourse.class);
                            // optInt gives 0 when "isShowUnit" is missing.
                            homeSelectCourse.setIsShowUnit(jsonObject.optInt("isShowUnit"));

                            //tabbbar设置
                            JSONArray appTabbarList = jsonObject.optJSONArray("appTabbarList");
                            // The bar list is replaced only when the server sent a non-empty one;
                            // otherwise homeSelectCourse keeps whatever list Gson parsed from
                            // "interestExam".
                            if (appTabbarList != null && appTabbarList.length() > 0) {
                                mainBarList.clear();
                                for (int i = 0; i < appTabbarList.length(); i++) {
                                    MainBarList tabBarlist = new Gson().fromJson(appTabbarList.opt(i).toString(), MainBarList.class);
                                    mainBarList.add(tabBarlist);
                                }
                                homeSelectCourse.setAppTabbarList(mainBarList);
                            }
                            // With a comma-separated id list, each mismatch sets false and a match
                            // sets true and stops the loop. For example, with "a,b" and category
                            // b, the flag becomes false at a and true at b. With no comma, the
                            // flag stays true.
                            boolean isInterest = true;
                            String categoryId = String.valueOf(homeSelectCourse.getCategoryId());
                            // 所选考试不在本应用的考试列表中时跳转到选择考试页面
                            if ("1003".contains(",")) {
                                for (String str : "1003".split(",")) {
                                    if (str.equals(categoryId)) {
                                        isInterest = true;
                                        break;
                                    } else {
                                        isInterest = false;
                                    }
                                }
                            }

                            if (!isInterest && "1003".contains(",")) {
                                // The two literals differ, so the comparison is false and the else
                                // branch picks the screen.
                                if ("com.bkquestionbank".equals("com.tfking_erjian")) {
                                    startActivity(new Intent(mContext, SelectExaminTwoActivity.class));
                                } else {
                                    startActivity(new Intent(mContext, SelectExaminActivity.class));
                                }

                                // Returning here skips building the tabs, so the main screen keeps
                                // its previous content while the exam picker opens.
                                return;
                            }

                            // Posting defers building the tabs until this response callback has
                            // returned.
                            mHandler.post(() -> selectDefaultTab(targetTab));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideLoading();
                    showToast(R.string.network_error);
                });

    }

    /**
     * 检查该考试是否有班级
     *
     * @param categoryId
     */
    public void checkClassTabbar(String categoryId) {
        // Asks the server whether the exam category has a class module. onResume calls it when
        // App.jumpTab is 9527.
        Map<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("categoryId", categoryId);
        showLoading(false);

        HttpUtil.request(mContext, requestTag, App.baseUrl + "/exam/findClassTabbar", "【首页】获取该考试是否有班级", params,
                response -> {
                    hideLoading();
                    try {
                        JSONObject dataJson = new JSONObject(response);
                        if (dataJson.optInt("errcode") == 0) {
                            // When "isShow" is absent nothing happens, and App.jumpTab keeps its
                            // value.
                            if (dataJson.has("isShow")) {
                                if (dataJson.optString("isShow").equals("1")) {
                                    // 有班级，进入班级
                                    List<HomeSelectCourse.CourseListBean> classCourses = new ArrayList<>();
                                    // The stored class course is handed to the subject picker as a
                                    // one-item list and then cleared, so it is used at most once.
                                    if (App.classCourse != null) {
                                        classCourses.add(App.classCourse);
                                        // 跳转班级选课
                                        SelectSubjectActivity.start(mContext, classCourses, categoryId, 0, -2);
                                        App.classCourse = null;
                                    } else {
                                        App.jumpTab = -1;
                                    }
                                } else {
                                    // 没有班级，显示提示
                                    showDialog(null, "暂无班级学习功能模块，如有疑问请联系客服", "联系客服",
                                            new CommonDialog.OnButtonClickListener() {
                                                @Override
                                                public void onButtonClick(int btn, View v) {
                                                    // 联系客服
                                                    if (NetworkUtil.isNetworkConnected(MainActivity.this)) {
                                                        // The uid serves both as the chat SDK token and as
                                                        // the identity passed to entryChat, with nickname
                                                        // and username as profile fields.
                                                        String token = App.getUserInfo(mContext).getUid();
                                                        Map<String, String> info = new HashMap<>();
                                                        info.put("sdk_token", token);
                                                        info.put("nick_name", App.getUserInfo(mContext).getNickname());
                                                        info.put("cellphone", App.getUserInfo(mContext).getUsername());
                                                        info.put("description", "用户");
                                                        UdeskConfig.Builder builder = new UdeskConfig.Builder();
                                                        builder.setdefaultUserInfo(info);
                                                        UdeskSDKManager.getInstance().entryChat(mContext, builder.build(), token);

                                                    } else {
                                                        hideLoading();
                                                        showToast(R.string.network_error);
                                                    }
                                                }
                                            },
                                            "我知道了", new CommonDialog.OnButtonClickListener() {
                                                @Override
                                                public void onButtonClick(int btn, View v) {
                                                    hideLoading();
                                                }
                                            });
                                    // The jump is cleared as soon as the dialog is shown, not when
                                    // a button is pressed.
                                    App.jumpTab = -1;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideLoading();
                    showToast(R.string.network_error);
                });
    }


    /**
     * 获取底部栏的红点状态
     */
    public void loadClassTabbar(String categoryId, String type) {
        // Same endpoint as checkClassTabbar, but it also sends a type and the user's session and
        // reads only the red-dot flag. setupMainBar calls it with type "8".
        Map<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("categoryId", categoryId);
        params.put("type", type);
        params.put("uid", App.getUserInfo(mContext).getUid());
        params.put("sessionid", App.getUserInfo(mContext).getSessionid());
        showLoading(false);

        HttpUtil.request(mContext, requestTag, App.baseUrl + "/exam/findClassTabbar", "【首页】获取该考试是否有班级", params,
                response -> {
                    hideLoading();
                    try {
                        JSONObject dataJson = new JSONObject(response);
                        if (dataJson.optInt("errcode") == 0) {
                            // Only the string "1" turns the dot on; a missing key or any other
                            // value turns it off.
                            if (dataJson.has("redDot") && dataJson.optString("redDot").equals("1")) {
                                hasRedDot = true;
                            } else {
                                hasRedDot = false;
                            }
                            // The static adapter is read when the response arrives, so the dot is
                            // set on the newest bar even if the bar was rebuilt while the request
                            // was running.
                            if (mMainBarAdapter != null) {
                                mMainBarAdapter.setRedDot(hasRedDot);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideLoading();
                    showToast(R.string.network_error);
                });
    }

    /**
     * Builds the bottom bar from mainBarList. The grid has one column per entry, so four entries
     * give a single row of four; GridLayoutManager needs a span count of at least 1, which the
     * size check provides.
     */
    public void setupMainBar(int tag, boolean isAll, boolean isShowSelect) {
        if (mainBarList != null && mainBarList.size() > 0) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, mainBarList.size());
            mainbar_rv.setLayoutManager(gridLayoutManager);
            RecyclerView.RecycledViewPool recycledViewPool = mainbar_rv.getRecycledViewPool();
            // Keeps up to 10 recycled views of view type 0 in the bar's pool.
            recycledViewPool.setMaxRecycledViews(0, 10);
            mainbar_rv.setRecycledViewPool(recycledViewPool);

            // tag is the type the adapter starts with selected; the template id and the two flags
            // are passed through to the adapter.
            mMainBarAdapter = new MainBarAdapter(tag, mContext, mainBarList, getTemplateId(), isAll, isShowSelect);
            mainbar_rv.setAdapter(mMainBarAdapter);
            // Each bar rebuild also refreshes the red dot, which shows the loading indicator
            // again.
            loadClassTabbar(String.valueOf(homeSelectCourse.getCategoryId()), "8");
            mMainBarAdapter.setOnItemClickListener(new MainBarAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The content is replaced only when the tapped entry's type differs from the
                    // current tab; a tap on the current tab changes nothing here.
                    if (App.currentTab != Integer.valueOf(mainBarList.get(position).getType())) {
                        // 切换fragment
                        mMainBarAdapter.setSelectedType(Integer.valueOf(mainBarList.get(position).getType()));
                        showFragment(Integer.valueOf(mainBarList.get(position).getType()));
                    }
                }

                @Override
                public void onItemReselect(View view) {
                    // Scrolls the current content fragment's home scroll view back to the top.
                    // Fragments without that view id are left alone.
                    MyScrollView scrollView = MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.main_content_fl).getView().findViewById(R.id.home_scrollview);
                    if (scrollView != null) {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                }
            });
        } else {
            // An empty or null list gives an error toast and no bar.
            showToast(R.string.unknown_error);
        }
    }

    public void initMainBar(int tag) {
        // Builds the bar with both adapter flags off.
        setupMainBar(tag, false, false);
    }

    public MainBarAdapter getMainBarAdapter() {
        return mMainBarAdapter;
    }

    /**
     * Builds the tab bar and the first content tab from homeSelectCourse. queryString is a course
     * id to select, with "0" or empty meaning the first course. It also publishes the exam and
     * current course to App and then runs any pending jump.
     */
    private void loadMainTabs(int targetTab, String queryString) {
        // Without a course list nothing can be built, so the exam selection screen opens instead.
        if (homeSelectCourse == null || CollectionUtil.isEmpty(homeSelectCourse.getCourseList())) {
            FileLogger.error("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
            startActivity(new Intent(mContext, SelectExaminActivity.class));
            return;

        } else {
            // Templates 0, 2 and unknown ids use the server's tab list. Templates 1, 3 and 4 use
            // fixed lists, each with four entries whose types are the ids showFragment switches
            // on.
            switch (getTemplateId()) {
                case 0:
                case 2:
                    mainBarList = homeSelectCourse.getAppTabbarList();
                    break;
                case 4:
                    mainBarList.clear();
                    mainBarList.add(new MainBarList(R.drawable.main_homebar_selector3, "首页", 1));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_tiku_selector, "题库", 19));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_gan_huo_selector, "干货", 16));
                    mainBarList.add(new MainBarList(R.drawable.main_mybar_selector3, "我的", 6));
                    break;
                case 3:
                    mainBarList.clear();
                    mainBarList.add(new MainBarList(R.drawable.main_icon_find_selector, "发现", 1));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "学习", 15));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_hot_sale_selector, "热卖", 4));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_my_selector, "我的", 6));
                    break;
                case 1:
                    mainBarList.clear();
                    mainBarList.add(new MainBarList(R.drawable.main_homebar_selector1, "学习", 1));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_micro_class_selector, "微课堂", 14));
                    mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector1, "精选", 4));
                    mainBarList.add(new MainBarList(R.drawable.main_mybar_selector1, "我的", 6));
                    break;
                default:
                    mainBarList = homeSelectCourse.getAppTabbarList();
                    break;
            }
            // A null list happens only on the server-list templates. The first two times, the data
            // is reloaded with target 1; the third time, an error toast is shown. For example,
            // three null results in a row give two reloads and then a toast.
            if (mainBarList == null) {
                if (retryCount < 2) {
                    loadHomeCourses(1);
                    retryCount++;
                } else {
                    showToast(R.string.unknown_error);
                }
                return;
            }
            if (mainBarList.size() > 0) {
                // Target 1 means "first entry". For template 3 this is type 1; for a server list
                // starting with type 19 it is 19.
                if (1 == targetTab) {
                    targetTab = Integer.parseInt(mainBarList.get(0).getType());
                } else {
                    // targetMissing ends true only when the loop reaches the last index without a match,
                    // so a requested type missing from the bar falls back to the first tab. For
                    // example, target 7 with bar types [1, 19, 16, 6] becomes 1. The break is
                    // checked first, so a match on the last entry still counts.
                    boolean targetMissing = false;
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (targetTab == Integer.parseInt(mainBarList.get(i).getType())) {
                            break;
                        }
                        if (i == mainBarList.size() - 1) {
                            targetMissing = true;
                        }
                    }
                    if (targetMissing) {
                        targetTab = Integer.parseInt(mainBarList.get(0).getType());
                    }
                }
                // The resolved target becomes the bar's selected type.
                initMainBar(targetTab);
            } else {
                // With an empty list only a toast is shown, but a course and a content tab are
                // still chosen below.
                showToast(R.string.unknown_error);
            }
            App.getInstance().homeSelectCourse = homeSelectCourse;
            courseList = homeSelectCourse.getCourseList();

            // A query matching the third course gives index 2. "0", an empty query or an id not in
            // the list gives index 0.
            int selectIndex = 0;
            if (!"0".equals(queryString) && !TextUtils.isEmpty(queryString)) {
                for (int i = 0; i < courseList.size(); i++) {
                    if (queryString.equals(courseList.get(i).getId())) {
                        selectIndex = i;
                        break;
                    }
                }
            }

            // The same course object becomes both App's current course and this activity's.
            courseListBean = App.getInstance().currentCourse = courseList.get(selectIndex);
            String json = new AppPrefs(mContext, "user_" + App.getUserInfo(mContext).getUid(), MODE_PRIVATE).getString("default_course", null);
            // The saved default course wins over the index choice, but only when its id still
            // exists in the loaded list. It is skipped for the 9528 jump. The parsed saved object
            // is used, not the list entry.
            if (!TextUtils.isEmpty(json) && 9528 != targetTab) {// 读取事先保存好的默认科目
                HomeSelectCourse.CourseListBean savedCourse = new Gson().fromJson(json, HomeSelectCourse.CourseListBean.class);
                for (HomeSelectCourse.CourseListBean course : homeSelectCourse.getCourseList()) {
                    if (course.getId().equals(savedCourse.getId())) {
                        App.getInstance().currentCourse = savedCourse;
                        courseListBean = savedCourse;
                        break;
                    }
                }
            }

            // 显示默认tab内容
            switch (targetTab) {
                case 2:
                    showFragment(2);
                    break;
                case 19:
                    showFragment(19);
                    break;
                case 4:
                    showFragment(4);
                    break;
                case 5:
                    showFragment(5);
                    break;
                case 6:
                    showFragment(6);
                    break;
                case 7:
                    showFragment(7);
                    break;
                case 8:
                    showFragment(8);
                    break;
                case 9:
                    showFragment(9);
                    break;
                case 10:
                    showFragment(10);
                    break;
                case 11:
                    showFragment(11);
                    break;
                case 12:
                    showFragment(12);
                    break;
                case 13:
                    showFragment(13);
                    break;
                case 14:
                    showFragment(14);
                    break;
                case 15:
                    showFragment(15);
                    break;
                case 16:
                    showFragment(16);
                    break;
                case 9528:
                    showFragment(5);
                    break;
                default:
                    showFragment(1);
                    break;
            }

            // Runs after the content tab is shown, so a jump started here opens on top of the main
            // screen.
            handlePendingJump();
        }
    }

    /**
     * loadMainTabs 完成后，检查是否有延迟跳转并执行
     */
    private void handlePendingJump() {
        // Jumps only when a jump is pending, the common prefs record a login and the user is not a
        // visitor. The flag is cleared before jumping, so it runs once. If no jump parameters are
        // found, the flag stays set.
        if (AccountManager.getInstance().hasPendingJump(this) && new AppPrefs(mContext, null, MODE_PRIVATE).getBoolean("login_state", false) && !App.isVisitor) {
            JumpParam jumpParam = AccountManager.getInstance().getPendingJump(mContext);
            if (jumpParam != null) {
                AccountManager.getInstance().setHasPendingJump(mContext, false);
                JumpManager.getInstance().jump(mContext, jumpParam);
            }
        }
    }

    private void selectDefaultTab(int targetTab) {
        // "0" selects the first course, unless a saved default course applies in loadMainTabs.
        loadMainTabs(targetTab, "0");
    }

    /**
     * 数据加载完成后重新选择科目
     *
     * @param msg
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1824:
                // The message object must be a HomeSelectCourse. It is cached as "App_category" in
                // the common prefs, where loadHomeCourses reads it, before the tabs are rebuilt.
                if (msg.obj != null) {
                    homeSelectCourse = (HomeSelectCourse) msg.obj;
                    AppPrefs.PrefsEditor editor = new AppPrefs(mContext, null, MODE_PRIVATE).edit();
                    editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    editor.apply();
                    // With a pending tab, the tabs are rebuilt on that tab with courseId as the
                    // course to select, and the request is cleared. Otherwise the first bar entry
                    // opens.
                    if (pendingCourseTab != -1) {
                        // 有延迟跳转请求，用最新数据打开对应tab
                        loadMainTabs(pendingCourseTab, courseId);
                        pendingCourseTab = -1;
                        return;
                    }
                    selectDefaultTab(1);
                }
                break;

            default:
                // Any other message code goes to BaseActivity's handler.
                super.handleMessage(msg);
                break;
        }
    }


    /**
     * Bar buttons of the fixed layout that onClick handles; only the offline path uses them.
     */
    private LinearLayout homeBarLayout, myBarLayout;

    /**
     * Must run after setContentView. It also sets the static menuLayout and offlineLayout read
     * from elsewhere.
     */
    private void bindViews() {
        menuLayout = findViewById(R.id.main_menu);
        mainbar_rv = findViewById(R.id.mainbar_rv);
        main_content_fl = findViewById(R.id.main_content_fl);
        offlineLayout = findViewById(R.id.offline_ll);
        homeBarLayout = findViewById(R.id.main_homebar_ll);
        myBarLayout = findViewById(R.id.main_mybar_ll);
        homeBarLayout.setOnClickListener(this);
        myBarLayout.setOnClickListener(this);
    }


    /**
     * 根据标识显示Fragment
     *
     * @param tag
     */
    public void showFragment(int tag) {
        // A pending App.jumpTab replaces the requested tag, and 9528 becomes 5. For example, a
        // call with tag 1 while jumpTab is 7 shows the live tab.
        if (App.jumpTab != -1) {
            tag = App.jumpTab;
        }
        if (App.jumpTab == 9528) {
            tag = 5;
        }
        FragmentManager manager = getSupportFragmentManager();
        // One transaction replaces the content fragment. It is committed even when no fragment was
        // chosen, in which case the content stays as it was.
        FragmentTransaction ft = manager.beginTransaction();
        Fragment fragment = null;
        switch (tag) {
            case 1:
                App.currentTab = 1;
                Bundle b = new Bundle();
                b.putString("courseListBean", new Gson().toJson(courseListBean));
                // The home fragment class depends on the template id. The course JSON arguments
                // are passed only to the template 1 fragment and to the default HomeFragment.
                if (getTemplateId() == 1) {
                    moduleHomeFragment = new ModuleHomeFragment1();
                    moduleHomeFragment.setArguments(b);
                    fragment = moduleHomeFragment;
                } else if (getTemplateId() == 3) {
                    fragment = new FindFragment();
                } else if (getTemplateId() == 4) {
                    fragment = new HomeFragmentTwo();
                } else {
                    homeFragment = new HomeFragment();
                    homeFragment.setArguments(b);
                    fragment = homeFragment;
                }

                // In offline mode, the fixed bar's home button is highlighted, because there is no
                // RecyclerView bar.
                if (App.isOffline) {
                    setBottomBarSelected(R.id.main_homebar_ll, R.id.main_homebar_iv,
                            R.id.main_homebar_tv);
                }
                break;
            case 2:
                App.currentTab = 2;
                classFragment = new ClassFragment();
                Bundle bundle = new Bundle();
                // Reads the intent that created the activity, with 0 when the extra is absent.
                bundle.putInt("isClass", getIntent().getIntExtra("isClass", 0));
                classFragment.setArguments(bundle);
                fragment = classFragment;
                break;
            case 3:
                // Type 3 opens a separate activity instead of a fragment and leaves App.currentTab
                // unchanged.
                Intent freeCollarIntent = new Intent(MainActivity.this, FreeCollarActivity.class);
                freeCollarIntent.putExtra("categoryId", homeSelectCourse.getCategoryId());
                startActivity(freeCollarIntent);
                break;
            case 5:
                App.currentTab = 5;
                myClassFragment = new MyClassFragment();
                fragment = myClassFragment;
                break;
            case 4:
                App.currentTab = 4;
                Bundle bundleBuy = new Bundle();
                // A pending course id is passed once and then reset to -1, so the next time this
                // tab opens it has no course preset.
                if (App.jumpCourseId != -1) {
                    bundleBuy.putInt("courseId", App.jumpCourseId);
                    App.jumpCourseId = -1;
                }
                // The tab title is taken from the bar entry of type "4", with the literal default
                // when no such entry exists. Case 10 repeats this same lookup.
                String buyTitle = "购买";
                if (mainBarList != null && mainBarList.size() > 0) {
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (String.valueOf(4).equals(mainBarList.get(i).getType())) {
                            buyTitle = mainBarList.get(i).getTitle();
                            break;
                        }
                    }
                }
                bundleBuy.putString("title", buyTitle);
                if (getTemplateId() == 1) {
                    featuredCourseOneFragment = new FeaturedCourseOneFragment();
                    featuredCourseOneFragment.setArguments(bundleBuy);
                    fragment = featuredCourseOneFragment;
                } else if (getTemplateId() == 3) {
                    FeaturedCourseTowFragment featuredTowFragment = new FeaturedCourseTowFragment();
                    featuredTowFragment.setArguments(bundleBuy);
                    fragment = featuredTowFragment;
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(bundleBuy);
                    fragment = featuredCourseFragment;
                }

                break;
            case 6:
                App.currentTab = 6;
                if (getTemplateId() == 1) {
                    mineFragment = new MineFragment();
                    fragment = mineFragment;
                } else if (getTemplateId() == 3) {
                    fragment = new MTowMineFragment();
                } else if (getTemplateId() == 4) {
                    fragment = new MyBKTKFragment();
                } else {
                    // isClassroomApp gives a fixed result here (false), so MyFragment is the one
                    // created.
                    if (isClassroomApp()) {
                        bkktMyFragment = new BkktMyFragment();
                        fragment = bkktMyFragment;
                    } else {
                        myFragment = new MyFragment();
                        fragment = myFragment;
                    }
                }
                if (App.isOffline) {
                    setBottomBarSelected(R.id.main_mybar_ll, R.id.main_mybar_iv,
                            R.id.main_mybar_tv);
                }
                break;
            case 7:
                App.currentTab = 7;
                fragment = new LiveFragmentNew();
                break;
            // 我的题库
            case 8:
                App.currentTab = 8;
                // Created through its factory with false as the single flag.
                fragment = MyQuestionsFragment.newInstance(false);
                break;
            //公开课
            case 9:
                App.currentTab = 9;
                fragment = new PublicClassFragment();
                break;
            case 10:
                App.currentTab = 10;
                Bundle bundleFeatured = new Bundle();
                if (App.jumpCourseId != -1) {
                    bundleFeatured.putInt("courseId", App.jumpCourseId);
                    App.jumpCourseId = -1;
                }
                String featuredTitle = "购买";
                if (mainBarList != null && mainBarList.size() > 0) {
                    for (int i = 0; i < mainBarList.size(); i++) {
                        if (String.valueOf(4).equals(mainBarList.get(i).getType())) {
                            featuredTitle = mainBarList.get(i).getTitle();
                            break;
                        }
                    }
                }
                bundleFeatured.putString("title", featuredTitle);
                if (getTemplateId() == 1) {
                    featuredCourseOneFragment = new FeaturedCourseOneFragment();
                    featuredCourseOneFragment.setArguments(bundleFeatured);
                    fragment = featuredCourseOneFragment;
                } else if (getTemplateId() == 3) {
                    FeaturedCourseTowFragment featuredTowFragment = new FeaturedCourseTowFragment();
                    featuredTowFragment.setArguments(bundleFeatured);
                    fragment = featuredTowFragment;
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(bundleFeatured);
                    fragment = featuredCourseFragment;
                }

                break;
            case 11: // 科目视频
                App.currentTab = 11;
                Bundle bundlevideo = new Bundle();
                // App.jumpCourseId is passed as it is, -1 included, and is not reset here, unlike
                // cases 4 and 10.
                bundlevideo.putInt("courseId", App.jumpCourseId);
                // Uses App's copy of the exam, which loadMainTabs (or offline startup) sets.
                bundlevideo.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                HomeVideoModuleFragment subjectVideoFragment = new HomeVideoModuleFragment();
                subjectVideoFragment.setArguments(bundlevideo);
                fragment = subjectVideoFragment;
                break;
            case 12:
                App.currentTab = 12;
                Bundle bundleQuestion = new Bundle();
                bundleQuestion.putInt("courseId", App.jumpCourseId);
                bundleQuestion.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                QuestionBankCourseFragment questionBankCourseFragment = new QuestionBankCourseFragment();
                questionBankCourseFragment.setArguments(bundleQuestion);
                fragment = questionBankCourseFragment;
                break;
            case 15:
                App.currentTab = 15;
                fragment = new StudyFragment();
                break;
            case 13:
                App.currentTab = 13;
                Bundle bundlecourse = new Bundle();
                bundlecourse.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                HomeLiveModuleFragment homeLiveModuleFragment = new HomeLiveModuleFragment();
                homeLiveModuleFragment.setArguments(bundlecourse);
                fragment = homeLiveModuleFragment;
                break;
            case 14:

                App.currentTab = 14;
                Bundle bundleMicroClass = new Bundle();
                bundleMicroClass.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                // Cases 14 and 16 use the same fragment class, told apart only by the title
                // argument.
                bundleMicroClass.putString("title", "微课堂");
                HomeMicroClassFragment microClassFragment = new HomeMicroClassFragment();
                microClassFragment.setArguments(bundleMicroClass);
                fragment = microClassFragment;
                break;

            case 16:
                App.currentTab = 16;
                Bundle bundleGanHuo = new Bundle();
                bundleGanHuo.putString("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
                bundleGanHuo.putString("title", "干货");
                HomeMicroClassFragment ganHuoFragment = new HomeMicroClassFragment();
                ganHuoFragment.setArguments(bundleGanHuo);
                fragment = ganHuoFragment;
                break;

            case 19:
                App.currentTab = 19;
                fragment = new QuestionBankFragment();
                break;
            default:
                break;
        }
        // Cases with no fragment (type 3 and unknown tags) leave the current content in place.
        if (fragment != null) {
            ft.replace(R.id.main_content_fl, fragment);
        }
        ft.commit();
        // After a forced jump, the bar is rebuilt with the jump type selected, and the jump is
        // cleared so it applies only once.
        if (App.jumpTab != -1) {
            initMainBar(App.jumpTab);
            App.jumpTab = -1;
        }
    }

    /**
     * 设置底部按钮被选中状态
     *
     * @param ll  外层LinearLayout布局
     * @param iv  ImageView
     * @param tv  标题TextView
     */
    public void setBottomBarSelected(int ll, int iv, int tv) {
        // The previously highlighted views are cleared first; on the first call they are still
        // null.
        if (selected_bar_ll != null) {
            selected_bar_ll.setSelected(false);
        }
        if (selected_bar_iv != null) {
            selected_bar_iv.setSelected(false);
        }
        if (bottom_bar_title != null) {
            bottom_bar_title.setSelected(false);
        }

        // The ids passed in must exist in the activity's layout, because the views found here are
        // used without a null check.
        selected_bar_ll = findViewById(ll);
        selected_bar_iv = findViewById(iv);
        bottom_bar_title = findViewById(tv);

        selected_bar_ll.setSelected(true);
        selected_bar_iv.setSelected(true);
        bottom_bar_title.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Only the two fixed-layout bar buttons reach this handler; they open tabs 1 and 6.
        switch (v.getId()) {
            case R.id.main_homebar_ll:
                // 切换fragment
                showFragment(1);
                break;
            case R.id.main_mybar_ll:
                // 切换fragment
                showFragment(6);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Exiting needs two presses within 2000 ms. For example, presses at t and t+1500 exit,
        // while presses at t and t+2500 show the toast again and restart the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil toast = ToastUtil.create(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.show();
            exitTime = System.currentTimeMillis();
        } else {
            // The exit order is: account exit hook, normal back handling, release of the
            // video-on-demand SDK, app-wide exit, then finish.
            AccountManager.getInstance().onExit(mContext);
            super.onBackPressed();
            VodSite.release();
            App.exitApp();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isMainActivityResumed = true;

        // Handles tab jumps requested by other screens while this one was hidden. 9527 starts the
        // class check when a class exam with a category is set. 9528 is left for onNewIntent and
        // showFragment. Any other value opens that tab at once.
        if (App.jumpTab != -1) {
            if (App.jumpTab == 9527) {
                if (App.classExam != null && App.classExam.getCategoryId() != null) {
                    checkClassTabbar(App.classExam.getCategoryId());
                }
            } else if (App.jumpTab == 9528) {

            } else {
                showFragment(App.jumpTab);
                // showFragment already resets the jump and rebuilds the bar with it selected; this
                // repeats the reset.
                App.jumpTab = -1;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * 每个页面的广告标记只取一次，取后置为 false
     */
    public static boolean takeTabFlag(String tab) {
        // Hands out each tab's ad flag once: the first call for a key returns its value and sets
        // it to false. Names not in the map always give false. For example, two calls in a row for
        // the home key give true, then false.
        if (tabVisibleFlags.containsKey(tab)) {
            // A global reset request re-arms every tab before the lookup and is consumed here. put
            // on an existing key is not a structural change, so writing during the keySet loop
            // does not throw.
            if (App.resetAdFlags) {
                for (String key : tabVisibleFlags.keySet()) {
                    tabVisibleFlags.put(key, true);
                }
                App.resetAdFlags = false;
            }
            for (String key : tabVisibleFlags.keySet()) {
                if (key.equals(tab)) {
                    Boolean value = tabVisibleFlags.get(key);
                    tabVisibleFlags.put(key, false);
                    return value;
                }
            }
        }
        return false;
    }

    /**
     * Every tab title key starts armed (true); the double-brace initializer fills an anonymous
     * HashMap subclass.
     */
    public static Map<String, Boolean> tabVisibleFlags = new HashMap<String, Boolean>() {
        {
            put("首页", true);
            put("考点练习", true);
            put("历年真题", true);
            put("模拟测试", true);
            put("每日一练", true);
            put("考前押题", true);
            put("高频题库", true);
            put("章节课", true);
            put("精选", true);
            put("我的", true);
            put("推广中心", true);
            put("题库", true);
            put("热卖", true);
            put("学习", true);
            put("发现", true);
            put("微课堂", true);
            put("干货", true);

        }
    };
    public static boolean enableTabFlags = true;

    /**
     * 得到广告列表
     */
    public static void loadAdList(String type, final String categoryId, final String courseid, final String version, final String pageType, final Context context) {

        // The tab name derived from pageType is used both as the ad flag key and as the request
        // tag.
        String tab = PageTypeUtil.toTabName(pageType);

        Map<String, String> params = new HashMap<>(16);
        params.put("type", type);
        params.put("market", App.market);
        params.put("categoryid", categoryId);
        params.put("courseid", courseid);
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("version", version);
        params.put("pageType", pageType);
        // After a page change, the request is sent with isChange "1" and no ad flag is used up.
        // Otherwise it is sent only when the tab's flag is still armed, with isChange "0".
        if (App.adPageChanged) {
            params.put("isChange", "1");
            App.adPageChanged = false;

        } else {
            if (!takeTabFlag(tab)) {
                return;
            }
            params.put("isChange", "0");
        }
        HttpUtil.request(context, tab, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", params,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("errcode") == 0) {
                            ADMData data = new Gson().fromJson(response, ADMData.class);
                            // Gson parses the whole response into ADMData. The dialog is shown
                            // only when the list has entries.
                            if (data != null && data.getList().size() > 0) {
                                List<ADMData.ListBean> adList = data.getList();
                                // 显示dialog
                                showAdDialog(adList, context);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Errors use the caller's context, because this static method has no activity
                    // of its own.
                    Toast toast = ToastUtil.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
                    toast.show();
                });
    }

    /**
     * 展示广告dialog
     *
     * @param adList
     */
    public static void showAdDialog(List<ADMData.ListBean> adList, Context context) {
        // Nothing is shown for a null or empty list or a null context.
        if (adList == null || adList.size() <= 0 || context == null) {
            return;
        }
        AdDialog adDialog = new AdDialog(context, adList);
        adDialog.show();
    }


    /**
     * 记录广告事件
     *
     * @param id
     * @param event
     */
    public static void recordAdEvent(String id, String event, final String pageType, final Context context, String tab) {
        // Sends one ad event record. The response is parsed but does not change any state or UI;
        // errors show a network toast.
        Map<String, String> params = new HashMap<>(16);
        params.put("market", App.market);
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("id", id);
        params.put("event", event);
        params.put("pageType", pageType);
        HttpUtil.request(context, tab, App.baseUrl + "/userInfo/addAdRecord", "添加广告记录", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int errcode = json.optInt("errcode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                error -> {
                    Toast toast = ToastUtil.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
                    toast.show();
                });

    }

    public int getTemplateId() {
        // With no exam data, this stores an empty HomeSelectCourse with template 0 in the static
        // field, so later null checks on homeSelectCourse see an object, not null.
        if (homeSelectCourse == null) {
            homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setTemplateId(0);
        }
        return homeSelectCourse.getTemplateId();
    }


    public static boolean isClassroomApp() {
        // Both operands are fixed literals that differ, so this always returns false.
        if ("com.bkclassroom".equals("com.tfking_erjian")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isBkPackage() {
        // The switch is on a fixed literal that matches none of the cases, so this returns false.
        switch ("com.tfking_erjian") {
            case "com.bkquestionbank_abuilding":
            case "cn.bkw_cpa":
            case "cn.bkw_builderstw":
            case "cn.bkw_fund":
            case "com.bkquestionbank_teacher":
            case "cn.bkw_futures":
            case "com.bkquestionbank_institute":
            case "cn.bkw_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.bkw_securities":
            case "cn.bkw_middle_accounts":
            case "cn.bkw_middle_economists":
            case "cn.bkw_account_sub":
            case "cn.bkw_Junior_accountant":
            case "cn.bkw_fire_control":
            case "cn.manufacturing_cost":
            case "com.prisavan_health":
            case "com.bkquestionbank_secondfire":
                return true;
            default:
                return false;
        }
    }

    public static boolean isCloudPackage() {
        // Same fixed literal; none of these cases match it, so this returns false.
        switch ("com.tfking_erjian") {
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_futures":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_registaccountant":
            case "cn.yutk_fire":
                return true;
            default:
                return false;
        }
    }

    public static boolean isTfkingPackage() {
        // The fixed literal equals one of these cases, so this returns true.
        switch ("com.tfking_erjian") {
            case "com.cqwgquestionbank_firetfw":
            case "com.prisavan_registaccountanttfw":
            case "com.prisavan_abuildingtfw":
            case "com.tfking_junioraccountant":
            case "com.tfking_teacher":
            case "com.tfking_fund":
            case "com.tfking_securities":
            case "com.tfking_erjian":
            case "com.tfking_meconomist":
            case "com.tfking_maccounting":
            case "com.tfking_health":
            case "com.tfking_bank":
            case "com.tfking_institute":
            case "com.tfking_futures":
            case "com.tfking_bankrecruit":
                return true;
            default:
                return false;
        }
    }

    public static boolean isDisabled() {
        // Constant false.
        return false;
    }

    /**
     * 通知权限提示弹窗
     */
    public void showNoticeDialog() {
        // Shows a full-width, non-cancelable notification-permission dialog. Its close button
        // reports the closing to AccountManager, and its action button opens the system
        // notification settings.
        final Dialog dialog = new Dialog(mContext, R.style.dialog_style);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // The title feature must be requested before setContentView below; requesting it after
            // content is set throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView =
                LayoutInflater.from(mContext).inflate(R.layout.layout_notification_msg, null);
        dialogView.findViewById(R.id.close_iv).setOnClickListener(view -> {
            dialog.dismiss();
            AccountManager.getInstance().onNoticeDialogClosed(mContext);
        });
        View btnGo = dialogView.findViewById(R.id.btn_go);
        btnGo.setSelected(true);
        btnGo.setOnClickListener(view -> {
            dialog.dismiss();

            Intent intent = new Intent();
            // On API 26+, the documented package extra is used. From API 21 to 25, the
            // "app_package" and "app_uid" extras are used. Older versions open the app-details
            // page for this package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
            }
            // The new-task flag is set on the settings intent before it is started.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        AppPrefs prefs = new AppPrefs(mContext, null, MODE_PRIVATE);
        String isOpenNoticeAuthority = prefs.getString("isOpenNoticeAuthority", "");
        // Brings the home fragment's saved notification state in line with the system setting. If
        // notifications are enabled and the pref is "0", the state becomes "1". If they are off,
        // or the pref is empty, and the pref is "1", it becomes "0". homeFragment must already
        // exist.
        if (isNotificationEnabled(MainActivity.this) && !TextUtils.isEmpty(isOpenNoticeAuthority)) {
            if ("0".equals(isOpenNoticeAuthority)) {
                homeFragment.setNoticeAuthority("1");
            }
        } else {
            if ("1".equals(isOpenNoticeAuthority)) {
                homeFragment.setNoticeAuthority("0");
            }
        }

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * 判断通知权限是否打开
     */
    public boolean isNotificationEnabled(Context context) {
        // If the notification query throws, the method returns false.
        boolean isOpened = false;
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }


    private void uploadGioBinding() {
        // Reports the device id, user, app package, market, visitor state and platform code so the
        // server can bind analytics to the user. A successful response is ignored; an error only
        // hides the loading indicator.
        String url = App.baseUrl + "/index/addGIOMsg";
        Map<String, String> params = new HashMap<>(8);
        params.put("phone_uuid", App.getPhoneUuid(mContext));
        params.put("userid", App.getUserInfo(mContext).getUid());
        params.put("package_name", "com.tfking_erjian");
        params.put("market", App.market);
        params.put("is_visitor", App.isVisitor ? "1" : "0");
        params.put("platform", "2");

        HttpUtil.request(mContext, requestTag, url, "添加gio绑定信息", params, response -> {
        }, error -> hideLoading());
    }
}
