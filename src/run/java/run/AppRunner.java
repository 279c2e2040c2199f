/*
 * Keeps its own list of Screens that mirrors the activity back stack and moves each one through
 * its lifecycle by hand with Robolectric controllers. After the first page opens, each simulated
 * second runs the main looper, then settle prints changes in the top page's texts, the latest
 * dialog and toasts, followStartedActivities opens every activity the app asked to start and pops
 * finished pages, and finally the next pending tap is tried. The stack, lastTexts and lastDialog
 * are shared by these steps; opening or popping a page resets lastTexts so the new top page prints
 * in full.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import backend.BackendServer;

import com.prisavan.App;
import com.prisavan.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric against the backend stand-in and prints what each screen shows.
 * Not a test: run it with ./run.sh [activity] [k=v,...] [userJson] [taps] [examJson], i.e.
 * mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dactivity=.. -Dextras=.. -Duser=.. -Dexam=..
 * (-Dtaps="text1,text2": tap, in turn, the view showing each text once it is on screen;
 * -Dseconds=N: how many seconds of app time to follow, default 15).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.StartedApp.class)
public class AppRunner {

    /** 应用进程启动前 common prefs 已有的内容：登录留下的用户，选择科目留下的考试 */
    public static class StartedApp extends App {
        @Override
        public void onCreate() {
            // The preferences are written before super.onCreate so the app starts as if a sign-in
            // and a subject choice had already happened.
            AppPrefs.PrefsEditor editor = new AppPrefs(this, null, MODE_PRIVATE).edit();
            String user = System.getProperty("user", "");
            // A user value also sets login_state, since the stored user alone would not mark the
            // session signed in.
            if (!user.isEmpty()) editor.putString("userInfo", user).putBoolean("login_state", true);
            String exam = System.getProperty("exam", "");
            if (!exam.isEmpty()) editor.putString("App_category", exam);
            editor.apply();
            super.onCreate();
        }
    }

    /** 一个已启动的页面及它的启动请求 */
    private static class Screen {
        /**
         * Drives this page's lifecycle; it is kept so the runner can pause, stop, restart and
         * destroy the page later.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * Kept, together with requestCode, to deliver the page's result back to the page that
         * started it.
         */
        final Intent intent;
        /**
         * -1 for the first page and for plain startActivity calls, so no result is delivered when
         * the page finishes.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * Live pages in start order, the last being the one on screen; a page that finishes in
     * onCreate is never added.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Text last printed for the top page; only a change is printed again.
     */
    private String lastTexts = "";
    /**
     * Text last printed for the latest dialog; an empty value means no dialog is showing.
     */
    private String lastDialog = "";
    /**
     * Toasts already reported, compared with the shown toast count to report only new ones.
     */
    private int toastCount = 0;
    /**
     * Texts still to tap, in order; the first one is removed only once a tap succeeds.
     */
    private final List<String> taps = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Same port as the tests use, so the app reaches the local BackendServer.
        BackendServer.start(8091);
        // 每帧只把时钟推进 1ms（默认 15ms 时，10ms 一跳的倒计时在一次 idle 里就会跑完）
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass(System.getProperty("activity", "")));
            String extras = System.getProperty("extras", "");
            // Extras come as comma-separated pairs, so "id=5,vip=true" gives the String extra "5"
            // and the boolean extra true.
            for (String pair : extras.split(",")) {
                int eq = pair.indexOf('=');
                // Skips pairs with no '=' or an empty key, including the single empty string that
                // splitting an empty property gives.
                if (eq <= 0) continue;
                String key = pair.substring(0, eq).trim(), value = pair.substring(eq + 1).trim();
                if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (!tap.trim().isEmpty()) taps.add(tap.trim());
            }
            open(intent, -1);

            int seconds = Integer.parseInt(System.getProperty("seconds", "15"));
            // Each pass advances the app clock by one second, so the default of 15 follows 15
            // seconds of app time.
            for (int second = 0; second < seconds; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                settle();
                followStartedActivities();
                // Only the first pending text is tried; if it is not on screen yet, it is tried
                // again after the next second.
                if (!taps.isEmpty() && tap(top().getWindow().getDecorView(), taps.get(0))) {
                    System.out.println("[run] tap '" + taps.remove(0) + "'");
                    settle();
                    followStartedActivities();
                }
            }
            System.out.println("[run] done after " + seconds + "s of app time on " + top().getClass().getSimpleName());
        } finally {
            // The server is stopped even when a step throws, so the port is free for the next run.
            BackendServer.stop();
        }
    }

    /**
     * A name with no dot is looked up first under the activities package and then under
     * loginandregister, so "SplashActivity" ends up as the loginandregister class.
     */
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        if (name.isEmpty()) name = "com.prisavan.loginandregister.SplashActivity";
        if (!name.contains(".")) {
            try {
                return Class.forName("com.prisavan.activities." + name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                name = "com.prisavan.loginandregister." + name;
            }
        }
        return Class.forName(name).asSubclass(Activity.class);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).activity();
    }

    /** 启动一个页面，等它的请求返回后打印它显示的文字 */
    private void open(Intent intent, int requestCode) throws Exception {
        // Needs an explicit component; callers only pass intents that have one.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[run] === " + cls.getSimpleName() + " " + extrasOf(intent));
        // 与系统相同的顺序：上一页 onPause，新页面启动到 onResume，再停止（已 finish 的销毁）上一页；
        // 在 onCreate 里 finish 的页面直接 onDestroy
        Screen previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) previous.controller.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // Checked right after onCreate because an activity that finishes there must not be started
        // or resumed.
        boolean finished = controller.get().isFinishing();
        if (finished) {
            System.out.println("[run] " + cls.getSimpleName() + " finished in onCreate");
            controller.destroy();
        } else {
            stack.add(new Screen(controller.start().postCreate(null).resume().visible(), intent, requestCode));
        }
        // The previous page is stopped only after the new one is visible, and removed from the
        // stack if it had finished itself.
        if (previous != null) {
            previous.controller.stop();
            if (previous.activity().isFinishing()) {
                previous.controller.destroy();
                stack.remove(previous);
            }
        }
        // Cleared so the new page's texts print in full even if they match the last page printed.
        lastTexts = "";
        if (!finished) settle();
        // Catches activities started while the new page was being created or settled.
        followStartedActivities();
    }

    /** 跟随新启动的页面；当前页面结束时回到上一个页面 */
    private void followStartedActivities() throws Exception {
        ShadowActivity.IntentForResult next;
        // Drains every queued start, each opened in turn, before looking at whether the top page
        // finished.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            // Intents without a component, such as implicit ones, are only printed because there
            // is no class to build.
            if (next.intent.getComponent() == null) {
                System.out.println("[run] (not followed) " + next.intent);
                continue;
            }
            open(next.intent, next.requestCode);
        }
        Screen current = stack.get(stack.size() - 1);
        // The root page is never popped, so top() always has a page to return.
        if (current.activity().isFinishing() && stack.size() > 1) {
            ShadowActivity finished = shadowOf(current.activity());
            current.controller.pause();
            stack.remove(current);
            Screen back = stack.get(stack.size() - 1);
            System.out.println("[run] <<< back to " + back.activity().getClass().getSimpleName()
                    + " (result " + finished.getResultCode() + ")");
            // Restart, then the result, then resume, matching the system, which delivers
            // onActivityResult before onResume.
            back.controller.restart();
            if (current.requestCode >= 0) {
                shadowOf(back.activity()).receiveResult(current.intent, finished.getResultCode(), finished.getResultIntent());
            }
            back.controller.resume();
            // The finished page is stopped and destroyed only after the page below has resumed.
            current.controller.stop().destroy();
            lastTexts = "";
            settle();
            // Repeats because the page returned to may itself finish or start another page on
            // getting the result.
            followStartedActivities();
        }
    }

    /** 给 Volley 线程一些真实时间应答，再处理主线程消息，然后打印变化了的内容 */
    private void settle() throws InterruptedException {
        // Four rounds of 150ms real sleep, about 600ms in all, let network threads answer and post
        // before the main looper is run again.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String texts = String.join(" | ", visibleTexts(top().getWindow().getDecorView(), new ArrayList<>()));
        if (!texts.equals(lastTexts)) {
            System.out.println("[run] " + top().getClass().getSimpleName() + ": " + texts);
            lastTexts = texts;
        }
        // Only the most recently created dialog is followed; an older one still showing is not
        // reported.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String dialogTexts = dialog != null && dialog.isShowing() && dialog.getWindow() != null
                ? String.join(" | ", visibleTexts(dialog.getWindow().getDecorView(), new ArrayList<>())) : "";
        if (!dialogTexts.equals(lastDialog)) {
            // A change to empty text is printed as closed, so a dialog that dismisses is reported
            // once.
            System.out.println("[run] dialog " + (dialogTexts.isEmpty() ? "closed" : dialog.getClass().getSimpleName() + ": " + dialogTexts));
            lastDialog = dialogTexts;
        }
        // Only the latest toast's text is printed even if several appeared since the last settle.
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            System.out.println("[run] toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** 点击显示该文字的视图：列表项按列表点击，其它按最近的可点击视图点击 */
    private static boolean tap(View view, String text) {
        // Searches depth first and taps only the first visible TextView whose trimmed text matches
        // exactly.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            // Climbs from the matched view: if an ancestor's parent is an AdapterView, the tap
            // becomes an item click; otherwise the first clickable view on the way up, the match
            // included, is clicked.
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                View parent = (View) v.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                if (v.isClickable()) return v.performClick();
            }
            // Reached when no ancestor is clickable or inside a list, so the text view itself gets
            // the click.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static List<String> visibleTexts(View view, List<String> into) {
        // An invisible or gone view hides its whole subtree because recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return into;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts are skipped and the rest trimmed, so output and tap matching
            // agree.
            if (text != null && text.toString().trim().length() > 0) into.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), into);
        }
        return into;
    }

    private static String extrasOf(Intent intent) {
        if (intent.getExtras() == null) return "";
        StringBuilder out = new StringBuilder();
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            String text = String.valueOf(value);
            // Values longer than 80 characters are cut to 80 with "..." so long JSON extras stay
            // on one line.
            out.append(key).append('=').append(text.length() > 80 ? text.substring(0, 80) + "..." : text).append(' ');
        }
        return out.toString().trim();
    }
}
