package d.d.b.c.i.a;

/** Stand-in for the Google Mobile Ads SDK's client factory (SDK not served). */
public class ni2 {
}
