package d.d.b.c.i.a;

/** Stand-in for a Google Mobile Ads SDK flag holder (SDK not served). */
public class r1 {
    public static final x1 a = new x1(false);
}
