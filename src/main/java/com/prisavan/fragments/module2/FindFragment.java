/*
 * Builds a discovery page in a fragment from several server requests and fills its sections as the
 * answers arrive. onCreateView binds the views first, then asks for the corner, floating, message
 * and new-user ads, the gzh info, the middle banner, the index data and the micro-class list.
 * Numbered requests sent with postRequest come back in onRequestSuccess with the same number. The
 * index answer (4897) is parsed into lists that are stored in fields, and one handler message per
 * section (16, 18 to 21) is posted so that handleMessage fills the views later. The seckill
 * countdown loops through countdownTask, tickCountdown and message 19 until every item's end time
 * has passed.
 */
package com.prisavan.fragments.module2;

import adapter.CourseGoodAdapter;
import adapter.HeadNewsAdapter;
import adapter.ModuleAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import image.ImageLoader;

import manager.AccountManager;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.GlobalFlags;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.FindDetailActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MicroclassPlayActivity;
import com.prisavan.activities.NewUserGetDataActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CourseGood;
import com.prisavan.bean.HeadNews;
import com.prisavan.bean.HomepageMicroClass;
import com.prisavan.bean.HomepageMicroclassAdapter;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.Model;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.utils.AppPrefs;
import com.prisavan.utils.CollectionUtil;
import com.prisavan.utils.FileLogger;
import com.prisavan.utils.HttpUtil;
import com.prisavan.utils.JumpManager;
import com.prisavan.utils.ModuleJumper;
import com.prisavan.utils.MoneyUtil;
import com.prisavan.utils.OnViewClickListener;
import com.prisavan.view.ChildListView;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.ViewPagerIndicator;
import com.prisavan.view.ViewPagerIndicatorADM;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;
import com.tfking_erjian.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 发现页
* */
public class FindFragment extends BaseFragmentNew {
    /**
     * 无网络提示
     */
    private View networkErrorView;

    /**
     * 页面容器
     */
    private View contentContainer;

    /**
     * 广告图
     */
    private ImageView topBannerImage, suspensionImage, homePageMessageImage;

    /**
     * 中部广告
     */
    private ArrayList<ADMData.ListBean> adList = new ArrayList<>();

    /**
     * 活动专区
     */
    private View seckillContainer;
    /**
     * Shows at most the first five items of seckillList. Message 19 sets its adapter only when
     * seckillIndex is 0.
     */
    private ChildListView seckillListView;
    /**
     * Receive the two-digit values that updateCountdown writes on every countdown tick.
     */
    private TextView hoursText, minutesText, secondsText;

    /**
     * 推荐
     */
    private View recommendContainer;
    /**
     * Filled by message 20 with at most the first five items of recommendList.
     */
    private ChildListView recommendListView;

    /**
     * 精选头条
     */
    private View headNewsContainer;
    /**
     * Filled by message 21 with the whole headNewsList. A tap on a row opens the head-news detail
     * page.
     */
    private ChildListView headNewsListView;

    /**
     * 标题
     */
    private TextView titleText;

    /**
     * 刷新布局
     */
    private VpSwipeRefreshLayout refreshLayout;

    /**
     * The hosting activity, cast in onCreateView. It is used by the recommend-more click and by
     * the notice dialog in onResume.
     */
    private MainActivity mainActivity;
    /**
     * Bound to bannerIndicator only once, on the first non-empty banner load, which
     * firstBannerLoad guards.
     */
    private MyViewPager bannerPager;
    /**
     * Bound to adIndicator again on every showAdList call that has items.
     */
    private MyViewPager adPager;

    /**
     * 顶部广告layout
     */
    private View bannerContainer, adContainer;

    /**
     * Shown only when there is more than one top banner. With a single banner both of its
     * visibility switches are turned off.
     */
    private ViewPagerIndicator bannerIndicator;

    /**
     * Its view is always set to GONE in showAdList. Only its setVisible flag depends on how many
     * middle ads there are.
     */
    private ViewPagerIndicatorADM adIndicator;
    /**
     * Gets a new four-column grid and a new ModuleAdapter each time message 18 is handled.
     */
    private RecyclerView moduleRecycler;
    /**
     * A tap passes gzhInfo to HomeFragment.showGzhInfo. gzhInfo is still null until the 337009
     * answer has been stored.
     */
    private ImageView wxImage;

