package d.d.b.c.a.u;

/** Stand-in for Google Mobile Ads' NativeAdOptions and its builder {@link a} (SDK not served). */
public class c_2 {
    public static class a {
        /** Builds the options. */
        public c_2 a() {
            return new c_2();
        }
    }
}
