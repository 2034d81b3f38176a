package d.d.b.c.i.a;

/** Stand-in for the Google Mobile Ads SDK's fallback exception reporter (SDK not served). */
public class re extends je {
}
