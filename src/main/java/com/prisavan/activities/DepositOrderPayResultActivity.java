/*
 * Shows the outcome of a deposit-style order payment, loading the order from the server and
 * filling one of two result layouts. onCreate reads the order id and display flags from the
 * launching Intent, builds the toolbar views and requests the order detail. On success,
 * parseOrderDetail maps the server state to a display state and picks a result type, then
 * showResultType inflates the matching holder and showDetail binds the order into it. The
 * retainage-pay button in the deposit layout starts a payment screen for result, and
 * onActivityResult closes this page when that screen reports the agreed result code.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import image.ImageLoader;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.DepositOrderDetail;
import com.prisavan.utils.FileLogger;
import com.prisavan.utils.HttpUtil;
import com.prisavan.utils.MoneyUtil;
import com.prisavan.utils.StatusBarUtil;
import com.prisavan.view.ToastUtil;
import com.google.gson.Gson;
import com.tfking_erjian.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【定金支付结果页】包含2个支付结果：定金、尾款支付成功
 */
public class DepositOrderPayResultActivity extends BaseActivity {

    /**
     * Result-type codes; they match the values documented on showResultType (3 deposit, 4
     * retainage).
     */
    private static final int DEPOSIT = 3;
    private static final int RETAINAGE = 4;

    /**
     * Parent for the inflated result layout; each showResultType call appends a new child here.
     */
    private LinearLayout container;

    /**
     * Order identifier from the Intent; sent as "orderguid" in the detail request and forwarded to
     * the payment screen.
     */
    private String orderGuid;

    private String commodityId;

    /**
     * Created only by inflateDepositView, so it is null until a DEPOSIT result has been inflated.
     */
    private DepositHolder depositHolder;

    private RetainageHolder retainageHolder;

    /**
     * Last successfully parsed order; stays null if the request fails or errcode is non-zero.
     */
    private DepositOrderDetail orderDetail;

    /**
     * True only when the order's zy state is "1"; the holders use it to choose between the
     * deposit-paid and retainage-paid texts.
     */
    private boolean isDepositPaid;

    /**
     * Starts at 0, which matches neither DEPOSIT nor RETAINAGE, so nothing is shown until
     * parseOrderDetail assigns a type.
     */
    private int resultType;

    /**
     * Toolbar title shared by both holders; each holder's bind sets its own title text.
     */
    private TextView titleText;

    /**
     * Chooses the deposit layout when true and the retainage layout when false; defaults to false
     * if the extra is absent.
     */
    private boolean isPayOrder;

    /**
     * Controls the GIF overlay in the deposit layout; defaults to true and is forwarded to the
     * payment screen.
     */
    private boolean isShowGif;