    /**
     * Rebuilt on every index answer. It keeps only entries that have a non-empty imgUrl and the
     * position "topBanner".
     */
    private ArrayList<ViewPagerBanner> topBanners;
    /**
     * Starts true, so bindPager runs on the first non-empty banner load only. Later loads just
     * call setData and refresh.
     */
    private boolean firstBannerLoad = true;
    /**
     * Created in initUserState with a null name. It holds the isOpenApp flag that the index answer
     * clears.
     */
    private AppPrefs appPrefs;
    /**
     * The four section lists are replaced, not merged, when their key is an array in the index
     * answer. If a key is missing, the old list stays and no message is posted for it.
     */
    private List<Model> moduleList;
    private List<CourseGood> seckillList;
    private List<CourseGood> recommendList;
    private List<HeadNews> headNewsList;
    /**
     * Filled from the 337009 answer. onResume reads its gzhName, and the wx image click passes it
     * on.
     */
    private AppGZHInfo gzhInfo;
    /**
     * Chooses which seckill item's end time drives the countdown. It is reset to 0 on each index
     * answer and raised by one each time a countdown reaches zero. Once it passes the last item,
     * message 19 returns early and the countdown stops.
     */
    private int seckillIndex = 0;
    /**
     * Milliseconds left until seckillEndTime. countdownTask recomputes it on every tick.
     */
    private long countdownMillis = 0;
    /**
     * End time of the seckill item at seckillIndex, set by message 19 before countdownTask is
     * posted. getSeckillEndTime may append seconds to it in place.
     */
    private String seckillEndTime;

    private LinearLayout microClassLayout;
    private MyRecycleView microClassRecycler;
    /**
     * Captured once as a string in onCreateView. It is sent with the micro-class request and
     * passed to the play activity, while the other requests read the category from App each time.
     */
    private String categoryId;
    /**
     * Built in bindViews on the same microClasses list. Changing that list and calling
     * notifyDataSetChanged is how the grid updates.
     */
    private HomepageMicroclassAdapter microClassAdapter;
    /**
     * Sent as pageIndex. This class never changes it, so every micro-class request asks for page
     * 1.
     */
    private int microClassFirstPage = 1;
    /**
     * One list instance shared with microClassAdapter. It is also passed whole, with the tapped
     * position, to MicroclassPlayActivity.
     */
    private ArrayList<HomepageMicroClass> microClasses = new ArrayList<>();
    private boolean microClassFirstPageFlag = true;
    /**
     * Preferences file named "user_" plus the uid, for example "user_42" for uid 42. It stores
     * isNewRegister so that the new-user ad page opens once per user.
     */
    private AppPrefs userPrefs;

