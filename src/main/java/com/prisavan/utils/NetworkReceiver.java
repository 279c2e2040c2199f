/*
 * Broadcast receiver that turns connectivity broadcasts into a network type code and passes it to
 * a callback. The two-argument constructor registers the receiver on the given context for the
 * connectivity action plus one custom action, and unregister removes it. The no-argument
 * constructor registers nothing and keeps no context, so unregister does nothing for such an
 * instance.
 */
package com.prisavan.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {
    public int networkType ;
    public NetworkCallback callback ;
    private Context context ;
    public NetworkReceiver() {

    }

    public NetworkReceiver(Context context, NetworkCallback callback) {
        this.context = context;
        this.callback =callback ;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.tfking_erjian");
        this.context.registerReceiver(this, filter);
    }
    public void unregister(){
        try {
            // Errors such as unregistering a receiver twice are printed rather than thrown.
            if (context!=null){
                context.unregisterReceiver(this);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        // Nothing is reported unless both mobile and Wi-Fi info exist. A code of -1 means no
        // active connection.
        if (mobile != null &&wifi!=null) {
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                networkType = -1;//无网络
            } else {
                // If the active network is connected but neither mobile nor Wi-Fi is, networkType
                // keeps its previous value (0 at first), and that value is what gets reported.
                if (mobile.isConnected()) {
                    networkType = ConnectivityManager.TYPE_MOBILE;//移动网络
                } else if (wifi.isConnected()) {
                    networkType = ConnectivityManager.TYPE_WIFI;//wifi网络
                }
            }
            if(callback != null){
                callback.onNetworkChanged(networkType);
            }
        }
    }

    public interface NetworkCallback{
        void onNetworkChanged(int networkType);
    }
}
