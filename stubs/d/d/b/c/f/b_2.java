package d.d.b.c.f;

/** Stand-in for Play services' ObjectWrapper as the Google Mobile Ads SDK uses it (SDK not served): wraps one object. */
public class b_2<T> {
    public final T a;

    public b_2(T wrapped) {
        a = wrapped;
    }
}
