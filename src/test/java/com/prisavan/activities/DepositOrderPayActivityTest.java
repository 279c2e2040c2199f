/*
 * Checks the deposit order payment page against orders the local BackendServer knows: a deposit
 * order, a balance order and a missing one. Each test starts from reset and a signed-in user,
 * opens the page with an order id, waits for the order box to fill, then reads texts, drives
 * clicks and feeds activity results back by hand.
 */
package com.prisavan.activities;

import static com.prisavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.utils.FileLogger;
import com.tfking_erjian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DepositOrderPayActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears App's static state each time so one test's settings do not leak into the next.
        reset();
        signIn();
        // frames move the clock; at 15ms (> the 10ms tick) one idle runs the countdown out
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    /**
     * setup runs the page through create, start and resume; a null showGif leaves the extra out so
     * the page's own default applies.
     */
    private DepositOrderPayActivity start(String orderGuid, Boolean showGif) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), DepositOrderPayActivity.class)
                .putExtra("orderGuid", orderGuid);
        if (showGif != null) in.putExtra("isShowGif", showGif);
        return Robolectric.buildActivity(DepositOrderPayActivity.class, in).setup().get();
    }

    private DepositOrderPayActivity open(String orderGuid, Boolean showGif) {
        DepositOrderPayActivity page = start(orderGuid, showGif);
        ViewGroup box = page.findViewById(R.id.view_box);
        // Children appear in view_box only once the order request has been answered and shown.
        waitFor(() -> box.getChildCount() > 0);
        return page;
    }

    private static String text(DepositOrderPayActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String countdown(DepositOrderPayActivity page) {
        // Shows minutes, seconds and the third field as mm:ss:xx.
        return text(page, R.id.minute) + ":" + text(page, R.id.seconds) + ":" + text(page, R.id.millisecond);
    }

    @Test
    public void depositOrderShowsTitleDepositAndACountdownFromTenMinutes() {
        DepositOrderPayActivity page = open("order-deposit-unpaid", null);
        assertEquals("二建全科通关班", text(page, R.id.commodity_title));
        assertEquals("￥100", text(page, R.id.price));
        // amountdue "100.00" is replaced by the deposit
        assertEquals("￥100", text(page, R.id.sure_price));
        assertEquals("10:00:00", countdown(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        // 600,000 ms minus 1,250 ms leaves 598,750 ms, which is 9 minutes, 58 seconds and 750 ms,
        // shown in hundredths as 75.
        assertEquals("09:58:75", countdown(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        // Eleven more minutes run past the ten-minute limit, and the countdown stops at zero
        // rather than going negative.
        assertEquals("00:00:00", countdown(page));
    }

    @Test
    public void balanceOrderShowsCoverDepositAndBalance() {
        DepositOrderPayActivity page = open("order-balance-unpaid", null);
        assertEquals("￥100", text(page, R.id.deposit));
        assertEquals("￥900", text(page, R.id.retainage));
        assertEquals("￥900", text(page, R.id.sure_price));
        ImageView cover = page.findViewById(R.id.img);
        waitFor(() -> cover.getDrawable() != null);
    }

    @Test
    public void payButtonOpensPaymentPasses40055OnAndUnpaidLeavesThePage() {
        // Both order kinds must open the same payment page with the same flags.
        for (String guid : new String[]{"order-deposit-unpaid", "order-balance-unpaid"}) {
            DepositOrderPayActivity page = open(guid, false);
            ShadowActivity shadow = shadowOf(page);
            String before = texts(page).toString();
            page.findViewById(R.id.pay_btn).performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(SafePaymentActivity.class.getName(), started.intent.getComponent().getClassName());
            // Request code 0 is the one the page answers in onActivityResult.
            assertEquals(0, started.requestCode);
            assertEquals(guid, started.intent.getStringExtra("orderguid"));
            assertTrue(started.intent.getBooleanExtra("needSuccesssReturn", false));
            assertTrue(started.intent.getBooleanExtra("isDingjin", false));
            assertFalse(started.intent.getBooleanExtra("isShowGif", true));

            // the payment stand-in answers unpaid: the page stays as it was
            SafePaymentActivity pay = Robolectric.buildActivity(SafePaymentActivity.class, started.intent).setup().get();
            shadow.receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
            assertFalse(page.isFinishing());
            assertEquals(before, texts(page).toString());

            // Result code 40055 finishes the page and passes the same code on to its caller.
            shadow.receiveResult(started.intent, 40055, null);
            assertTrue(page.isFinishing());
            assertEquals(40055, shadow.getResultCode());
        }
    }

    @Test
    public void gifOverlayFollowsIsShowGifItsCloseHidesItAndTheGifClosesWithOk() {
        DepositOrderPayActivity hidden = open("order-balance-unpaid", false);
        assertEquals(View.GONE, hidden.findViewById(R.id.layout_play).getVisibility());

        DepositOrderPayActivity page = open("order-deposit-unpaid", null);
        View overlay = page.findViewById(R.id.layout_play);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The close button only hides the overlay; the page stays open.
        page.findViewById(R.id.iv_play_close).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(page.isFinishing());
        // Tapping the gif itself finishes the page with RESULT_OK.
        page.findViewById(R.id.iv_play_gif).performClick();
        assertTrue(page.isFinishing());
        assertEquals(DepositOrderPayActivity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void unknownOrderLeavesThePageEmptyAndUnreachableBackendShowsTheLoadError() throws Exception {
        // Turned on so the page's error message reaches the log the next wait reads.
        FileLogger.enabled = true;
        String baseUrl = App.baseUrl;
        try {
            DepositOrderPayActivity page = start("no-such-order", null);
            waitFor(() -> ShadowLog.getLogsForTag("VolleyHttpUtil").stream().anyMatch(l -> "订单不存在".equals(l.msg)));
            // A missing order adds no children to view_box.
            assertEquals(0, ((ViewGroup) page.findViewById(R.id.view_box)).getChildCount());

            // Port 0 picks a free port; closing the socket before the request leaves nothing
            // listening, so the connection is refused.
            try (ServerSocket socket = new ServerSocket(0)) {
                App.baseUrl = "http://127.0.0.1:" + socket.getLocalPort();
            }
            start("order-deposit-unpaid", null);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so later tests reach the real server address with logging off.
            App.baseUrl = baseUrl;
            FileLogger.enabled = false;
        }
    }
}
