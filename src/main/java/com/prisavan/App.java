/*
 * Application singleton that holds process-wide state. onCreate stores the instance, initialises
 * xUtils, reads the server base URL, restores the cached exam from preferences and starts an
 * asynchronous device id lookup. The public static fields then act as flags shared between
 * screens. getUserInfo loads the user from preferences once and keeps it in memory. initExtra and
 * releaseExtra pair up to create and drop the network listener, and MainActivity callbacks set and
 * clear the main activity reference.
 */
package com.prisavan;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.UserInfo;
import com.prisavan.utils.AppPrefs;
import com.prisavan.utils.NetworkReceiver;
import com.prisavan.utils.OaidHelper;
import com.tfking_erjian.R;

import org.xutils.x;

public class App extends Application {
    private static App instance;

    public static String market = "android";
    /** 后台地址，取自 R.string.base_url */
    public static String baseUrl;

    public static boolean showBootAd = true;
    public static boolean isBootAdShown;
    /** 待显示的 tab，-1 表示没有 */
    public static int jumpTab = -1;
    public static int jumpCourseId = -1;
    public static int currentTab;
    public static boolean isOffline;
    public static boolean isMember;
    public static String memberCourseId = "";
    public static HomeSelectCourse.CourseListBean classCourse;
    public static HomeSelectCourse classExam;
    public static boolean enableExtraInit = true;
    public static boolean resetAdFlags;
    public static boolean adPageChanged;
    public static boolean isVisitor;
    public static boolean loadMiddleAd = true;
    public static boolean middleAdClosed;
    public static boolean showModalAd;
    public static boolean homeRefreshed;

    public HomeSelectCourse homeSelectCourse;
    public HomeSelectCourse.CourseListBean currentCourse;
    public ADMData middleAdData;
    public boolean needBindGio;

    private static UserInfo userInfo;
    private static String phoneUuid = "";
    private MainActivity mainActivity;
    private NetworkReceiver networkReceiver;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be set before getInstance or exitApp run, because exitApp dereferences it.
        instance = this;
        x.Ext.init(this);
        baseUrl = getString(R.string.base_url);
        // 缓存的考试（选择科目时写入的 App_category），主页面建好前也可用
        homeSelectCourse = new Gson().fromJson(new AppPrefs(this, null, MODE_PRIVATE).getString("App_category", null), HomeSelectCourse.class);
        // 设备标识异步返回
        new OaidHelper(ids -> phoneUuid = ids).resolveCode(this);
    }

    /** 当前登录用户，首次从 common prefs 的 "userInfo" 读取；未登录时为空用户 */
    public static UserInfo getUserInfo(Context context) {
        // Cached after the first call, so later writes to the "userInfo" preference are not read
        // again while the process lives.
        if (userInfo == null) {
            String json = new AppPrefs(context, null, MODE_PRIVATE).getString("userInfo", "");
            if (!TextUtils.isEmpty(json)) {
                userInfo = new Gson().fromJson(json, UserInfo.class);
            }
            // Covers both empty stored JSON and JSON that Gson parses to null, so this method
            // never returns null.
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
        }
        return userInfo;
    }

    /** OaidHelper 上报的设备标识，不支持时为 "" */
    public static String getPhoneUuid(Context context) {
        // The context parameter is not used; the value comes only from the static field.
        return phoneUuid;
    }

    /** 结束本应用所有任务中的页面 */
    public static void exitApp() {
        // getAppTasks lists only this app's tasks. Finishing and removing each one closes its
        // activities and takes it out of the recent tasks list.
        ActivityManager manager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }

    /** 新的主页面：每个 tab 的广告可以再请求一次 */
    public void onMainActivityCreate() {
        // Only raises the static flag; nothing in this class clears it.
        resetAdFlags = true;
    }

    public void onMainActivityDestroy() {
        mainActivity = null;
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    /** 监听网络变化，断网时提示 */
    public void initExtra() {
        // The null check stops repeated calls from creating a second receiver.
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver(this, networkType -> {
                // Only networkType -1 shows the toast; every other type is ignored.
                if (networkType == -1) {
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void releaseExtra() {
        if (networkReceiver != null) {
            networkReceiver.unregister();
            // Clearing the field lets a later initExtra create a fresh receiver.
            networkReceiver = null;
        }
    }
}
