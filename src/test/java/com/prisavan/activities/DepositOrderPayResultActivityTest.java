/*
 * Drives the deposit order result page against the test backend and checks what each order state
 * shows, keyed by order guid. setUp resets shared state and signs in before every test. start
 * builds and sets up the activity from an intent. open also waits until the page's view box has
 * children, which marks that the order data has arrived and been rendered. The isPayOrder extra
 * chooses between the payment-result layout and the order-detail layout, and the assertions read
 * views through the text and shown helpers.
 */
package com.prisavan.activities;

import static com.prisavan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class DepositOrderPayResultActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
        signIn();
    }

    /**
     * isPayOrder is put only when true, so a false case exercises the page with the extra absent
     * rather than set to false.
     */
    private DepositOrderPayResultActivity start(String orderGuid, boolean isPayOrder) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), DepositOrderPayResultActivity.class)
                .putExtra("orderGuid", orderGuid);
        if (isPayOrder) in.putExtra("isPayOrder", true);
        return Robolectric.buildActivity(DepositOrderPayResultActivity.class, in).setup().get();
    }

    /**
     * Returns only once the view box has gained a child. An unknown order never fills it, so the
     * error test calls start directly instead of waiting on a condition that cannot become true.
     */
    private DepositOrderPayResultActivity open(String orderGuid, boolean isPayOrder) {
        DepositOrderPayResultActivity page = start(orderGuid, isPayOrder);
        ViewGroup box = page.findViewById(R.id.view_box);
        waitFor(() -> box.getChildCount() > 0);
        return page;
    }

    private static String text(DepositOrderPayResultActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
     */
    private static boolean shown(DepositOrderPayResultActivity page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void paidOrdersShowDepositPaidBalancePaidAndTheOrderDetail() {
        DepositOrderPayResultActivity page = open("order-deposit-paid", true);
        assertEquals("定金支付成功", text(page, R.id.state));
        assertTrue(shown(page, R.id.to_study));
        // Paying the balance must start the payment page for a result, with the order guid under
        // the lower-case orderguid key and both flags set to true.
        page.findViewById(R.id.now_pay_end_money).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SafePaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("order-deposit-paid", pay.intent.getStringExtra("orderguid"));
        assertTrue(pay.intent.getBooleanExtra("needSuccesssReturn", false) && pay.intent.getBooleanExtra("isShowGif", false));
        // Feeding a result back must finish this page and hand the same result code on to its own
        // caller, whatever that code is.
        shadowOf(page).receiveResult(pay.intent, 40055, null);
        assertTrue(page.isFinishing());
        assertEquals(40055, shadowOf(page).getResultCode());

        // first course without study on deposit: no 去学习, the balance can still be paid
        page = open("order-balance-unpaid", true);
        assertEquals("定金支付成功", text(page, R.id.state));
        assertTrue(shown(page, R.id.now_pay_end_money));
        assertFalse(shown(page, R.id.to_study));

        page = open("order-balance-paid", true);
        assertEquals("尾款支付成功", text(page, R.id.state));
        assertEquals("已支付尾款", text(page, R.id.edit_title));
        assertEquals("￥900", text(page, R.id.note));
        assertFalse(shown(page, R.id.now_pay_end_money));
        assertTrue(shown(page, R.id.to_study));

        // With isPayOrder false, the same paid order is rendered as an order detail showing its
        // title, price, time and payment type.
        page = open("order-balance-paid", false);
        assertEquals("订单详情", text(page, R.id.title));
        assertEquals("尾款支付成功", text(page, R.id.state));
        assertEquals("￥1000", text(page, R.id.pay_price));
        assertEquals("2024-06-05 16:00:00", text(page, R.id.pay_time));
        assertEquals("支付宝", text(page, R.id.pay_type));
    }

    @Test
    public void closedAndRefundedOrdersShowTheirTimesAndOrderId() {
        DepositOrderPayResultActivity page = open("order-closed", false);
        assertEquals("已关闭", text(page, R.id.state));
        assertEquals("取消时间", text(page, R.id.time_title));
        assertEquals("2024-06-05 08:10:00", text(page, R.id.pay_time));
        assertEquals("202406050005", text(page, R.id.order_id));
        // A closed order has no payment, so the payment type row is hidden.
        assertFalse(shown(page, R.id.pay_type_box));

        page = open("order-refunded", true);
        assertEquals("已退款", text(page, R.id.state));
        assertEquals("退款时间", text(page, R.id.time_title));
        assertEquals("2024-06-07 12:00:00", text(page, R.id.cancel_time));
        assertTrue(shown(page, R.id.order_info_box));
        assertEquals("202406060006", text(page, R.id.order_id));
        assertEquals("￥100", text(page, R.id.pay_price));

        // a deleted order is closed whatever its state; it has no course list
        page = open("order-refund-deleted", true);
        assertEquals("已关闭", text(page, R.id.state));
        assertEquals("2024-06-08 10:00:00", text(page, R.id.cancel_time));
        // The pay layout shows the deletion time in cancel_time and the detail layout shows it in
        // pay_time, so both layouts are opened.
        page = open("order-refund-deleted", false);
        assertEquals("已关闭", text(page, R.id.state));
        assertEquals("2024-06-08 10:00:00", text(page, R.id.pay_time));
    }

    @Test
    public void bothLayoutsMaskThePhoneCopyTheOrderIdAndGoStudyOpensMyCourses() {
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Each row is an order guid, the isPayOrder flag as text, and the order id expected on the
        // clipboard, so one loop covers both layouts.
        String[][] orders = {{"order-refunded", "true", "202406060006"}, {"order-balance-paid", "false", "202406040004"}};
        for (String[] order : orders) {
            DepositOrderPayResultActivity page = open(order[0], Boolean.parseBoolean(order[1]));
            assertEquals("Li", text(page, R.id.user_name));
            assertEquals("138****5678", text(page, R.id.user_phone));
            page.findViewById(R.id.copy_btn).performClick();
            // The copy button must replace the primary clip, and its first item holds the order
            // id.
            assertEquals(order[2], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        }

        // a process started with only a cached exam, no main screen
        cacheExam(EXAM);
        // onCreate is called again after cacheExam so the application starts from that cache
        // alone. The go-study button must then open my courses with the cached exam's id and
        // finish this page.
        App.getInstance().onCreate();
        DepositOrderPayResultActivity page = open("order-deposit-paid", true);
        page.findViewById(R.id.to_study).performClick();
        Intent started = nextStarted();
        assertEquals(MyCourseActivityNew.class.getName(), started.getComponent().getClassName());
        assertEquals("1003", started.getStringExtra("examId"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void unknownOrderLeavesThePageEmptyAndUnreachableBackendShowsTheLoadError() throws Exception {
        // File logging is switched on so the backend's missing-order message appears under the log
        // tag the wait checks. The finally block restores the base URL and logging so later tests
        // are unaffected.
        FileLogger.enabled = true;
        String baseUrl = App.baseUrl;
        try {
            DepositOrderPayResultActivity page = start("no-such-order", true);
            waitFor(() -> ShadowLog.getLogsForTag("VolleyHttpUtil").stream().anyMatch(l -> "订单不存在".equals(l.msg)));
            // A missing order adds nothing to the view box.
            assertEquals(0, ((ViewGroup) page.findViewById(R.id.view_box)).getChildCount());

            // Port 0 binds a free port, and closing the socket when the try ends leaves nothing
            // listening there. Requests then fail to connect, and the page must show the network
            // error toast.
            try (ServerSocket socket = new ServerSocket(0)) {
                App.baseUrl = "http://127.0.0.1:" + socket.getLocalPort();
            }
            start("order-deposit-paid", true);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            App.baseUrl = baseUrl;
            FileLogger.enabled = false;
        }
    }
}
