/*
 * Bottom date picker held in a Dialog: year, month and day NumberPickers whose values build the
 * Calendar handed to OnTimeSelectListener on OK. The day wheel's maximum is kept equal to the
 * length of the chosen month by updateDays, which runs when the year or month wheel is turned and
 * inside setDate. The constructor sets the wheel ranges, picks which wheels show, starts at today
 * and wires the buttons, so the view is usable as soon as it is built.
 */
package com.velletix.idverification.own.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.velletix.idverification.R;
import com.velletix.idverification.own.view.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * 底部弹出的日期选择器：年、月、日三列滚轮，确定时把选中的日期交给 OnTimeSelectListener。
 * 由 DatePickerBuilder 构建，打开时是当天，可用 setDate 改
 */
public class DatePickerView {

    /**
     * Year wheel range; the month range is 1..12 and the day range starts at 1 with its top set by
     * updateDays.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final Dialog dialog;
    private final ViewGroup contentContainer;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    /**
     * type entries 0 to 2 show the year, month and day wheels; a shorter array hides the missing
     * ones and later entries are ignored, while a hidden wheel still keeps its value and still
     * goes into the date on OK.
     */
    public DatePickerView(Context context, final OnTimeSelectListener listener, boolean[] type, boolean outSideCancelable) {
        contentContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.idverification_picker_date, null);
        yearPicker = contentContainer.findViewById(R.id.picker_year);
        monthPicker = contentContainer.findViewById(R.id.picker_month);
        dayPicker = contentContainer.findViewById(R.id.picker_day);
        yearPicker.setMinValue(START_YEAR);
        yearPicker.setMaxValue(END_YEAR);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        NumberPicker[] pickers = {yearPicker, monthPicker, dayPicker};
        for (int i = 0; i < pickers.length; i++) {
            pickers[i].setVisibility(type.length > i && type[i] ? View.VISIBLE : View.GONE);
        }
        // 年或月变了，日的上限跟着当月天数变
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearPicker.setOnValueChangedListener(monthChanged);
        monthPicker.setOnValueChangedListener(monthChanged);
        // Must follow the range setup so today's year and month fall inside the wheels.
        setDate(Calendar.getInstance());

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentContainer);
        dialog.setCanceledOnTouchOutside(outSideCancelable);

        contentContainer.findViewById(R.id.picker_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentContainer.findViewById(R.id.picker_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // clear drops the current time fields, so the date is midnight in the default
                    // time zone on the chosen day; the month is lowered by one because Calendar
                    // months start at 0.
                    calendar.clear();
                    calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
                    listener.onTimeSelect(calendar.getTime(), v);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 选中的日期；超出 1900-2100 年的取最近的一端
     */
    public void setDate(Calendar date) {
        // Year and month go first and updateDays runs before the day is set, so moving from
        // February (maximum 28) to the 31st of January works because the maximum is raised to 31
        // first.
        yearPicker.setValue(date.get(Calendar.YEAR));
        monthPicker.setValue(date.get(Calendar.MONTH) + 1);
        updateDays();
        dayPicker.setValue(date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Sets the day wheel's maximum to the chosen month's length, 29 for a February in a leap year
     * and 28 otherwise; NumberPicker lowers the current day when it now exceeds the maximum.
     */
    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * 选择器的内容，对话框的内容区(FrameLayout)里唯一的子 View
     */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public void show() {
        dialog.show();
    }
}
