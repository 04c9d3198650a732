// Stand-in for com.lukehorvat.SeekBarDialogPreference (not served): a DialogPreference whose
// dialog holds a SeekBar; it persists the chosen int under its key. Reads android:max and
// android:defaultValue; the dialog view is built in code.
package com.lukehorvat;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarDialogPreference extends DialogPreference {

    private int max = 100;
    private int progress;
    private SeekBar seekBar;

    public SeekBarDialogPreference(Context context) {
        this(context, null);
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.max});
            max = a.getInt(0, max);
            a.recycle();
        }
    }

    public int getProgress() {
        return progress;
    }

    /** Stores and persists the value and refreshes the shown summary. */
    public void setProgress(int progress) {
        this.progress = progress;
        persistInt(progress);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setProgress(restorePersistedValue ? getPersistedInt(progress) : (Integer) defaultValue);
    }

    /** The dialog message (android:dialogMessage) above the SeekBar. */
    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(getContext());
        message.setId(android.R.id.message);
        layout.addView(message);
        seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        layout.addView(seekBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** OK keeps the SeekBar's value if the change listener agrees. */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int value = seekBar.getProgress();
            if (callChangeListener(value)) {
                setProgress(value);
            }
        }
    }
}
