package d.d.b.c.i.a;

/** Stand-in for the Google Mobile Ads SDK's ad-request data (SDK not served). */
public class fl2 {
    public fl2(il2 builder) {
    }
}
