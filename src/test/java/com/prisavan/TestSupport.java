/*
 * Shared helpers for Robolectric tests: reset starts the local BackendServer and puts App's static
 * state back to defaults, signIn and cacheExam write the common preferences a real sign-in and
 * subject choice would leave, and waitFor pumps the main looper in real time until the server's
 * answers arrive. request, last and count read the requests the server recorded; texts collects
 * visible text under a view for assertions.
 */
package com.prisavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.utils.AppPrefs;

import backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test set-up: the backend stand-in, the prefs a sign-in leaves, waiting for answers. */
public final class TestSupport {
    /**
     * Signed-in user JSON stored under userInfo by signIn.
     */
    public static final String USER = "{\"uid\":\"1001\",\"sessionid\":\"s1\",\"nickname\":\"Li\",\"username\":\"li\",\"tel\":\"13812345678\",\"isNewRegister\":\"1\"}";
    /**
     * Cached exam JSON with one course and two bottom tabs, stored under App_category by
     * cacheExam.
     */
    public static final String EXAM = "{\"categoryId\":\"1003\",\"templateId\":3,\"examTitle\":\"二级建造师考试\","
            + "\"courseList\":[{\"id\":\"2001\",\"title\":\"建设工程施工管理\"}],"
            + "\"appTabbarList\":[{\"title\":\"发现\",\"type\":\"1\"},{\"title\":\"我的\",\"type\":\"6\"}]}";

    /** Starts the stand-in once and puts App's process-wide state back to a fresh start. */
    public static void reset() throws Exception {
        BackendServer.start(8091);
        // Set through reflection, which also reaches a field with no public setter.
        setStatic(App.class, "userInfo", null);
        App.jumpTab = -1;
        App.jumpCourseId = -1;
        App.isOffline = false;
        App.isVisitor = false;
        App.loadMiddleAd = true;
        App.showModalAd = false;
        App.adPageChanged = false;
        App.classExam = null;
        App.classCourse = null;
        GlobalFlags.gzhDialogFlag = -1;
    }

    public static AppPrefs commonPrefs() {
        // Same null-named private store the app reads its common preferences from.
        return new AppPrefs(RuntimeEnvironment.getApplication(), null, Context.MODE_PRIVATE);
    }

    public static void signIn() {
        commonPrefs().edit().putString("userInfo", USER).putBoolean("login_state", true).apply();
    }

    public static void cacheExam(String json) {
        commonPrefs().edit().putString("App_category", json).apply();
    }

    /** Runs the main looper, in real time too, until the condition holds (the stand-in answers on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds of real time with an AssertionError rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short real sleep lets server and network threads answer and post to the main
                // looper before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs messages posted right as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the stand-in has received a request to this path and gives its parameters. */
    public static BackendServer.Request request(String path) {
        // Returns the latest request to that path, which may be an earlier one if the path was
        // already requested before.
        waitFor(() -> last(path) != null);
        return last(path);
    }

    public static BackendServer.Request last(String path) {
        BackendServer.Request found = null;
        for (BackendServer.Request r : BackendServer.requests()) {
            // Overwriting on every match leaves the most recent request.
            if (r.path.equals(path)) found = r;
        }
        return found;
    }

    public static int count(String path) {
        int n = 0;
        for (BackendServer.Request r : BackendServer.requests()) {
            if (r.path.equals(path)) n++;
        }
        return n;
    }

    public static Intent nextStarted() {
        // Consumes the started intent, so a second call returns the next one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Unlike the runner's visibleTexts, texts here are neither trimmed nor filtered for
     * whitespace.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        // A null target makes this work only for static fields.
        field.set(null, value);
    }
}
