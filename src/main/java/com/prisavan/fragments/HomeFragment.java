/*
 * Empty tab page that also carries static dialog and layout helpers and one preference writer. The
 * static helpers take their own context and do not need an attached fragment.
 */
package com.prisavan.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.prisavan.App;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.utils.AppPrefs;
import com.prisavan.view.ToastUtil;
import com.tfking_erjian.R;

import image.ImageLoader;

/**
 * 首页页签（空白内容）及公众号、列表高度等工具
 */
public class HomeFragment extends Fragment {
    public HomeFragment() {
        super(R.layout.fragment_empty);
    }

    /**
     * 记录通知权限状态（"1" 已开启，"0" 未开启）
     */
    public void setNoticeAuthority(String value) {
        // The application context and a null name put this value in the shared "common"
        // preferences file. apply updates memory at once and writes to disk later.
        new AppPrefs(App.getInstance(), null, Context.MODE_PRIVATE).edit().putString("isOpenNoticeAuthority", value).apply();
    }

    /**
     * 列表高度 = 条数 × 每条高度(dp)
     */
    public static void setListViewHeight(ListView listView, Context context, int dp) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Converts dp to pixels with rounding, then multiplies by the adapter count. Example: 5
        // items at 45dp with density 2.75 give 45 × 2.75 + 0.5 = 124.25 → 124, so 620px. The list
        // must already have an adapter and layout params.
        params.height = listView.getAdapter().getCount() * (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        listView.setLayoutParams(params);
    }

    /**
     * 提示关注公众号
     */
    public static void showFollowGzhDialog(Context context, String originId, boolean flag) {
        new AlertDialog.Builder(context)
                .setTitle("关注公众号")
                .setMessage("请在微信中搜索并关注公众号：" + originId)
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * 显示公众号名称与二维码
     */
    public static void showGzhInfo(AppGZHInfo info, Context context, ImageView view, boolean flag) {
        // A null info only shows a toast, so an empty dialog never appears.
        if (info == null) {
            ToastUtil.create(context, "暂无公众号信息", Toast.LENGTH_SHORT).show();
            return;
        }
        ImageView qrcode = new ImageView(context);
        qrcode.setAdjustViewBounds(true);
        // The QR image loads asynchronously into a new ImageView that serves as the dialog body.
        ImageLoader.with(context).load(info.getQrcode()).into(qrcode);
        new AlertDialog.Builder(context)
                .setTitle(info.getGzhName())
                .setView(qrcode)
                .setPositiveButton("知道了", null)
                .show();
    }
}
