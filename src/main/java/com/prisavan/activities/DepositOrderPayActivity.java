/*
 * Shows the payment page for an order paid as a deposit followed by a remaining balance (the
 * retainage). On creation it reads the order id and flags from the launching Intent and requests
 * the order detail over HTTP. A successful reply picks one of two panels from the order's zyState,
 * inflates it into the container, wraps it in a holder that finds its views, and fills it from the
 * parsed DepositOrderDetail. Showing either panel also starts a 10 ms countdown Handler, but its
 * digits are drawn only on the deposit panel. Each pay button opens SafePaymentActivity with
 * request code 0, whose result comes back through onActivityResult; the state field, set by
 * switchPanel, is read by bindDetail and updateCountdown.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import image.ImageLoader;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.DepositOrderDetail;
import com.prisavan.utils.FileLogger;
import com.prisavan.utils.StatusBarUtil;
import com.prisavan.utils.HttpUtil;
import com.prisavan.view.RoundAnyImageView;
import com.google.gson.Gson;
import com.tfking_erjian.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定金订单支付页
 */
public class DepositOrderPayActivity extends BaseActivity {

    /** 订单唯一标识 */
    private String orderGuid;
    /** 当前展示的是那种订单，3为定金；4为尾款 */
    private int state;
    /**
     * Parent layout (view_box) that switchPanel's inflated panel is added to with addView.
     */
    private LinearLayout container;
    /**
     * Null until showDepositPanel runs; bindDetail and updateCountdown use it only when state is
     * 3.
     */
    private DepositHolder depositHolder;
    /**
     * Null until showRetainagePanel runs; used only when state is 4.
     */
    private RetainageHolder retainageHolder;
    /** 订单详情 */
    private DepositOrderDetail orderDetail;
    private String commodityId;
    /** 是否显示gif图 */
    private boolean showGif;

