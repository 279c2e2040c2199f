// Stand-in for the MSA device-id SDK: answers as a device without OAID support.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /** 不支持的设备 */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * Always unsupported here; MSA checks the device.
     */
    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
