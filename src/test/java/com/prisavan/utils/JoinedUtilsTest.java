/*
 * Robolectric tests for FileLogger's daily files and pruning, NetworkReceiver's registration and
 * reports, OaidHelper's id choices and ActivityStack's tracking. setUp resets shared state and
 * keeps the application for every test. setNetwork and networkReceivers work through the shadow
 * ConnectivityManager and the application's registered receivers, and supplier gives OaidHelper
 * fixed ids.
 */
package com.prisavan.utils;

import static com.prisavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.prisavan.App;
import com.prisavan.activities.FreeCollarActivity;
import com.prisavan.activities.MainActivity;
import com.tfking_erjian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoinedUtilsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fileLoggerAppendsToTheDaysFileAndKeepsTheFifteenNewest() throws Exception {
        // Sixteen dated .txt files are created in advance next to one file without that suffix, so
        // pruning can be checked against both kinds.
        File dir = new File(app.getExternalFilesDir(""), "ytklog");
        dir.mkdirs();
        for (int day = 1; day <= 16; day++) {
            new File(dir, String.format("200001%02d.txt", day)).createNewFile();
        }
        File other = new File(dir, "keep.log");
        other.createNewFile();

        // Only warn and error reach today's file; each line ends with the level's tag, the tag and
        // the message.
        FileLogger.warn("Tag", "first");
        FileLogger.error("Tag", "second");
        FileLogger.info("Tag", "not in the file");

        File today = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
        List<String> lines = Files.readAllLines(today.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith(" warn的日志 Tag first"));
        assertTrue(lines.get(1).endsWith(" error的日志 Tag second"));
        // Sixteen old files plus today's make 17 .txt files. Keeping 15 drops the two oldest, the
        // files for days 01 and 02, so day 03 survives and keep.log, which is not .txt, is left
        // alone.
        assertEquals(15, dir.list((d, name) -> name.endsWith(".txt")).length);
        assertFalse(new File(dir, "20000102.txt").exists());
        assertTrue(new File(dir, "20000103.txt").exists());
        assertTrue(other.exists());
    }

    @Test
    public void mainScreenRegistersTheNetworkReceiverAndLostNetworkToasts() {
        cacheExam(EXAM);
        // A full setup of MainActivity registers exactly one NetworkReceiver.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, networkReceivers().size());

        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // There is no active network and both types are disconnected. The broadcast uses the app's
        // own action, not CONNECTIVITY_ACTION, to reach the receiver.
        shadowOf(manager).setActiveNetworkInfo(null);
        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, false);
        setNetwork(manager, ConnectivityManager.TYPE_WIFI, false);
        app.sendBroadcast(new Intent("com.tfking_erjian"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        // Destroying the screen unregisters the receiver.
        main.pause().stop().destroy();
        assertTrue(networkReceivers().isEmpty());
    }

    @Test
    public void networkReceiverTellsMobileFromWifi() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        List<Integer> reported = new ArrayList<>();
        // The receiver is called directly, so no registration is involved here.
        NetworkReceiver receiver = new NetworkReceiver(app, reported::add);
        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, false);
        shadowOf(manager).setActiveNetworkInfo(setNetwork(manager, ConnectivityManager.TYPE_WIFI, true));
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, true);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With WiFi active and connected, the callback gets 1. Once mobile also reports connected,
        // it gets 0, even though WiFi is still the active network.
        assertEquals(List.of(1, 0), reported);
    }

    @Test
    public void oaidFromTheDeviceStandInIsEmpty() {
        assertEquals("", App.getPhoneUuid(app));
        List<String> ids = new ArrayList<>();
        OaidHelper helper = new OaidHelper(ids::add);
        // In this environment the device id comes back empty and resolveCode returns 1.
        assertEquals(1, helper.resolveCode(app));
        helper.OnSupport(true, supplier("oaid", "v-aid", "a-aid"));
        helper.OnSupport(true, supplier("oaid", "vaid", "a-aid"));
        helper.OnSupport(true, supplier("oaid", "vaid", "aaid"));
        helper.OnSupport(true, supplier(null, "v-aid", "a-aid"));
        helper.OnSupport(true, supplier("oaid", null, null));
        // The expected list fixes both which values reach the listener and their order. It covers
        // ids with and without dashes, null ids and empty strings.
        assertEquals(List.of("", "v-aid", "a-aid", "oaid", "", "oaid"), ids);
    }

    @Test
    public void activitiesArePushedWhileTheyLive() throws Exception {
        ActivityController<FreeCollarActivity> controller = Robolectric.buildActivity(FreeCollarActivity.class).setup();
        // The private static list is read by reflection, and the same instance is checked before
        // and after destroy.
        Field field = ActivityStack.class.getDeclaredField("activities");
        field.setAccessible(true);
        List<?> stack = (List<?>) field.get(null);
        assertTrue(stack.contains(controller.get()));
        controller.pause().stop().destroy();
        assertFalse(stack.contains(controller.get()));
    }

    /**
     * Builds a NetworkInfo whose detailed state and state both match connected, registers it for
     * that type, and returns it so a caller can also make it the active network.
     */
    private static NetworkInfo setNetwork(ConnectivityManager manager, int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(type, info);
        return info;
    }

    /**
     * Only receivers that are NetworkReceiver instances count; other registered receivers are
     * ignored.
     */
    private List<BroadcastReceiver> networkReceivers() {
        List<BroadcastReceiver> found = new ArrayList<>();
        shadowOf(app).getRegisteredReceivers().forEach(w -> {
            if (w.broadcastReceiver instanceof NetworkReceiver) found.add(w.broadcastReceiver);
        });
        return found;
    }

    /**
     * Returns the given values as they are, nulls included, for the helper's handling of missing
     * ids.
     */
    private static IdSupplier supplier(String oaid, String vaid, String aaid) {
        return new IdSupplier() {
            public String getOAID() { return oaid; }
            public String getVAID() { return vaid; }
            public String getAAID() { return aaid; }
        };
    }
}
