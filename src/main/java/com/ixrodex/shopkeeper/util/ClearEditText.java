/*
 * An AppCompat text field that shows a clear icon at its right edge while it has focus and holds
 * text, and empties itself when that icon is tapped. It registers itself for its own text, touch
 * and focus events. The overridden listener setters only store outside listeners, which are called
 * after the icon logic, so both keep working.
 */
package com.ixrodex.shopkeeper.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixrodex.shopkeeper.R;

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnTouchListener, View.OnFocusChangeListener {
	public Drawable clearIcon;
    public View.OnFocusChangeListener focusChangeListener;
    public View.OnTouchListener touchListener;

	public ClearEditText(Context context) {
		super(context, null);
		setup();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public final void setup() {
        // Clear icon tinted with the hint color
        Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.abc_ic_clear_material);
        clearIcon = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(clearIcon, getHintTextColors());
        // The bounds are needed because setCompoundDrawables draws a drawable at the bounds it
        // already has.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);

        // The super setters are called because the overrides below only store a listener in a
        // field and would not register this object.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        this.addTextChangedListener(this);
    }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// The icon changes only while the field is focused, so text set on an unfocused field
		// leaves it hidden.
		if (isFocused()) {
			this.setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
        final int x = (int) event.getX();

		// The hit area is the strip at the right edge one icon wide. Example: width 600, right
		// padding 20 and icon width 48 give x > 532.
		if (clearIcon.isVisible() && x > this.getWidth() - this.getPaddingRight() -
                clearIcon.getIntrinsicWidth()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				this.setError(null);
                setText(null);
			}

			// Every touch in the strip is consumed, not only ACTION_UP, so the outside listener
			// never sees those events.
			return true;
		}

        if (touchListener != null) {
            return touchListener.onTouch(view, event);
        } else {
            return false;
        }
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
        this.setClearIconVisible(hasFocus && getText().length() > 0);

        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
	}

	private void setClearIconVisible(boolean visible) {
		clearIcon.setVisible(visible, false);

        // Removing the drawable when it is hidden stops the field from keeping space for it.
        setCompoundDrawables(null, null, visible ? clearIcon : null, null);
	}

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        this.focusChangeListener = l;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }
}
