/*
 * A vertical LinearLayout that inflates the number_picker layout into itself. It reads minValue,
 * maxValue and prefStartValue from its XML attributes, with defaults of 0 and 23 for the bounds.
 * It keeps current in step with the text shown, and getCurrent returns the value the buttons left.
 */
package com.tornetor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornetor.android.R;
import com.tornetor.android.controller.PrefCtrl;

/**
 * Hour picker: the current value between a "+" and a "-" button that step it within minValue and
 * maxValue. It starts at the value stored under the prefStartValue key (PrefCtrl.PREF_AUTO_UPDATE_FROM
 * or PREF_AUTO_UPDATE_TO), else at minValue.
 */
public class NumberPicker extends LinearLayout {

    private final int minValue;
    private final int maxValue;
    private int current;
    /**
     * The text view that shows current. It is updated on every step and never read back.
     */
    private final TextView input;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

        // The attributes are read once here, and the TypedArray is recycled before the constructor
        // goes on.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
        minValue = a.getInt(R.styleable.NumberPicker_minValue, 0);
        maxValue = a.getInt(R.styleable.NumberPicker_maxValue, 23);
        String prefKey = a.getString(R.styleable.NumberPicker_prefStartValue);
        a.recycle();

        // PrefCtrl holds the defaults (9 and 16) for keys never written.
        if (PrefCtrl.PREF_AUTO_UPDATE_FROM.equals(prefKey))
            current = PrefCtrl.getAutoUpdateFrom(context);
        else if (PrefCtrl.PREF_AUTO_UPDATE_TO.equals(prefKey))
            current = PrefCtrl.getAutoUpdateTo(context);
        else
            current = minValue;

        input = (TextView) findViewById(R.id.timepicker_input);
        input.setText(String.valueOf(current));

        // Each click steps by one and stops at the bound. With maxValue 23 and current 23, a click
        // on + changes nothing.
        findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current < maxValue)
                    input.setText(String.valueOf(++current));
            }
        });
        // Mirror of the + button: with minValue 0, a click never takes the value below 0.
        findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current > minValue)
                    input.setText(String.valueOf(--current));
            }
        });
    }

    public int getCurrent() {
        return current;
    }
}