    /**
     * Set from totalCount on a successful micro-class answer, or 0 if that key is missing.
     */
    private int microClassTotal = 0;
    /**
     * Order matters here. categoryId and userPrefs are read before anything else. bindViews must
     * run before any request, because every answer handler writes to the views it finds. The three
     * ad image views are looked up after bindViews and before requestAdList, whose parser uses
     * them.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find, container, false);
        // Assumes the host is MainActivity. Any other host throws ClassCastException here.
        mainActivity = (MainActivity) getActivity();

        // Calls getCategoryId without a null check, so homeSelectCourse must already be set when
        // the fragment is created.
        categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());

        userPrefs = new AppPrefs(context, "user_" + App.getUserInfo(mainActivity).getUid(), Context.MODE_PRIVATE);

        bindViews(rootView);
        topBannerImage = rootView.findViewById(R.id.iv_top_banner);
        suspensionImage = rootView.findViewById(R.id.iv_mid_banner);
        homePageMessageImage = rootView.findViewById(R.id.iv_mid_top_ad);

        // 加载广告
        requestAdList();
        // 初始化用户状态
        initUserState();
        // 重新加载
        reload();
        // 请求微课堂数据
        requestMicroClassList();
        return rootView;
    }

    /**
     * Asks for four ad positions in one call. The loading view shown here is dismissed by both
     * parseAdList and onAdError. It reads the static MainActivity.courseListBean, which must
     * already be set.
     */
    public void requestAdList(){
        // 请求广告信息
        HashMap<String, String> params = new HashMap<>();
        // Comma-separated positions. parseAdList tells them apart by each entry's position field.
        params.put("type", "suspension,registered,rightCorner,homePageMessage");
        params.put("market", App.market);
        params.put("categoryid", App.getInstance().homeSelectCourse.getCategoryId() + "");
        params.put("courseid", MainActivity.courseListBean.getId());
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("version", "1");
        showLoading(false);
        // Takes callbacks instead of a request number, so this answer goes to parseAdList or
        // onAdError and never reaches onRequestSuccess.
        HttpUtil.request(context, tag, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", params, s -> parseAdList(s), e -> onAdError(e));
    }
    /**
     * When errcode is 0, the whole body is converted with Gson and each entry is routed by its
     * position. If two entries share a position, the later one's image and click listener replace
     * the earlier one's. A non-zero errcode leaves the three image views as they were.
     */
    private void parseAdList(String s){
        dismissLoading();
        try {
            JSONObject object = new JSONObject(s);

            // optInt returns 0 when errcode is missing, so a body without errcode is handled as a
            // success.
            if (object.optInt("errcode") == 0) {
                ADMData data = new Gson().fromJson(s, ADMData.class);
                // All three images become visible together when the list is non-empty, even a
                // position that has no entry and so gets no image loaded.
                if (data.getList().size() > 0) {
                    topBannerImage.setVisibility(View.VISIBLE);
                    suspensionImage.setVisibility(View.VISIBLE);
                    homePageMessageImage.setVisibility(View.VISIBLE);
                    for (int i = 0; i < data.getList().size(); i++) {
                        // Copied into a final local so the click lambdas can read the entry's push
                        // when the tap happens.
                        final int index = i;
                        String adPlace = data.getList().get(i).getPosition();

                        if (TextUtils.equals("rightCorner", adPlace)) {
                            // 右上角
                            String rightCorner = data.getList().get(i).getImgUrl();
                            FileLogger.debug(tag, "getNewAdList: " + rightCorner);
                            ImageLoader.with(context).load(rightCorner).into(topBannerImage);
                            topBannerImage.setOnClickListener(v -> {
                                // The jump runs only when the push's string form is non-empty.
                                if (!TextUtils.isEmpty(data.getList().get(index).getPush().toString())) {
                                    JumpManager.getInstance().jump(context, new JumpParam().setGtPush(data.getList().get(index).getPush()));
                                }
                            });
                        }
                        else if (TextUtils.equals("suspension", adPlace)) {
                            // 悬浮
                            String suspension = data.getList().get(i).getImgUrl();
                            FileLogger.debug(tag, "getNewAdList: " + suspension);
                            ImageLoader.with(context).load(suspension).into(suspensionImage);
                            suspensionImage.setOnClickListener(v -> {
                                if (!TextUtils.isEmpty(data.getList().get(index).getPush().toString())) {
                                    JumpManager.getInstance().jump(context, new JumpParam().setGtPush(data.getList().get(index).getPush()));
                                }
                            });
                        }
                        else if (TextUtils.equals("homePageMessage", adPlace)) {
                            String homePageMessage = data.getList().get(i).getImgUrl();
                            FileLogger.debug(tag, "getNewAdList: " + homePageMessage);
                            ImageLoader.with(context).load(homePageMessage).into(homePageMessageImage);
                            homePageMessageImage.setOnClickListener(v -> {
                                if (!TextUtils.isEmpty(data.getList().get(index).getPush().toString())) {
                                    JumpManager.getInstance().jump(context, new JumpParam().setGtPush(data.getList().get(index).getPush()));
                                }
                            });
                        }
                        else if (TextUtils.equals("registered", adPlace)) {
                            String registered = data.getList().get(i).getImgUrl();
                            // Both checks must pass: the in-memory user info says "1", and the
                            // per-user preference is still "1", which is also its value when
                            // nothing was ever stored. After the page opens, both are set to "0",
                            // so later ad answers skip this branch.
                            if ("1".equals(App.getUserInfo(context).getIsNewRegister()) &&
                                    "1".equals(userPrefs.getString("isNewRegister", "1"))) {
                                startActivity(new Intent(getActivity(), NewUserGetDataActivity.class)
                                        .putExtra("push", data.getList().get(i).getPush())
                                        .putExtra("registeredAd", registered));
                                //此用户已经设置为老用户了 就是只可以看到一次
                                userPrefs.edit().putString("isNewRegister", "0").apply();
                                // Clears the in-memory flag too, so the check fails in this
                                // session as well as after a restart that reads the stored
                                // preference.
                                App.getUserInfo(context).setIsNewRegister("0");
                            }
                        }
                    }
                }else {
                    // An empty list hides all three ad images.
                    topBannerImage.setVisibility(View.GONE);
                    suspensionImage.setVisibility(View.GONE);
                    homePageMessageImage.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            // A parse failure is only printed. The loading view was already dismissed at the start
            // of the method.
            e.printStackTrace();
        }

    }
    /**
     * Dismisses the loading view that requestAdList showed, then hands the failure to the base
     * class's onLoadFailed.
     */
    private void onAdError(VolleyError e){
        dismissLoading();
        onLoadFailed();
    }

    /**
     * Settles visitor status, asks for gzh info, and sets up the middle ad from the network or
     * from App's cache. It may also trigger the modal ad. bindViews must run first, because
     * adContainer is used here.
     */
    private void initUserState() {
        // Opened with a null name. The isOpenApp flag used by the index answer lives here.
        appPrefs = new AppPrefs(context, null, Context.MODE_PRIVATE);
        // Only turns visitor mode on, when the user has no username. It never turns it back off.
        if (!App.isVisitor) {
            if(TextUtils.isEmpty(App.getUserInfo(context).getUsername())){ // 未登录
                App.isVisitor = true;
            }
        }
        // 请求用户公众号信息
        requestGzhInfo();
        // App.loadMiddleAd stays true until showAdList gets a non-empty list. After that, new
        // fragments build the middle ad from the cached middleAdData instead of sending request 22
        // again.
        if(App.loadMiddleAd) { // 中部广告
            if (App.getInstance().homeSelectCourse != null && !App.middleAdClosed) {
                requestMiddleBanner(App.getInstance().homeSelectCourse.getCategoryId() + "");
            } else {
                adContainer.setVisibility(View.GONE);
            }
        }else{
            // With no cached data, adContainer keeps whatever visibility the layout gave it.
            if(App.getInstance().middleAdData != null) {
                if(App.getInstance().middleAdData.getList().size() > 0) {
                    // Copies the cached entries into a new list, so later additions to adList do
                    // not grow the cached list.
                    adList = new ArrayList<>(App.getInstance().middleAdData.getList());
                    showAdList(adList);
                }else{
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
        if(App.showModalAd){  // 弹窗广告
            // Reads currentCourse without a null check, unlike requestIndexData and
            // requestMiddleBanner.
            MainActivity.loadAdList("modalBanner",App.getInstance().homeSelectCourse.getCategoryId() + "", App.getInstance().currentCourse.getId(), "1", "15", context);
        }
    }

    /**
     * Looks up every section view, gives several of them the shared clickListener, and builds the
     * micro-class grid. All answer handlers depend on these fields being set.
     */
    private void bindViews(View rootView) {
        networkErrorView = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(clickListener);

        wxImage = rootView.findViewById(R.id.wx_iv);
        wxImage.setOnClickListener(clickListener);

        // 标题
        titleText = rootView.findViewById(R.id.title_tv);
        // Falls back to a fixed title when no course is selected.
        titleText.setText(App.getInstance().homeSelectCourse != null ? App.getInstance().homeSelectCourse.getExamTitle() : "二级建造师考试");

        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        // A pull gesture goes through scheduleRefresh, which reloads only the index data.
        refreshLayout.setOnRefreshListener(() -> scheduleRefresh());

        bannerContainer = rootView.findViewById(R.id.banner_fl);
        bannerPager = rootView.findViewById(R.id.vp_banner);
        bannerIndicator = rootView.findViewById(R.id.vp_banner_indicator);

        adContainer = rootView.findViewById(R.id.homepage_fl_adm);
        adPager = rootView.findViewById(R.id.homepage_vp_adm);
        adIndicator = rootView.findViewById(R.id.viewPagerIndicator_adm);

        moduleRecycler = rootView.findViewById(R.id.model_rv);

        // 活动
        seckillContainer = rootView.findViewById(R.id.seckill_ll);
        seckillListView = rootView.findViewById(R.id.seckill_lv);
        hoursText = rootView.findViewById(R.id.seckill_hours_tv);
        minutesText = rootView.findViewById(R.id.seckill_min_tv);
        secondsText = rootView.findViewById(R.id.seckill_sec_tv);
        rootView.findViewById(R.id.seckill_more).setOnClickListener(clickListener);

        // 推荐
        recommendListView = rootView.findViewById(R.id.recommend_lv);
        recommendContainer = rootView.findViewById(R.id.recommend_ll);
        rootView.findViewById(R.id.recommend_more).setOnClickListener(clickListener);

        headNewsContainer = rootView.findViewById(R.id.head_news_ll);
        headNewsListView = rootView.findViewById(R.id.head_news_lv);

        contentContainer = rootView.findViewById(R.id.container_cl);

        // 客服
        rootView.findViewById(R.id.home_customer_service).setOnClickListener(clickListener);

        microClassLayout  = rootView.findViewById(R.id.microclasslayout);
        microClassRecycler = rootView.findViewById(R.id.microclassrecyclerview);

        // Two columns. Nested scrolling is off, so the grid moves with the outer scrolling page
        // instead of scrolling by itself.
        microClassRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        microClassRecycler.setNestedScrollingEnabled(false);

        microClassAdapter = new HomepageMicroclassAdapter(context, microClasses);
        microClassRecycler.setAdapter(microClassAdapter);
        microClassAdapter.setOnItemClickListener(new HomepageMicroclassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks up the tapped item in the same list the adapter shows, so position always
                // matches the item's place in that list.
                HomepageMicroClass microClass = microClasses.get(position);
                startActivity(new Intent(context, MicroclassPlayActivity.class)
                        .putExtra("ID", microClass.getId())
                        .putExtra("microclasslist", microClasses)
                        .putExtra("selectpostion", position)
                        .putExtra("categoryId", categoryId));
            }
        });
    }

    /**
     * 请求微课堂列表数据
     */
    private void requestMicroClassList(){
        // Always asks for pageIndex 1 with a page size of 10.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryId", categoryId);
        params.put("pageIndex", microClassFirstPage + "");
        params.put("pageSize", "10");
        // Uses callbacks like requestAdList, so this answer never reaches onRequestSuccess.
        HttpUtil.request(context, tag, App.baseUrl + "/index/getMicroClassroomList", "获取微课堂列表", params, s -> parseMicroClassList(s), e -> onMicroClassError(e));
    }
    private void parseMicroClassList(String s) {
        try {
            JSONObject object = new JSONObject(s);
            int errcode = object.optInt("errcode");
            // The flag stays true in this class, so every response replaces the list instead of
            // appending a page. Clearing happens before errcode is checked, so a non-zero errcode
            // also empties the list, and the adapter is told either way.
            if(microClassFirstPageFlag){
                microClasses.clear();
            }
            if(errcode == 0){
                // Stored, but the list below is filled from the "list" array no matter what this
                // count says.
                microClassTotal = object.optInt("totalCount");
                if(object.has("list")) {
                    JSONArray ja = object.optJSONArray("list");
                    for (int i = 0; i < ja.length(); i++) {
                        // Each array element is turned back into JSON text and converted to a
                        // HomepageMicroClass with a new Gson.
                        microClasses.add(new Gson().fromJson(ja.optJSONObject(i).toString(), HomepageMicroClass.class));
                    }
                }
            }
            // Runs whether or not errcode was 0, so a cleared list is shown as an empty grid.
            microClassAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only shows a load error. microClasses is left as it was, and there is no retry.
     */
    private void onMicroClassError(VolleyError e) {
        BaseActivity.showLoadError(context);
    }
    /**
     * One listener serves five views and tells them apart by view id.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {

        @Override
        public void onViewClick(View v) {
            int viewID = v.getId();
            if (viewID == R.id.no_network_refresh) { // 重新加载
                reload();
            } else if (viewID == R.id.recommend_more) { // 推荐
                // Switches the main bar and the shown fragment to index 4, but only when both the
                // activity and the static bar adapter pass CollectionUtil.isNotNull.
                if (CollectionUtil.isNotNull(mainActivity, context) && CollectionUtil.isNotNull(MainActivity.mMainBarAdapter, context)) {
                    MainActivity.mMainBarAdapter.setSelectedType(4);
                    mainActivity.showFragment(4);
                }
            } else if (viewID == R.id.seckill_more) { // 秒杀专区
                Bundle bundle = new Bundle();
                // Passes the whole seckillList, not just the five shown items. If no index answer
                // has arrived yet, the value is null.
                bundle.putSerializable("seckilList", (Serializable) seckillList);
                startActivity(new Intent(context, FindDetailActivity.class).putExtra("toType", FindDetailActivity.DetailType.SECKILL_DETAIL).putExtra("title", "秒杀专区").putExtra("otherData", bundle));
            } else if (viewID == R.id.wx_iv) { // 关注公众号
                HomeFragment.showGzhInfo(gzhInfo, context, wxImage, false);
            } else if (viewID == R.id.home_customer_service) {
                JumpManager.getInstance().openCustomerService(context);
            }
        }
    };



    // -------------------------------------------- 刷新 ----------------------------------------------

    private void scheduleRefresh() {
        // Waits one second before finishRefresh runs, so the refresh spinner stays up at least
        // that long.
        refreshLayout.postDelayed(() -> finishRefresh(), 1000);
    }

    /**
     * Marks the home page as refreshed in App and asks for the index data again. It then stops the
     * spinner right away, before that answer arrives.
     */
    private void finishRefresh() {
        App.homeRefreshed = true;
        // Passes false where reload passes true. The value reaches postRequest as its fifth
        // argument.
        reloadIndex(false);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Used by onCreateView and by the no-network retry button. It asks only for the index data,
     * not for ads or micro classes.
     */
    public void reload() {
        reloadIndex(true);
    }

    private void reloadIndex(boolean isFirstTime) {
        requestIndexData(isFirstTime);
    }

    /**
     * Shows exactly one of the page content and the network-error view. Only the index request's
     * answers call it.
     */
    private void showContentOrError(boolean isNetworkOk) {
        if (isNetworkOk) {
            contentContainer.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
        } else {
            contentContainer.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    // -------------------------------------------- banner、广告列表、弹窗广告 ----------------------------------------------

    public void showAdList(ArrayList<ADMData.ListBean> bannerList) {
        // With items, App.loadMiddleAd is cleared before the isAdded check, so the list counts as
        // loaded even if the fragment is detached and nothing is drawn. Each call binds the pager
        // again and refreshes the data. An empty or null list hides the container.
        if (bannerList != null && bannerList.size() > 0) {
            App.loadMiddleAd = false;
            if (!isAdded()) {
                return;
            }
            adContainer.setVisibility(View.VISIBLE);
            adIndicator.bindPager(getChildFragmentManager(), adPager);
            adIndicator.setData(bannerList, R.layout.fragment_am, this);
            adIndicator.refresh();
            adIndicator.setVisibility(View.GONE);
            // A single ad turns the indicator off. Two or more turn it on, though its view stays
            // GONE from the line above.
            if (bannerList.size() == 1) {
                adIndicator.setVisible(false);
            } else {
                adIndicator.setVisible(true);
            }
        } else {
            adContainer.setVisibility(View.GONE);
            adIndicator.setVisible(false);
        }
    }

    // -------------------------------------------- 活动专区 ----------------------------------------------

    public String getSeckillEndTime() {
        // Pads a minute-precision time with seconds. In "yyyy-MM-dd HH:mm" the last colon is at
        // index 13, so ":00" is appended. With seconds the last colon is at index 16 and nothing
        // changes. The field itself is updated, so the padding happens once.
        if (seckillEndTime.lastIndexOf(":") == 13) {
            seckillEndTime = seckillEndTime + ":00";
        }
        return seckillEndTime;
    }

    /**
     * Accepts only a four-element array and shows its elements 1 to 3 as hours, minutes and
     * seconds. Element 0 is not shown. %02d pads single digits, so 5 becomes "05".
     */
    @SuppressLint("DefaultLocale")
    private void updateCountdown(long[] diffs) {
        if (diffs.length == 4) {
            hoursText.setText(String.format("%02d", diffs[1]));
            minutesText.setText(String.format("%02d", diffs[2]));
            secondsText.setText(String.format("%02d", diffs[3]));
        }
    }

    // -------------------------------------------- 请求 ----------------------------------------------

    /**
     * 获取公众号信息
     */
    public void requestGzhInfo() {
        // Sent as request 337009, whose answer only fills gzhInfo. It reads homeSelectCourse
        // without a null check.
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
        postRequest(App.baseUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", params, 337009, true, false);
    }

    /**
     * Sent as request 22. courseid is added only when a current course exists.
     */
    private void requestMiddleBanner(String categoryId){
        HashMap<String, String> params = new HashMap<>(6);
        params.put("type", "middleBanner");
        params.put("market", App.market);
        params.put("categoryid", categoryId);
        if (App.getInstance().currentCourse != null) {
            params.put("courseid", App.getInstance().currentCourse.getId());
        }
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("version", "1");
        // Request number 22 is what onRequestSuccess matches to add the entries to adList.
        postRequest(App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", params, 22, false, true);
    }

    /**
     * 获取发现页信息
     */
    private void requestIndexData(boolean isFirstTime) {
        // Sent as request 4897. courseId, categoryId and templateId are each added only when their
        // course object exists.
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("market", App.market);
        if (App.getInstance().currentCourse != null) {
            params.put("courseId", App.getInstance().currentCourse.getId());
        }
        if (App.getInstance().homeSelectCourse != null) {
            params.put("categoryId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
            params.put("templateId", String.valueOf(App.getInstance().homeSelectCourse.getTemplateId()));
        }
        params.put("version", "1");
        // Every section of the page comes from this one answer, matched by the number 4897 in
        // onRequestSuccess and the error handlers.
        postRequest(App.baseUrl + "/index/getIndexData", "【首页】获取首页展示数据", params, 4897, isFirstTime, false);
    }

    // ------------------------------------------------------------------------------------------

    @Override
    protected void handleMessage(Message msg) {
        // Message numbers match the sections posted by the index answer: 16 banners, 18 modules,
        // 19 seckill, 20 recommend, 21 head news. Message 17 is ignored, and any other number goes
        // to the base class.
        switch (msg.what) {
            case 18:
                // 楼层
                if (CollectionUtil.isEmpty(moduleList)) {
                    moduleRecycler.setVisibility(View.GONE);
                } else {
                    moduleRecycler.setVisibility(View.VISIBLE);
                    // A new layout manager and adapter are set on each message 18, so a refresh
                    // fully replaces the module grid.
                    moduleRecycler.setLayoutManager(new GridLayoutManager(context, 4));
                    final ModuleAdapter moduleAdapter = new ModuleAdapter(moduleList);
                    moduleRecycler.setAdapter(moduleAdapter);
                    moduleAdapter.setOnModuleClickListener(new ModuleAdapter.OnModuleClickListener() {
                        @Override
                        public void onModuleClick(View view, int position) {
                            if (moduleList != null) {
                                if (moduleList.get(position) != null) {
                                    // A push whose isUrl is not "-1" is sent to JumpManager as a
                                    // string. A missing push, or isUrl "-1", falls back to
                                    // ModuleJumper with the module's own fields, which needs the
                                    // activity to be a BaseActivity.
                                    if(moduleList.get(position).getPush() != null && !"-1".equals(moduleList.get(position).getPush().getIsUrl())){
                                        JumpManager.getInstance().jump(getActivity(),new JumpParam().setGtPush(moduleList.get(position).getPush().toString()));
                                    }else {
                                        new ModuleJumper(moduleList.get(position).getModule(),
                                                moduleList.get(position).getTitle(),
                                                moduleList.get(position).getModuleType(),
                                                moduleList.get(position).getLink(), (BaseActivity) getActivity())
                                                .jump();
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case 19:
                // 活动专区
                if (CollectionUtil.isEmpty(seckillList)) {
                    seckillContainer.setVisibility(View.GONE);
                } else {
                    // Past the last item there is nothing left to count down to. The method
                    // returns without posting countdownTask again, so the timer ends here.
                    if (seckillIndex < 0 || seckillIndex >= seckillList.size()) {
                        break;
                    }
                    // The pending task is removed before it is posted again. Without this, a
                    // refresh arriving during a countdown would leave two loops ticking at the
                    // same time.
                    seckillEndTime = seckillList.get(seckillIndex).getEndtime();
                    // 回收倒计时任务
                    handler.removeCallbacks(countdownTask);
                    // The list and its adapter are built only for index 0, the state right after
                    // an index answer. Later indexes only change the end time and restart the
                    // timer.
                    if (seckillIndex == 0) {
                        seckillContainer.setVisibility(View.VISIBLE);
                        // Shows at most five items. With 8 items, subList(0, 5) gives the first
                        // five.
                        CourseGoodAdapter seckillAdapter = new CourseGoodAdapter(context, seckillList.size() > 5 ? seckillList.subList(0, 5) : seckillList, true);
                        seckillListView.setAdapter(seckillAdapter);
                        HomeFragment.setListViewHeight(seckillListView, context, 60);
                    }
                    // 秒杀任务
                    handler.post(countdownTask);
                }
                break;
            case 20:
                // 推荐
                if (CollectionUtil.isEmpty(recommendList)) {
                    recommendContainer.setVisibility(View.GONE);
                } else {
                    recommendContainer.setVisibility(View.VISIBLE);
                    recommendListView.setAdapter(new CourseGoodAdapter(context, recommendList.size() > 5 ? recommendList.subList(0, 5) : recommendList, true));
                    HomeFragment.setListViewHeight(recommendListView, context, 60);
                }
                break;
            case 21:
                // 精选头条
                if (CollectionUtil.isEmpty(headNewsList)) {
                    headNewsContainer.setVisibility(View.GONE);
                } else {
                    headNewsContainer.setVisibility(View.VISIBLE);
                    final HeadNewsAdapter headNewsAdapter = new HeadNewsAdapter(headNewsList);
                    headNewsListView.setAdapter(headNewsAdapter);
                    // The tapped item is turned into a JSON string with Gson and sent in a bundle
                    // to the detail page.
                    headNewsListView.setOnItemClickListener((adapter, view, position, id) -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("news", new Gson().toJson(headNewsAdapter.getNews(position)));
                        startActivity(new Intent(context, FindDetailActivity.class).putExtra("toType", FindDetailActivity.DetailType.HEAD_NEWS).putExtra("title", "精选头条").putExtra("otherData", bundle));
                    });
                }
                break;
            case 16:
                // Returns before getChildFragmentManager is used, which needs the fragment to be
                // attached.
                if(!isAdded()){
                    return;
                }
                    // banner
                if (CollectionUtil.isEmpty(topBanners)) {
                    // Hides the banner area but still refreshes the indicator, so it drops any old
                    // pages.
                    bannerContainer.setVisibility(View.GONE);
                    if (bannerIndicator != null) {
                        bannerIndicator.refresh();
                    }
                } else {
                    bannerContainer.setVisibility(View.VISIBLE);
                    if (firstBannerLoad) {
                        bannerIndicator.bindPager(getChildFragmentManager(), bannerPager);
                        firstBannerLoad = false;
                    }
                    bannerIndicator.setData(topBanners, R.layout.item_fragment_banner, "1");
                    bannerIndicator.refresh();
                    // One banner hides the indicator. Two or more show it.
                    if (topBanners.size() == 1) {
                        bannerIndicator.setVisible(false);
                        bannerIndicator.setVisibility(View.GONE);
                    } else {
                        bannerIndicator.setVisible(true);
                        bannerIndicator.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 17:
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Works out how long is left until the current item's end time. While time remains, it updates
     * the digits and runs again after one second. At zero or below it hands off to tickCountdown.
     * countdownMillis / 1000 keeps whole seconds, so 3725400 ms becomes 3725.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownMillis = MoneyUtil.getTimeDiff(MoneyUtil.getCurrentTime(), getSeckillEndTime());
            if (countdownMillis > 0) {
                updateCountdown(MoneyUtil.splitTime(countdownMillis / 1000));
                handler.postDelayed(this, 1000);
            } else {
                tickCountdown();
            }
        }
    };

    // ------------------------------------------------------------------------------------------

    private void tickCountdown() {
        // Moves to the next seckill item and posts message 19 again. That message either starts a
        // countdown to the next end time or stops when none is left. The list's adapter is then
        // notified, which assumes it is the CourseGoodAdapter set by message 19.
        seckillIndex++;
        handler.obtainMessage(19).sendToTarget();

        ((CourseGoodAdapter) seckillListView.getAdapter()).notifyDataSetChanged();
    }

    // ------------------------------------------------------------------------------------------

    @Override
    protected void onRequestSuccess(JSONObject object, int no) throws Exception {
        // Matches the request number given to postRequest. The base class's onRequestSuccess is
        // still called afterwards for every number.
        switch (no) {
            case 337009:
                // 获取公众号信息
                gzhInfo = new Gson().fromJson(object.toString(), AppGZHInfo.class);
                // Stores the whole answer as gzhInfo and touches no view. onResume and the wx
                // image click read it later.
                break;
            case 22:
                //获取中部广告
                ADMData middleAdData = new Gson().fromJson(object.toString(), ADMData.class);
                // Entries are appended to adList, which may already hold the cached ones from
                // initUserState. That same list instance is then stored as App's middleAdData.
                if(!CollectionUtil.isEmpty(middleAdData.getList())) {
                    adList.addAll(middleAdData.getList());
                }
                if (adList.size() > 0) {
                    App.getInstance().middleAdData = new ADMData();
                    App.getInstance().middleAdData.setList(adList);
                    showAdList(adList);
                } else {
                    adContainer.setVisibility(View.GONE);
                }
                break;
            case 4897:
                // 获取顶部banner、楼层、活动数据
                dismissLoading();
                // A successful index answer dismisses the loading view and always brings the
                // content back, even after an earlier error.
                showContentOrError(true);
                topBanners = new ArrayList<>();
                JSONArray bannerJa = object.optJSONArray("adList");
                if (bannerJa != null) {
                    for (int i = 0; i < bannerJa.length(); i++) {
                        JSONObject banner = bannerJa.optJSONObject(i);
                        // Entries without an image URL are dropped before the position check.
                        if (!TextUtils.isEmpty(banner.optString("imgUrl"))) {
                            if ("topBanner".equals(banner.optString("position"))) {
                                topBanners.add(new Gson().fromJson(banner.toString(), ViewPagerBanner.class));
                            }
                        }
                    }
                    // Posted only when adList is an array. If it is missing, topBanners is left
                    // empty but the old banners stay on screen.
                    handler.obtainMessage(16).sendToTarget();
                }
                // 首页楼层
                JSONArray moduleJa = object.optJSONArray("moduleList");
                // Each section below follows the same pattern: a fresh list, one Gson conversion
                // per element, then its message.
                if (moduleJa != null) {
                    moduleList = new ArrayList<>();
                    for (int i = 0; i < moduleJa.length(); i++) {
                        moduleList.add(new Gson().fromJson(moduleJa.optString(i), Model.class));
                    }
                    handler.obtainMessage(18).sendToTarget();
                }
                // 活动专区
                JSONArray seckillJa = object.optJSONArray("activityList");
                if (seckillJa != null) {
                    seckillList = new ArrayList<>();
                    for (int i = 0; i < seckillJa.length(); i++) {
                        seckillList.add(new Gson().fromJson(seckillJa.optString(i), CourseGood.class));
                    }
                    // Going back to index 0 makes message 19 rebuild the list and count down to
                    // the first item's end time.
                    seckillIndex = 0;
                    handler.obtainMessage(19).sendToTarget();
                }
                // 推荐
                JSONArray recommendJa = object.optJSONArray("recommendList");
                if (recommendJa != null) {
                    recommendList = new ArrayList<>();
                    for (int i = 0; i < recommendJa.length(); i++) {
                        recommendList.add(new Gson().fromJson(recommendJa.optString(i), CourseGood.class));
                    }
                    handler.obtainMessage(20).sendToTarget();
                }
                // 精选头条
                JSONArray newsJa = object.optJSONArray("touTiaoList");
                if (newsJa != null) {
                    headNewsList = new ArrayList<>();
                    for (int i = 0; i < newsJa.length(); i++) {
                        headNewsList.add(new Gson().fromJson(newsJa.optString(i), HeadNews.class));
                    }
                    handler.obtainMessage(21).sendToTarget();
                }
                // 公众号弹窗
                if ("1".equals(object.optString("isShowGZHModal")) && appPrefs.getBoolean("isOpenApp", true)) {
                    AppPrefs.PrefsEditor editor = appPrefs.edit();
                    editor.putBoolean("isOpenApp", false);
                    editor.apply();
                }

                break;
        }
        super.onRequestSuccess(object, no);
    }

    @Override
    protected void onResponseError(int no) {
        // The loading view is dismissed for every failed request number, not only for 4897.
        dismissLoading();
        switch (no) {
            case 4897:
                // Only a failed index request swaps the page for the error view; a successful one swaps it back.
                showContentOrError(false);
                showToast(R.string.unknown_error);
                break;
        }
    }

    @Override
    protected void onNetworkError(int no) {
        // Dismisses loading for every request number before the index-only check below.
        dismissLoading();
        // Only a network failure of the index request hides the content, with a toast; the
        // account-info and middle-ad requests leave the page as it is.
        if (no == 4897) {
            showContentOrError(false);
            showToast(R.string.network_error);
        }
    }

    // ------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        // Shows the follow dialog when GlobalFlags.gzhDialogFlag is 1 or 0, passing true or false
        // to match, then sets the flag to -1 so the dialog appears once per flag setting. The
        // notice dialog appears only when notifications are off, the notice type is 2 and
        // canShowNotice allows it.
        super.onResume();
        String originId = "";
        // originId stays empty until gzhInfo has a non-empty gzhName.
        if (!CollectionUtil.isEmpty(gzhInfo)) {
            if (!TextUtils.isEmpty(gzhInfo.getGzhName())) {
                originId = gzhInfo.getGzhName();
            }
        }
        if (GlobalFlags.gzhDialogFlag == 1) {
            HomeFragment.showFollowGzhDialog(context, originId, true);
            GlobalFlags.gzhDialogFlag = -1;
        } else if (GlobalFlags.gzhDialogFlag == 0) {
            HomeFragment.showFollowGzhDialog(context, originId, false);
            GlobalFlags.gzhDialogFlag = -1;
        }

        if (mainActivity != null && !mainActivity.isNotificationEnabled(context)) {
            if (AccountManager.getInstance().getNoticeType(context) == 2) {
                if (AccountManager.getInstance().canShowNotice(context, 1)) {
                    mainActivity.showNoticeDialog();
                }
            }
        }
    }
}
