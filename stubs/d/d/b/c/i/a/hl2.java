package d.d.b.c.i.a;

/** Stand-in for the Google Mobile Ads SDK's banner core (SDK not served): h is its ad manager. */
public class hl2 {
    public final pj2 h = new pj2();
}
