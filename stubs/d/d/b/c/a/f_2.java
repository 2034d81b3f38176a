package d.d.b.c.a;

import android.content.Context;

/** Stand-in for Google Mobile Ads' AdSize (SDK not served): a banner size in dp. */
public class f_2 {
    final int width;
    final int height;

    public f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The anchored adaptive banner size for this width in dp: the full width, 50 dp high. */
    public static f_2 a(Context context, int width) {
        return new f_2(width, 50);
    }
}