    @Override
    public void initStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setLightStatusBar(this, true);
    }

    /**
     * The extras must be read before initViews and loadOrderDetail, because the request sends
     * orderGuid and the panel holders read showGif. isShowGif defaults to true when absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        orderGuid = getIntent().getStringExtra("orderGuid");
        commodityId = getIntent().getStringExtra("commodityId");
        showGif = getIntent().getBooleanExtra("isShowGif", true);
        initViews();
        loadOrderDetail();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClick);
        container = findViewById(R.id.view_box);
    }

    /**
     * 加载订单详情
     */
    public void loadOrderDetail() {
        // 请求参数
        HashMap<String, String> params = new HashMap<>();
        // The request carries the session id and uid from the stored user info, the order guid
        // from the Intent, the market, and a fixed "from" value.
        params.put("sessionid", App.getUserInfo(mContext).getSessionid());
        params.put("uid", App.getUserInfo(mContext).getUid());
        params.put("orderguid", orderGuid);
        params.put("market", App.market);
        params.put("from", "androidapp");
        // Success delivers the raw body string to handleOrderResponse; a Volley failure goes to
        // onOrderError. The simple class name serves as the request tag.
        HttpUtil.request(this, getClass().getSimpleName(), App.baseUrl + "/order/getOrderDetail", "【我的订单】订单详情",
                params, this::handleOrderResponse, this::onOrderError);
    }

    /**
     * 处理订单请求回调
     */
    private void handleOrderResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt yields 0 when errcode is missing, so a reply without that field is treated as
            // success.
            int code = jsonObject.optInt("errcode");
            if (code == 0) {
                // The same string is parsed twice: first by JSONObject only to read errcode, then
                // by Gson into the detail bean.
                orderDetail = new Gson().fromJson(response, DepositOrderDetail.class);
                // zyState "0" selects 3 (deposit) and "1" selects 4 (retainage). Any other value,
                // including null, leaves state as it was (0 on first load), so switchPanel and
                // bindDetail match no case and no panel appears.
                if ("0".equals(orderDetail.getZyState())) {
                    state = 3;
                } else if ("1".equals(orderDetail.getZyState())) {
                    state = 4;
                }
                // Must come before bindDetail, since switchPanel creates the holder that
                // bindDetail fills.
                switchPanel(state);
                bindDetail(orderDetail);
            } else {
                // A non-zero errcode is only logged with errmsg; the page stays empty.
                FileLogger.info("VolleyHttpUtil", jsonObject.optString("errmsg"));
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; nothing is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * 订单请求回调错误
     */
    private void onOrderError(VolleyError error) {
        // Network or server failure shows BaseActivity's load-error UI.
        showLoadError(mContext);
    }

    /**
     * 切换显示面板
     */
    public void switchPanel(int state) {
        // Stores the value so later bindDetail and countdown ticks use the same panel choice.
        this.state = state;
        switch (this.state) {
            case 3:
                showDepositPanel();
                break;
            case 4:
                showRetainagePanel();
                break;
        }
    }

    /**
     * 向页面面板数据
     */
    public void bindDetail(DepositOrderDetail detailBean) {
        // Switches on the field, not on a parameter, so switchPanel must already have set state.
        switch (state) {
            case 3:
                depositHolder.bindDetail(detailBean);
                break;
            case 4:
                retainageHolder.bindDetail(detailBean);
                break;
        }
    }

    /** 倒计时消息的what */
    private final int handlerWhat = 0;
    /** 倒计时时间 */
    private Integer countdownMillis = 10 * 60 * 1000;

    @SuppressLint("DefaultLocale")
    private void updateCountdown() {
        // Example: 125340 ms gives minute 125340/1000/60 = 2, seconds 125 % 60 = 5, and
        // millisecond 340, shown as 02:05:34.
        Integer minute = countdownMillis / 1000 / 60;
        Integer seconds = countdownMillis / 1000 % 60;
        Integer millisecond = countdownMillis % 1000;
        // Only the deposit layout has countdown views; ticks while the retainage panel is shown
        // change nothing on screen.
        if (state == 3) {
            depositHolder.minuteText.setText(String.format("%02d", minute));
            depositHolder.secondsText.setText(String.format("%02d", seconds));
            // Dividing by 10 keeps two digits (hundredths of a second) so the value fits the %02d
            // field.
            depositHolder.millisecondText.setText(String.format("%02d", millisecond / 10));
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == handlerWhat) {
                // The next tick is queued before drawing, so the loop continues until
                // removeMessages cancels it.
                sendEmptyMessageDelayed(handlerWhat, 10);
                updateCountdown();
                countdownMillis -= 10;
                // When 0 is drawn the counter drops to -10 and the pending tick is removed, so the
                // last display is 00:00:00.
                if (countdownMillis < 0) {
                    removeMessages(handlerWhat);
                }
            }
        }
    };

    /**
     * 定金支付面板
     */
    private void showDepositPanel() {
        // Inflated with no parent, so fill-parent layout params are set explicitly before adding.
        View layoutView = LinearLayout.inflate(this, R.layout.order_pay_deposit, null);
        layoutView.setLayoutParams(new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        depositHolder = new DepositHolder(layoutView);
        container.addView(layoutView);
        // Posts the first tick at once; each call posts its own message.
        countdownHandler.sendEmptyMessage(handlerWhat);
    }

    /**
     * 尾款支付面板
     */
    private void showRetainagePanel() {
        View layoutView = LinearLayout.inflate(this, R.layout.order_pay_retainage, null);
        layoutView.setLayoutParams(new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        retainageHolder = new RetainageHolder(layoutView);
        container.addView(layoutView);
        countdownHandler.sendEmptyMessage(handlerWhat);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 (used by the pay buttons) combined with result code 40055 is
        // forwarded to this activity's caller, which then closes; every other result is ignored.
        if (resultCode == 40055 && requestCode == 0) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Inner class, so it reads the activity's orderGuid, showGif and mContext directly.
     */
    class DepositHolder {
        /** 分钟 */
        TextView minuteText;
        /** 秒 */
        TextView secondsText;
        /** 毫秒 */
        TextView millisecondText;
        /** 商品标题 */
        TextView commodityTitle;
        /** 支付目的 */
        TextView purposeText;
        /** 确认支付按钮 */
        TextView payButton;
        /** 金额 */
        TextView surePriceText;
        /** 价格 */
        TextView priceText;

        /**
         * @param view 页面根视图
         */
        public DepositHolder(View view) {
            minuteText = view.findViewById(R.id.minute);
            secondsText = view.findViewById(R.id.seconds);
            millisecondText = view.findViewById(R.id.millisecond);
            commodityTitle = view.findViewById(R.id.commodity_title);
            purposeText = view.findViewById(R.id.purpose);
            surePriceText = view.findViewById(R.id.sure_price);
            payButton = view.findViewById(R.id.pay_btn);
            payButton.setOnClickListener(this::onPayButtonClick);
            priceText = view.findViewById(R.id.price);
            RelativeLayout playLayout = view.findViewById(R.id.layout_play);
            ImageView playGif = view.findViewById(R.id.iv_play_gif);
            ImageView playClose = view.findViewById(R.id.iv_play_close);
            // 是否显示gif
            if (!showGif) {
                playLayout.setVisibility(View.GONE);
            } else {
                playLayout.setVisibility(View.VISIBLE);
            }
            ImageLoader.with(mContext).load(R.drawable.play_gif).into(playGif);
            playClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon only hides the overlay; the page stays open.
                    playLayout.setVisibility(View.GONE);
                }
            });
            playGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the gif returns RESULT_OK to the caller and closes this page.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        private void onPayButtonClick(View view) {
            // Request code 0 is what onActivityResult checks for when forwarding the payment
            // result.
            Intent intent = new Intent(DepositOrderPayActivity.this, SafePaymentActivity.class);
            intent.putExtra("orderguid", orderGuid);
            intent.putExtra("needSuccesssReturn", true);
            intent.putExtra("isDingjin", true);
            intent.putExtra("isShowGif", showGif);
            startActivityForResult(intent, 0);
        }

        /**
         * 绑定详情数据
         */
        public void bindDetail(DepositOrderDetail detailBean) {
            // Later in this method this text is replaced by the deposit amount, so the deposit is
            // what stays shown.
            surePriceText.setText("￥" + detailBean.getAmountdue());
            // With a null or empty course list, the title keeps its layout text.
            if (detailBean.getCourselist() != null && detailBean.getCourselist().size() > 0) {
                commodityTitle.setText(detailBean.getCourselist().get(0).getCommodity_title());
            }
            priceText.setText("￥" + detailBean.getZyDingjin());
            surePriceText.setText("￥" + detailBean.getZyDingjin());
        }
    }

    class RetainageHolder {
        /** 封面 */
        RoundAnyImageView coverImage;
        /** 商品标题 */
        TextView commodityTitle;
        /** 定金 */
        TextView depositText;
        /** 尾款 */
        TextView retainageText;
        /** 确认价格 */
        TextView surePriceText;
        /** 支付按钮 */
        TextView payButton;

        public RetainageHolder(View view) {
            coverImage = view.findViewById(R.id.img);
            commodityTitle = view.findViewById(R.id.commodity_title);
            depositText = view.findViewById(R.id.deposit);
            retainageText = view.findViewById(R.id.retainage);
            surePriceText = view.findViewById(R.id.sure_price);
            payButton = view.findViewById(R.id.pay_btn);
            // Replaced in bindDetail by onPayButtonClick; both handlers build the same Intent.
            payButton.setOnClickListener(this::startPayment);

            RelativeLayout playLayout = view.findViewById(R.id.layout_play);
            ImageView playGif = view.findViewById(R.id.iv_play_gif);
            ImageView playClose = view.findViewById(R.id.iv_play_close);
            // 是否显示播放gif
            if (!showGif) {
                playLayout.setVisibility(View.GONE);
            } else {
                playLayout.setVisibility(View.VISIBLE);
            }

            ImageLoader.with(mContext).load(R.drawable.play_gif).into(playGif);
            playClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playLayout.setVisibility(View.GONE);
                }
            });
            playGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        private void startPayment(View view) {
            Intent intent = new Intent(DepositOrderPayActivity.this, SafePaymentActivity.class);
            intent.putExtra("orderguid", orderGuid);
            intent.putExtra("needSuccesssReturn", true);
            intent.putExtra("isDingjin", true);
            intent.putExtra("isShowGif", showGif);
            startActivityForResult(intent, 0);
        }

        /**
         * 绑定详情数据
         */
        public void bindDetail(DepositOrderDetail detailBean) {
            // Loads the cover URL from the bean into the rounded image view.
            ImageLoader.with(DepositOrderPayActivity.this).load(detailBean.getCover()).into(coverImage);

            // The remaining amount appears both as the retainage line and as the amount to
            // confirm, with the deposit shown for reference.
            retainageText.setText("￥" + detailBean.getZyRest());
            if (detailBean.getCourselist() != null && detailBean.getCourselist().size() > 0) {
                commodityTitle.setText(detailBean.getCourselist().get(0).getCommodity_title());
            }
            depositText.setText("￥" + detailBean.getZyDingjin());
            surePriceText.setText("￥" + detailBean.getZyRest());
            payButton.setOnClickListener(this::onPayButtonClick);
        }

        private void onPayButtonClick(View view) {
            Intent intent = new Intent(DepositOrderPayActivity.this, SafePaymentActivity.class);
            intent.putExtra("orderguid", orderGuid);
            intent.putExtra("needSuccesssReturn", true);
            intent.putExtra("isDingjin", true);
            intent.putExtra("isShowGif", showGif);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued ticks so the Handler stops re-posting after the activity is destroyed.
        countdownHandler.removeMessages(handlerWhat);
    }
}
