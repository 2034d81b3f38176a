package d.d.b.a.a;

import android.graphics.drawable.ColorDrawable;

/** Stand-in for the native-ad templates' NativeTemplateStyle (not a served artifact): a the main background. */
public class a {
    public ColorDrawable a;
}
