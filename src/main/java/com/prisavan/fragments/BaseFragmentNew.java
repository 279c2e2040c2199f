/*
 * Base fragment that gives subclasses a main-thread message handler, one reusable loading dialog
 * and a form POST helper. postRequest shows the dialog and sends the request through HttpUtil
 * under this fragment's tag. When either callback fires it hides the dialog, then passes the
 * caller's request number to one of three overridable hooks. The context captured in onAttach
 * backs the dialog, the toasts and the requests, so these calls need the fragment to be attached.
 */
package com.prisavan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.prisavan.utils.HttpUtil;
import com.tfking_erjian.R;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fragment 基类：主线程 Handler、加载框、按请求编号分发的 POST 请求
 */
public class BaseFragmentNew extends Fragment {
    protected Context context;
    /** 请求 tag / 日志 tag */
    protected String tag = getClass().getSimpleName();
    /**
     * Every message goes to handleMessage. Returning true stops Handler from running its own
     * handleMessage afterwards.
     */
    protected Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        handleMessage(msg);
        return true;
    });
    private ProgressDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hiding the dialog here keeps it from staying on screen after the fragment's view is
        // gone.
        dismissLoading();
    }

    /** 子类处理 handler 的消息 */
    protected void handleMessage(Message msg) {
    }

    public void showLoading(boolean cancelable) {
        // The dialog is created once and reused, so repeated calls never stack dialogs. Only the
        // cancelable setting is refreshed on each call.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void onLoadFailed() {
        showToast(R.string.network_error);
    }

    public void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 表单 POST；errcode 为 0 交给 onRequestSuccess，其它 errcode 交给 onResponseError，网络失败交给 onNetworkError
     *
     * @param no          请求编号，原样传给回调
     * @param showLoading 请求期间显示加载框
     * @param unused      本类不使用
     */
    protected void postRequest(String url, String desc, Map<String, String> params, final int no,
                               boolean showLoading, boolean unused) {
        if (showLoading) {
            showLoading(false);
        }
        HttpUtil.request(context, tag, url, desc, params, response -> {
            if (showLoading) {
                dismissLoading();
            }
            try {
                JSONObject obj = new JSONObject(response);
                // optInt returns 0 for a missing or non-numeric errcode, so such a response also
                // goes to onRequestSuccess.
                if (obj.optInt("errcode") == 0) {
                    onRequestSuccess(obj, no);
                } else {
                    onResponseError(no);
                }
            } catch (Exception e) {
                // Non-JSON text, or an exception thrown by onRequestSuccess, ends up here: it is
                // printed and no hook runs.
                e.printStackTrace();
            }
        }, error -> {
            if (showLoading) {
                dismissLoading();
            }
            onNetworkError(no);
        });
    }

    protected void onRequestSuccess(JSONObject object, int no) throws Exception {
    }

    protected void onResponseError(int no) {
    }

    protected void onNetworkError(int no) {
    }
}
