package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/** Stand-in for the native-ad templates' NativeTemplateStyle (not a served artifact): the main background. */
public class NativeTemplateStyle {
    public ColorDrawable mainBackgroundColor;
}
