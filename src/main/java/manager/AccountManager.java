/*
 * Keeps account-related flags in the common preferences, the store opened with a null name that
 * the app runner and tests also fill. It holds a pending-jump flag and push string, and the notice
 * dialog's last close time used to decide when it may show again.
 */
package manager;

import android.content.Context;
import android.text.TextUtils;

import com.prisavan.bean.JumpParam;
import com.prisavan.utils.AppPrefs;

/**
 * 账号相关的本地状态：延迟跳转、通知权限提示（common prefs）
 */
public class AccountManager {
    /**
     * One day in milliseconds; it is a long so days * DAY_MILLIS cannot overflow int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the store again on every call, so nothing is held between calls.
     */
    private AppPrefs prefs(Context context) {
        return new AppPrefs(context, null, Context.MODE_PRIVATE);
    }

    public boolean hasPendingJump(Context context) {
        return prefs(context).getBoolean("hasPendingJump", false);
    }

    public void setHasPendingJump(Context context, boolean has) {
        prefs(context).edit().putBoolean("hasPendingJump", has).apply();
    }

    /** 保存的 push JSON 转成跳转参数，没有时为 null */
    public JumpParam getPendingJump(Context context) {
        // The empty default means a missing value gives null rather than a JumpParam.
        String push = prefs(context).getString("pendingJump", "");
        return TextUtils.isEmpty(push) ? null : new JumpParam().setGtPush(push);
    }

    /** 退出应用：未执行的延迟跳转作废 */
    public void onExit(Context context) {
        setHasPendingJump(context, false);
    }

    /** 服务器下发的通知提示类型，2 为弹窗提示 */
    public int getNoticeType(Context context) {
        return prefs(context).getInt("noticeType", 0);
    }

    public void onNoticeDialogClosed(Context context) {
        // Stores the close time that canShowNotice measures against.
        prefs(context).edit().putLong("noticeClosedTime", System.currentTimeMillis()).apply();
    }

    /** 从未关闭过，或上次关闭已过 days 天 */
    public boolean canShowNotice(Context context, int days) {
        long closed = prefs(context).getLong("noticeClosedTime", 0);
        // With days 3 the gap must reach 259,200,000 ms, so a close 2 days ago gives false, while
        // a never-stored time of 0 gives true.
        return closed == 0 || System.currentTimeMillis() - closed >= days * DAY_MILLIS;
    }
}
