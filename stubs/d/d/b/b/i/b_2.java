package d.d.b.b.i;

/** Stand-in for datatransport's retry function (not served): a applies it. */
public interface b_2<I, R, E extends Throwable> {
    R a(I input);
}
