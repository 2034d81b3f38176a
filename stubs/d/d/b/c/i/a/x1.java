package d.d.b.c.i.a;

/** Stand-in for a Google Mobile Ads SDK flag (SDK not served): a fixed value; e is one flag. */
public class x1 {
    public static final x1 e = new x1(false);

    private final boolean value;

    public x1(boolean value) {
        this.value = value;
    }

    public Boolean a() {
        return value;
    }
}
