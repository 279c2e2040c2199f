// Stand-in for the GrowingIO analytics SDK: auto-tracking hooks that record nothing.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class VdsAgent {

    public static void onBroadcastReceiver(BroadcastReceiver receiver, Context context, Intent intent) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static FragmentTransaction onFragmentTransactionReplace(FragmentTransaction ft, int containerId, Fragment fragment, FragmentTransaction result) {
        return result;
    }

    public static void showToast(Toast toast) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void onClick(Object listener, View view) {
    }

    public static void lambdaOnClick(View view) {
    }
}
