package d.d.b.c.i.a;

/** Stand-in for a Google Mobile Ads SDK-internal supplier (SDK not served). */
public interface jk1<T> {
    T get();
}
