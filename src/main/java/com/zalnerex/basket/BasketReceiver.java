/*
 * Reacts to connectivity broadcasts by asking the shared BasketManager to re-check its services
 * for the logged-in user's classes. It exits early in several cases: when the config turns
 * rechecks off, when no ConnectivityManager is available, or when the active network is neither an
 * available Wi-Fi link nor a connected mobile link.
 */
package com.zalnerex.basket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xh.xhcore.common.data.XmData;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.provider.core.dto.CPVDUser;
import com.zalnerex.service.ServiceRequest;

public class BasketReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BasketConfig.getBasketConfig().autoReCheck()) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        // Stays false when there is no active network and for network types other than Wi-Fi and
        // mobile, so those broadcasts trigger no check.
        boolean isCheck = false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        XHLog.i(TAG, "activeNetworkInfo :" + activeNetworkInfo);
        if (activeNetworkInfo != null) {
            switch (activeNetworkInfo.getType()) {
                // Wi-Fi is judged by isAvailable, while mobile data below is judged by
                // isConnected.
                case ConnectivityManager.TYPE_WIFI:
                    if (!activeNetworkInfo.isAvailable()) {
                        XHLog.w(TAG, "当前连接wifi, disAvailable");
                    } else {
                        XHLog.i(TAG, "当前连接wifi isAvailable");
                        isCheck = true;
                    }
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    if (!activeNetworkInfo.isConnected()) {
                        XHLog.w(TAG, "当前使用数据流量, disConnected");
                    } else {
                        XHLog.i(TAG, "当前使用数据流量, isConnected");
                        isCheck = true;
                    }
                    break;
                default:
                    break;
            }
        }


        if (isCheck) {
            CPVDUser user = XmData.getUser();
            // Without a logged-in user nothing is checked. The request carries only the user's
            // class ids, and the second argument is null.
            if (user != null) {
                BasketManager.getInstance().asyncCheckServiceCluster(new ServiceRequest.Builder()
                        .classIds(user.getClassIds())
                        .build(), null);
            }
        }

    }
}
