/*
 * Keeps a single boolean order-success flag through MyPreference under name "orderstatus" and key
 * "status"; setOrderStatus writes it and orderSucess reads it back.
 */
package com.galvetor.Order;

import com.galvetor.preference.MyPreference;

/**
 * @项目名称: JFR
 * @描述: 订单状态
 */
public class OrderStatus {
    private MyPreference mPreference = new MyPreference();
    private String PRE_NAME = "orderstatus";
    private String PRE_ORDER_STATUS = "status";

    public boolean orderSucess() {
        return mPreference.readBooleanData(PRE_NAME,PRE_ORDER_STATUS);
    }
    public void setOrderStatus(boolean isSucess) {
        mPreference.saveData(PRE_NAME,PRE_ORDER_STATUS, isSucess);
    }
}
