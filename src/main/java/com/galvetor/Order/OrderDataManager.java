/*
 * Persists the order list as one JSON string through MyPreference, always under the fixed name
 * "order" and key "orderjson", so saveOrderList and getOrderJson address the same stored entry.
 */
package com.galvetor.Order;

import com.galvetor.preference.MyPreference;

/**
 * @项目名称:JFR
 * @描述: 订单数据管理
 */
public class OrderDataManager {

    public MyPreference mPreference;

    public final String PRE_NAME = "order";
    public final String PRE_KEY = "orderjson";

    public OrderDataManager() {
        mPreference = new MyPreference();
    }

    public void saveOrderList(String jsonlist) {
        mPreference.saveData(PRE_NAME, PRE_KEY, jsonlist);
    }

    public String getOrderJson() {
        return mPreference.readStringData(PRE_NAME, PRE_KEY);
    }
}
