package d.d.b.c.i.a;

/** Stand-in for the Google Mobile Ads SDK's singletons (SDK not served): b the client factory, f the flag reader. */
public class yi2 {
    public static final yi2 j = new yi2();

    public final ni2 b = new ni2();
    public final Flags f = new Flags();

    public static class Flags {
        public Boolean a(x1 flag) {
            return flag.a();
        }
    }
}
