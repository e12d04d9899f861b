/*
 * Shows a toast by sending the text as a broadcast through the application context, which
 * ToastBroascastReceiver handles; null or empty text sends nothing.
 */
package com.galvetor.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.galvetor.ToastReceiver.ToastBroascastReceiver;
import com.galvetor.jfr.MyApplication;

public class AppToastUtils {
    /**
     * Synchronized on the class, so concurrent callers send their broadcasts one at a time.
     */
    synchronized public static void showToast(String str) {
            // 通过广播展示toast的消息信息
            if (!TextUtils.isEmpty(str)) {
                Intent intent = new Intent(ToastBroascastReceiver.ACTION_SHOW_TAOST);
                intent.putExtra(ToastBroascastReceiver.EXTRA_TOAST_STR, str);
                MyApplication.getInstance().sendBroadcast(intent);
            }

    }

}
