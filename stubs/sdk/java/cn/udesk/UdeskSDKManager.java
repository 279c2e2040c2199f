// Stand-in for the Udesk customer-service SDK: opening the chat only logs the request.
package cn.udesk;

import android.content.Context;
import android.util.Log;

import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs; Udesk's SDK opens the chat screen.
     */
    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        Log.i("Udesk", "entryChat token=" + sdkToken + " userInfo=" + config.defaultUserInfo);
    }
}
