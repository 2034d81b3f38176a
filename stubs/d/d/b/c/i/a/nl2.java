package d.d.b.c.i.a;

/** Stand-in for the Google Mobile Ads SDK's initialisation-status placeholder (SDK not served). */
public class nl2 {
    public nl2(ml2 manager) {
    }
}
