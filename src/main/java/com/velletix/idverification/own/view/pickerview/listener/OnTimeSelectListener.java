package com.velletix.idverification.own.view.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * 日期选择器点确定时回传选中的日期
 */
public interface OnTimeSelectListener {

    /**
     * @param v 确定按钮
     */
    void onTimeSelect(Date date, View v);
}
