package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import d.d.b.c.a.u.i;

/**
 * Stand-in for the native-ad templates' TemplateView (not a served artifact), named by the
 * layouts: a set native ad shows as a plain placeholder on the style's background.
 */
public class TemplateView extends FrameLayout {
    private d.d.b.a.a.a styles;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(d.d.b.a.a.a styles) {
        this.styles = styles;
    }

    public void setNativeAd(i nativeAd) {
        if (styles != null && styles.a != null) {
            setBackground(styles.a);
        }
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        removeAllViews();
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
