package d.d.b.c.i.a;

/** Stand-in for the Google Mobile Ads SDK's mediation adapter creator (SDK not served). */
public class ha {
}
