/*
 * Collects the options for a date picker and hands them to a new DatePickerView on build; each
 * setter returns the builder so calls can be chained, and unset options keep year, month and day
 * shown and outside taps closing the dialog.
 */
package com.velletix.idverification.own.view.pickerview.builder;

import android.content.Context;

import com.velletix.idverification.own.view.pickerview.DatePickerView;
import com.velletix.idverification.own.view.pickerview.listener.OnTimeSelectListener;

/**
 * 构建日期选择器：选年、月、日，点确定后经 OnTimeSelectListener 回传
 */
public class DatePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    /** 依次为年、月、日、时、分、秒是否显示；只支持年月日 */
    private boolean[] type = {true, true, true, false, false, false};
    private boolean outSideCancelable = true;

    public DatePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The array is stored as given, and DatePickerView reads only its first three entries.
     */
    public DatePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /**
     * 点对话框外面是否关闭
     */
    public DatePickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    /**
     * Each call makes a new view and dialog from the current settings.
     */
    public DatePickerView build() {
        return new DatePickerView(context, listener, type, outSideCancelable);
    }
}
