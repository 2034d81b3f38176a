package d.d.b.b.j.s;

/** Stand-in for datatransport's retry strategy (not served). */
public interface a<I, R> {
}
