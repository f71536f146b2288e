/*
 * Dialog with one wheel of gender labels: setData fills the wheel from a list, Cancel just closes,
 * and OK first calls the listener and then closes, so the listener can read the choice through
 * getSelectedGender.
 */
package com.velletix.idverification.own.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.velletix.idverification.R;

import java.util.List;

/**
 * 性别选择对话框：一列滚轮，点确定时通知 OnOkClickListener，再由 getSelectedGender 取选中项
 */
public class GenderPickerDialog extends Dialog {

    private final NumberPicker genderPicker;
    /**
     * The list behind the wheel; it is null until setData, so getSelectedGender fails before then.
     */
    private List<String> data;
    private OnOkClickListener onOkClickListener;

    public interface OnOkClickListener {
        void onOkClick();
    }

    public GenderPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.idverification_picker_gender);
        genderPicker = findViewById(R.id.picker_gender);
        findViewById(R.id.picker_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.picker_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss so it can still read the wheel; without a
                // listener OK only closes.
                if (onOkClickListener != null) {
                    onOkClickListener.onOkClick();
                }
                dismiss();
            }
        });
    }

    public void setOnOkClickListener(OnOkClickListener listener) {
        this.onOkClickListener = listener;
    }

    /**
     * 可选的性别，选中第一项
     */
    public void setData(List<String> data) {
        this.data = data;
        // 换数据前先去掉旧的显示值，否则上限和显示值个数对不上
        genderPicker.setDisplayedValues(null);
        genderPicker.setMinValue(0);
        // Wheel values are indexes into data: a two-item list gives the range 0..1, and the labels
        // shown come from the list.
        genderPicker.setMaxValue(data.size() - 1);
        genderPicker.setDisplayedValues(data.toArray(new String[0]));
        genderPicker.setValue(0);
    }

    /**
     * index is a position in the list given to setData.
     */
    public void setSelectedIndex(int index) {
        genderPicker.setValue(index);
    }

    /**
     * 选中的性别，setData 之后才有
     */
    public String getSelectedGender() {
        // Looks up the label at the wheel's current index.
        return data.get(genderPicker.getValue());
    }
}
