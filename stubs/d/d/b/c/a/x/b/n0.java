package d.d.b.c.a.x.b;

/** Stand-in for a Google Mobile Ads SDK-internal check (SDK not served): a null check. */
public class n0 {
    public static <T> T j(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
