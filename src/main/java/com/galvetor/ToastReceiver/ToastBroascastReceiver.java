/*
 * Shows a short Toast for each broadcast it receives, taking the text from the intent's
 * "toast_str" string extra; onReceive does not look at the intent's action.
 */
package com.galvetor.ToastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * @项目名称: JFR
 * @描述: 使用广播来输出Toast
 */
public class ToastBroascastReceiver extends BroadcastReceiver {
    public static final String ACTION_SHOW_TAOST = "com.galvetor.jfr_show_toast";
    public static final String EXTRA_TOAST_STR = "toast_str";

    @Override
    public void onReceive(Context context, Intent intent) {
        String tip = intent.getStringExtra(EXTRA_TOAST_STR);
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }
}
