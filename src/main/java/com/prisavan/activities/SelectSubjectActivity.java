/*
 * Lets the user pick a course (subject) of an exam from a plain ListView. It starts either with a
 * course list passed as JSON, which is shown as given, or with a categoryId, in which case it
 * fetches the exam, its courses and its tab bar from the server. A pick saves the course per user
 * and the exam under App_category, then finishes. onDestroy then posts message 1824 with the exam
 * to the handler given to start. Only the fetch path sets exam, so the list path saves no
 * App_category and sends no message.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MainBarList;
import com.prisavan.utils.AppPrefs;
import com.prisavan.utils.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tfking_erjian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择科目
 */
public class SelectSubjectActivity extends BaseActivity {
    /**
     * 选好后通知的页面（消息 1824，obj 为考试）
     */
    private static Handler resultHandler;

    private ListView listView;
    private HomeSelectCourse exam;
    /**
     * Set only by a pick, so leaving without choosing sends no message.
     */
    private boolean picked = false;
    /**
     * Starts empty, then is replaced by the intent's list or the server's list.
     */
    private List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();

    /**
     * 加载该考试的科目供选择
     */
    public static void start(Context context, Handler handler, String categoryId) {
        // Static, so the handler outlives this activity. The list overload leaves it unchanged,
        // but that path never sets exam, so nothing is sent to it.
        resultHandler = handler;
        context.startActivity(new Intent(context, SelectSubjectActivity.class).putExtra("categoryId", categoryId));
    }

    /**
     * 在给定科目中选择
     */
    public static void start(Context context, List<HomeSelectCourse.CourseListBean> courseList, String categoryId, int a, int b) {
        // a and b are not used. The list travels as Gson JSON in the intent extras.
        context.startActivity(new Intent(context, SelectSubjectActivity.class)
                .putExtra("categoryId", categoryId)
                .putExtra("courseList", new Gson().toJson(courseList)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        // courses is read at click time, so taps see the list set after loading.
        listView.setOnItemClickListener((parent, view, position, id) -> onCoursePicked(courses.get(position)));

        String json = getIntent().getStringExtra("courseList");
        if (json != null) {
            // Gson needs the TypeToken to rebuild a generic List of CourseListBean.
            courses = new Gson().fromJson(json, new TypeToken<List<HomeSelectCourse.CourseListBean>>() {}.getType());
            showCourses();
        } else {
            loadExam(getIntent().getStringExtra("categoryId"));
        }
    }

    private void loadExam(String categoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("uid", App.getUserInfo(mContext).getUid());
        params.put("sessionid", App.getUserInfo(mContext).getSessionid());
        params.put("market", App.market);
        // Not cancelable, so the dialog stays until the response or error callback hides it, or
        // onDestroy does.
        showLoading(false);
        HttpUtil.request(mContext, requestTag, App.baseUrl + "/exam/findUserInterestCourse", "【选择科目】获取考试及科目", params,
                response -> {
                    hideLoading();
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject examJson = json.optJSONObject("interestExam");
                        // Both a nonzero errcode and a missing interestExam count as failure.
                        // optInt gives 0 for an absent errcode, so a response with interestExam
                        // but no errcode passes.
                        if (json.optInt("errcode") != 0 || examJson == null) {
                            showToast(R.string.unknown_error);
                            return;
                        }
                        exam = new Gson().fromJson(examJson.toString(), HomeSelectCourse.class);
                        // isShowUnit and appTabbarList sit beside interestExam in the response
                        // rather than inside it, so they are copied onto the exam here.
                        exam.setIsShowUnit(json.optInt("isShowUnit"));
                        JSONArray tabs = json.optJSONArray("appTabbarList");
                        // The tabs are replaced only for a non-empty array. Otherwise the exam
                        // keeps any tab list its own JSON carried.
                        if (tabs != null && tabs.length() > 0) {
                            List<MainBarList> barList = new ArrayList<>();
                            for (int i = 0; i < tabs.length(); i++) {
                                // Each array element is parsed through its JSON text into a
                                // MainBarList.
                                barList.add(new Gson().fromJson(tabs.opt(i).toString(), MainBarList.class));
                            }
                            exam.setAppTabbarList(barList);
                        }
                        // A null course list keeps the current list, so showCourses never iterates
                        // null.
                        if (exam.getCourseList() != null) {
                            courses = exam.getCourseList();
                        }
                        showCourses();
                    } catch (JSONException e) {
                        // The dialog was already hidden, so a parse error leaves an empty list
                        // with no toast.
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideLoading();
                    showToast(R.string.network_error);
                });
    }

    private void showCourses() {
        List<String> titles = new ArrayList<>();
        for (HomeSelectCourse.CourseListBean course : courses) {
            titles.add(course.getTitle());
        }
        // Only titles are shown, in the same order as courses, which the click handler relies on
        // to map positions.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    private void onCoursePicked(HomeSelectCourse.CourseListBean course) {
        Gson gson = new Gson();
        // The course goes to a preference file named after the uid. The exam goes under
        // App_category in the default preferences, which App.onCreate reads.
        new AppPrefs(mContext, "user_" + App.getUserInfo(mContext).getUid(), MODE_PRIVATE).edit()
                .putString("default_course", gson.toJson(course)).apply();
        if (exam != null) {
            new AppPrefs(mContext, null, MODE_PRIVATE).edit().putString("App_category", gson.toJson(exam)).apply();
        }
        picked = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 等回到的页面恢复后再通知，它才能切换 Fragment
        if (picked && exam != null && resultHandler != null) {
            // obtainMessage sets what to 1824 and obj to the exam; the handler then runs it on its
            // own looper.
            resultHandler.obtainMessage(1824, exam).sendToTarget();
        }
    }
}
