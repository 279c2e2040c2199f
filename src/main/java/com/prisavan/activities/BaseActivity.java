/*
 * Base for the screens here. onCreate records the context, names the request tag after the class,
 * pushes the activity onto ActivityStack and calls initStatusBar. onDestroy reverses this: it pops
 * the activity, cancels tagged HTTP requests and dismisses the loading dialog. mHandler runs on
 * the main looper and hands every message to handleMessage, and one loading dialog is created
 * lazily and reused.
 */
package com.prisavan.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.prisavan.utils.ActivityStack;
import com.prisavan.utils.HttpUtil;
import com.prisavan.view.CommonDialog;
import com.tfking_erjian.R;

/**
 * 页面基类：入栈出栈、主线程 Handler、加载框、提示
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    /** 本页请求的 Volley tag，页面销毁时取消 */
    protected String requestTag;
    /**
     * The callback returns true, so every message is treated as handled. Subclasses override this
     * class's handleMessage(Message) to receive them.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        handleMessage(msg);
        return true;
    });
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Every instance of one activity class shares this tag, since only the simple class name
        // is used.
        requestTag = getClass().getSimpleName();
        ActivityStack.push(this);
        // Runs inside super.onCreate, so for subclasses it comes before their own setContentView.
        initStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.pop(this);
        // Cancelling by tag stops callbacks for this page's requests after it is destroyed.
        HttpUtil.cancel(requestTag);
        hideLoading();
    }

    /** 子类处理 mHandler 的消息 */
    protected void handleMessage(Message msg) {
    }

    public void refresh() {
    }

    /** 默认沿用主题的状态栏，子类可覆盖 */
    public void initStatusBar() {
    }

    public void showLoading(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.setCancelable(cancelable);
        // Skips a dialog that is already up, and an activity that is finishing, where showing a
        // window can throw.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Does nothing if the dialog was never created or is already dismissed, so onDestroy can
        // always call it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String title, String msg, String btn1, CommonDialog.OnButtonClickListener l1,
                           String btn2, CommonDialog.OnButtonClickListener l2) {
        new CommonDialog(this, title, msg, btn1, l1, btn2, l2).show();
    }

    /** 请求失败提示 */
    public static void showLoadError(Context context) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}
