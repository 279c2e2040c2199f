package com.prisavan.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 获取OAID Helper 帮助类
 */
public class OaidHelper implements IIdentifierListener {

    public interface OaidCallback {
        /**
         * 有值返回OAID,无值返回""
         * @param ids
         */
        void OnIdsAvalid(String ids);
    }

    private OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    /**
     *
     * @param context 尽量使用ApplicationContext
     * @return 由MdidSdkHelper错误码转换的结果,其它情况返回0
     *
     *         返回值 ：
     *
     * 1：不支持的设备(1008612)
     *
     * 2：加载配置文件出错(1008613)
     *
     * 3：不支持的设备厂商(1008611)
     *
     * 4：获取接口是异步的，请在callback回调函数中获取结果(1008614)
     *
     * 5：反射调用出错(1008615)
     */
    public int resolveCode(Context context){
        int errCode = initSdk(context);

        // Maps the SDK codes to 1 to 5. Success or any other code gives 0, and the ID then arrives
        // through OnSupport.
        if (errCode == 1008612) {
            return 1;
        } else if (errCode == 1008613) {
            return 2;
        } else if (errCode == 1008611) {
            return 3;
        } else if (errCode == 1008614) {
            return 4;
        } else if (errCode == 1008615) {
            return 5;
        }
        return 0;
    }

    //调用初始化方法
    private int initSdk(Context context){
        // Passing this makes OnSupport the listener for the result.
        return MdidSdkHelper.InitSdk(context,true,this);
    }

    /**
     * @param isSupport 是否支持oaid，true支持，false不支持
     * @param idSupplier 提供oaid等的参数的接口
     * VAID 是基于指签名公钥体系下唯一设备标识码
     * AAID 是基于应用签名公钥体系下唯一设备标识码
     *
     * VAID 排在 OAID 之后，AAID 排在 VAID 之后
     * 优先读取 OAID 再读取 VAID 再读取 AAID
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // 不支持返回空串
        if(idSupplier == null){
            callback.OnIdsAvalid("");
            return;
        }

        // 不支持返回空串
        if(idSupplier.getOAID() == null){
            callback.OnIdsAvalid("");
            return;
        }

        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();

        StringBuilder builder = new StringBuilder();
        // Takes the first of OAID, VAID and AAID that contains "-", otherwise the raw OAID. For
        // example, an OAID without a dash and a VAID with one sends the VAID. A missing VAID or
        // AAID is passed over.
        if (oaid.contains("-")) {
            builder.append(oaid);
        } else if (vaid != null && vaid.contains("-")) {
            builder.append(vaid);
        } else if (aaid != null && aaid.contains("-")) {
            builder.append(aaid);
        } else {
            builder.append(oaid);
        }

        if(callback != null){
            callback.OnIdsAvalid(builder.toString());
        }
    }

}
