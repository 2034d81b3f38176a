package d.d.b.c.a;

import d.d.b.c.i.a.il2;

/**
 * Stand-in for Google Mobile Ads' AdRequest and its builder {@link a}, whose field a holds the
 * test devices (SDK not served; the stand-in ads need nothing from a request).
 */
public class e_2 {
    public e_2(a builder) {
    }

    public static class a {
        public final il2 a = new il2();
    }
}
