package d.d.b.c.i.a;

/** Stand-in for the Google Mobile Ads SDK's debug-logging state (SDK not served): b its lock, c whether it is on. */
public class ij {
    public static final Object b = new Object();
    public static boolean c;
}