    @Override
    public void initStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        // Dark status-bar icons so they stay visible on the white bar set above.
        StatusBarUtil.setLightStatusBar(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_result);
        orderGuid = getIntent().getStringExtra("orderGuid");
        commodityId = getIntent().getStringExtra("commodityId");
        isPayOrder = getIntent().getBooleanExtra("isPayOrder", false);
        // Extras must be read before initViews and loadOrderDetail, because the request uses
        // orderGuid and the holders read isShowGif when constructed.
        isShowGif = getIntent().getBooleanExtra("isShowGif", true);
        initViews();
        loadOrderDetail();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClick);
        titleText = findViewById(R.id.title);
        // The holders are added into this container later, so it must be found before any response
        // arrives.
        container = findViewById(R.id.view_box);
    }

    /**
     * Posts the user's session and uid with the order id; the response goes to parseOrderDetail on
     * success or onLoadError on network failure.
     */
    public void loadOrderDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(mContext).getSessionid());
        params.put("uid", App.getUserInfo(mContext).getUid());
        params.put("orderguid", orderGuid);
        params.put("market", App.market);
        params.put("from", "androidapp");
        HttpUtil.request(this,
                getClass().getSimpleName(),
                App.baseUrl + "/order/getOrderDetail",
                "【我的订单】订单详情",
                params,
                this::parseOrderDetail,
                this::onLoadError);
    }

    /**
     * Reduces the order to a display state: 0 closed, 3 refunded, 1 otherwise (treated as paid).
     * Then picks the layout and binds the order into it.
     */
    private void parseOrderDetail(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // optInt returns 0 when errcode is missing, so a response without that key is treated
            // as success.
            int code = object.optInt("errcode");
            if (code == 0) {
                orderDetail = new Gson().fromJson(response, DepositOrderDetail.class);
                String orderState = orderDetail.getState();
                int state = 0;
                // The deletion flag is checked before the refund state, so an order with state "3"
                // and delState "1" is shown as closed, not refunded.
                if ("0".equals(orderState) || "1".equals(orderDetail.getDelState())) {
                    state = 0;
                } else if ("3".equals(orderState)) {
                    //退款
                    state = 3;
                } else {
                    // Any other state value, including null, falls through to the paid display.
                    state = 1;
                }
                // For a pay-order, zy state "1" means only the deposit is paid and "2" means the
                // retainage is paid; both use the deposit layout. Any other zy state leaves
                // resultType unchanged, so on the first load no layout is inflated and showDetail
                // binds nothing.
                if (isPayOrder) {
                    if ("1".equals(orderDetail.getZyState())) {
                        isDepositPaid = true;
                        resultType = DEPOSIT;
                    } else if ("2".equals(orderDetail.getZyState())) {
                        isDepositPaid = false;
                        resultType = DEPOSIT;
                    }
                } else {
                    isDepositPaid = false;
                    resultType = RETAINAGE;
                }
                // The holder has to exist before showDetail binds into it, so this call must come
                // first.
                showResultType(resultType);
                showDetail(orderDetail, state);
            } else {
                // A non-zero errcode only logs the server message; the page keeps its empty
                // container.
                FileLogger.info("VolleyHttpUtil", object.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onLoadError(VolleyError error) {
        // Network failures show the shared load-error view from BaseActivity instead of a result.
        showLoadError(mContext);
    }

    /**
     * @param type 3定金支付 4尾款支付
     */
    public void showResultType(int type) {
        // Stored so that showDetail later binds the holder that matches the layout inflated here;
        // a type other than 3 or 4 inflates nothing.
        resultType = type;
        switch (type) {
            case DEPOSIT:
                inflateDepositView();
                break;
            case RETAINAGE:
                inflateRetainageView();
                break;
        }
    }

    /**
     * Relies on showResultType having run for the same resultType; otherwise the chosen holder is
     * still null.
     */
    public void showDetail(DepositOrderDetail orderDetail, int state) {
        switch (resultType) {
            case DEPOSIT:
                depositHolder.bind(orderDetail, state);
                break;
            case RETAINAGE:
                retainageHolder.bind(orderDetail, state);
                break;
        }
    }

    private void inflateDepositView() {
        View view = LinearLayout.inflate(this, R.layout.order_pay_deposit_result, null);
        // Match-parent in both directions so the result layout fills the container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        depositHolder = new DepositHolder(view);
        // Added to the container without clearing it, so calling this twice would stack two
        // layouts.
        container.addView(view);
    }

    private void inflateRetainageView() {
        View view = LinearLayout.inflate(this, R.layout.order_pay_retainage_result, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        retainageHolder = new RetainageHolder(view);
        container.addView(view);
    }

    /**
     * Request code 0 is the one used when the retainage-pay button starts SafePaymentActivity, so
     * only that screen's result is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 40055 && requestCode == 0) {
            // Passes the same result code back to this page's caller before closing, so that
            // caller sees the payment result too.
            setResult(resultCode);
            finish();
        }
    }

    private void copyOrderId(String orderId) {
        // Puts the order id on the system clipboard as plain text and confirms with a short toast.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("订单id", orderId);
        clipboard.setPrimaryClip(clipData);
        ToastUtil.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 定金支付完成
     */
    class DepositHolder {

        TextView orderTime;

        TextView userName, userPhone, commodityTitle;

        TextView price, commodityIntro;

        TextView orderId, copyBtn;

        TextView stateText, note;

        TextView deposit;

        View payPriceLine, payPriceBox;

        TextView payPrice;

        View orderInfoBox;

        TextView nowPayEndMoney, toStudy;

        TextView timeTitle, editTitle;

        TextView cancelTime, actionText;

        ImageView stateIcon;

        public DepositHolder(View view) {
            stateIcon = view.findViewById(R.id.state_icon);
            stateText = view.findViewById(R.id.state);
            userName = view.findViewById(R.id.user_name);
            userPhone = view.findViewById(R.id.user_phone);
            commodityTitle = view.findViewById(R.id.commodity_title);
            price = view.findViewById(R.id.price);
            commodityIntro = view.findViewById(R.id.commodity_introduce);
            deposit = view.findViewById(R.id.deposit);
            note = view.findViewById(R.id.note);
            payPriceLine = view.findViewById(R.id.pay_price_line);
            payPriceBox = view.findViewById(R.id.pay_price_box);
            payPrice = view.findViewById(R.id.pay_price);
            orderInfoBox = view.findViewById(R.id.order_info_box);
            orderId = view.findViewById(R.id.order_id);
            copyBtn = view.findViewById(R.id.copy_btn);
            orderTime = view.findViewById(R.id.order_time);
            cancelTime = view.findViewById(R.id.cancel_time);
            timeTitle = view.findViewById(R.id.time_title);
            editTitle = view.findViewById(R.id.edit_title);
            toStudy = view.findViewById(R.id.to_study);
            nowPayEndMoney = view.findViewById(R.id.now_pay_end_money);
            actionText = view.findViewById(R.id.tv_action);
            RelativeLayout layoutPlay = view.findViewById(R.id.layout_play);
            ImageView playGif = view.findViewById(R.id.iv_play_gif);
            ImageView playClose = view.findViewById(R.id.iv_play_close);
            // The overlay is hidden only when the caller passed isShowGif = false.
            if (!isShowGif){
                layoutPlay.setVisibility(View.GONE);
            }else {
                layoutPlay.setVisibility(View.VISIBLE);
            }
            ImageLoader.with(mContext).
                    load(R.drawable.play_gif).
                    into(playGif);
            playClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutPlay.setVisibility(View.GONE);
                }
            });
            playGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the animation closes the result page; it does not open another
                    // screen.
                    finish();

                }
            });
        }

        @SuppressLint("SetTextI18n")
        public void bind(DepositOrderDetail orderDetail, int state) {
            price.setText("￥" + orderDetail.getTotalprice());
            if (orderDetail.getCourselist() != null && orderDetail.getCourselist().size() > 0) {
                // Only the first course's title is shown; an empty or null list leaves the title
                // as it was in the layout.
                commodityTitle.setText(orderDetail.getCourselist().get(0).getCommodity_title());
            }
            commodityIntro.setText(orderDetail.getSubTitle());
            deposit.setText("￥" + orderDetail.getZyDingjin());
            titleText.setText("支付结果");
            if (state == 1) {
                stateIcon.setBackgroundResource(R.mipmap.yellow_ok_big);
                // Deposit-only paid: shows the button to pay the retainage, and the study button
                // appears only when the first course allows study with just the deposit ("1").
                if (isDepositPaid) {
                    stateText.setText("定金支付成功");
                    //显示当前支付剩余金额
                    nowPayEndMoney.setVisibility(View.VISIBLE);
                    //显示去学习
                    if (orderDetail.getCourselist() != null && orderDetail.getCourselist().size() > 0) {
                        if ("1".equals(orderDetail.getCourselist().get(0).getIsDepositStudy())) {
                            //显示去学习
                            toStudy.setVisibility(View.VISIBLE);
                        } else {
                            //隐藏去学习
                            toStudy.setVisibility(View.GONE);
                        }
                        // The click handler is attached even when the button is hidden, so it only
                        // takes effect if the button becomes visible.
                        toStudy.setOnClickListener(this::onStudyClick);
                    }
                    //修改文案
                    editTitle.setText("备注");
                    //支付尾款
                    nowPayEndMoney.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DepositOrderPayResultActivity.this, SafePaymentActivity.class);
                            intent.putExtra("orderguid", orderGuid);
                            // Result code is 0 so onActivityResult can recognise this payment
                            // screen's result and close this page.
                            intent.putExtra("needSuccesssReturn", true);
                            intent.putExtra("isDingjin", true);
                            intent.putExtra("isShowGif", isShowGif);
                            startActivityForResult(intent, 0);
                        }
                    });
                } else {
                    stateText.setText("尾款支付成功");
                    //不显示当前支付剩余金额
                    nowPayEndMoney.setVisibility(View.GONE);
                    //尾款信息
                    editTitle.setText("已支付尾款");
                    // zyRest must be a numeric string; null throws NullPointerException and
                    // non-numeric text throws NumberFormatException, which bind does not catch.
                    note.setText("￥" + MoneyUtil.format(Double.parseDouble(orderDetail.getZyRest())));
                    note.setTextColor(getResources().getColor(R.color.gFF415C));
                    toStudy.setVisibility(View.VISIBLE);
                    toStudy.setOnClickListener(this::onCourseClick);
                }
                timeTitle.setText("付款时间");
                cancelTime.setText(orderDetail.getCompleteTime());
            } else if (state == 0) {
                timeTitle.setText("取消时间");
                stateIcon.setBackgroundResource(R.mipmap.pay_canlce);
                stateText.setText("已关闭");
                payPriceLine.setVisibility(View.VISIBLE);
                payPriceBox.setVisibility(View.VISIBLE);
                // Closed and refunded orders show the deposit amount as the paid price, then
                // reveal the order id and creation time.
                payPrice.setText("￥" + orderDetail.getZyDingjin());
                orderInfoBox.setVisibility(View.VISIBLE);
                orderId.setText(orderDetail.getOrderid());
                orderTime.setText(orderDetail.getCreatetime());
                cancelTime.setText(orderDetail.getDelDate());
            } else if (state == 3) {
                timeTitle.setText("退款时间");
                stateIcon.setBackgroundResource(R.mipmap.pay_canlce);
                stateText.setText("已退款");
                payPriceLine.setVisibility(View.VISIBLE);
                payPriceBox.setVisibility(View.VISIBLE);
                payPrice.setText("￥" + orderDetail.getZyDingjin());
                orderInfoBox.setVisibility(View.VISIBLE);
                orderId.setText(orderDetail.getOrderid());
                orderTime.setText(orderDetail.getCreatetime());
                // Refunds use the completion time as the refund time, while closed orders use the
                // deletion date.
                cancelTime.setText(orderDetail.getCompleteTime());
            }
            userName.setText(App.getUserInfo(DepositOrderPayResultActivity.this).getNickname());
            String phone = App.getUserInfo(DepositOrderPayResultActivity.this).getTel();
            // Keeps the first three characters and everything from index 7 on, for example
            // "13812345678" becomes "138****5678". The phone string needs at least 7 characters,
            // or substring throws.
            userPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
            // The lambda captures this orderDetail, so the copy button copies the order id of the
            // most recent bind.
            copyBtn.setOnClickListener(v -> onCopyClick(orderDetail, v));
        }

        private void onStudyClick(View view) {
            Intent intent = new Intent(DepositOrderPayResultActivity.this, MyCourseActivityNew.class);
            // Both study handlers open the course list for the category selected on the home page,
            // then close this result page.
            intent.putExtra("examId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
            startActivity(intent);
            finish();
        }

        private void onCourseClick(View view) {
            Intent intent = new Intent(DepositOrderPayResultActivity.this, MyCourseActivityNew.class);
            intent.putExtra("examId", String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
            startActivity(intent);
            finish();
        }

        private void onCopyClick(DepositOrderDetail orderDetail, View v) {
            copyOrderId(orderDetail.getOrderid());
        }

    }

    /**
     * 尾款支付完成
     */
    class RetainageHolder {

        ImageView stateIcon;

        TextView stateText;

        TextView userName, userPhone, commodityTitle;

        TextView price, commodityIntro;

        TextView deposit, retainage, payPrice, orderId, copyBtn, orderTime, timeTitle;

        TextView payTime, payType;
        View payTypeBox;

        public RetainageHolder(View view) {
            stateIcon = view.findViewById(R.id.state_icon);
            stateText = view.findViewById(R.id.state);
            userName = view.findViewById(R.id.user_name);
            userPhone = view.findViewById(R.id.user_phone);
            commodityTitle = view.findViewById(R.id.commodity_title);
            price = view.findViewById(R.id.price);
            commodityIntro = view.findViewById(R.id.commodity_introduce);
            deposit = view.findViewById(R.id.deposit);
            retainage = view.findViewById(R.id.retainage);
            payPrice = view.findViewById(R.id.pay_price);
            orderId = view.findViewById(R.id.order_id);
            copyBtn = view.findViewById(R.id.copy_btn);
            orderTime = view.findViewById(R.id.order_time);
            timeTitle = view.findViewById(R.id.time_title);
            payTime = view.findViewById(R.id.pay_time);
            payType = view.findViewById(R.id.pay_type);
            payTypeBox = view.findViewById(R.id.pay_type_box);
            // These two fields are final and declared below the constructor, so they must be
            // assigned here.
            retainageTitle = view.findViewById(R.id.retainage_title);
            depositTitle = view.findViewById(R.id.deposit_title);
        }

        private final TextView retainageTitle;
        private final TextView depositTitle;

        /**
         * Fills the retainage layout using the same display states as DepositHolder: 1 paid, 0
         * closed, 3 refunded.
         */
        public void bind(DepositOrderDetail orderDetail, int state) {
            titleText.setText("订单详情");
            // This layout shows the real price, while the deposit layout shows the total price.
            price.setText("￥" + orderDetail.getRealprice());
            if (orderDetail.getCourselist() != null && orderDetail.getCourselist().size() > 0) {
                commodityTitle.setText(orderDetail.getCourselist().get(0).getCommodity_title());
            }
            commodityIntro.setText(orderDetail.getSubTitle());
            deposit.setText("￥" + orderDetail.getZyDingjin());
            if (state == 1) {
                payTypeBox.setVisibility(View.VISIBLE);
                stateIcon.setBackgroundResource(R.mipmap.yellow_ok_big);
                // When the deposit is paid, the retainage row is relabelled as a note saying the
                // place is reserved, and only the deposit is shown as paid.
                if (isDepositPaid) {
                    timeTitle.setText("付款时间");
                    depositTitle.setText("商品定金");
                    retainageTitle.setText("备注");
                    retainage.setText("保留名额");
                    stateText.setText("定金支付成功");
                    payPrice.setText("￥" + MoneyUtil.format(Double.parseDouble(orderDetail.getZyDingjin())));
                } else {
                    timeTitle.setText("付款时间");
                    // The paid total is the deposit plus the retainage. For example, "200" and
                    // "800" give 1000.0 before formatting. Both strings must be numeric, or
                    // parseDouble throws.
                    double paidTotal = Double.parseDouble(orderDetail.getZyDingjin()) + Double.parseDouble(orderDetail.getZyRest());
                    payPrice.setText("￥" + MoneyUtil.format(paidTotal));
                    retainage.setText("￥" + orderDetail.getRealprice());
                    stateText.setText("尾款支付成功");
                }
                // For a paid order the time shown is the retainage payment time.
                payTime.setText(orderDetail.getRestPayTime());
            } else if (state == 0) {
                // Closed and refunded orders hide the payment-method row; both show the deletion
                // date as the time.
                payTypeBox.setVisibility(View.GONE);
                stateIcon.setBackgroundResource(R.mipmap.pay_canlce);
                timeTitle.setText("取消时间");
                stateText.setText("已关闭");
                payTime.setText(orderDetail.getDelDate());
            } else if (state == 3) {
                payTypeBox.setVisibility(View.GONE);
                stateIcon.setBackgroundResource(R.mipmap.pay_canlce);
                timeTitle.setText("退款时间");
                stateText.setText("已退款");
                payTime.setText(orderDetail.getDelDate());
            }
            userName.setText(App.getUserInfo(DepositOrderPayResultActivity.this).getNickname());
            String phone = App.getUserInfo(DepositOrderPayResultActivity.this).getTel();
            // Same masking as the deposit layout: first three characters, four stars, then the
            // rest from index 7 on.
            userPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
            orderId.setText(orderDetail.getOrderid());
            orderTime.setText(orderDetail.getCreatetime());
            // The payment-method text is set in every state, even when its row is hidden.
            payType.setText(orderDetail.getPayWayRest());
            copyBtn.setOnClickListener(v -> onCopyClick(orderDetail, v));
        }

        private void onCopyClick(DepositOrderDetail orderDetail, View view) {
            // Copies the order id of the order captured when bind ran.
            copyOrderId(orderDetail.getOrderid());
        }

    }

}
